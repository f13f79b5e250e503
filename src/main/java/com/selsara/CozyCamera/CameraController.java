/*
 * Acts as the camera app's shared toolbox and state store: it saves JPEG bytes or bitmaps with
 * EXIF tags and 200-pixel thumbnails, loads and rotates images, keeps preferences, shows
 * confirmation popups and picks the storage folder. Burst capture goes through fixed-size arrays
 * allocated by the constructor. Raw frame bytes sit in frameData with their PhotoSettings in
 * frameInfos, burstBuffer queues slots for the auto-save thread, and frameIndex orders positions
 * for the convert thread, decodeFrame and getScaledFrame. Raw frames are turned into pixels by
 * HImageUtils decoders, which the decode paths call only when the yuv2rgb library loaded.
 * getInstance builds the single instance. destroyAll stops both worker threads and clears
 * appContext, activity and the frame arrays; after that, savePreferences and scanMediaFile do
 * nothing until a new instance exists.
 */
package com.selsara.CozyCamera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selsara.Common.FrameQueue;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.PhotoSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Most state is static and so is shared by every instance. Instance fields such as previewSize,
 * displayMetrics, outputUri and the two thread references belong to the object returned by
 * getInstance.
 */
public class CameraController
{
	/**
	 * Cleared only at the end of a BurstConvertThread run that converted every frame without an
	 * abort or stop. Nothing here sets it back to true.
	 */
	public static boolean convertPending = true;
	public static int frameTotal;
	/**
	 * decodeFrame, processFrameAt and getScaledFrame turn a burst position into an array slot
	 * through frameIndex.getSlot, so frameData and frameInfos are indexed by slot rather than by
	 * position.
	 */
	public static FrameQueue frameIndex;	// Order of the captured burst frames.
	public static PhotoSettings[] frameInfos;	// Settings of the burst frames.
	public static Bitmap[] scaledFrames;	// Resized frames.
	public static Bitmap renderBitmap;	// Bitmap for intermediate processing.
	public static Bitmap lastSavedBitmap;	// Recently recorded photo thumbnail.
	/**
	 * Starts as true, but loadPreferences replaces it with the stored value, which defaults to
	 * false.
	 */
	public static boolean autoSave = true;				// AutoSave, whether to burst photos.
	public static int usedHeap;
	public static boolean busy;
	public static boolean useLargeHeap = true;
	public static boolean burstSupported = true;
	
	public static boolean hdSupported;
	public static int popupType;		//  Popup windows type.
	static Handler popupHandler;
	static int okWhat, prevWhat, nextWhat, noWhat, dismissWhat;
	static PopupWindow popupWindow;
	static View popupView;
	static View deletePopupView;
	static Bitmap popupBitmap;
	static Context appContext;
	/**
	 * Null when the class loads; the constructor allocates maxFrames+1 slots. Slots are filled
	 * lazily by allocateFrameBuffer and read by both worker threads.
	 */
	public static byte[][] frameData;
	/**
	 * The chained assignment leaves both arrays null at class load. BurstConvertThread fills this
	 * array by burst position (0 to frameCount-1), not by slot, and it skips positions that
	 * already hold bytes.
	 */
	public static byte[][] jpegFrames = frameData = null;
	public static boolean frontCamera, frontMirror;
	public static int burstDelay;	
	public static boolean zoomSupported;	
	public static boolean exposureSupported;	
	public static boolean sceneAuto;
	public static boolean faceDetect;
	public static boolean flashTorchSupported;		
	public static boolean flashAutoSupported;		
	public static String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;	
	public static boolean autoFocus = true;
	public static boolean isBullhead;		

	public static boolean lowRes;
	public static boolean nativeLoaded;
	public static int zoomPercent = -2;
	public static int imgEffect;
	public static int wbMode = 1;
	public static int exposure = 50;
	public static int previewWidth;
	public static int previewHeight;
	public static int zoomLevel;
	static ImageView logoView;
	static ImageView yesView;
	static ImageView noView;
	static ImageView prevView;
	static ImageView nextView;
	static boolean suppressDismiss;
	static Animation pressAnimation;
	
	public static boolean exitRequested;
	public static boolean burstIdle = true;
	
	// Auto Rotation.
	public static int layoutMode;	//  0(Portrait), 1(Landscape)
	public static boolean autoRotate;
	/**
	 * Written from the sensor callback in startOrientationListener. It always holds one of the
	 * four ExifInterface rotation constants, starting at ORIENTATION_NORMAL.
	 */
	public static int deviceRotation = ExifInterface.ORIENTATION_NORMAL;

	public static boolean hdCapture;
	public static boolean tapToFocus;
	public static boolean abortBurst;
	// Callback threads
	public BurstAutoSaveThread autoSaveThread = null;
	public BurstConvertThread converterThread = null;
	// Lock
	public Object syncLock = new Object();
	public static Object parameterLock = new Object();
	// Datas
	public static FrameQueue burstBuffer;
	/**
	 * Built in the constructor from appContext. Many methods take a parameter with the same name
	 * that shadows this field inside their bodies.
	 */
	public static PhotoSettings exifHelper;
	// Saved preferences
	public static boolean needFirstHelp = true;
	public static boolean needPermDialog;
	public static Date startDate, endDate;
	public static int runCount;
	public static boolean gaveStar;
	public String sceneMode, whiteBalance;
	public String currentDir = "";
	public String selectedFileName = "";	// name of the file selected in the gallery
	public String effectName = "none";
	/**
	 * A negative screenBrightness makes the window follow the system brightness, so this default
	 * means no override.
	 */
	public static float savedBrightness = -0.5f;		// Screen brightness
	public static int brightness;							// (0:Bright, 1:Middle, 2:Dark)
	public static boolean soundOn;
	public static boolean hdVolumeUp = true;
	public static boolean showGrid;
	public static int shutterMode = 4;
	public static boolean centerHd;
	public static int storageMode;
	public static int hsShutter = 4;
	public static int defaultFilter = 4;
	public static boolean hdJpegExif;		// Output EXIF to the HD Photo
	public static long adsFreeDate;

	/**
	 * Upper bound returned by calculateMaxFrames. It also sizes the per-frame arrays, which have
	 * maxFrames+1 entries, so 502 with the default value.
	 */
	public static int maxFrames = 501;
	public static int memBuffers = 51;
	public static int availableHeap;		// Heap usage left.
	public static int usedHeapBytes;		// Heap usage (Total).
	/**
	 * calculateMaxFrames multiplies this by 4 to get the heap it keeps free.
	 */
	public int reservedMargin = 5000000;				// [5MB]     Left to keep.
	/**
	 * Replaced in the constructor by 45 dp converted to pixels, capped at 200.
	 */
	public int thumbSize = 200;
	/**
	 * Length of each byte array created by allocateFrameBuffer. It must be set before the first
	 * allocation; a value of 0 gives empty buffers, which the auto-save thread skips because they
	 * are shorter than 100000 bytes.
	 */
	public static int frameBufferSize;
	public static int storageIndex;
	/**
	 * Three-digit suffix of generated file names. formatFileName increments it before use and
	 * wraps it at 1000.
	 */
	public static int shotCounter;
	public static boolean hasFlash = true;
	public static int timerSec = 10;
	public static int selectedStart = -1;
	public static int selectedEnd = -1;
	public static int savedVolume;
	public static int burstSize = 10;
	
	public static int requestCode = 1001;
	
	/**
	 * Shared by readMountPoints and readVoldFstab; each one replaces it with a new Scanner before
	 * reading.
	 */
	private static Scanner mountScanner;

	public static int cameraMode = 1;

	public static boolean privacyAccepted;

	public static int deviceWidth;
	public static boolean centerCamera;
	
	/**
	 * Photo folder. setStorageLocation replaces it and recomputes the three paths below from it.
	 */
	public static String cozyDir = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM) + "/CozyCamera";
	public static String thumbsDir = cozyDir + "/.thumbnails";
	/**
	 * Marker file: while it is missing, ensureDirectories triggers clearThumbnailCache, which
	 * deletes the cached thumbnails and then creates the marker.
	 */
	public static String regeneratedMarker = cozyDir + "/.thumbnails/.regenerated";
	public static String cacheDir = cozyDir + "/.cache";
	
	/**
	 * Set by getInstance and cleared by destroyAll.
	 */
	private static CameraController instance;
    public ArrayList<String> gifFrameNames;
    public Uri outputUri;		// Used by RequestCode
	public DisplayMetrics displayMetrics = new DisplayMetrics();
	public List<android.hardware.Camera.Size> previewSizes;
	/**
	 * Frame size in pixels. It must be non-null before decodeFrame, getScaledFrame,
	 * ensureRenderBitmap or the auto-save thread run, because each one sizes its bitmaps from it.
	 */
	public android.hardware.Camera.Size previewSize = null;

	// JNI
	static
	{
		// Any Throwable from the load, such as a link error, leaves nativeLoaded false.
		// processFrameByOrientation, processFrameWithInfo and getScaledFrame then return null
		// instead of calling HImageUtils.
		try
		{
			System.loadLibrary("yuv2rgb");
			nativeLoaded = true;
		}
		catch(Throwable e)
		{
			nativeLoaded = false;
		}
	}

	public boolean isBurstSupported()
	{
		return true;
	}

	public static String createJpgFileName()
	{
		return (createFileName("jpg"));
	}

	/**
	 * Uses the current local time; each call also advances shotCounter.
	 */
	public static String createFileName(String ext)
	{
		Time t = new Time();
		t.setToNow();

		return formatFileName(t, ext);
	}

	/**
	 * Builds names of the form CMyyMMdd-HHmmssNNN.ext. Time.month is zero-based, hence the +1, and
	 * year%100 keeps two digits. Example: 9:05:07 with the counter going from 11 to 12 gives a
	 * name ending in -090507012.jpg.
	 */
	public static String formatFileName(Time t, String ext)
	{
		// The increment happens first, so after resetFileCounter the next name ends in 001. After
		// 999 the counter wraps to 000.
		shotCounter = ((shotCounter + 1) % 1000);

		return String.format(
				Locale.getDefault(),
				"CM"
				+ "%02d%02d%02d"
				+ "-"
				+ "%02d%02d%02d"
				+ "%03d" + "." + ext,
				t.year%100, t.month + 1, t.monthDay,
				t.hour, t.minute, t.second,
		shotCounter
		);
	}

	/**
	 * Names the file from the given Time instead of the current one, so several saves can share
	 * one timestamp and differ only by counter.
	 */
	public static Bitmap saveJpegWithTime(Time t, String dir, String thumbDir, byte[] data, PhotoSettings exifHelper)
	{
		return (saveJpegWithThumbnail(formatFileName(t, "jpg"), dir, thumbDir, data, exifHelper));
	}

	/**
	 * Despite its name, path is the target directory. The file name comes from the current time.
	 */
	public static Bitmap saveJpeg(String path, String thumbDir, byte[] data, PhotoSettings exifHelper)
	{
		Time t = new Time();
		t.setToNow();

		return saveJpegWithThumbnail(formatFileName(t, "jpg"), path, thumbDir, data, exifHelper);
	}

	/**
	 * Writes the bytes, then overwrites four EXIF tags from exifHelper, then builds a thumbnail by
	 * decoding the saved file. It returns the thumbnail bitmap, or null on any failure. If the
	 * EXIF step fails, the full-size file stays on disk but no thumbnail is made.
	 */
	public static Bitmap saveJpegWithThumbnail(String fileName, String path, String thumbDir, byte[] data, PhotoSettings exifHelper)
	{
		if (data == null)
		{
			return null;
		}

		String s = writeBytesFile(fileName, path, data);
		if (s == null)
		{
			return null;
		}
		else
		{
			try
			{
				ExifInterface exif = new ExifInterface(path + "/" + fileName);
				// The orientation tag is copied as given. The auto-save thread sets it to NORMAL
				// beforehand because its pixels are already rotated.
				exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + exifHelper.getOrientation());
				exif.setAttribute(ExifInterface.TAG_DATETIME, exifHelper.getDateTime());
				exif.setAttribute(ExifInterface.TAG_MAKE, exifHelper.make);
				exif.setAttribute(ExifInterface.TAG_MODEL, exifHelper.model);
				exif.saveAttributes();
			}
			catch (Exception e)
			{
				return null;
			}
			// The thumbnail keeps the same file name inside thumbDir, so a photo and its thumbnail
			// can be matched by name.
			return compressToDir(path, fileName, thumbDir);
		}
	}

	/**
	 * Returns only the file name on success, or null when the write fails. The directory must
	 * already exist; ensureDirectories creates the app folders.
	 */
	public static String writeBytesFile(String fileName, String dir, byte[] data)
	{
		String path = dir + "/" + fileName;
		File fp = new File(path);
		try (FileOutputStream fos = new FileOutputStream(fp))
		{
			fos.write(data);
			fos.flush();
		}
		catch (Exception e)
		{
			return null;
		}
		// The media-scan broadcast is sent only after a successful write, before any EXIF changes
		// the caller makes.
		scanMediaFile(path);

		return fileName;
	}

	/**
	 * Re-decodes the saved file through loadThumbnail, so EXIF rotation is applied and the result
	 * is a 200x200 center crop. That crop is written at JPEG quality 80 and returned.
	 */
	public static Bitmap compressToDir(String srcPath, String fileName, String toPath)
	{
		String toFile = toPath + "/" + fileName;
		Bitmap thumbBitmap = loadThumbnail(srcPath + "/" + fileName);
		if (thumbBitmap != null)
		{
			File fp = new File(toFile);
			try (FileOutputStream fos = new FileOutputStream(fp))
			{
				thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
				fos.flush();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		else
		{
			return null;
		}

		return (thumbBitmap);
	}

	// 캡처된 Bitmap을 저장한다.(원본, 축소본)
	public static Bitmap saveBitmap(String path, String thumbDir, Bitmap origBitmap, PhotoSettings exifHelper)
	{
		Time t = new Time();
		t.setToNow();
		String fileName = formatFileName(t, "jpg");

		return saveBitmapToFiles(t, fileName, path, thumbDir, origBitmap, exifHelper);
	}

	public static Bitmap saveBitmapWithTime(Time t, String path, String thumbDir, Bitmap origBitmap, PhotoSettings exifHelper)
	{
		String fileName = formatFileName(t, "jpg");

		return saveBitmapToFiles(t, fileName, path, thumbDir, origBitmap, exifHelper);
	}

	public static String saveBitmapAndGetName(String path, String thumbDir, Bitmap origBitmap, PhotoSettings exifHelper)
	{
		Time t = new Time();
		t.setToNow();
		String fileName = formatFileName(t, "jpg");

		Bitmap bitmap = saveBitmapToFiles(t, fileName, path, thumbDir, origBitmap, exifHelper);
		if (bitmap != null)
		{
			return fileName;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Rotates the pixels upright according to the EXIF orientation, writes them at quality 85 with
	 * the orientation tag set to NORMAL, and then writes a 200x200 thumbnail at quality 80.
	 * Failure to write EXIF is only logged; failure to write the photo or the thumbnail returns
	 * null.
	 */
	public static Bitmap saveBitmapToFiles(Time t, String fileName, String path, String thumbDir, Bitmap origBitmap, PhotoSettings exifHelper)
	{
		Bitmap filteredBitmap = null;
		int rotation = 0;

		int type = exifHelper.getOrientation();

		// Only the three plain rotations change the angle. Flipped or unknown orientation values
		// fall to the default and save the pixels unrotated.
		switch (type)
		{
		default:
		case ExifInterface.ORIENTATION_NORMAL:
			rotation = 0;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}

		String toFile = path + "/" + fileName;
		String thumbFile = thumbDir + "/" + fileName;

		filteredBitmap = origBitmap;
		if (filteredBitmap == null)
		{
			return null;
		}

		if (rotation != 0)
		{
			// rotateBitmap returns null when allocation fails. The compress call below then throws
			// inside its try, and the method returns null.
			filteredBitmap = rotateBitmap(filteredBitmap, rotation);
		}

		File file = new File(toFile);
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			filteredBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
		}
		catch (Exception e)
		{
			return null;
		}
		try
		{
			ExifInterface exif = new ExifInterface(toFile);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_NORMAL);
			exif.setAttribute(ExifInterface.TAG_DATETIME, exifHelper.getDateTime());
			exif.setAttribute(ExifInterface.TAG_MAKE, exifHelper.make);
			exif.setAttribute(ExifInterface.TAG_MODEL, exifHelper.model);
			exif.saveAttributes();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		CameraController.scanMediaFile(toFile);

		// Unlike compressToDir, the thumbnail is cut from the rotated bitmap in memory, without
		// reading the file back.
		Bitmap thumbnail = ThumbnailUtils.extractThumbnail(filteredBitmap, 200, 200);
		file = new File(thumbFile);
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		}
		catch (Exception e)
		{
			return null;
		}

		return thumbnail;
	}

	/**
	 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the gallery can list the new
	 * file.
	 */
	public static void scanMediaFile(String file)
	{
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(file));
		Log.i("CozyCam", "Scanned uri  = " + uri);
		intent.setData(uri);
		// Before the constructor runs or after destroyAll, appContext is null and no scan is
		// requested.
		if (appContext != null)
		{
			appContext.sendBroadcast(intent);
		}
	}

	/**
	 * Adding 0.5 before the int cast rounds positive values to the nearest pixel. Example: 45 dp
	 * at density 3.0 gives 135.5, which becomes 135.
	 */
	public static int dpToPx(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp * scale + 0.5f);
	}
	
	public static Bitmap rotateBitmap(Bitmap origBitmap, int rotation)
	{
		return rotateAndScale(origBitmap, rotation, 1.0f);
	}

	/**
	 * Always returns a new bitmap, or null on failure. With no rotation and scale 1.0 it returns
	 * an immutable ARGB_8888 copy; otherwise it scales first and then rotates about the center of
	 * the scaled image.
	 */
	public static Bitmap rotateAndScale(Bitmap origBitmap, int rotation, float scaleRate)
	{
		Bitmap rotatedBitmap = null;
		try
		{
			if (rotation == 0 && scaleRate == 1.0f)
			{
				rotatedBitmap = origBitmap.copy(Bitmap.Config.ARGB_8888, false);
			}
			else
			{
				final Matrix matrix = new Matrix();
				// Example: a 400x300 source with scale 0.5 and rotation 90 is scaled to 200x150
				// and rotated about (100,75). createBitmap sizes the output to the transformed
				// bounds, giving 150x200.
				final float px = origBitmap.getWidth() * scaleRate / 2f, py = origBitmap.getHeight() * scaleRate / 2f;
				matrix.preScale(scaleRate, scaleRate);
				matrix.postRotate(rotation, px, py);

				rotatedBitmap = Bitmap.createBitmap(origBitmap, 0, 0,
						origBitmap.getWidth(), origBitmap.getHeight(),
						matrix, true);
			}
		}
		catch (Throwable e)
		{
			// Catching Throwable includes OutOfMemoryError. The method asks for collection and
			// returns the null result.
			System.gc();
			System.gc();
		}

		return (rotatedBitmap);
	}

	/**
	 * Returns the first desired value that is supported, so the caller lists values in order of
	 * preference. Example: supported {auto, macro} with desired (continuous-picture, auto) gives
	 * auto. A null collection or no match gives null.
	 */
	public static String chooseSupportedValue(Collection<String> supportedValues, String... desiredValues)
	{
		Log.i("CozyCam", "Supported values: " + supportedValues);
		String result = null;
		if (supportedValues != null)
		{
			for (String desiredValue : desiredValues)
			{
				if (supportedValues.contains(desiredValue))
				{
					result = desiredValue;
					break;
				}
			}
		}
		Log.i("CozyCam", "Settable value: " + result);
		return (result);
	}

	public static Activity activity;

	/**
	 * Needs appContext, which the constructor sets. ZOOM and EXPOSURE are written by
	 * savePreferences but not read here; the constructor resets exposure to 50 and zoomLevel to 0
	 * instead.
	 */
	public void loadPreferences()
	{
		SharedPreferences prefs;
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

		privacyAccepted = prefs.getBoolean("PRIVACY_POLICY_ACCEPT", false);
		needPermDialog = prefs.getBoolean("NEED_PERMISSION_DIALOG", false);
		brightness = prefs.getInt("BRIGHT", 0);	// Bright
		runCount = prefs.getInt("RUN_COUNT", 0);
		gaveStar = prefs.getBoolean("GAVE_STAR", false);
		previewWidth = prefs.getInt("PREVIEW_WIDTH", 0);
		previewHeight = prefs.getInt("PREVIEW_HEIGHT", 0);
		autoSave = prefs.getBoolean("AUTO_SAVE", false);
		autoFocus = prefs.getBoolean("AUTO_FOCUS", false);
		burstDelay = prefs.getInt("BURST_DELAY", 0);
		frontCamera = prefs.getBoolean("FRONT_CAMERA", false);
		timerSec = prefs.getInt("TIMER_SEC", 5);
		soundOn = prefs.getBoolean("SOUND", false);
		hdVolumeUp = prefs.getBoolean("HD_VOLUME_UP", true);
		showGrid = prefs.getBoolean("SHOW_GRID", false);
		shutterMode = prefs.getInt("SHUTTER_MODE", shutterMode);
		needFirstHelp = prefs.getBoolean("NEED_FIRST_HELP", true);
		centerHd = prefs.getBoolean("CENTER_HD", false);
		imgEffect = prefs.getInt("IMG_EFFECT", 3);
		hsShutter = prefs.getInt("HS_SHUTTER", hsShutter);
		defaultFilter = prefs.getInt("DEFAULT_FILTER", defaultFilter);
		hdJpegExif = prefs.getBoolean("HD_JPEG_WITH_EXIF", false);
		adsFreeDate = prefs.getLong("ADS_FREE_DATE", 0);

		// Migrates the older boolean key: true becomes storage mode 1 and false becomes mode 2.
		// Once savePreferences has removed that key, the int key PICS_STORAGE (default 0) is used.
		if (prefs.contains("INTERNAL_STORAGE") == true)
		{
			if (prefs.getBoolean("INTERNAL_STORAGE", true))
			{
				storageMode = 1;
			}
			else
			{
				storageMode = 2;
			}
		}
		else
		{
			storageMode = prefs.getInt("PICS_STORAGE", 0);
		}
	}

	/**
	 * commit writes synchronously, so the caller waits for the disk write. Its success flag is
	 * ignored.
	 */
	public static void savePreferences()
	{
		SharedPreferences prefs;

		// After destroyAll clears appContext, nothing is saved.
		if (appContext == null)
		{
			return;
		}

		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("PRIVACY_POLICY_ACCEPT", privacyAccepted);
		ed.putBoolean("NEED_PERMISSION_DIALOG", needPermDialog);
		ed.putInt("BRIGHT", brightness);
		ed.putInt("ZOOM", zoomLevel);
		ed.putInt("EXPOSURE", exposure);
		ed.putInt("RUN_COUNT", runCount);
		ed.putBoolean("GAVE_STAR", gaveStar);
		ed.putInt("PREVIEW_WIDTH", previewWidth);
		ed.putInt("PREVIEW_HEIGHT", previewHeight);
		ed.putBoolean("AUTO_SAVE", autoSave);
		ed.putBoolean("AUTO_FOCUS", autoFocus);
		ed.putInt("BURST_DELAY", burstDelay);
		ed.putBoolean("FRONT_CAMERA", frontCamera);
		ed.putInt("TIMER_SEC", timerSec);
		ed.putBoolean("SOUND", soundOn);
		ed.putBoolean("HD_VOLUME_UP", hdVolumeUp);
		ed.putBoolean("SHOW_GRID", showGrid);
		ed.putInt("SHUTTER_MODE", shutterMode);
		ed.putBoolean("NEED_FIRST_HELP", needFirstHelp);
		ed.putBoolean("CENTER_HD", centerHd);
		ed.putInt("IMG_EFFECT", imgEffect);
		ed.putBoolean("HD_JPEG_WITH_EXIF", hdJpegExif);
		ed.putLong("ADS_FREE_DATE", adsFreeDate);
		ed.putInt("PICS_STORAGE", storageMode);

		// PICS_STORAGE is written above before the legacy key is dropped, so the next
		// loadPreferences reads the int form.
		if (prefs.contains("INTERNAL_STORAGE") == true)
		{
			ed.remove("INTERNAL_STORAGE");
		}
		if (prefs.contains("START_WITH_CAMERA") == true)
		{
			ed.remove("START_WITH_CAMERA");
		}

		ed.putInt("HS_SHUTTER", hsShutter);
		ed.putInt("DEFAULT_FILTER", defaultFilter);
		
		// Save
		ed.commit();
	}

	/**
	 * Returns a 200x200 center crop, rotated by EXIF for .jpg names, or null when the file is
	 * empty, cannot be decoded or decoding fails.
	 */
	public static Bitmap loadThumbnail(String path)	// Output Size : 200
	{
		Bitmap bitmap = null;

		try
		{
			bitmap = decodeSampledBitmap(path, 200);
		}
		catch(Exception e)
		{
			return null;
		}

		if (bitmap == null)
		{
			return null;
		}
		else
		{
			return ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
		}
	}

	/**
	 * Reads the image bounds first, then decodes with a sample rate of width/destSize. For names
	 * ending in jpg it then applies the EXIF rotation, so the result is upright.
	 */
	public static Bitmap decodeSampledBitmap(String path, int destSize)
	{
		int sampleRate = 1; 
		int reqWidth = destSize;

		try
		{
			File file = new File(path);
			// An empty or missing file has length 0 and returns null before any decoding.
			if (file.length() == 0)
			{
				return (null);
			}
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;	// decodeFile's return value will be null, given the setbounds	
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			sampleRate = (options.outWidth / reqWidth);

			// Example: a 4000-pixel-wide file with destSize 200 gives a sample rate of 20. The
			// decoder rounds this down to a power of two, 16, so the decoded width is 250. A width
			// under 200 gives 0, which the decoder treats as 1.
			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = false;	// If set to true, the decoder returns null, given the setbounds	
			decodeOptions.inSampleSize = sampleRate;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			final Bitmap thumbBitmap = BitmapFactory.decodeFile(path, decodeOptions);
			if (thumbBitmap == null)
			{
				return (null);
			}
			// Files with other endings, such as gif, are returned without EXIF handling.
			if (path.endsWith("jpg") == false)
			{
				return (thumbBitmap);
			}
			ExifInterface exif;
			try
			{
				exif = new ExifInterface(path);
			}
			catch(Exception e)
			{
				return null;
			}
			int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			// Only the three plain rotations add to the matrix. Any other tag value decodes with
			// the identity matrix.
			Matrix matrix = new Matrix();
			switch (value)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270);
				break;
			}

			return Bitmap.createBitmap(thumbBitmap, 0, 0,
					thumbBitmap.getWidth(), thumbBitmap.getHeight(),
					matrix, true);
		}
		catch (Throwable e)
		{
			System.gc();
			System.gc();
			
			return (null);
		}
	}
	
	/**
	 * The result comes out portrait with its height equal to the height argument. Landscape
	 * sources are rotated 90 degrees; portrait sources are only scaled. The height argument must
	 * be positive: 0 causes a division error, which is caught and returns null.
	 */
	public static Bitmap loadBitmapRotated90(String path, int height)	// Output Height Size
	{
		Bitmap bitmap = null;
		Bitmap rotatedBitmap = null;

		try
		{
			File file = new File(path);
			if (file.length() == 0)
			{
				return (null);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			int sampleRate;
			// The sample rate comes from the longer side, so the longer side decodes to at least
			// height pixels before the exact scale below.
			if (options.outWidth > options.outHeight)
			{
				sampleRate = options.outWidth / height;
			}
			else
			{
				sampleRate = options.outHeight / height;
			}

			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = false;	// the decoder will return a bitmap
			decodeOptions.inSampleSize = sampleRate;
			decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// This decode only fills decodeOptions.outWidth and outHeight with the sampled size,
			// which the branches below use; the bitmap it returns is not kept.
			BitmapFactory.decodeFile(path, decodeOptions);
			if (decodeOptions.outWidth > decodeOptions.outHeight)
			{
				decodeOptions.inSampleSize = decodeOptions.outWidth / height;
				bitmap = BitmapFactory.decodeFile(path, decodeOptions);
				// The scale divides by the width of the latest decode, so after the 90-degree turn
				// the former width becomes exactly height pixels tall.
				rotatedBitmap = rotateAndScale(bitmap, 90, (float) height / decodeOptions.outWidth);
			}
			else
			{
				decodeOptions.inSampleSize = decodeOptions.outHeight / height;
				bitmap = BitmapFactory.decodeFile(path, decodeOptions);
				rotatedBitmap = rotateAndScale(bitmap, 0, (float) height / decodeOptions.outHeight);
			}
		}
		catch(Throwable e)
		{
			System.gc();
			System.gc();

			return (null);
		}
		
		if (rotatedBitmap == null)
		{
			return (null);
		}
		return (rotatedBitmap);
	}
	
	/**
	 * The counterpart of loadBitmapRotated90: the result comes out landscape with its width equal
	 * to the height argument. Example: a 3000x4000 file with height 1000 samples by 4 to 750x1000,
	 * keeps scale 1.0 and is rotated by -90 to 1000x750.
	 */
	public static Bitmap loadBitmapRotatedNeg90(String path, int height)	// Output Height Size
	{
		Bitmap bitmap = null;
		Bitmap rotatedBitmap = null;

		try
		{
			File file = new File(path);
			if (file.length() == 0)
			{
				return (null);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			// A landscape source is sampled so its width nears height, then scaled with no
			// rotation, which makes rotateAndScale return a plain copy when the scale is exactly
			// 1.0.
			if (options.outWidth > options.outHeight)
			{
				options.inSampleSize = options.outWidth / height;
				bitmap = BitmapFactory.decodeFile(path, options);

				rotatedBitmap = rotateAndScale(bitmap, 0, (float) height / (float)options.outWidth);
			}
			else
			{
				options.inSampleSize = options.outHeight / height;
				bitmap = BitmapFactory.decodeFile(path, options);

				rotatedBitmap = rotateAndScale(bitmap, -90, (float)height / (float)options.outHeight);
			}
		}
		catch(Throwable e)
		{
			System.gc();
			System.gc();

			return (null);
		}
		if (rotatedBitmap == null)
		{
			return(null);
		}

		return (rotatedBitmap);
	}
	
	/**
	 * Returns a 200x200 thumbnail of the newest CM*.jpg or CM*.gif file in cozyDir. It returns
	 * null when the folder cannot be listed, is empty or has no match.
	 */
	public static Bitmap loadLatestPicture()	// Output Size : 200
	{
		String[] images;
		// File.list returns null when the folder is missing or unreadable, which is checked next.
		images = (new File(cozyDir)).list();
		
		if (images == null)
		{
			return null;
		}
		if (images.length < 1)
		{
			return null;
		}

		// Newest file names first.
		Arrays.sort(images, new Comparator() {
			public int compare(Object arg1, Object arg2) {
			return compareNames((String)arg1, (String)arg2);
			}

			public int compareNames(String arg1, String arg2) {
				int result = arg1.compareTo(arg2);
				result *= -1;
				return (result);
				}
		});

		// Names start with CM followed by yyMMdd-HHmmss and a counter, so reverse alphabetical
		// order puts the newest shot first. The CM prefix check also skips hidden entries such as
		// .thumbnails.
		for (int i = 0;i < images.length; i++)
		{
			if (images[i].startsWith("CM") == false)
				continue;
			if (images[i].endsWith("jpg") || images[i].endsWith("gif"))
			{
				return loadThumbnail(cozyDir + "/" + images[i]);
			}
		}

		return null;
	}

	/**
	 * Compresses at quality 85 into memory; setResultImage uses it to write the result.
	 */
	public byte[] bitmapToJpegBytes(Bitmap bitmap)
	{
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		bitmap.compress(CompressFormat.JPEG, 85, stream);
		return stream.toByteArray();
	}

	/**
	 * Keeps only the application context, so the singleton is not tied to one activity. After
	 * destroyAll clears instance, the next call builds a fresh one.
	 */
	public static synchronized CameraController getInstance(Context context)
	{
        if (instance == null)
		{
            instance = new CameraController(context.getApplicationContext());
        }
        return instance;
    }
	
	@Override
	public void finalize()
	{
		// After destroyAll the next getInstance builds a fresh instance, whose constructor sets
		// appContext first: the statics are then its own and stay.
		if (appContext != null) return;
		renderBitmap = null;
		lastSavedBitmap = null;
		jpegFrames = null;
		popupBitmap = null;
	}

	public void destroyAll()
	{
		// The threads are stopped before the arrays are cleared because both of them read
		// frameData, jpegFrames and scaledFrames.
		stopBurstConverter();
		stopAutoSave();
		// With appContext null, savePreferences returns early and scanMediaFile sends no broadcast
		// until a new instance sets it again.
		CameraController.appContext = null;
		CameraController.activity = null;
		if (orientationListener != null)
		{
			orientationListener.disable();
			orientationListener = null;
		}
		if (frameData != null)
		{
			for (int i = 0;i < maxFrames+1;i++)
			{
				frameData[i] = null;
				frameInfos[i] = null;
				jpegFrames[i] = null;
				scaledFrames[i] = null;
			}
		}
		frameData = null;
		frameInfos = null;
		jpegFrames = null;
		scaledFrames = null;
		burstBuffer = null;
		frameIndex = null;
		renderBitmap = null;
		instance = null;

		Log.d("CozyCam", "CozyCommon destroyAll() has finished");
	}

	/**
	 * loadLatestThumbnail posts its result through this static activity, so it must be set before
	 * that call.
	 */
	public void setActivity(Activity activity)
	{
		CameraController.activity = activity;
	}

	public boolean allocating = false;
	public boolean storageUnmounted = false;	// whether the storage was unmounted at start.

	/**
	 * Sets appContext before anything else, because PhotoSettings, dpToPx and the orientation
	 * listener all use it.
	 */
	public CameraController(Context context)
	{
		appContext = context;
		System.gc();
		System.gc();
		// Heap use is measured after the collection requests. availableHeap is maxMemory minus
		// used bytes. Example: a 256 MB limit with 40 MB in use leaves about 216 MB for
		// calculateMaxFrames.
		usedHeapBytes = (int)(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		availableHeap = (int)(Runtime.getRuntime().maxMemory() - usedHeapBytes);

		burstBuffer = new FrameQueue();
		frameIndex = new FrameQueue();
		// All four per-frame arrays have maxFrames+1 entries. destroyAll relies on them being
		// allocated together.
		frameData = new byte[maxFrames+1][];
		frameInfos = new PhotoSettings[maxFrames+1];
		scaledFrames = new Bitmap[maxFrames+1];
		jpegFrames = new byte[maxFrames+1][];
		exifHelper = new PhotoSettings(appContext);

		exposure = 50;
		zoomLevel = 0;

		// The flag is recorded once here; nothing in this class rechecks the storage state later.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)==false)
		{
			storageUnmounted = true;
		}

		thumbSize = dpToPx(appContext, 45);
		if (thumbSize > 200)	// prevent extra size
		{
			thumbSize = 200;
		}

		// Device match on Build.DEVICE. The isBullhead flag changes the boolean arguments chosen
		// in every frame-decoding method below.
		if (Build.DEVICE.equalsIgnoreCase("bullhead"))
		{
			isBullhead = true;
		}
		startOrientationListener();	// auto-rotating
	}

	public OrientationEventListener orientationListener;
	/**
	 * Keeps deviceRotation updated from the sensor angle until destroyAll disables the listener.
	 */
	public void startOrientationListener()
	{
		orientationListener = new OrientationEventListener(appContext,
				SensorManager.SENSOR_DELAY_NORMAL)
		{
			public void onOrientationChanged(int orientation) {
				// For one device, matched by Build.DEVICE, the angle is shifted by 270 degrees
				// first. Example: 0 becomes 270 and maps to NORMAL. On that device the unknown
				// value -1 becomes 269 and also maps to NORMAL.
				if (Build.DEVICE.equalsIgnoreCase("lt03wifikx"))
				{
					orientation = (orientation + 270) % 360;
					
				}
				// Map the sensor angle to an EXIF orientation value.
				if ( orientation >= 225 && orientation < 320)
				{
					// Angles from 225 up to but not including 320 count as the normal orientation.
					deviceRotation = ExifInterface.ORIENTATION_NORMAL;
				}
				else if (orientation >= 320 || (orientation >= 0 && orientation < 45) )
				{
					// Angles from 320 through 359 and from 0 up to 45 map to ROTATE_90. Elsewhere
					// the unknown value -1 matches no branch and leaves deviceRotation unchanged.
					deviceRotation = ExifInterface.ORIENTATION_ROTATE_90;
				}

				else if ( orientation >= 45 && orientation < 135)
				{
					// Angles from 45 up to 135 map to ROTATE_180.
					deviceRotation = ExifInterface.ORIENTATION_ROTATE_180;
				}
				else if ( orientation >= 135 && orientation < 225)
				{
					// Angles from 135 up to 225 map to ROTATE_270.
					deviceRotation = ExifInterface.ORIENTATION_ROTATE_270;
				}
			}
		};
		if (orientationListener != null)
		{
			orientationListener.enable();
		}
	}

	/**
	 * Estimates how many burst frames fit in availableHeap. It subtracts a 20 MB margin and five
	 * full-size ARGB buffers, divides by a per-frame cost, and then trims the count. Example:
	 * 1280x720 with a heap of at least 150 MB and availableHeap 200,000,000 gives 92, which
	 * becomes 83 and then 81.
	 */
	public int calculateMaxFrames(int width, int height)
	{
		System.gc();
		System.gc();

		// reservedMargin is 5,000,000, so this keeps 20,000,000 bytes free.
		int margin = (reservedMargin * 4);	// [20MB]
		// Five ARGB buffers at 4 bytes per pixel. Example: 1280x720 needs 18,432,000 bytes.
		int decodeBuffers = ((width * height) * 4) * 5;

		int compressBuffer = width * height * 3 / 2;
		int scaledBitmap = width * height / 3;

		int scaledWidth = 0;
		if ((Runtime.getRuntime().maxMemory()) < (1024*1024*150L))	// if memory size under 150MB
		{
			scaledWidth = 300;
		}
		else
		{
			scaledWidth = 400;
		}
		// The preview bitmap is sized at scaledWidth pixels wide with height scaled in proportion,
		// at 4 bytes per pixel. Example: 1280x720 at width 400 gives 400x225x4 = 360,000, which
		// exceeds width*height/3 = 307,200 and is kept.
		int scaledConverted = scaledWidth * (height * scaledWidth / width );
		scaledConverted = scaledConverted * 4;

		if (scaledBitmap > scaledConverted)	// Use the larger one
		{
			scaledConverted = scaledBitmap;
		}
		// Per-frame cost is compressBuffer plus scaledConverted. Example: (200,000,000 -
		// 20,000,000 - 18,432,000) / (1,382,400 + 360,000) = 92. The local maxFrames shadows the
		// static field, which is only read below as the cap.
		int maxFrames = (availableHeap - margin - decodeBuffers)
				/ (compressBuffer + scaledConverted);

		// Frames above 50 are counted at 80 percent. Example: 92 becomes 42 x 0.8 = 33, plus 50,
		// giving 83.
		if (maxFrames > 50)
		{
			maxFrames = maxFrames - 50;
			maxFrames = (int)(maxFrames * 0.8) + 50;
		}

		// Rounds down to a multiple of 5 and adds 1, so 83 becomes 81. A non-negative count always
		// ends in 1 or 6, and the cap is 501.
		maxFrames = (maxFrames / 5) * 5 + 1;
		if (maxFrames > CameraController.maxFrames)
			maxFrames = CameraController.maxFrames;

		return (maxFrames);
	}

	/**
	 * Decodes the thumbnail off the UI thread and sets it on the button through the static
	 * activity. Any exception is swallowed, and a null result clears the button image.
	 */
	public void loadLatestThumbnail(final ImageButton button)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					final Bitmap bitmap = loadLatestPicture();
					activity.runOnUiThread(new Runnable()
					{
						public void run()
						{
							button.setImageBitmap(bitmap);
						}
					});
				}
				catch (Exception e)
				{
				}
			}
		}).start();
	}

	/**
	 * Popup state lives in static fields shared with showDeletePopup, so only one popup is live at
	 * a time; a new popup replaces the handler and message codes used by the old one's listeners.
	 * It returns false when the activity is finishing and true once the popup is shown.
	 */
	public static boolean showOkCancelPopup(Activity activity, LinearLayout mainLayout, Bitmap image, String message,
			Handler handler, int okWhat, int noWhat, int dismissWhat, final boolean dismiss)
	{
		popupType = 3001;
		suppressDismiss = false;
		popupHandler = handler;
		CameraController.okWhat = okWhat;
		CameraController.noWhat = noWhat;
		CameraController.dismissWhat = dismissWhat;
		pressAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		pressAnimation.setDuration(200);

		// Layout mode 1 shows a mutable copy of the image. Any other mode uses the rotated layout
		// and an image turned 90 degrees.
		if (layoutMode == 1)
		{
			popupView = View.inflate(appContext, R.layout.popup_ok_cancel, null);
			popupBitmap = image.copy(Config.ARGB_8888, true);
		}
		else
		{
			popupView = View.inflate(appContext, R.layout.popup_ok_cancel_r, null);
			Matrix matrix = new Matrix();
			matrix.postRotate(90f);
			popupBitmap = Bitmap.createBitmap(image,0,0, image.getHeight(), image.getWidth(), matrix, false);
		}

		// Checked after the bitmap is prepared but before the window is created, so a finishing
		// activity never gets a popup.
		if (activity.isFinishing())
		{
			return false;
		}

		// Covers the whole main layout. The focusable flag lets the popup receive the back key
		// handled below.
		popupWindow = new PopupWindow(popupView, mainLayout.getWidth(), mainLayout.getHeight(), true);
		popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

		// This listener ignores suppressDismiss, so every close, including one triggered by a
		// button with dismiss true, also sends dismissWhat.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			public void onDismiss()
			{
				popupHandler.sendEmptyMessage(CameraController.dismissWhat);
			}  
		});

		View contentView = popupWindow.getContentView();
		contentView.setFocusableInTouchMode(true);
		// Both the down and up events of BACK are consumed, but only the up event closes the
		// popup, so one press dismisses it once. Other keys pass through.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK))
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						popupWindow.dismiss();
						return (true);
					}
					else
					{
						return (true);
					}
				}
				return false;
			}
		});

		TextView question = (TextView) popupView.findViewById(R.id.TextOXQuestion);
		question.setText(message);

		logoView = (ImageView) popupView.findViewById(R.id.imgLogo);
		logoView.setImageBitmap(popupBitmap);
		logoView.setBackgroundColor(Color.TRANSPARENT);
		yesView = (ImageView) popupView.findViewById(R.id.BtnYes);
		yesView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// With dismiss false the popup stays open after a button press, and the caller
				// closes it through dismissPopup.
				if (dismiss == true)
				{
					popupWindow.dismiss();
				}
				yesView.startAnimation(pressAnimation);
				popupHandler.sendEmptyMessage(CameraController.okWhat);
			}
		});

		noView = (ImageView) popupView.findViewById(R.id.BtnNo);
		noView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (dismiss == true)
				{
					popupWindow.dismiss();
				}

				noView.startAnimation(pressAnimation);
				popupHandler.sendEmptyMessage(CameraController.noWhat);
			}
		});

		return true;
	}

	/**
	 * Does nothing if no popup was ever shown. popupWindow keeps its reference, so a later call
	 * dismisses the same window again.
	 */
	public static void dismissPopup() 
	{
		if (popupWindow == null)
			return;
		popupWindow.dismiss();

		if (popupBitmap != null)
		{
			popupBitmap = null;
		}
	}

	/**
	 * Same static-state rules as showOkCancelPopup, with Prev and Next buttons in place of No.
	 * There is no finishing-activity check, and the dismiss listener skips dismissWhat while
	 * suppressDismiss is true.
	 */
	public static void showDeletePopup(LinearLayout mainLayout, Bitmap image, String message, Handler handler,
			int okWhat, int prevWhat, int nextWhat, int dismissWhat, final boolean dismiss)
	{
		popupType = 3002;
		suppressDismiss = false;
		popupHandler = handler;
		CameraController.okWhat = okWhat;
		CameraController.prevWhat = prevWhat;
		CameraController.nextWhat = nextWhat;
		CameraController.dismissWhat = dismissWhat;
		pressAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		pressAnimation.setDuration(200);

		if (layoutMode == 1)
		{
			deletePopupView = View.inflate(appContext, R.layout.popup_delete, null);
			popupBitmap = image.copy(Config.ARGB_8888, true);
		}
		else
		{
			deletePopupView = View.inflate(appContext, R.layout.popup_delete_r, null);
			Matrix matrix = new Matrix();
			matrix.postRotate(90f);
			popupBitmap = Bitmap.createBitmap(image,0,0, image.getHeight(), image.getWidth(), matrix, false);

		}

		popupWindow = new PopupWindow(deletePopupView, mainLayout.getWidth(), mainLayout.getHeight(), true);
		popupWindow.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
			public void onDismiss()
			{
				// Both popup methods reset suppressDismiss to false when shown, so it only takes
				// effect if set after the popup opens.
				if (suppressDismiss == true)
					return;

				popupHandler.sendEmptyMessage(CameraController.dismissWhat);
			}  
		});
		View contentView = popupWindow.getContentView();
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK))
				{
					if (event.getAction() == KeyEvent.ACTION_UP)
					{
						popupWindow.dismiss();
						return (true);
					}
					else
					{
						return (true);
					}
				}
				return false;
			}
		});

		TextView question = (TextView) deletePopupView.findViewById(R.id.TextOXQuestion);
		question.setText(message);

		logoView = (ImageView) deletePopupView.findViewById(R.id.imgLogo);
		logoView.setImageBitmap(popupBitmap);
		logoView.setBackgroundColor(Color.TRANSPARENT);
		yesView = (ImageView) deletePopupView.findViewById(R.id.BtnYes);
		yesView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (dismiss == true)
				{
					popupWindow.dismiss();
				}
				yesView.startAnimation(pressAnimation);
				popupHandler.sendEmptyMessage(CameraController.okWhat);
			}
		});

		prevView = (ImageView) deletePopupView.findViewById(R.id.BtnPrev);
		prevView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (dismiss == true)
				{
					popupWindow.dismiss();
				}
				prevView.startAnimation(pressAnimation);
				popupHandler.sendEmptyMessage(CameraController.prevWhat);
			}
		});

		nextView = (ImageView) deletePopupView.findViewById(R.id.BtnNext);
		nextView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (dismiss == true)
				{
					popupWindow.dismiss();
				}
				nextView.startAnimation(pressAnimation);
				popupHandler.sendEmptyMessage(CameraController.nextWhat);
			}
		});
	}

	/**
	 * Acts only when outputUri is set. A null bitmap reports RESULT_CANCELED; otherwise the image
	 * is written as JPEG quality 85 through the content resolver, and RESULT_OK or, on
	 * IOException, RESULT_CANCELED is reported.
	 */
	public void setResultImage(Activity activity, Bitmap bitmap)
	{
		if (outputUri != null)
		{
			if (bitmap == null)
			{
				activity.setResult(activity.RESULT_CANCELED);
				return;
			}
			try (OutputStream outputStream = appContext.getContentResolver().openOutputStream(outputUri))
			{
				outputStream.write(bitmapToJpegBytes(bitmap));
				activity.setResult(activity.RESULT_OK);
			}
			catch (IOException e)
			{
				activity.setResult(activity.RESULT_CANCELED);
			}
		}
	}

	/**
	 * Creates but does not start the thread; configure and then start it afterwards. As a daemon
	 * it does not keep the process alive.
	 */
	public void createBurstConverter()
	{
		stopBurstConverter();
		converterThread = new BurstConvertThread();
		converterThread.setName("burstShotConverterThread");
		converterThread.setDaemon(true);
	}

	/**
	 * stopAndWait waits at most about three seconds for the run to end. The reference is dropped
	 * either way.
	 */
	public void stopBurstConverter()
	{
		if (converterThread != null)
		{
			converterThread.stopAndWait();
			converterThread = null;
		}
	}

	/**
	 * The converter polls this flag every 100 ms while it is paused, and stopping still works
	 * during a pause.
	 */
	public void pauseBurstConverter()
	{
		if (converterThread != null)
		{
			converterThread.pause();
		}
	}

	public void resumeBurstConverter()
	{
		if (converterThread != null)
		{
			converterThread.resumeConverting();
		}
	}

	/**
	 * Stops any previous saver first. A Thread object can only be started once, so a finished run
	 * needs a new object.
	 */
	public void createAutoSaveThread()
	{
		stopAutoSave();
		autoSaveThread = new BurstAutoSaveThread();
		autoSaveThread.setName("burstShotAutoSaveThread");
		autoSaveThread.setDaemon(true);
	}

	/**
	 * Has an effect only on an existing thread, so the usual order is createAutoSaveThread,
	 * configureAutoSave, startAutoSave.
	 */
	public void configureAutoSave(Handler handler, int what, int endWhat)
	{
		if (autoSaveThread != null)
		{
			autoSaveThread.configure(handler, what, endWhat);
		}
	}

	/**
	 * Starting a Thread object that has already been started throws IllegalThreadStateException.
	 * stopAutoSave clears the field so this method creates a fresh thread, but pauseAutoSave keeps
	 * the old one.
	 */
	public void startAutoSave()
	{
		if (autoSaveThread != null)
		{
			autoSaveThread.start();
		}
		else
		{
			createAutoSaveThread();
			autoSaveThread.start();
		}
	}

	/**
	 * Ends the loop and waits like stopAutoSave, but keeps the thread reference.
	 */
	public void pauseAutoSave()
	{
		if (autoSaveThread != null)
		{
			autoSaveThread.stopAndWait();
		}
	}

	public void stopAutoSave()
	{
		if (autoSaveThread != null)
		{
			autoSaveThread.stopAndWait();
			autoSaveThread = null;
		}
	}

	/**
	 * Maps level 0 to full brightness (1.0), 1 to 0.6 and 2 to 0.2. Any other level keeps -0.5,
	 * which hands control back to the system brightness.
	 */
	public static void setBrightnessLevel(Activity activity, int brightness)
	{
		float screen = -0.5f;
		switch(brightness)
		{
		case 0:
			screen = 1.0f;
			break;
		case 1:
			screen = 0.6f;
			break;
		case 2:
			screen = 0.2f;
			break;
		}
		setScreenBrightness(activity, screen);
	}

	public static void setScreenBrightness(Activity activity, float brightness)
	{
		WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		layoutParams.screenBrightness = brightness;
		activity.getWindow().setAttributes(layoutParams);
	}

	/**
	 * Records the window's current value so it can later be restored with setScreenBrightness.
	 */
	public static void saveScreenBrightness(Activity activity)
	{
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
		savedBrightness = layoutParams.screenBrightness;
	}

	/**
	 * Allocates the slot's byte buffer and a fresh PhotoSettings only when the slot is empty; an
	 * existing buffer is reused without checking its size. It returns false for an index at or
	 * beyond the array length (502 with the defaults), when the arrays are null after destroyAll,
	 * or when allocation fails.
	 */
	public synchronized boolean allocateFrameBuffer(int index)
	{
		if ((frameData != null) && ((frameData != null) && (frameData.length > index)))
		{
			try
			{
				// A Throwable caught below, usually OutOfMemoryError, leaves the slot null so a
				// later call can retry.
				if (frameData[index] == null)
				{
					frameData[index] = new byte[frameBufferSize];
					if (frameData[index] == null)
					{
						Log.d("CozyCam", "Failed : Cache["+index+"]");
						System.gc();
						System.gc();
						return false;
					}
					else
					{
						frameInfos[index] = new PhotoSettings(appContext);
					}
					Log.d("CozyCam", "Cache["+index+"]");
				}
			}
			catch(Throwable e)
			{
				Log.d("CozyCam", "Failed : Cache["+index+"]");
				System.gc();
				System.gc();
				return false;
			}

			return true;
		}
		return false;
	}


	public static void rotateView(View view, int direction)
	{
		rotateViewAnimated(view, direction, true);
	}

	// direction 0:right, 1:left
	public static void rotateViewAnimated(View view, int direction, boolean animation)
	{
		// Direction 0 turns from 0 to 90 degrees; any other value turns from 90 back to 0.
		// fillAfter holds the final angle, and without animation a zero duration jumps there at
		// once.
		Animation rotate;
		
		if (direction == 0)
		{
			rotate = new RotateAnimation(0f, 90f,
					Animation.RELATIVE_TO_SELF, 0.5f, 
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		else
		{
			rotate = new RotateAnimation(90f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
		}
		rotate.setFillAfter(true);
		if (animation == true)
		{
			rotate.setDuration(400);
		}
		else
		{
			rotate.setDuration(0);
		}
		view.startAnimation(rotate);
	}

	// direction 0:right, 1:left
	public static void rotateViewBack(View view, int direction, boolean animation)
	{
		// Animated, direction 0 turns from -90 to 0 and any other value from 0 to -90. Without
		// animation, each case holds the end angle of the matching animated case: 0 for direction
		// 0 and -90 otherwise.
		Animation rotate = null;
		
		if (animation)
		{
			if (direction == 0)
			{
				rotate = new RotateAnimation(-90f, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			else
			{
				rotate = new RotateAnimation(0f, -90f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			rotate.setDuration(400);
		}
		else
		{
			if (direction == 0)
			{
				rotate = new RotateAnimation(0f, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			else
			{
				rotate = new RotateAnimation(-90f, -90f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			rotate.setDuration(0);
		}
		rotate.setFillAfter(true);
		view.startAnimation(rotate);
	}
	/**
	 * Returns the single removable volume that is listed in the vold table, currently mounted, an
	 * existing directory, not a system or primary path, and at least 1,000,000,000 bytes in total
	 * size. Zero or several candidates, or any exception, give null.
	 */
	public static String findExternalStorage()  {

		List<String> mounts=readMountPoints();
		List<String> vold=readVoldFstab();

		try {
			// Keep only the vold entries that are mounted, valid and large enough.
			for(int i=0;i<vold.size();){
				int f=0;
				String v=vold.get(i);

				// The mount check compares only the last path segment with contains. Example: a
				// segment sdcard also matches a mount at /mnt/sdcard1.
				String substring=v.substring(v.lastIndexOf('/')+1);

				for(int j=0;j<mounts.size();j++){
					String m=mounts.get(j);

					if(m.contains(substring)){
						f=1;
						break;
					}
				}

				if(f==0){
					vold.remove(i);
					continue;
				}

				File f1 = new File(v);
				if (f1.exists() && f1.isDirectory()) {
					if(!isValidStoragePath(v)){
						vold.remove(i);
						continue;
					}
					if(!hasEnoughSpace(v)){
						vold.remove(i);
						continue;		
					}
				} else {
					vold.remove(i);
					continue;	
				}

				// The index moves on only when an entry is kept, because remove shifts the later
				// entries down into the current index.
				i++;
			}

			// Several valid volumes count as ambiguous and give null, just like none.
			if(vold.size()==1){
				return vold.get(0);
			}
			else return null;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Collects the mount point, the second whitespace-separated field, of each /proc/mounts line
	 * whose device starts with /dev/block/vold/. A read failure is logged, and whatever was
	 * gathered so far is returned.
	 */
	private static List<String> readMountPoints(){
		List<String> dir=new ArrayList<String>();

		try {
			mountScanner = new Scanner(new File("/proc/mounts"));
			while (mountScanner.hasNext()) {
				String line = mountScanner.nextLine();
				if(line.startsWith("/dev/block/vold/")){
					String[] lines = line.split("[ \t]+");
					dir.add(lines[1]);
				}

			}
			mountScanner.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}
	/**
	 * Collects the third field of each dev_mount line. Anything from the first colon onward is
	 * dropped; for example, a:b becomes a. A missing file gives an empty list.
	 */
	private static List<String> readVoldFstab(){
		List<String> dir=new ArrayList<String>();

		try {
			mountScanner = new Scanner(new File("/system/etc/vold.fstab"));
			while (mountScanner.hasNext()) {
				String line = mountScanner.nextLine();
				if(line.startsWith("dev_mount")){
					String[] lines = line.split("[ \t]+");
					String dev=lines[2];
					if(dev.contains(":")){
						dev=dev.substring(0,dev.indexOf(":"));
					}
					dir.add(dev);
				}

			}
			mountScanner.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return dir;
	}
	/**
	 * Checks total capacity, not free space. Example: 244,141 blocks of 4096 bytes total
	 * 1,000,001,536 bytes and pass, while a volume just under 1,000,000,000 bytes fails.
	 */
	private static boolean hasEnoughSpace(String path){
		long totalSize=0;

		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		totalSize=blockSize*totalBlocks;
		if(totalSize<1000000000){
			return false;
		}
		else return true;
	}
	/**
	 * Any path that contains one of these system fragments anywhere is rejected, so /mnt/data_card
	 * fails because it contains /data.
	 */
	private static boolean isValidStoragePath(String path){
		if(path.contains("/dev")||
				path.contains("/mnt/asec")||
				path.contains("/mnt/obb")||
				path.contains("/system")||
				path.contains("/data")||
				path.contains("/cache")||
				path.contains("/efs")||
				path.contains("/firmware")
				){
			return false;
		}
		// The primary external storage is excluded as well, leaving only secondary volumes.
		if(Environment.getExternalStorageDirectory().getAbsolutePath().equals(path)){
			return false;
		}
		return true;

	}
	/**
	 * Reads the music stream. getVolume and setVolume both need appContext to be set.
	 */
	public static int getVolume() {
		AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
        return (am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	public static void setVolume(int volume) {
		AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Raises the music stream to its maximum without a sound or vibration cue, then plays the
	 * sound. On completion it restores savedVolume, not the level in effect before this call, so
	 * savedVolume must be captured first or the stream drops to 0.
	 */
	public static void playSound(int resSoundId)
	{
		final AudioManager am = (AudioManager)appContext.getSystemService(Context.AUDIO_SERVICE);

		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, max, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		MediaPlayer player = MediaPlayer.create(appContext, resSoundId);
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// The player is released in the completion callback, so each call creates and
				// frees its own MediaPlayer.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				mp.release();
			}
		});
		player.start();
	}
	
	public static void resetFileCounter()
	{
		shotCounter = 0;
	}

	/**
	 * Reads the date and time back out of a name made by formatFileName, prefixing the two-digit
	 * year with 20 and ignoring the counter and extension. The substring calls sit outside the
	 * try, so names shorter than 15 characters throw; a parse failure returns null.
	 */
	public static Date parseFileNameDate(String imageName)
	{
		String dateString = "20"+imageName.substring(2, 4)
				 + "-" + imageName.substring(4, 6)
				 + "-" + imageName.substring(6, 8)
				 + " " + imageName.substring(9, 11)
				 + ":" + imageName.substring(11, 13)
				 + ":" + imageName.substring(13, 15);
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try
		{
			return formatter.parse(dateString);
		}
		catch (Exception e)
		{
			return (null);
		}
	}

	/**
	 * The duration argument is passed straight to Toast.makeText. The toast is shown 300 px below
	 * center.
	 */
	public static void showToast(Context context, String msg, int duration)
	{
		Toast toast = Toast.makeText(context, msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 300);
		toast.show();
	}

	/**
	 * Treats the large and xlarge screen-size classes as tablets.
	 */
	public static boolean isTablet(Context context)
	{
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}
	
	/**
	 * Opens an e-mail chooser whose subject holds the type, versionName:versionCode and app name,
	 * and whose body holds Build.DEVICE. The version stays empty if the package lookup fails, and
	 * a toast appears when no mail app handles the intent.
	 */
	public static void sendFeedbackEmail(Context context, String type)
	{
		String versionName = "";
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pkgInfo.versionName + ":" + pkgInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		String title = context.getString(R.string.app_name);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		String emailId = "feedback@mail.example";
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailId});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[" + type + ":" + versionName + "] " + title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "[Device: "+Build.DEVICE+"]" + "\n");
		try
		{
			context.startActivity(Intent.createChooser(emailIntent, "E-Mail"));
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(context, "No E-Mail clients.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same intent as sendFeedbackEmail, with a fixed subject tag and the crash message appended
	 * after the device line.
	 */
	public static void sendErrorReport(Context context, String crashMessage)
	{
		String versionName = "";
		try
		{
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = pkgInfo.versionName + ":" + pkgInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}

		String title = context.getString(R.string.app_name);
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		String emailId = "feedback@mail.example";
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailId});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "[Error Report:" + versionName + "] " + title);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "[Device: "+Build.DEVICE+"]" + "\n" + crashMessage);
		try
		{
			context.startActivity(Intent.createChooser(emailIntent, "E-Mail"));
		}
		catch (ActivityNotFoundException ex)
		{
			Toast.makeText(context, "No E-Mail clients.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Values outside 0 to 2 leave cozyDir unchanged, but the derived paths are still recomputed
	 * and the folders ensured.
	 */
	public static void setStorageLocation(int location)
	{
		switch (location)
		{
		case 0:	// DCIM folder
			cozyDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
			+ "/CozyCamera";
			break;
		case 1:	// root of the primary external storage
			cozyDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/CozyCamera";
			break;
		// When findExternalStorage finds none, the DCIM folder is used.
		case 2:	// removable storage found in the mount tables
			String removable = findExternalStorage();
			cozyDir = (removable != null ? removable
					: Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString())
			+ "/CozyCamera";
			break;
		}
		// Recomputing these keeps every derived path under the current cozyDir.
		thumbsDir = cozyDir + "/.thumbnails";
		regeneratedMarker = thumbsDir + "/.regenerated";
		cacheDir = cozyDir + "/.cache";

		ensureDirectories();
	}

	/**
	 * Creates the photo, thumbnail and cache folders, with a .nomedia file in the last two so the
	 * media scanner skips them. If the marker is missing, it starts a thumbnail purge, so each
	 * storage folder is purged once.
	 */
	public static void ensureDirectories()
	{
		try
		{
			File dir = new File(cozyDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		catch (Exception e)
		{
			// mkdirs reports failure by returning false, so this return only happens when creating
			// the folder throws.
			return;
		}

		try
		{
			File dir = new File(thumbsDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			File file = new File(thumbsDir + "/" + ".nomedia");
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			File dir = new File(cacheDir);
			if (!dir.exists())
			{
				dir.mkdirs();
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			File file = new File(cacheDir + "/" + ".nomedia");
			if (!file.exists()) {
				file.createNewFile();
			}
		}
		catch (Exception e)
		{
		}

		try
		{
			// The purge thread creates the marker after deleting, so later runs find it and skip
			// the purge.
			File file = new File(regeneratedMarker);
			if (!file.exists())	// thumbnail marker file
			{
				clearThumbnailCache();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Runs on a background thread and returns at once. It deletes every file in thumbsDir whose
	 * name does not start with a dot, which keeps .nomedia and the marker, and then creates the
	 * marker.
	 */
	public static void clearThumbnailCache()
	{
		// Guards against deleting files outside a .thumbnails folder if thumbsDir were ever
		// pointed elsewhere.
		if ((thumbsDir.contains(".thumbnails")) == false)
			return;
		
		new Thread(new Runnable() {
			public void run() {
				File dir = new File(CameraController.thumbsDir);
				if ((dir != null) && (dir.isDirectory()))
				{
					String[] files = dir.list();
					for (int i = 0;i < files.length;i ++) {
						if (files[i].startsWith(".") == false)
						{
							File file = new File(dir, files[i]);
							file.delete();
						}
					}
				}
				try
				{
					File file = new File(CameraController.regeneratedMarker);
					if (file.exists() != true)
					{
						file.createNewFile();
					}
				}
				catch (Exception e)
				{
				}
			}
		}).start();
	}
	
	/**
	 * Combines a 0.8-to-1.0 press scale with a fixed rotation angle. Direction 0 gives 0 degrees
	 * in camMode 0 and 90 otherwise; any other direction gives -90 in camMode 0 and 0 otherwise.
	 */
	public static AnimationSet createPressAnimation(int direction, int camMode)
	{
		AnimationSet animSet = new AnimationSet(false); 
		Animation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setFillAfter(false);
		scaleAnim.setDuration(200);
		Animation rotateAnim;

		if (direction == 0)
		{
			if (camMode == 0)
			{
				rotateAnim = new RotateAnimation(0f, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			else
			{
				rotateAnim = new RotateAnimation(90f, 90f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
		}
		else
		{
			if (camMode == 0)
			{
				rotateAnim = new RotateAnimation(-90f, -90f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
			else
			{
				rotateAnim = new RotateAnimation(0f, 0f,
						Animation.RELATIVE_TO_SELF, 0.5f,	// 회전 중심 지정
						Animation.RELATIVE_TO_SELF, 0.5f);
			}
		}
		rotateAnim.setFillAfter(true); 
		rotateAnim.setDuration(0);

		animSet.addAnimation(scaleAnim);
		animSet.addAnimation(rotateAnim);
		// An AnimationSet pushes its duration and fillAfter down to its children. The rotation
		// becomes 200 ms long, which has no visible effect because its start and end angles are
		// equal.
		animSet.setDuration(200);
		animSet.setFillAfter(true);
		return (animSet);
	}

	/**
	 * Converts raw frames to JPEG bytes in position order and reports progress through the
	 * handler. A restarted run skips positions already converted. endWhat is sent only when every
	 * position finishes without an abort or stop.
	 */
	public class BurstConvertThread extends Thread
	{
		public int frameCount;
		Handler handler;
		int what;
		int endWhat;
		int burstDelay;
		public boolean completed = false;
		boolean running;
		boolean stopped;
		boolean paused;
		boolean active;

		public void configure(Handler handler, int what, int endWhat, int delay)
		{
			// The frame count is captured here, so frames added to frameIndex later are not
			// converted by this run.
			frameCount = CameraController.frameIndex.size();
			this.handler = handler;
			this.what = what;
			this.endWhat = endWhat;
			this.burstDelay = delay;
		}

		/**
		 * Repeated calls return at once. It polls the active flag every 10 ms, up to 300 times, so
		 * it waits about three seconds at most and returns even if the run is still going. If the
		 * thread never started, active is false and it returns immediately.
		 */
		public void stopAndWait()
		{
			if (stopped == true)
				return;

			stopped = true;

			for (int i = 0;i<300;i++)
			{
				if (active == false)
					break;
				try {
					sleep(10);
				} catch (InterruptedException e) {
				}
			}
		}

		public void pause()
		{
			paused = true;
		}

		public void resumeConverting()
		{
			paused = false;
		}

		public void run()
		{
			// Clearing these at the start lets a thread object that was stopped before being
			// started still run. Setting the static abortBurst to true from outside ends the loop.
			abortBurst = false;
			running = false;
			stopped = false;
			active = true;

			Date startTime = new Date();

			int index = 0;
			while ((index < frameCount) && (abortBurst == false) && (running == false) && (stopped == false))
			{
				// While paused, the loop sleeps in 100 ms steps but still checks the stop and
				// abort conditions each pass.
				if (paused == true)
				{
					try {
						sleep(100);
					} catch (InterruptedException e) {
					}
					continue;
				}

				if (jpegFrames[index] != null)
				{
					index++;
					continue;
				}

				Bitmap bitmap = decodeFrame(index);
				// A frame that cannot be decoded ends the run as a stop does.
				if (bitmap == null)
				{
					stopped = true;
					break;
				}
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(CompressFormat.JPEG, 85, stream);
				jpegFrames[index] = stream.toByteArray(); 
				Log.d("CozyCam", "["+(index+1)+"/"+frameCount+"] Burst Image to Jpeg.");

				Message message = new Message();
				// arg1 counts this frame and those after it. Example: with 10 frames, position 0
				// reports 10 and the last position reports 1.
				message.arg1 = (frameCount - index);
				message.what = what;
				handler.sendMessage(message);
				index++;
			}
			Date endTime = new Date();
			long ellapsedTime = (endTime.getTime() - startTime.getTime()) / 1000;
			Log.d("CozyCam", "Elapsed time to convert images is ["+ellapsedTime+" sec]");

			active = false;
			// An aborted or stopped run sends no end message and leaves convertPending unchanged.
			if ((abortBurst == true) || (stopped == true))
				return;

			convertPending = false;
			handler.sendEmptyMessage(endWhat);
		}
	}

	/**
	 * Drains burstBuffer, decoding each queued slot into a preview-sized upright bitmap, saving it
	 * through saveJpeg into cozyDir and reporting the remaining queue size. It exits, sending
	 * endWhat, as soon as the queue is empty, so slots queued after that need a new thread.
	 */
	class BurstAutoSaveThread extends Thread
	{
		Handler handler;
		int what;
		int endWhat;
		public boolean stopped = false;
		public byte[][] frames;
		public int frameCount;
		boolean running;
		boolean finished;

		public void configure(Handler handler, int what, int endWhat)
		{
			frames = frameData;
			// frameCount is only used by run to clear that many cached scaled previews.
			frameCount = burstBuffer.size();
			this.handler = handler;
			this.what = what;
			this.endWhat = endWhat;
		}

		/**
		 * Returns at once unless the loop is running. Clearing running makes the loop break at its
		 * next check, and the method waits about three seconds at most for finished.
		 */
		public void stopAndWait()
		{
			if (running == false)
				return;

			finished = false;
			running = false;

			for (int i = 0;i<300;i++)
			{
				if (finished == true)
					break;
				try {
					sleep(10);
				} catch (InterruptedException e) {
				}
			}
			frames = null;
		}

		public void run()
		{
			byte[] jpgData;
			finished = false;
			running = true;

			Bitmap bitmap;
			// Drops the cached previews from getScaledFrame for the first frameCount positions
			// before new photos are saved.
			for (int index=0;index<frameCount;index++)
			{
				scaledFrames[index] = null;
			}

			for (;;)
			{
				if (running == false)
				{
					break;
				}
				
				// burstBuffer is null after destroyAll, which ends the loop.
				if (burstBuffer == null)
				{
					break;
				}
				
				if (burstBuffer.isEmpty() == false)
				{
					int index = burstBuffer.poll();

					Log.d("CozyCam","BurstShotAutoSaveThread --> "+index);
					// A slot with no buffer, or with fewer than 100000 bytes, is skipped without a
					// progress message.
					if ((frameData[index] == null) || (frameData[index].length < 100000))
					{
						continue;
					}

					PhotoSettings exifHelper;
					int orientation = frameInfos[index].getOrientation();
					// For 90 and 270 degree frames the target bitmap swaps the preview width and
					// height, because the decode rotates the pixels.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
					{
						bitmap = Bitmap.createBitmap(previewSize.height, previewSize.width, Config.ARGB_8888);
					}
					else
					{
						bitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Config.ARGB_8888);
					}
					try
					{
						exifHelper = new PhotoSettings(frameInfos[index]);
						bitmap = processFrameByOrientation(bitmap, frameData[index], exifHelper);
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(CompressFormat.JPEG, 85, stream);
						jpgData = stream.toByteArray();
						// The pixels are already upright, so the tag is reset to NORMAL before
						// saveJpeg writes it.
						exifHelper.setOrientation(ExifInterface.ORIENTATION_NORMAL);
						// If processFrameByOrientation returned null, compress throws here, and
						// the catch skips the frame without a message.
						lastSavedBitmap = CameraController.saveJpeg(cozyDir, thumbsDir, jpgData, exifHelper);
						Message message = new Message();
						message.arg1 = burstBuffer.size();
						message.what = what;
						handler.sendMessage(message);
					}
					catch (Throwable e)
					{
						//예외가 발생하더라도 그냥 지나가 버린다.
						continue;
					}
				}
				else
				{
					// endWhat is sent once, when the queue is first found empty.
					handler.sendEmptyMessage(endWhat);
					break;
				}
			}
			running = false;
			finished = true;
		}
	}

	/**
	 * Chooses the rotating or plain native decoder from the frame's orientation, with two boolean
	 * arguments set by the camera side, front mirroring and isBullhead. For example, a rear camera
	 * with isBullhead false decodes ROTATE_90 with (false, false) and ROTATE_270 with (true,
	 * true). It returns the same bitmap object it was given, or null when the library is missing
	 * or anything is thrown.
	 */
	public static Bitmap processFrameByOrientation(Bitmap p, byte[] data, PhotoSettings exifHelper)
	{
		try
		{
			if (nativeLoaded == false)
			{
				Log.e("CozyCam", "!!! No JNI supported");
				return (null);
			}
			else
			{
				// An orientation outside the four handled values skips decoding but still returns
				// the bitmap unchanged.
				if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, data, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, data, false, true);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, data, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, data, false, false);
						}	
					}
				}
				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, data, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, data, true, false);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, data, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, data, true, true);
						}	
					}
				}
				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_NORMAL)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuv(p, data, false, false);
						}
						else
						{
							HImageUtils.decodeYuv(p, data, true, false);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuv(p, data, true, true);
						}
						else
						{
							HImageUtils.decodeYuv(p, data, false, false);
						}	
					}
				}
				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuv(p, data, true, true);
						}
						else
						{
							HImageUtils.decodeYuv(p, data, false, true);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuv(p, data, false, false);
						}
						else
						{
							HImageUtils.decodeYuv(p, data, true, true);
						}	
					}
				}
			}
		}
		catch(Throwable e)
		{
			return (null);
		}
		
		return p;
	}
	
	/**
	 * Maps the position to a slot and decodes that slot's bytes into a new bitmap sized from
	 * previewSize. Allocation running out of memory returns null, which BurstConvertThread treats
	 * as a stop.
	 */
	public Bitmap decodeFrame(int index)
	{
		int slot = frameIndex.getSlot(index);
		PhotoSettings exifHelper = frameInfos[slot];
		Bitmap bitmap;

		try
		{
			int orientation = exifHelper.getOrientation();
			// A frame turned by 90 or 270 degrees needs the preview width and height swapped.
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				bitmap = Bitmap.createBitmap(previewSize.height, previewSize.width, Config.ARGB_8888);
			}
			else
			{
				bitmap = Bitmap.createBitmap(previewSize.width, previewSize.height, Config.ARGB_8888);
			}
		}
		catch(OutOfMemoryError e)
		{
			System.gc();
			System.gc();
			return (null);
		}

		return (processFrameByOrientation(bitmap, frameData[slot], exifHelper));
	}

	/**
	 * Returns a rotated copy for the four plain values, including a copy for NORMAL. Any other
	 * value returns the input bitmap itself, and a failed rotation returns null.
	 */
	public static Bitmap rotateByExif(Bitmap origBitmap, int exifOrientation)
	{
		Bitmap rotatedBitmap = origBitmap;

		switch(exifOrientation)
		{
		case ExifInterface.ORIENTATION_NORMAL:
			rotatedBitmap = rotateBitmap(origBitmap, 0);
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotatedBitmap = rotateBitmap(origBitmap, 90);
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotatedBitmap = rotateBitmap(origBitmap, 180);
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotatedBitmap = rotateBitmap(origBitmap, 270);
			break;
		}
		return rotatedBitmap;
	}

	/**
	 * Chooses the boolean arguments from frontCamera, frontMirror, layoutMode and isBullhead,
	 * ignoring frame orientation. A mirrored front camera in layout mode 1 and a non-mirrored
	 * front camera both pass (true, false). These helpers do not check nativeLoaded themselves;
	 * getScaledFrame checks it before calling them.
	 */
	public static Bitmap processFrameHalf(Bitmap p, byte[] data)
	{
		try
		{
			if (frontCamera == true)
			{
				if (frontMirror == true)
				{
					if (layoutMode == 1)
					{
						HImageUtils.decodeYuvHalf(p, data, true, false);
					}
					else
					{
						HImageUtils.decodeYuvHalf(p, data, false, false);
					}
				}
				else
				{
					HImageUtils.decodeYuvHalf(p, data, true, false);
				}
			}
			else
			{
				if (isBullhead == true)
				{
					HImageUtils.decodeYuvHalf(p, data, true, true);
				}
				else
				{
					HImageUtils.decodeYuvHalf(p, data, false, false);
				}	
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return p;
	}

	/**
	 * Same flag choice as processFrameHalf, passed to the quarter-size decoder. getScaledFrame
	 * uses it when both preview sides divide by 4.
	 */
	public static Bitmap processFrameQuarter(Bitmap p, byte[] data)
	{
		try
		{
			if (frontCamera == true)
			{
				if (frontMirror == true)
				{
					if (layoutMode == 1)
					{
						HImageUtils.decodeYuvQuarter(p, data, true, false);
					}
					else
					{
						HImageUtils.decodeYuvQuarter(p, data, false, false);
					}
				}
				else
				{
					HImageUtils.decodeYuvQuarter(p, data, true, false);
				}
			}
			else
			{
				if (isBullhead == true)
				{
					HImageUtils.decodeYuvQuarter(p, data, true, true);
				}
				else
				{
					HImageUtils.decodeYuvQuarter(p, data, false, false);
				}
			}
		}
		catch (Exception e)
		{
			return (null);
		}
		return p;
	}

	/**
	 * Same flag choice again, decoding at full size into a bitmap of the preview dimensions.
	 */
	public static Bitmap processFrameFull(Bitmap p, byte[] data)
	{
		try
		{
			if (frontCamera == true)
			{
				if (frontMirror == true)
				{
					if (layoutMode == 1)
					{
						HImageUtils.decodeYuv(p, data, true, false);
					}
					else
					{
						HImageUtils.decodeYuv(p, data, false, false);
					}
				}
				else
				{
					HImageUtils.decodeYuv(p, data, true, false);
				}
			}
			else
			{
				if (isBullhead == true)
				{
					HImageUtils.decodeYuv(p, data, true, true);
				}
				else
				{
					HImageUtils.decodeYuv(p, data, false, false);
				}	
			}
		}
		catch (Exception e)
		{
			return (null);
		}
		return p;
	}

	/**
	 * Maps the burst position to a slot and decodes that slot with its own settings.
	 */
	public Bitmap processFrameAt(Bitmap p, int index)
	{
		int slot = frameIndex.getSlot(index);
		PhotoSettings exifHelper = frameInfos[slot];

		return (processFrameWithInfo(p, frameData[slot], exifHelper));
	}

	/**
	 * Like processFrameByOrientation, but every orientation goes through the rotating decoder,
	 * with its own flag pairs for 180 and NORMAL. Only OutOfMemoryError is caught. The frameData
	 * parameter shadows the static array.
	 */
	public Bitmap processFrameWithInfo(Bitmap p, byte[] frameData, PhotoSettings exifHelper)
	{
		try
		{
			if (nativeLoaded == false)
			{
				Log.e("CozyCam", "!!! No JNI supported");
				return (null);
			}
			else
			{
				if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_90)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, true);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}	
					}
				}
				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_270)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, false);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}	
					}
				}

				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_ROTATE_180)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, false);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}	
					}
				}

				else if (exifHelper.getOrientation() == ExifInterface.ORIENTATION_NORMAL)
				{
					if (frontCamera == true)
					{
						if (frontMirror == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, true);
						}
					}
					else
					{
						if (isBullhead == true)
						{
							HImageUtils.decodeYuvRotated(p, frameData, true, true);
						}
						else
						{
							HImageUtils.decodeYuvRotated(p, frameData, false, false);
						}	
					}
				}
			}
		}
		catch(OutOfMemoryError e)
		{
			return null;
		}
		return p;
	}

	/**
	 * Builds a preview about 300 or 400 pixels wide for burst position num. It decodes at quarter,
	 * half or full size, scales, and applies the rotation of the first burst frame, so every
	 * preview in a burst turns the same way. When storeFlag is true it caches the result by
	 * position.
	 */
	public Bitmap getScaledFrame(int num, boolean storeFlag)
	{
		if (nativeLoaded == false)
		{
			Log.e("CozyCam", "!!! No JNI supported");
			return (null);
		}

		int baseFrameIndex = frameIndex.getSlot(0);
		int index = frameIndex.getSlot(num);

		// The cache is keyed by position, and without storeFlag nothing is cached, so each call
		// builds a new bitmap.
		if (scaledFrames[num] != null)
			return (scaledFrames[num]);

		int divFactor = 0;
		int scaledWidth = 0;	//썸네일 가로 사이즈

		boolean highresScreen = false;
		boolean highresPhoto = false;

		if (displayMetrics.widthPixels >= 800)
		{
			highresScreen = true;
		}
		// Quarter-size decoding needs a width of at least 1600 with both sides divisible by 4.
		// displayMetrics starts with width 0 until filled, which counts as a narrow screen.
		if ((previewSize.width >= 1600) && ((previewSize.width % 4) == 0) && ((previewSize.height % 4) == 0))
		{
			highresPhoto = true;
		}
		if (previewSize.width >= 800)
		{
			divFactor = 2;	// 1600x1200->800x600
		}
		else
		{
			divFactor = 1;
		}

		if ((divFactor == 2) || (highresScreen == true))
		{
			scaledWidth = 400;
		}
		else
		{
			scaledWidth = 300;
		}

		// A heap limit under 150 MB always uses the smaller 300-pixel target.
		if ((Runtime.getRuntime().maxMemory()) < (1024*1024*150L))	// 150MB 미만일 경우
		{
			scaledWidth = 300;
		}

		Bitmap bitmap = null;

		try
		{
			if (highresPhoto == true)
			{
				// Example: a 1920x1080 preview qualifies for quarter size, giving 480x270. Width
				// 1920 also sets divFactor 2 and a target of 400, so the scale is 400/480, about
				// 0.833, and a 90-degree turn yields 225x400.
				bitmap = processFrameQuarter(Bitmap.createBitmap((previewSize.width/4),
						(previewSize.height/4), Config.ARGB_8888), frameData[index]);
			}
			else if (divFactor == 2)
			{
				bitmap = processFrameHalf(Bitmap.createBitmap((previewSize.width/2),
						(previewSize.height/2), Config.ARGB_8888), frameData[index]);
			}
			else
			{
				bitmap = processFrameFull(Bitmap.createBitmap(previewSize.width,
						previewSize.height, Config.ARGB_8888), frameData[index]);
			}
			Matrix matrix = new Matrix();
			// The scale is taken from the decoded width, so the preview width before rotation
			// always equals scaledWidth.
			float scale = (float)scaledWidth / (float)bitmap.getWidth();
			final float px = bitmap.getWidth() * scale / 2f, py = bitmap.getHeight() * scale / 2f;
			matrix.preScale(scale, scale);
			int type = frameInfos[baseFrameIndex].getOrientation();
			switch (type)
			{
				default:
			case ExifInterface.ORIENTATION_NORMAL:
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				matrix.postRotate(180, px, py);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				matrix.postRotate(90, px, py);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				matrix.postRotate(270, px, py);
			}

			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(),
					matrix, true);
			
			if (storeFlag == true)
			{
				scaledFrames[num] = scaledBitmap;
			}

			return (scaledBitmap);
		}
		catch (Throwable e)
		{
			return (null);
		}
	}

	/**
	 * Allocated once at preview size. If previewSize changes later, renderBitmap must be set to
	 * null first; destroyAll also clears it.
	 */
	public void ensureRenderBitmap()
	{
		if (renderBitmap == null)
		{
			renderBitmap = Bitmap.createBitmap(previewSize.width,
					previewSize.height, Config.ARGB_8888);
		}
	}

	
    /**
     * Returns the MD5 of the string's bytes in the platform default charset as lowercase hex, two
     * digits per byte for 32 characters. It returns an empty string if MD5 is unavailable.
     */
    public static final String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (byte message : messageDigest) {
                 // Masking with 0xFF keeps negative bytes from producing sign-extended hex. The
                 // loop below pads single digits with a leading zero.
                 String h = Integer.toHexString(0xFF & message);
                 while (h.length() < 2)
                      h = "0" + h;
                 hexString.append(h);
           }
          return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Writes the image to cacheDir/share.jpg, replacing any earlier share, and opens a share
	 * chooser. It returns false with a toast only when the file cannot be written.
	 */
	public boolean shareImage(Context context, Bitmap image)
	{
		String cache = cacheDir + "/share.jpg";
		Bitmap rotated;
		// In portrait layout a mutable copy goes through HImageUtils.BmpRotateLeft before saving;
		// in landscape the image is written as given.
		if (layoutMode == 0)
		{
			rotated = image.copy(Config.ARGB_8888, true);
			rotated = HImageUtils.BmpRotateLeft(rotated);
		}
		else
		{
			rotated = image;
		}

		File file = new File(cache);
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			rotated.compress(Bitmap.CompressFormat.JPEG, 85, fos);
			fos.flush();
		}
		catch (Exception e)
		{
			CameraController.showToast(context, context.getString(R.string.strErrSave), Toast.LENGTH_SHORT);
			return false;
		}
		
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+cache));
		}
		else
		{
			// 7.0 이상은 이와 같이 처리해주어야 한다.
			Uri shareUri = FileProvider.getUriForFile(context,
					context.getApplicationContext()
					.getPackageName() + ".provider", file);
			// From Android 7.0 on, passing a file URI to another app throws
			// FileUriExposedException. The content URI needs a FileProvider registered under
			// packageName + ".provider" whose paths cover cacheDir, and this flag lets the
			// receiving app read it.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.putExtra(Intent.EXTRA_STREAM, shareUri);
		}
		context.startActivity(Intent.createChooser(share, "Share Image"));
		
		return true;
	}
}
