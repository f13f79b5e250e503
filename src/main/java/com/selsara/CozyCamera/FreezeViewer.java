/*
 * Shows a filtered copy of the shared CameraController.renderBitmap and lets the user pick one of
 * 86 effect presets, rotate or flip the source, save it, share it, or hand it back as a result.
 * Gallery selection writes CameraController.imgEffect. The EffectWatcher thread polls that value
 * and posts a delayed UICMD_prefDelayTimer message to FreezeHandler, which re-renders
 * previewBitmap on the UI thread. onResume ends by posting UICMD_Init, which starts the watcher,
 * and onPause stops it. An orientation listener switches between layout codes 1 and 0 and mirrors
 * the current code into CameraController.layoutMode.
 */
package com.selsara.CozyCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.BitmapFilters;
import com.selsara.Common.ImageZoomController;
import com.selsara.Common.ThumbnailView;
import com.selsara.Common.PhotoSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FreezeViewer extends Activity {
	/**
	 * Set to true when Share passes the preview to cameraState.shareImage instead of returning it
	 * to a caller.
	 */
	static boolean pendingShare;

	private FirebaseAnalytics analytics;

	// widgets
	FrameLayout mainLayout;
	ImageView viewerImage;
	FrameLayout admobLayout;
	Gallery effectGallery;
	SpinnerAdapter galleryAdapter;

	/**
	 * Filtered render currently shown in the zoom controller, and the bitmap that save and share
	 * use. Each refresh replaces it.
	 */
	Bitmap previewBitmap;
	AdView adView;
	ImageButton shareButton, saveButton, rotateButton, flipButton;
	TextView effectsLabel;
	EffectWatcher effectWatcher;

	CameraController cameraState;
	ImageZoomController imagePreviewer;

	/**
	 * Both hold 45 dp in pixels, set in onCreate. thumbSize is the edge length of each square
	 * effect thumbnail.
	 */
	int thumbSize, iconSize;

	private final String	logTag = "selsara";
	OrientationEventListener	orientationListener = null;
	/**
	 * Starts at 1. It becomes 0 when the sensor reads between 230 and 310 degrees, and returns to
	 * 1 only below 40 or above 320, so nearby angles don't flip it back and forth.
	 */
	int orientation = 1;
	Context context = this;
	Activity activity = this;

	boolean ready = false;

	/********************************************
	 *  constructor definition
	 ********************************************/

	public FreezeViewer () {
		super();
	}

	/********************************************
	 *  activity lifecycle
	 ********************************************/
	private Thread.UncaughtExceptionHandler previousExceptionHandler;
	/**
	 * Set by ensureFolders. When true, onResume returns right after resetting zoom, so no preview,
	 * banner or effect watcher is set up.
	 */
	boolean storageUnavailable = false;

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * The image loader is a process-wide singleton and this runs on every resume, so the isInited
	 * check keeps it from being configured twice.
	 */
	private void initImageLoader() {
		// initialize the shared image loader only once
		if(!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.memoryCacheExtraOptions(480, 800)
			.threadPoolSize(3)
			.threadPriority(3)
			.tasksProcessingOrder(QueueProcessingType.FIFO)
			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
			.memoryCacheSize(2 * 1024 * 1024)
			.memoryCacheSizePercentage(13)
			.imageDownloader(new BaseImageDownloader(context))
			.imageDecoder(new BaseImageDecoder(false))
			.build()
			;


			ImageLoader.getInstance().init(config);		
		}
	}	





	/**
	 * Does nothing when no ad view has been set; otherwise the ad is paused before it is detached.
	 */
	void removeAdView(FrameLayout baseWnd) {
		if(adView != null) {
			adView.pause();
			baseWnd.removeView(adView);
		}
	}


	@Override
	public void finish() {
		// Applies to every exit path (back key, share, save-with-result), so none of them plays a
		// closing transition.
		super.finish();
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		analytics = FirebaseAnalytics.getInstance(this);

		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		cameraState = CameraController.getInstance(this); 

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = 1.0f;

		// disable status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setAttributes(params);
		setContentView(R.layout.activity_freeze_viewer);

		// create handler
		uiHandler = new FreezeHandler(this);

		ensureFolders();

		thumbSize = iconSize = CameraController.dpToPx(context, 45);


		System.gc();
		System.gc();

		// Worked example: with orientation 1, a reading of 270 changes it to 0. With orientation
		// 0, readings of 300 or 100 keep it at 0, and only something like 350 returns it to 1.
		orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int orgOrientation) {
				int currentOrientation = 1;
				int newOrientation = orientation;

				// this device reports its rotation shifted by 90 degrees
				if (Build.DEVICE.equalsIgnoreCase("lt03wifikx"))
				{
					// Shifts the reading by 270 degrees, so 90 maps to 0 (360 % 360) and 0 maps to
					// 270.
					orgOrientation += 270;
					orgOrientation %= 360;
				}

				currentOrientation = newOrientation;
				if(orientation == 0) {
					if(orgOrientation < 40 || orgOrientation > 320){
						currentOrientation = 1;
					}
				}
				else {
					if(orgOrientation > 230 && orgOrientation < 310){
						currentOrientation = 0;
					}
				}

				// Buttons and thumbnails are re-rotated only on a real change, while layoutMode is
				// refreshed on every sensor callback.
				if(orientation != currentOrientation) {
					orientation = currentOrientation;

					applyOrientation(orientation, true);
				}
				orientation = currentOrientation;
				CameraController.layoutMode = orientation;
			}
		};

		mainLayout = (FrameLayout)findViewById(R.id.layoutMain);
		viewerImage = (ImageView)findViewById(R.id.imgViewer);

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)	viewerImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		admobLayout = (FrameLayout)findViewById(R.id.layoutAdmob);
		admobLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		effectGallery = (Gallery)findViewById(R.id.effectsGallery);
		// EffectAdapter has no context field of its own, so its constructor writes the outer
		// context field; here that field is again set to this activity.
		galleryAdapter = new EffectAdapter(this);
		effectGallery.setAdapter(galleryAdapter);
		effectGallery.setOnItemSelectedListener(itemSelectedListener);
		effectGallery.setOnItemLongClickListener(itemLongClickListener);
		effectGallery.setLongClickable(true);


		shareButton = (ImageButton)findViewById(R.id.BtnShare);
		saveButton	= (ImageButton)findViewById(R.id.BtnSave);
		rotateButton = (ImageButton)findViewById(R.id.BtnRotate);
		flipButton = (ImageButton)findViewById(R.id.BtnFlipH);
		effectsLabel = (TextView)findViewById(R.id.textEffects);
		effectsLabel.setVisibility(View.GONE);

		shareButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		rotateButton.setOnClickListener(clickListener);
		flipButton.setOnClickListener(clickListener);

		shareButton.setOnTouchListener(touchListener);
		saveButton.setOnTouchListener(touchListener);
		rotateButton.setOnTouchListener(touchListener);
		flipButton.setOnTouchListener(touchListener);

		// Created here together with the fit-zoom message; onResume builds another one only if
		// this is still null.
		if(imagePreviewer == null) {
			imagePreviewer = new ImageZoomController(this, viewerImage);
			imagePreviewer.setHandlers(uiHandler, UICMD_ZoomChanged, UICMD_fitZoom);
		}

		try {
			// Copies the shared render into a separate mutable ARGB_8888 bitmap. If memory runs
			// out, previewBitmap stays null until refreshPreview replaces it on resume.
			if(CameraController.renderBitmap != null) previewBitmap = CameraController.renderBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		catch (java.lang.OutOfMemoryError e) {
			Toast.makeText(context, "[WARN] Low Memory!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Marks storage unavailable when external storage isn't mounted or the main folder can't be
	 * created. A failure to create the thumbnail folder is ignored.
	 */
	void ensureFolders() {
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			storageUnavailable = true;

		} else {
			try {
				File f = new File(CameraController.cozyDir);
				if(!f.exists()) f.mkdirs();
			}
			catch (Exception e) {
				storageUnavailable = true;
				return;
			}
			try {
				File  g = new File(CameraController.thumbsDir);
				if(!g.exists()) g.mkdirs();

			}catch (Exception e) {
			}
		}
	}



	@Override
	public void onStop() {
		super.onStop();

		CameraController.lowRes = false;
	}



	//// keyPressed ////
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// super runs first, so onKeyUp still sees back and menu presses. Every key-up is then
		// reported handled, and key-downs for the camera, focus and zoom keys are swallowed.
		super.dispatchKeyEvent(e);
		int action = e.getAction();
		if(action == KeyEvent.ACTION_UP) return true;

		int code = e.getKeyCode();
		switch(code) {
		case KeyEvent.KEYCODE_CAMERA:
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_ZOOM_IN:
		case KeyEvent.KEYCODE_ZOOM_OUT:
			return true;
		}

		return false;
	}
	/**
	 * On ACTION_DOWN the pressed button scales from 80% to full size over 200 ms. The zero-length
	 * rotation with fillAfter keeps the button turned 90 degrees in layout 0, so the press
	 * animation doesn't undo the rotation applied by applyOrientation.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			AnimationSet animSet = new AnimationSet(false);
			Animation animScale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animScale.setFillAfter(false);
			animScale.setDuration(200);

			Animation animRotate;
			if(orientation == 0) {
				animRotate = new RotateAnimation(90, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
			} else {
				animRotate = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			}
			animRotate.setFillAfter(true);
			animRotate.setDuration(0);


			animSet.addAnimation(animScale);
			animSet.addAnimation(animRotate);
			animSet.setFillAfter(true);


			switch(v.getId()) {
			case R.id.BtnShare:
				if(event.getAction() == MotionEvent.ACTION_DOWN) shareButton.startAnimation(animSet);
				break;
			case R.id.BtnSave:
				if(event.getAction() == MotionEvent.ACTION_DOWN) saveButton.startAnimation(animSet);
				break;
			case R.id.BtnRotate:
				if(event.getAction() == MotionEvent.ACTION_DOWN) rotateButton.startAnimation(animSet);
				break;
			case R.id.BtnFlipH:
				if(event.getAction() == MotionEvent.ACTION_DOWN) flipButton.startAnimation(animSet);
				break;
			}

			// Returning false lets the click listener still receive the tap.
			return false;
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
			case R.id.BtnShare:
				// With an output Uri the caller expects an image back, so the preview is returned
				// and the viewer closes; without one, the image goes to shareImage.
				if(cameraState.outputUri != null) {
					cameraState.setResultImage(activity, previewBitmap);
					CameraController.exitRequested = true;
					finish();
				}
				else {
					FreezeViewer.pendingShare = true;
					cameraState.shareImage(context, previewBitmap);
				}
				break;
			case R.id.BtnSave:
				Bitmap bmpToSave;
				// Both branches save a copy, so previewBitmap itself is not passed to the save
				// code. In layout mode 0 that copy is also passed through BmpRotateLeft first.
				if(CameraController.layoutMode == 0) {
					bmpToSave = HImageUtils.BmpRotateLeft(previewBitmap.copy(Bitmap.Config.ARGB_8888, true));
					saveBitmap(bmpToSave);
				} else {
					bmpToSave = previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
					saveBitmap(bmpToSave);
				}

				// The bitmap that was just saved is also the one returned to the caller.
				if(cameraState.outputUri != null) {
					cameraState.setResultImage(activity, bmpToSave);
					CameraController.exitRequested = true;
					finish();
				}

				break;
			case R.id.BtnRotate:
				// Rotates the source render rather than the preview, cancels any delayed refresh,
				// and refreshes at once so the current effect is applied to the rotated source.
				uiHandler.removeMessages(UICMD_prefDelayTimer);
				CameraController.renderBitmap = HImageUtils.BmpRotateRight(CameraController.renderBitmap);
				uiHandler.sendEmptyMessage(UICMD_prefDelayTimer);
				break;

			case R.id.BtnFlipH:
				uiHandler.removeMessages(UICMD_prefDelayTimer);

				// Flips the source vertically in layout mode 0 and horizontally otherwise, then
				// refreshes at once.
				if(CameraController.layoutMode == 0) {
					HImageUtils.flipVertical(context, CameraController.renderBitmap, false);
				} else {
					HImageUtils.flipHorizontal(context, CameraController.renderBitmap, false);

				}
				uiHandler.sendEmptyMessage(UICMD_prefDelayTimer);
				break;
			}
		}
	};

	void refreshPreview() {
		if(imagePreviewer == null) return;

		// Uses the current zoom percentage held in zoomPercent. The values 40 and 1600 are also
		// passed to setImage.
		previewBitmap = BitmapFilters.applyPreset(context, CameraController.renderBitmap, CameraController.imgEffect, true);
		// Passes the saved zoomPercent, so a refresh keeps the user's current zoom instead of
		// refitting.
		imagePreviewer.setImage(previewBitmap, -1, CameraController.zoomPercent, 40, 1600);

	}


	@Override
	protected void onResume() {
		super.onResume();

		// The previous handler is saved here and restored in onPause, so the crash handler is
		// active only while the viewer is in the foreground.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		// Reset before refreshPreview so every resume starts at 100% zoom.
		CameraController.zoomPercent = 100;

		// Returning here also leaves the orientation listener off and never posts UICMD_Init.
		if(storageUnavailable) return;

		// With an output Uri, the save button acts as the upload-and-return action, so share is
		// hidden.
		if(cameraState.outputUri != null) {
			saveButton.setImageResource(R.drawable.img_btn_upload);
			shareButton.setVisibility(View.GONE);
		}

		if(imagePreviewer == null) {
			imagePreviewer = new ImageZoomController(this, viewerImage);
			imagePreviewer.setZoomHandler(uiHandler, UICMD_ZoomChanged);
		}

		CameraController.layoutMode = orientation;
		orientationListener.enable();
		refreshPreview();

		// banner control
		initImageLoader();

		android.view.ViewGroup.LayoutParams lp = admobLayout.getLayoutParams();
		// The banner strip is 90 dp tall on tablets and 60 dp otherwise.
		if(CameraController.isTablet(context)) lp.height = CameraController.dpToPx(context, 90); else lp.height = CameraController.dpToPx(context, 60); 
		admobLayout.setLayoutParams(lp);

	    // Banner image URL and click-through link both come from the private "Pref" preferences.
	    // If the image fails to load, the whole banner strip is hidden.
	    SharedPreferences pref = getSharedPreferences("Pref", MODE_PRIVATE);
	    String lineBannerLink = pref.getString("lineBannerLink", "");
	    final String lineBannerUrl = pref.getString("lineBannerUrl", "");

		final ImageButton ib = (ImageButton)admobLayout.findViewById(R.id.layoutAdmobIB);
    	ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(lineBannerUrl, ib, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            	ib.setVisibility(View.VISIBLE);
            	admobLayout.setVisibility(View.VISIBLE);
            	admobLayout.invalidate();
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	ib.setVisibility(View.GONE);
            	admobLayout.setVisibility(View.GONE);
            	super.onLoadingFailed(imageUri, view, failReason);
            }
        } );

        final String link = lineBannerLink;
        ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, 
		        		    	Uri.parse(link)); 
		        startActivity(myIntent);
			}
		});

		CameraController.setScreenBrightness(this, CameraController.brightness);
		// Posted last so the effect watcher starts only after the layout, preview and banner are
		// in place.
		uiHandler.sendEmptyMessage(UICMD_Init);
	}

	// releases the camera state and quits the process on any uncaught exception
	class CrashHandler implements Thread.UncaughtExceptionHandler {
		@Override
		public void uncaughtException(Thread thread, Throwable e) {
			Log.e("selsara", "***** UncaughtException has occured *****\n" + e.getMessage());
			// cameraState is released and cleared before the process exits with status 0.
			if(cameraState != null) {
				cameraState.destroyAll();
				cameraState = null;
			}
			finish();
			System.exit(0);
		}
	}

	// timer controlled preview change
	static final int UICMD_Init = 0;
	static final int UICMD_ZoomChanged = 1;
	static final int UICMD_fitZoom = 2;
	static final int UICMD_prefDelayTimer = 3;

	FreezeHandler	uiHandler;
	/**
	 * Created in onCreate with the no-argument Handler constructor, so messages run on the main
	 * thread's looper even when the watcher thread sends them.
	 */
	static class FreezeHandler extends Handler {
		FreezeViewer	owner;
		public FreezeHandler(FreezeViewer owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message m) {
			switch(m.what) {

			case UICMD_Init:
				// Each resume starts from the default filter; startEffectWatcher then moves the
				// gallery selection to it.
				CameraController.imgEffect = CameraController.defaultFilter;
				owner.startEffectWatcher();
				break;

			case UICMD_ZoomChanged:
				if(owner.imagePreviewer == null) break;
				// Records the user's zoom so that later calls to refreshPreview keep it.
				CameraController.zoomPercent = owner.imagePreviewer.getZoomPercent();
				break;
			case UICMD_fitZoom:
				CameraController.zoomPercent = 100;
				owner.refreshPreview();
				break;
			case UICMD_prefDelayTimer:
				// Re-renders from the source with the current effect. It passes 100 instead of
				// zoomPercent to setImage, and a null render leaves the displayed image unchanged.
				owner.previewBitmap = BitmapFilters.applyPreset(owner.context, CameraController.renderBitmap, CameraController.imgEffect, true);
				if(owner.previewBitmap != null) {
					if(owner.imagePreviewer != null) {
						owner.imagePreviewer.setImage(owner.previewBitmap, -1, 100, 40, 1600, true);
					}
				}
				break;
			}
		}
	};

	// polls the selected effect and schedules a delayed preview refresh when it changes
	class EffectWatcher extends Thread {
		/**
		 * volatile so that the stop request from the UI thread is seen by the polling loop.
		 */
		volatile boolean stopRequested = false;
		/**
		 * Starts at 0, so a nonzero effect at startup triggers a second, delayed refresh after the
		 * immediate one.
		 */
		public int lastEffect = 0;

		public EffectWatcher() {
		}

		public void stopWatcher() {
			stopRequested = true;
		}

		public void run() {
			stopRequested = false;
			uiHandler.sendEmptyMessage(UICMD_prefDelayTimer);

			// Debounces changes: each new value cancels the pending refresh and schedules one 250
			// ms later. Example: three gallery steps 100 ms apart give a single render 250 ms
			// after the last step. An unchanged value is checked again every 100 ms.
			while(stopRequested == false) {
				if(lastEffect == CameraController.imgEffect) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						;
					}
				} else {
					lastEffect = CameraController.imgEffect;
					uiHandler.removeMessages(UICMD_prefDelayTimer);
					uiHandler.sendEmptyMessageDelayed(UICMD_prefDelayTimer, 250);
				}
			}
		}

	}

	@Override
	protected void onPause() {
		// Drops any pending refresh and stops the watcher. The thread exits the next time it
		// checks the flag, within about one 100 ms sleep.
		uiHandler.removeMessages(UICMD_prefDelayTimer);
		Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		orientationListener.disable();

		if(effectWatcher != null) {
			effectWatcher.stopWatcher();
			effectWatcher = null;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {

		removeAdView(admobLayout);

		orientationListener = null;
		// Clears references so the handler, zoom controller and bitmaps no longer point at this
		// destroyed activity.
		uiHandler = null;
		if(imagePreviewer != null) {
			imagePreviewer.reset();
			imagePreviewer = null;
		}

		previewBitmap = null;
		viewerImage = null;
		cameraState = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Menu presses are consumed so they have no effect here.
		case KeyEvent.KEYCODE_BACK:	finish();					return true;

		case KeyEvent.KEYCODE_MENU:	// disable menu key
			return true;

		}

		return false;
	}

	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int index,
				long id) {
			// Only records the index; the effect watcher notices the change and schedules the
			// re-render.
			CameraController.imgEffect = index;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}		
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int index, long id) 
		{
			// A long press makes this effect the default and redraws the thumbnails to move the
			// "Default" badge. Returning true keeps it from also acting as a selection.
			CameraController.defaultFilter = index;
			((BaseAdapter)galleryAdapter).notifyDataSetChanged();
			return true;
		}
	};

	/**
	 * Only visible buttons are rotated. Redrawing the adapter rebuilds the thumbnails, which
	 * getView turns 90 degrees in layout 0.
	 */
	void applyOrientation(int orientationCode, boolean animate) {
		if(shareButton.isShown()) CameraController.rotateViewAnimated(shareButton, orientationCode, animate);
		if(saveButton.isShown()) CameraController.rotateViewAnimated(saveButton, orientationCode, animate);
		if(rotateButton.isShown()) CameraController.rotateViewAnimated(rotateButton, orientationCode, animate);
		if(flipButton.isShown()) CameraController.rotateViewAnimated(flipButton, orientationCode, animate);

		((BaseAdapter)galleryAdapter).notifyDataSetChanged();
	}

	void saveBitmap(Bitmap bmpToSave) {
		
		PhotoSettings ps = new PhotoSettings(context);
		String fileName = CameraController.saveBitmapAndGetName(CameraController.cozyDir, CameraController.thumbsDir, bmpToSave, ps);
		// A null file name means the save failed, and an error toast is shown instead.
		if(fileName != null) {
			CameraController.showToast(FreezeViewer.this, getString(R.string.strSuccessSave) + "\n[CozyCamera/" + fileName +"]", Toast.LENGTH_SHORT);
		} else {
			CameraController.showToast(FreezeViewer.this, getString(R.string.strErrSave), Toast.LENGTH_SHORT);
		}
	}

	// starts the effect watcher and shows the effect gallery on the current effect
	void startEffectWatcher() {
		effectWatcher = new EffectWatcher();
		// A daemon thread, so it can't keep the process alive if onPause never stops it.
		effectWatcher.setDaemon(true);
		effectWatcher.start();
		((BaseAdapter)galleryAdapter).notifyDataSetChanged();
		effectGallery.setSelection(CameraController.imgEffect);
		effectsLabel.setVisibility(View.VISIBLE);
		applyOrientation(orientation, true);
	}

	class EffectAdapter extends BaseAdapter {
		// constructor
		public EffectAdapter(Context c) {
			context = c;
		}

		/**
		 * One entry per asset filters/f1.jpg through f86.jpg; position p loads f(p+1).
		 */
		public int getCount() {return 86;}
		public Object getItem(int position) {return position;}
		public long getItemId(int position) {return position;}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ThumbnailView imageView;

			if (convertView == null) {  // if it's not recycled, create a new one
				imageView = new ThumbnailView(context);
			} else {
				imageView = (ThumbnailView) convertView;
			}

			// Any failure while building the thumbnail is caught, and the view is returned without
			// a new image.
			try {
				imageView.setContentDescription("effect number " + position);
				// square thumbnail box
				int viewWidth, viewHeight;
				viewWidth = viewHeight = thumbSize;

				Bitmap bmp = createEffectBitmap(position, viewWidth, viewHeight);
				Canvas	canvas = new Canvas(bmp);
				if(position == CameraController.defaultFilter) {
					// show "Default" on the default effect
					Paint tPaint = new Paint();
					tPaint.setColor(0xA0FF4000);
					tPaint.setStrokeWidth(5);
					tPaint.setStyle(Paint.Style.FILL);
					tPaint.setAntiAlias(true);

					// Draws the badge strip over the bottom 25 px, with corner radius of 10% of
					// the width. Example: with a thumbSize of 90 px, the strip spans y 65 to 90
					// and the radius is 9.
					canvas.drawRoundRect(new RectF(0, thumbSize - 25, thumbSize, thumbSize), viewWidth * 0.1f, viewWidth * 0.1f, tPaint);
					canvas.save();
					tPaint.setColor(Color.WHITE);
					tPaint.setTextSize(CameraController.dpToPx(context, 8));
					Rect bounds = new Rect();
					String text = "Default";
					tPaint.getTextBounds(text, 0, text.length(), bounds);
					int width = bounds.right - bounds.left;
					int height = bounds.bottom - bounds.top;
					// Centers the text in the strip. Example: for a 90 px box, a 40 px wide text
					// that is 16 px tall is drawn at x 25 with baseline 90 - (9 / 2) = 86, using
					// integer division.
					canvas.drawText(text, (viewWidth - width) / 2, viewHeight - (25 - height) / 2, tPaint);
					canvas.restore();
				}

				if(orientation == 0) {
					bmp = CameraController.rotateBitmap(bmp, 90);
				}
				
				imageView.setImageBitmap(bmp);

			} catch (Throwable t) {
				;
			} 
			return imageView;
		}

		public Bitmap createEffectBitmap(int idx, int inWidth, int inHeight) {
			// load the effect sample image
			try (InputStream is = context.getAssets().open("filters/f" + (idx + 1) + ".jpg")) {
				return Bitmap.createScaledBitmap(BitmapFactory.decodeStream(is), inWidth, inHeight, false);
				
			} catch (IOException e) {
				return null;
			}


		}

	}
}
