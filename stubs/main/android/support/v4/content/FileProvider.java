// Stand-in for android.support.v4.content.FileProvider (Android support library): makes a
// content:// Uri for a file of this app and serves that file to whoever holds the Uri.
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileProvider extends ContentProvider {
	// Every Uri is content://<authority>/root/<absolute path of the file>.
	private static final String ROOT = "root";

	/**
	 * Any file gets a Uri here, named by its full canonical path. The library's FileProvider maps
	 * only files under the paths set in its XML meta-data and throws IllegalArgumentException for
	 * any other file.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		String path;
		try {
			path = file.getCanonicalPath();
		} catch (IOException e) {
			throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
		}
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath("/" + ROOT + Uri.encode(path, "/")).build();
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		String path = uri.getPath();
		if (path == null || !path.startsWith("/" + ROOT + "/")) throw new FileNotFoundException("Unknown Uri " + uri);
		return new File(path.substring(ROOT.length() + 1));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		return mime != null ? mime : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileFor(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		if (projection == null) projection = new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
		MatrixCursor cursor = new MatrixCursor(projection, 1);
		Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++) {
			// Projection columns other than these two keep null values here, where the library
			// leaves them out of the cursor.
			if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) row[i] = file.getName();
			else if (OpenableColumns.SIZE.equals(projection[i])) row[i] = file.length();
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		try {
			return fileFor(uri).delete() ? 1 : 0;
		} catch (FileNotFoundException e) {
			return 0;
		}
	}
}
