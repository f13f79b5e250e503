/*
 * A process-wide object that holds a camera screen's shared state: burst capture buffers and stop
 * flags, device and camera orientation, feature support, and saved settings. It also holds helpers
 * that write pictures under mSavePath and matching 200-pixel thumbnails under mSaveThumbPath, plus
 * pixel filters and a popup confirmation dialog. getInstance creates the single object. init must
 * then supply the Context before any helper that uses mContext is called (scanning, DipToPixels,
 * preferences, the dialog), and init also starts the orientation listener. Each save follows the
 * same path: pick a new file name, write the image, set EXIF orientation and date from an
 * ExifData, notify the media scanner, then build the thumbnail.
 */
package com.selsara.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selsara.CozyCamera.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Locale;

public class CozyCommon {

	public static final int NORMAL_COLOR = 0;
	public static final int INVERT_COLOR = 1;
	public static final int GRAY_COLOR = 2;
	public static final int SEPIA_COLOR = 3;
	
	/**
	 * Computed once when the class loads, so a storage root that changes later is not picked up;
	 * the thumbnail folder is a hidden subfolder of the save folder.
	 */
	public static String mSavePath = 
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/CozyCamera";
	public static String mSaveThumbPath = mSavePath + "/.thumbnails";

	public int BURST_CACHE_MAX_SIZE = 50;
	public int BURST_CACHE_SIZE = 0;
	/**
	 * The burst arrays are sized from BURST_CACHE_MAX_SIZE when the object is built, so changing
	 * that field afterwards does not resize them.
	 */
	public byte[][] mBurstCache = new byte[BURST_CACHE_MAX_SIZE][];
	public byte[][] mBurstJpeg = new byte[BURST_CACHE_MAX_SIZE][];
	public int mBurstCacheIdx = 0;
	public int mSavedBurstShots = 0;
	public int mBurstJpegIdx = 0;
	public Bitmap[] mBurstThumb = new Bitmap[BURST_CACHE_MAX_SIZE];
	public ExifData[] mBurstExifData = new ExifData[BURST_CACHE_MAX_SIZE];
	public boolean mFinishNow = false;
	public boolean mBufferedPreview = true;
	public boolean mBurstShooting = false;
	public boolean mStopBurstShooting = false;
	public boolean mBurstShotSelect = false;
	public Object mBurstObj = new Object();
	public boolean mStopTakePicture = false;
	public boolean mStopCaptureShot = false;
	public boolean mCancelBurstShotViewer = false;
	public Camera.Size mPreviewSize = null;

	public DisplayMetrics mDisplay;
	public Activity mActivity;
	public int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	public int mCameraOrientation = ExifInterface.ORIENTATION_NORMAL;
	
	public ExifData mCapturedImageExifData = new ExifData();
	Context mContext;
	public boolean mFrontCamera = false;
	public boolean mOriginalFrontImg = false;
	public int mDelay = 0;
	public boolean mZoomSupported = false;
	public boolean mFlashTorchSupported = false;
	public boolean mFlashAutoSupported = false;
	public Camera.Size[] mPreviewSizes;
	public String mWhiteBalance;
	public String mFocusMode;
	public boolean mAutoFocus = true;
	public String mPhotoPosition = "";
	public Uri mSaveUri;
	public String mGalleryImageId = "";
	public boolean mCalled = false;
	public int mZoom = -2;
	public int mEffects = 0;
	
	public static boolean mJniSupported = false;
	static {
		// Catching Throwable covers UnsatisfiedLinkError when the library is missing;
		// mJniSupported then stays false and the native methods below must not be called.
		try {
			System.loadLibrary("yuv2rgb");
			mJniSupported = true;			
		} catch (Throwable e){
			mJniSupported = false;			
		}
	}
	public int mConfExposure = 50;
	public int mConfZoom = 0;
	public int mRunCount = 0;
	public boolean mGaveStar = false;
	public int mBright = 0;

	public CozyCommon() {
		mOrientation = Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Must run before methods that read mContext; calling it again replaces the running
	 * orientation listener with one bound to the new context.
	 */
	public void init(Context ctx, Activity act) {
		mContext = ctx;
		mActivity = act;
		
		runOrientationListener();
	}
	
	private static CozyCommon mInstance = null;
	
	/**
	 * Synchronized so concurrent first calls still create a single instance; it is never reset, so
	 * state carries across activities in the same process.
	 */
	public synchronized static CozyCommon getInstance() {
		if (mInstance == null) {
			mInstance = new CozyCommon();
		}
		return mInstance;
	}
	
	/**
	 * Reads and writes one pixel at a time, keeping alpha and replacing each channel with 255
	 * minus its value; for example (200, 10, 0) becomes (55, 245, 255).
	 */
	public static Bitmap invert(Bitmap src) {
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        
        // get image size
        int H = src.getHeight();
        int W = src.getWidth();
        int A, R, G, B;
        int pixelColor;
        
        // loop through all pixels
        for (int y = 0; y < H; ++y) {
            for (int x = 0; x < W; ++x) {
                // get pixel color
                pixelColor = src.getPixel(x, y);
                A = Color.alpha(pixelColor);
                // invert each pixel color
                R = 255 - Color.red(pixelColor);
                G = 255 - Color.green(pixelColor);
                B = 255 - Color.blue(pixelColor);
                // set newly-inverted pixel to output image
                output.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }
        
        // return final image
        return output;
	}

	  /**
	   * The kernel's entries add up to weight - 8, and that sum is used as the divisor so flat
	   * areas keep their brightness. With weight 11, a flat channel value v gives 3v, divided by 3
	   * gives v, and the default Offset of 1 then adds one.
	   */
	  public static Bitmap sharpen(Bitmap src, double weight) {
		    double[][] SharpConfig = new double[][] {
		      { 0 , -2    , 0  },
		      { -2, weight, -2 },
		      { 0 , -2    , 0  }
		    };
		    ConvolutionMatrix convMatrix = new ConvolutionMatrix(3);
		    convMatrix.applyConfig(SharpConfig);
		    // A weight of exactly 8 makes this divisor zero.
		    convMatrix.Factor = weight - 8;
		    return ConvolutionMatrix.computeConvolution3x3(src, convMatrix);
	  }
	
	/**
	 * Recycles the bitmap behind a BitmapDrawable and detaches the drawable's callback; the
	 * drawable stays set on the view.
	 */
	public static void recycleBitmap(ImageView iv) {
	    if (iv != null) {
	        Drawable d = iv.getDrawable();
	        if (d!= null) {
	          if (d instanceof BitmapDrawable) {
	              Bitmap b = ((BitmapDrawable)d).getBitmap();
	              if (b != null) {
	                  b.recycle();
	              }
	          }
	          d.setCallback(null);
	        }
	    }
	}

	/**
	 * Shared by every caller, so two files saved within the same second still get different names,
	 * as long as fewer than 1000 are saved in that second.
	 */
	static int fid = 0;
	public static String getNewFileName() {
		// Counts 1 to 999, then wraps to 0.
		fid = (fid + 1) % 1000;
		Time time = new Time();
		time.setToNow();
		// Produces "CM" followed by a two-digit year, month, day, a dash, hour, minute, second and
		// the three-digit counter; the month is shifted by one because Time counts months from
		// zero.
		return String.format(Locale.getDefault(), "CM%02d%02d%02d-%02d%02d%02d%03d.jpg",
										time.year % 100, 
										time.month+1, 
										time.monthDay,
										time.hour, 
										time.minute, 
										time.second, 
										fid);
	}
	
	/**
	 * exifData must be non-null. If the EXIF rewrite fails, the JPEG stays saved and scanned but
	 * null is returned.
	 */
	public Bitmap saveJPegPicture(String saveDir, String thumbDir, byte[] data, ExifData exifData)
	{
		Bitmap thumb = null;
		String fName;
		
		if (data != null) {
			fName = saveJPegData(saveDir, data);
			if (fName != null) {
				try {
					// The JPEG is already on disk and has already been sent to the scanner by
					// saveJPegData; the orientation and date tags are rewritten in place
					// afterwards.
					ExifInterface newExif = new ExifInterface(saveDir + "/" + fName);
					newExif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifData.getOrientation());
					newExif.setAttribute(ExifInterface.TAG_DATETIME, exifData.getDateTime());
					newExif.saveAttributes();
				} catch (Exception e) {
					return thumb;
				}
				// The thumbnail is decoded again from the saved file, not from data, so it
				// reflects what was actually written.
				thumb = makeThumbFromFile(saveDir, fName, thumbDir);
			}
		}
		
		return thumb;
	}
	/**
	 * Returns only the generated file name, not the full path; returns null if opening or writing
	 * the file throws, and in that case no scan is requested.
	 */
	public String saveJPegData(String destPath, byte[] data)
	{
		String fName, fPath;
		File file;

		fName = getNewFileName();
		fPath = destPath + "/" + fName;
		file = new File(fPath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			return null;
		}
		// Scanning happens only after the stream is closed by try-with-resources, so the scanner
		// sees the complete file.
		reqImageScan(fPath);
		
		return fName;
	}
	/**
	 * Writes the thumbnail under the same file name as the source, so each picture and its
	 * thumbnail pair by name; if writing fails, null is returned even though a thumbnail was
	 * decoded.
	 */
	public Bitmap makeThumbFromFile(String srcDir, String fName, String destDir)
	{
		String fThumbPath;
		File file;
		Bitmap bmp;
		
		fThumbPath = destDir + "/" + fName;
		bmp = getThumbBmp(srcDir + "/" + fName);
		if (bmp == null)
			return null;
		
		file = new File(fThumbPath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Thumbnails use JPEG quality 80, while full pictures use 100.
			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			bmp = null;
		}
		
		return bmp;
	}

	/**
	 * A file name is taken, and the counter advanced, even when bmp is null. If rotation fails,
	 * compressing the null bitmap throws, the exception is caught, and null is returned.
	 */
	public Bitmap saveBmpPicture(String saveDir, String thumbDir, Bitmap bmp, int deg, ExifData exifData)
	{
		Bitmap thumb = null;
		String fName;
		String fPath;
		String fThumbPath;
		File file;

		fName = getNewFileName();
		fPath = saveDir + "/" + fName;
		fThumbPath = thumbDir + "/" + fName;
		
		if (bmp == null) {
			return null;
		}

		// The rotation is applied to the pixels before compressing, and the EXIF orientation from
		// exifData is then written as well.
		if (deg != 0)
			bmp = rotateImage(bmp, deg);

		// save image to the real external storage
		file = new File(fPath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception e) {
			return null;
		}

		// A failure here is only logged; the saved picture, scan and thumbnail still go ahead,
		// unlike saveJPegPicture, which returns null at this step.
		try {
			ExifInterface newExif = new ExifInterface(fPath);
			newExif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifData.getOrientation());
			newExif.setAttribute(ExifInterface.TAG_DATETIME, exifData.getDateTime());
			newExif.saveAttributes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// make thumbnail and notify to gallery
		reqImageScan(fPath);

		// Center-crops to 200 by 200 from the in-memory (rotated) bitmap instead of decoding the
		// file again.
		thumb = ThumbnailUtils.extractThumbnail(bmp, 200, 200);
		file = new File(fThumbPath);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			thumb.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		} catch (Exception e) {
			thumb = null;
		}

		return thumb;
	}

	/**
	 * Notifies the gallery in two ways: a scan broadcast, sent only when a context is set, and a
	 * MediaScannerConnection request, which is made whether or not mContext is null.
	 */
	public void reqImageScan(String path) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.parse("file://" + path);
		intent.setData(uri);
		if (mContext != null)
			mContext.sendBroadcast(intent);
		
		MediaScannerConnection.scanFile(mContext, 
				new String[] { path }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
						Log.i("selsara", "Scanned path = " + path);
						Log.i("selsara", "Scanned uri  = " + uri);
					}
				});		
	}

	/**
	 * Needs init to have run. It rounds to the nearest pixel: at density 2.0, 10.3 dips gives 20.6
	 * plus 0.5, which truncates to 21.
	 */
	public int DipToPixels(float dips)
	{
	    final float scale = mContext.getResources().getDisplayMetrics().density;
	    return (int) (dips * scale + 0.5f);
	}

	public Bitmap rotateImage(Bitmap bmp, int deg) {
		// Returns null if the rotated bitmap can't be created.
		Bitmap rbmp = null;

		Matrix matrix = new Matrix();
		// postRotate turns the image clockwise by deg degrees; with filtering on, createBitmap
		// sizes the output to hold the rotated corners.
		matrix.postRotate(deg);
		try {
			rbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
					matrix, true);
		} catch (Throwable e) {
			// Catching Throwable also covers OutOfMemoryError from a large bitmap; garbage
			// collection is requested before null is returned.
			System.gc();
			System.gc();
		}

		return rbmp;
	}

	/**
	 * desiredValues are in order of preference: the first one the camera supports wins. The result
	 * is null when supportedValues is null or when nothing matches.
	 */
	public static String findSettableValue(Collection<String> supportedValues,String... desiredValues) {
	    Log.i("CozyMag","Supported values: " + supportedValues);
	    String result = null;
	    if (supportedValues != null) {
	      for (String desiredValue : desiredValues) {
	        if (supportedValues.contains(desiredValue)) {
	          result = desiredValue;
	          break;
	        }
	      }
	    }
	    Log.i("CozyMag","Settable value: " + result);
	    return result;
	  }
	
	/**
	 * The run count is increased only in memory; it is persisted when writeConfig is called.
	 */
	public void readConfig()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    mConfExposure = pref.getInt("EXPOSURE", 50);
	    mRunCount = pref.getInt("RUN_COUNT", 0);
	    mRunCount += 1;
	    mGaveStar = pref.getBoolean("GAVE_STAR", false);
	}
	public void writeConfig()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
	    SharedPreferences.Editor editor = pref.edit();
	    // ZOOM is written here, but readConfig reads back only EXPOSURE, RUN_COUNT and GAVE_STAR.
	    editor.putInt("ZOOM", mConfZoom);
	    editor.putInt("EXPOSURE", mConfExposure);
	    editor.putInt("RUN_COUNT", mRunCount);
	    editor.putBoolean("GAVE_STAR", mGaveStar);
	    // commit writes synchronously on the calling thread.
	    editor.commit();
	}

	/**
	 * These are implemented in the yuv2rgb library loaded in the static block; calling any of them
	 * when mJniSupported is false throws UnsatisfiedLinkError.
	 */
	public static native void YUV2RGB(Bitmap bmpOut, byte[] pixels, boolean reverse);	
	public static native void YUV2RGBR(Bitmap bmpOut, byte[] pixels, boolean reverse);	
	public static native void YUV2RGBF(Bitmap bmpOut, byte[] pixels, boolean reverse);	
	public static native void YUV2RGBRF(Bitmap bmpOut, byte[] pixels, boolean reverse);	
	public static native void INVERT(Bitmap bmpOut);	
	public static native void GRAY(Bitmap bmpOut);	
	public static native void SEPIA(Bitmap bmpOut);	
	public static native void FLIPH(Bitmap src, Bitmap dest);	
	public static native void FLIPV(Bitmap src, Bitmap dest);
	public static native void ROTATELEFT(Bitmap src, Bitmap dest);
	public static native void ROTATERIGHT(Bitmap src, Bitmap dest);
	public static native Bitmap BmpRotateLeft(Bitmap src);
	public static native Bitmap BmpRotateRight(Bitmap src);

	/**
	 * Decodes in two passes to limit memory: the first reads only the dimensions, and the second
	 * decodes a subsampled image that is then center-cropped to a square.
	 */
	public static Bitmap getThumbBmp(String path) {
		Bitmap bmp, thumb = null;
		
		try {
			File file = new File(path);
			// An empty or missing file reports length 0 and is skipped before any decoding.
			if (file.length() == 0)
				return null;
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		int THUMBSIZE = 200; 
		try {
	    	BitmapFactory.decodeFile(path, bmpFactoryOptions);					
		// Determine how much to scale down the image
    	int sampleSize = bmpFactoryOptions.outWidth / THUMBSIZE;
		
		bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = false;
		bmpFactoryOptions.inSampleSize = sampleSize;
		bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
      bmp = BitmapFactory.decodeFile(path, bmpFactoryOptions);
      if (bmp == null)
      	return null;
		} catch (Throwable e) {
			// This inner catch takes Throwable so an OutOfMemoryError during decoding returns null
			// instead of propagating.
			System.gc();
			System.gc();
			return null;
		}
      
      try {
      	// Crops the center to 200 by 200 regardless of the aspect ratio.
      	thumb = ThumbnailUtils.extractThumbnail(bmp, THUMBSIZE, THUMBSIZE);
      } catch (Exception e) {
          thumb = null;
      }
		} catch (Exception e) {
			thumb = null;
		    System.gc();
		    System.gc();
		}
		return thumb;
	}
	
	/**
	 * Sorts the entries by name in descending order. Because names from getNewFileName start with
	 * "CM" and a date-time, the first entry is the most recently named picture, and "CM" sorts
	 * above the ".thumbnails" folder. Returns null when the folder is missing or empty.
	 */
	public static Bitmap getLastThumbBmp() {
		File file = new File(mSavePath);
		String[] arList = file.list();
		
		if (arList == null || arList.length < 1) {
			return null;
		}
		Arrays.sort(arList, new Comparator<String>() {
            public int compare(String entry1, String entry2) {
                return entry1.compareTo(entry2) * -1;
            }

        });
		
		return getThumbBmp(mSavePath + "/" + arList[0]);
	}
	
	/**
	 * Re-encodes as JPEG at quality 100, so the bytes are a new compression and not the camera's
	 * original data.
	 */
	public byte[] bitmapToByteArray(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);	
		return stream.toByteArray();
	}

	/**
	 * Always returns 1, ExifInterface.ORIENTATION_NORMAL. It does not read
	 * mCameraOrientation.
	 */
	public static int getCameraOrientation() {
		return ExifInterface.ORIENTATION_NORMAL;
	}
		
	OrientationEventListener mOrientationListener;

	/**
	 * Disables any previous listener first, so repeated calls never leave two listeners updating
	 * mCameraOrientation.
	 */
	public void runOrientationListener() {
		if (mOrientationListener != null)
			mOrientationListener.disable();
		mOrientationListener = new OrientationEventListener(mContext, SensorManager.SENSOR_DELAY_NORMAL) {
		 	public void onOrientationChanged(int degree) {
		 		// Maps sensor degrees to EXIF values: 225 to 319 gives NORMAL, 45 to 134 gives
		 		// ROTATE_180, 135 to 224 gives ROTATE_270, and the rest gives ROTATE_90.
		 		if (degree >= 225 && degree < 320) {
		 			mCameraOrientation = ExifInterface.ORIENTATION_NORMAL;
		 		} else if (degree < 320 && degree >= 45) {
		 			if (degree >= 45 && degree < 135) {
		 				mCameraOrientation = ExifInterface.ORIENTATION_ROTATE_180;
		 			} else if (degree >= 135 && degree < 225) {
		 				mCameraOrientation = ExifInterface.ORIENTATION_ROTATE_270;
		 			}
		 		} else {
		 			// This covers 0 to 44 and 320 to 359, plus -1, which the listener reports when
		 			// the device lies flat.
		 			mCameraOrientation = ExifInterface.ORIENTATION_ROTATE_90;
		 		}
		 	};
		 };
		 mOrientationListener.enable();
	}

	/**
	 * A 3-by-3 kernel with a divisor (Factor) and a bias (Offset); each output channel is the
	 * weighted sum divided by Factor plus Offset, clamped to 0 through 255.
	 */
	public static class ConvolutionMatrix {

		public static final int SIZE = 3;

		public double Matrix [][];
		public double Factor = 1;
		public double Offset = 1;

		/**
		 * Loops elsewhere always use SIZE, so a size below 3 leads to out-of-range indexing.
		 */
		public ConvolutionMatrix ( int size ) {
			Matrix = new double [size][size];
		}

		public void setAll ( double value ) {
			for ( int x = 0; x < SIZE; ++x ) {
				for ( int y = 0; y < SIZE; ++y ) {
					Matrix [x][y] = value;
				}
			}
		}

		public void applyConfig ( double config[][] ) {
			for ( int x = 0; x < SIZE; ++x ) {
				for ( int y = 0; y < SIZE; ++y ) {
					Matrix [x] [y] = config[x][y];
				}
			}
		}

		/**
		 * Allocates a new bitmap of the same size and config, and writes each result at the center
		 * of its 3-by-3 window. The outermost one-pixel border of the result is therefore never
		 * written.
		 */
		public static Bitmap computeConvolution3x3 (	Bitmap src, ConvolutionMatrix matrix ) {
			int width = src.getWidth ( );
			int height = src.getHeight ( );
			Bitmap result = Bitmap.createBitmap ( width, height, src.getConfig ( ) );

			int A, R, G, B;
			int sumR, sumG, sumB;

			int [][] pixels = new int[SIZE][SIZE];

			for ( int y = 0; y < height - 2; ++y ) {
				for ( int x = 0; x < width - 2; ++x ) {
					// get pixel matrix
					for ( int i = 0; i < SIZE; ++i ) {
						for ( int j = 0; j < SIZE; ++j ) {
							// The first kernel index follows x and the second follows y, so
							// Matrix[i][j] weights the pixel at column offset i and row offset j.
							pixels [i] [j] = src.getPixel ( x + i, y + j );
						}
					}

					// get alpha of center pixel
					A = Color.alpha ( pixels [1] [1] );

					// init color sum
					sumR = sumG = sumB = 0;

					// get sum of RGB on matrix
					for ( int i = 0; i < SIZE; ++i ) {
						for ( int j = 0; j < SIZE; ++j ) {
							sumR += ( Color.red ( pixels [i] [j] ) * matrix.Matrix [i] [j] );
							sumG += ( Color.green ( pixels [i] [j] )* matrix.Matrix [i] [j] );
							sumB += ( Color.blue ( pixels [i] [j] ) * matrix.Matrix [i] [j] );
						}
					}

					// get final Red
					R = ( int ) ( ( sumR / matrix.Factor ) + matrix.Offset );
					if ( R < 0 ) { R = 0; }
					else if ( R > 255 ) { R = 255; }

					// get final Green
					G = ( int ) ( ( sumG / matrix.Factor ) + matrix.Offset );
					if ( G < 0 ) { G = 0; }
					else if ( G > 255 ) { G = 255; }

					// get final Blue
					B = ( int ) ( ( sumB / matrix.Factor ) + matrix.Offset );
					if ( B < 0 ) { B = 0; }
					else if ( B > 255 ) { B = 255; }

					// apply new pixel
					result.setPixel ( x + 1, y + 1, Color.argb ( A, R, G, B ) );
				}
			}
			// final image
			return result;
		} 
	}	
	
	PopupWindow popup;
	View okCancelView;
	Bitmap okCancelBmp;
	ImageView imgLogo, btnOk, btnCancel;
	Handler mHandDest;
	int mOkMsg, mCancelMsg, mCloseMsg;
	Animation animClick;

	/**
	 * Needs mDisplay and mContext set beforehand. The OK, Cancel and close results go to hand as
	 * empty messages with the given codes, and the popup fills the whole display.
	 */
	public void okCancelDialog(LinearLayout mainLayout, Bitmap aBmp, 
			String strQuestion, Handler hand, int okMsg, int cancelMsg, int closeMsg) {
		
		mHandDest = hand;
		mOkMsg = okMsg;
		mCancelMsg = cancelMsg;
		mCloseMsg = closeMsg;
		
		animClick = new ScaleAnimation (0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animClick.setDuration (200);

		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			okCancelView = View.inflate(mContext, R.layout.popup_ok_cancel, null);
			// The portrait copy is a mutable RGB_565 copy, so recycling it later leaves aBmp
			// untouched.
			okCancelBmp = aBmp.copy(Bitmap.Config.RGB_565, true);
		} else {
			okCancelView = View.inflate(mContext, R.layout.popup_ok_cancel_r, null);
			Matrix m = new Matrix();
			m.postRotate(90);
			// In landscape, the alternate layout is used and the image is rotated 90 degrees
			// clockwise into a new bitmap, again separate from aBmp.
			okCancelBmp = Bitmap.createBitmap(aBmp, 0, 0, aBmp.getWidth(), aBmp.getHeight(), m, false);
		}
	
		popup = new PopupWindow(okCancelView, 
				mDisplay.widthPixels, mDisplay.heightPixels, true);
		popup.showAtLocation(mainLayout, Gravity.CENTER,   400, 200); 
		
	    View popupView = popup.getContentView();  
	    popupView.setFocusableInTouchMode(true);  
	    popupView.setOnKeyListener(new View.OnKeyListener() {  
	        @Override  
	        public boolean onKey(View v, int keyCode, KeyEvent event) {  
	            // Back sends the close message, dismisses the popup and recycles the displayed
	            // bitmap on key-down. Back key-up is also consumed.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {  
	                if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        			// close popup
	    				btnCancel.startAnimation(animClick);
	    				mHandDest.sendEmptyMessage(mCloseMsg);
	        			popup.dismiss();

	        			if (okCancelBmp != null) {
	        				okCancelBmp.recycle();
	        				okCancelBmp = null;
	        			}
	                }  
	            } else {
	                // Returning false lets every other key pass on to normal handling.
	                return false;  
	            }  
				return true;  
	        }  
	    });  
		
		imgLogo = (ImageView) okCancelView.findViewById(R.id.imgLogo);
		imgLogo.setImageBitmap(okCancelBmp);
		btnOk = (ImageView) okCancelView.findViewById(R.id.BtnOk);
		// The OK and Cancel handlers only animate and post their message; they do not dismiss the
		// popup or recycle the bitmap.
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnOk.startAnimation(animClick);
				mHandDest.sendEmptyMessage(mOkMsg);
			}
		});		
		btnCancel = (ImageView) okCancelView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				btnCancel.startAnimation(animClick);
				mHandDest.sendEmptyMessage(mCancelMsg);
			}
		});
	}

	View.OnClickListener mOkListener;
	View.OnClickListener mCancelListener;

	/**
	 * Writes the result only when mSaveUri is set; otherwise the activity result is left
	 * unchanged.
	 */
	public void returnBitmap(Activity act, Bitmap bmp) {
		// Save the image
		if (mSaveUri != null) {
			if (bmp == null)
				act.setResult(Activity.RESULT_CANCELED);
			else {
				// The JPEG bytes are written to the caller's content URI, and RESULT_OK is set
				// only after the write succeeds.
				try (OutputStream outputStream = mContext.getContentResolver().openOutputStream(mSaveUri)) {
					outputStream.write(bitmapToByteArray(bmp));
					act.setResult(Activity.RESULT_OK);
				} catch (IOException e) {
					act.setResult(Activity.RESULT_CANCELED);
				}
			}
		}
	}

}
