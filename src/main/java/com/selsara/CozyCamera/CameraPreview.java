/*
 * Hosts the camera preview: a view group whose single SurfaceView child shows frames from the
 * camera held by a CameraController2 session, sized by onLayout to keep the preview aspect ratio.
 * The surface callbacks bind the holder to session.camera and stop or restart the preview as the
 * surface changes, so setSession or attachCamera must supply a session first. configureCamera
 * reads the camera's effects, scenes, flash, FPS, zoom and exposure into the lists here and into
 * static CameraController flags. Focus, flash and white-balance changes go through
 * applyParameters, while preview callbacks serialize on lock to stage burst frames or decode them
 * into CameraController.renderBitmap.
 */
package com.selsara.CozyCamera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selsara.Common.HImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("DefaultLocale")
class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	/**
	 * When false, YUV frames always take the JPEG round trip in convertYuvToBitmap instead of
	 * HImageUtils.decodeYuv.
	 */
	public static boolean useNativeYuv = true;
	/**
	 * Settings object obtained from CameraController.getInstance; its sceneMode, whiteBalance,
	 * previewSize and displayMetrics are read and written here.
	 */
	public CameraController settings;
	PreviewListener listener;
	Context context;
	/**
	 * Holds the opened camera; configureCamera, setCamera and setFlashEnabled do nothing useful
	 * while it is null.
	 */
	public CameraController2 session = null;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Set when a surface or camera is attached so onLayout repositions the child even when its
	 * bounds did not change; cleared after a layout pass.
	 */
	boolean needsLayout;
	/**
	 * Raw scene-mode values for the camera; sceneModeNames holds the display label at the same
	 * index.
	 */
	public List<String> sceneModes= new ArrayList<>();
	/**
	 * Raw color-effect values; colorEffectNames holds the display label at the same index.
	 */
	public List<String> colorEffects= new ArrayList<>();
	public List<String> flashModes = null;
	public String[] sceneModeNames;
	public String[] colorEffectNames;
	public int zoomLevel = 0;
	static int frameCount = 0;
	static public String TAG = "selsara";
    /**
     * Lowercased once so the manufacturer checks in setFlashEnabled match regardless of case.
     */
    String manufacturer = Build.MANUFACTURER.toLowerCase();

	/**
	 * Held by frameCallback and bitmapCallback while they process a frame, so only one frame is
	 * handled at a time across them.
	 */
	public final Object lock = new Object();

	public CameraPreview(Context ctx) {
		super(ctx);
		context = ctx;
		settings = CameraController.getInstance(context);

		// The surface view is added as child 0, the only child onLayout positions.
		surfaceView = new SurfaceView(context);
		addView(surfaceView);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
 
	/**
	 * Stores the session and requests a layout so the child is placed for it.
	 */
	public void setSession(CameraController2 session) {
		this.session = session;
		requestLayout();
	}
 
	public void setListener(PreviewListener listener){
		this.listener = listener;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "************* surfaceCreated ************");
		// The display is bound only when a session exists; needsLayout together with forceLayout
		// makes the next layout pass place the child even if the view's bounds are unchanged. Any
		// exception is swallowed.
		try {
			if (session != null) {
				session.camera.setPreviewDisplay(holder);
			}
			needsLayout = true;
			forceLayout();
		} catch (Exception exception) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the preview when the surface goes away; a RuntimeException from the camera is
		// ignored.
		if (session != null) {
			try {
				session.stopPreview();
			}
			catch(RuntimeException exception)   {
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Nothing happens until a camera is open and the holder has a surface.
		if(!CameraController2.cameraOpened) return;
		if (holder.getSurface() == null)  {
			return;
		}
		// The preview is stopped first, then the display is rebound to the member holder and the
		// preview restarted, so the camera resumes drawing into the changed surface; failures in
		// either step are ignored.
		try {
            session.stopPreview();
		} catch (Exception exception) {
		}
		requestLayout();
		try {
			session.camera.setPreviewDisplay(surfaceHolder);
			session.startPreview();
		} catch (Exception exception) {
		}
	}


	/**
	 * Returns false without storing the camera when there is no session; otherwise replaces
	 * session.camera and requests a layout.
	 */
	public boolean setCamera(Camera camera) {
		if (session != null) {
			session.camera = camera;
			requestLayout();
			return true;
		}
		return false;
	}
	
	/**
	 * Binds the preview display even when setCamera found no session; an IOException from the bind
	 * is ignored, and needsLayout forces the next layout.
	 */
	public void attachCamera(Camera camera) {
		setCamera(camera);
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException exception) {
		}
		needsLayout = true;
		requestLayout();
	}
 
	/**
	 * Returns false and changes nothing without a session. With autoscene true only the four known
	 * effects and four known scenes are kept; otherwise every other supported value is appended
	 * after them, except the whiteboard and blackboard effects.
	 */
	boolean configureCamera(boolean autoscene) {
		if (session != null) {
            //--- setColorEffects
			colorEffects.clear();
			List<String> modes = session.camera.getParameters().getSupportedColorEffects();
			// On these device codes the supported color effects are treated as absent, so
			// colorEffects stays empty and colorEffectNames keeps its previous array.
			if (Build.DEVICE.equalsIgnoreCase("deb") || Build.DEVICE.equalsIgnoreCase("bullhead") ||
                    Build.DEVICE.equalsIgnoreCase("angler") || Build.DEVICE.equalsIgnoreCase("shamu") ||
                    Build.DEVICE.equalsIgnoreCase("flo") || Build.DEVICE.equalsIgnoreCase("flounder") || Build.DEVICE.equalsIgnoreCase("flounder_lte")) {
                modes = null;
            }
			if (modes != null){
				// First pass keeps the four known effects in the order the camera reports them.
				for (String mode : modes) {
					if (mode.equalsIgnoreCase("NONE")){
						colorEffects.add(mode);
						continue;
					}
					if (mode.equalsIgnoreCase("NEGATIVE")){
						colorEffects.add(mode);
						continue;
					}
					if (mode.equalsIgnoreCase("SEPIA")){
						colorEffects.add(mode);
						continue;
					}
					if (mode.equalsIgnoreCase("MONO"))
						colorEffects.add(mode);
				}

                if (!autoscene){
                    for (String mode : modes) {
                        if(mode.equalsIgnoreCase("NONE")) continue;
                        if(mode.equalsIgnoreCase("NEGATIVE")) continue;
                        if (mode.equalsIgnoreCase("SEPIA")) continue;
                        if(mode.equalsIgnoreCase("MONO")) continue;
                        if(mode.equalsIgnoreCase("whiteboard")) continue;
                        if(mode.equalsIgnoreCase("blackboard")) continue;
                        colorEffects.add(mode);
                    }
                }

				// Labels are built in the same order as colorEffects, so index i of both refers to
				// one effect; known ones use string resources, others their value in upper case.
				colorEffectNames = new String[colorEffects.size()];
				int index = 0;
				for (String mode : colorEffects) {
					if (mode.equalsIgnoreCase("NONE")) colorEffectNames[index++] = getResources().getString(R.string.strEffectNone);
					else if (mode.equalsIgnoreCase("NEGATIVE")) colorEffectNames[index++] = getResources().getString(R.string.strEffectNegative);
					else if (mode.equalsIgnoreCase("SEPIA")) colorEffectNames[index++] = getResources().getString(R.string.strEffectSepia);
					else if (mode.equalsIgnoreCase("MONO")) colorEffectNames[index++] = getResources().getString(R.string.strEffectMono);
					else colorEffectNames[index++] = mode.toUpperCase();
				}
			}
			//--- setSceneMode
			sceneModes.clear();
			// Scenes follow the same two-pass scheme: the four known scenes first, then the
			// remaining ones unless autoscene is set; when none are reported, sceneModes stays
			// empty and sceneModeNames is not rebuilt.
			List<String> scenes = session.camera.getParameters().getSupportedSceneModes();
			if (scenes != null) {
                for (String scene : scenes) {
                    if (scene.equalsIgnoreCase("auto")){
                        sceneModes.add(scene);
                        continue;
                    }
                    if (scene.equalsIgnoreCase("portrait")){
                        sceneModes.add(scene);
                        continue;
                    }
                    if (scene.equalsIgnoreCase("landscape")){
                        sceneModes.add(scene);
                        continue;
                    }
                    if (scene.equalsIgnoreCase("night"))
                        sceneModes.add(scene);
                }
                if (!autoscene) {
                    for (String scene : scenes) {
                        if(scene.equalsIgnoreCase("auto")) continue;
                        if(scene.equalsIgnoreCase("portrait")) continue;
                        if(scene.equalsIgnoreCase("landscape")) continue;
                        if(scene.equalsIgnoreCase("night")) continue;
                        sceneModes.add(scene);
                    }
                }

				sceneModeNames = new String[sceneModes.size()];
				int index = 0;
				for (String _scene : sceneModes) {
					if (_scene.equalsIgnoreCase("auto")) sceneModeNames[index++] = getResources().getString(R.string.strModeAuto);
					else if (_scene.equalsIgnoreCase("portrait")) sceneModeNames[index++] = getResources().getString(R.string.strModePortrait);
					else if (_scene.equalsIgnoreCase("landscape")) sceneModeNames[index++] = getResources().getString(R.string.strModeLandscape);
					else if (_scene.equalsIgnoreCase("night")) sceneModeNames[index++] = getResources().getString(R.string.strModeNight);
					else sceneModeNames[index++] = _scene.toUpperCase();
				}
			}

			// Both flags are reset, then set from the flash modes: flashTorchSupported when "torch" is
			// listed, flashAutoSupported when "auto" is. setFlashEnabled does nothing unless flashTorchSupported is
			// true.
			CameraController.flashTorchSupported = false;
			CameraController.flashAutoSupported = false;
			List<String> supportedFlashModes = session.camera.getParameters().getSupportedFlashModes();
			if (supportedFlashModes != null)
				for (String flashs : supportedFlashModes) {
                    if (flashs.compareTo("torch") == 0) {
                       CameraController.flashTorchSupported = true;
					}
					else
						if (flashs.compareTo("auto") == 0) {
	                       CameraController.flashAutoSupported = true;
						}
				}

			Camera.Parameters baseParams = session.camera.getParameters();
			// The preview FPS range is changed only when face detection is off.
			if (!CameraController.faceDetect) {
				try {
				    List<int[]> ranges =  baseParams.getSupportedPreviewFpsRange();
				    if (ranges != null) {
	                // Picks the range with the highest minimum, keeping the first one on ties:
	                // from [15000,15000], [7000,30000], [30000,30000] it chooses [30000,30000].
	                int maxMin = 0;
	                int maxMax = 0;
	                for (int i= 0; i < ranges.size(); i++) {
	                    int[] range = ranges.get(i);
	                    if (range[0] > maxMin) { maxMin = range[0]; maxMax = range[1]; }
	                }
	                baseParams.setPreviewFpsRange(maxMin, maxMax);
	                Log.d(TAG, "Preview FPS Range = [" + maxMin + "-" +  maxMax + "]");
				    }
                    // The parameters are written even when no ranges are reported, followed by a
                    // 50 ms pause before the next reads; a RuntimeException anywhere in this block
                    // is ignored.
                    applyParameters(baseParams);
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ie) {}
	            } catch (RuntimeException e) {}
			}

			if (session.camera.getParameters().isZoomSupported()) {
				// One device model is marked as lacking zoom even though its camera reports zoom
				// support.
				if (Build.MODEL.indexOf("YP-GB70") != -1) {
					Log.d(TAG, "[Galaxy Player 7] H/W Zoom is not supported.");
					CameraController.zoomSupported = false;
				}
				else 
				{
					Log.d(TAG, "H/W Zoom is supported.");
					CameraController.zoomSupported = true;
				}
			}
			else
			{
				Log.d(TAG, "H/W Zoom is not supported.");
				CameraController.zoomSupported = false;
			}

			// Maps CameraController.exposure, treated as a percentage, linearly onto the camera's
			// compensation range with integer division: min -12, max 12, exposure 50 gives
			// 24*50/100 - 12 = 0; exposure 0 gives the minimum and 100 the maximum.
			Camera.Parameters parms = session.camera.getParameters();
			parms.setExposureCompensation(
			  (parms.getMaxExposureCompensation() - parms.getMinExposureCompensation()) * CameraController.exposure / 100 +
				parms.getMinExposureCompensation());
			applyParameters(parms);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }

			CameraController.exposureSupported = hasExposureRange();
		} 

		return session != null;
	}

	/**
	 * True when the camera reports any nonzero compensation bound; false when both are zero or
	 * when reading the parameters throws, including with no session.
	 */
	boolean hasExposureRange() {
		Camera.Parameters params;
		try {
			params = session.camera.getParameters();
		}
		catch (Exception exception) {
			return false;
		}

		boolean result = false;
		if (params != null) { 
			int maxExp = params.getMaxExposureCompensation();
			int minExp = params.getMinExposureCompensation();
			if ((maxExp != 0) || (minExp != 0))
					result = true;
		}
		return result;
	}
	
	/**
	 * Switches the focus mode to macro or auto, writes it, waits 100 ms, then starts a single
	 * autofocus whose result goes to focusCallback. resetFocus undoes the mode change when
	 * continuous-picture is the configured mode.
	 */
	public void autoFocus(boolean macro, Camera.AutoFocusCallback focusCallback) {
		{
			Camera.Parameters params = session.camera.getParameters();
			if (macro) {
				params.setFocusMode("macro");
			} else {
				params.setFocusMode("auto");
			}
			applyParameters(params);
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {}
			session.camera.autoFocus(focusCallback);
		}
	}

	public void resetFocus() {
		// Only continuous-picture is restored: the running autofocus is cancelled, then after 100
		// ms the configured focus mode is written back in place of the auto or macro mode set by
		// autoFocus.
		if (CameraController.focusMode == null) return;
		if (CameraController.focusMode.equalsIgnoreCase("continuous-picture")) {
			session.camera.cancelAutoFocus();
			try {
				Thread.sleep(100);
			} catch (InterruptedException ie) {}
			Camera.Parameters params = session.camera.getParameters();
			params.setFocusMode(CameraController.focusMode);
			applyParameters(params);
		}
	}
	
	/**
	 * Case-insensitive check of the configured focus mode; false when no mode is set.
	 */
	public static boolean isContinuousPicture() {
		if (CameraController.focusMode == null) return false;
		if (CameraController.focusMode.equalsIgnoreCase("continuous-picture")) {
			return true;
		}
		return false;
	}

	/**
	 * No-op without a session or when flashTorchSupported is false. Every failure is swallowed, including
	 * a FlashLedController that cannot be built.
	 */
	public void setFlashEnabled(boolean enable) {
		if (session == null) return;
		if (!CameraController.flashTorchSupported) return;
		try {
			Camera.Parameters params = session.camera.getParameters();
			List<String> availableFlashModes = params.getSupportedFlashModes();
			if (enable) {
				// On the matched manufacturer below API level GINGERBREAD_MR1 the LED is driven
				// through FlashLedController instead of camera parameters.
				if(manufacturer.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
					final FlashLedController flashLed = new FlashLedController();
					flashLed.setFlashlight(true);
				} else if (!Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {   // flash led on
					if(availableFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						applyParameters(params);
					}
				}
			} else {
				if(manufacturer.contains("motorola")) {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
						final FlashLedController flashLed = new FlashLedController();
						flashLed.setFlashlight(false);
					} else {
						// On other Motorola devices the torch goes off through a scene change when
						// sceneMode is not auto or portrait. The scene is set to auto and then back
						// to sceneMode, each as a separate write.
						if(settings.sceneMode.equalsIgnoreCase("auto") || settings.sceneMode.equalsIgnoreCase("portrait"))  {
							params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							applyParameters(params);
						}  else {
							final Camera.Parameters params1 = session.camera.getParameters();
							params1.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO); // flash led off
							applyParameters(params1);
							final Camera.Parameters params2 = session.camera.getParameters();
							params2.setSceneMode(settings.sceneMode);
							applyParameters(params2);
						}
					}
				} else {
					// On other manufacturers turning the torch off is a single flash-mode write.
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF); // flash led off
					applyParameters(params);
				}
			}
		} catch (Exception ex) {
		}
	}

	public void applyWhiteBalance() {
		if (session != null) {
			Camera.Parameters params = session.camera.getParameters();
			if (params != null) {
				List<String> modes = params.getSupportedWhiteBalance();
				// The chosen white balance is kept in whiteBalance and applied only when non-null.
				settings.whiteBalance = CameraController.chooseSupportedValue(modes, Camera.Parameters.WHITE_BALANCE_AUTO,
						Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT, Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
				if (settings.whiteBalance != null) {
					params.setWhiteBalance(settings.whiteBalance);
					applyParameters(params);
				}
			}
		}
	}
	
	/**
	 * Places the single child centred and scaled to the preview aspect ratio, leaving bands on one
	 * axis.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (settings == null) return;	
		// When the bounds are unchanged, layout runs only if needsLayout is set.
		if (!changed) {
            if (!needsLayout) return;
		}	
		if (getChildCount() > 0) {
			final View child = getChildAt(0);
			// For requestCode 1001 the area to fill is the display metrics rather than this view's
			// own bounds; the fitting math is the same.
			if (CameraController.requestCode == 1001) {
				final int width = settings.displayMetrics.widthPixels;
				final int height = settings.displayMetrics.heightPixels;
				int previewWidth = width;
				int previewHeight = height;
				// Without a preview size the aspect equals the area's, which takes the else branch
				// and fills the area.
				if (settings.previewSize != null) {
					previewWidth = settings.previewSize.width;
					previewHeight = settings.previewSize.height;
				}
				double aspect = (double) previewWidth / previewHeight;
				// Wider preview: full width, with the height scaled down and centred vertically.
				// Example: a 1920x1080 preview in a 1080x1920 area gives aspect 1.78 > 0.56, child
				// height (int)(1080/1.78) = 607, top offset (1920-607)/2 = 656.
				if (aspect > (double) width / height) {
					final int scaledChildHeight = (int) (width / aspect);
					int diff = (height - scaledChildHeight) / 2;
					child.layout(0, diff,
							width, diff + scaledChildHeight);
				} else {
					// Taller or equal preview: full height, with the width scaled and centred;
					// diff is clamped at 0 so a child wider than the area starts at the left edge.
					final int scaledChildWidth = (int) (height * aspect);
					int diff = (width - scaledChildWidth) / 2;
					if (diff < 0) diff = 0;
					child.layout(diff, 0,
							diff + scaledChildWidth, height);
				}
			} else {
				final int width = r - l;
				final int height = b - t;
				int previewWidth = width;
				int previewHeight = height;
				if (settings.previewSize != null) {
					previewWidth = settings.previewSize.width;
					previewHeight = settings.previewSize.height;
				}
				double aspect = (double) previewWidth / previewHeight;
				if (aspect > (double) width / height) {
					final int scaledChildHeight = (int) (width / aspect);
					int diff = (height - scaledChildHeight) / 2;
					child.layout(0, diff,
							width, diff + scaledChildHeight);
				} else {
					final int scaledChildWidth = (int) (height * aspect);
					int diff = (width - scaledChildWidth) / 2;
					if (diff < 0) diff = 0;
					child.layout(diff, 0,
							diff + scaledChildWidth, height);
				}
			}
			// Cleared only once the child has been placed.
			needsLayout = false;
		}
	}

	/**
	 * Writes are serialized on CameraController.parameterLock. Failures are dropped, so callers cannot tell whether
	 * a write took effect.
	 */
	void applyParameters(Camera.Parameters params) {
		synchronized (CameraController.parameterLock) {
			try {
				session.camera.setParameters(params);
			} catch (Exception exception) {
			}
		}
	}

    /**
     * The first delivered frame sets burstIdle.
     */
    Camera.PreviewCallback firstFrameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Log.d(TAG, "*************** Buffered Preview is OK **************");
                CameraController.burstIdle = true;
        }
    };

    /**
     * Burst-capture callback: for YUV formats it stamps the current device rotation into the
     * frame-info slot at frameTotal and stores the frame, while JPEG, RGB_565 and any failure
     * clear autoRotate. onFrameStart is called before taking the lock, onFrameDone inside it after
     * processing.
     */
    Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			listener.onFrameStart();
			synchronized (lock) {
				int format = camera.getParameters().getPreviewFormat();
				switch (format) {
					case ImageFormat.JPEG:
						CameraController.autoRotate = false;
						break;
					case ImageFormat.YUY2:
					case ImageFormat.NV16:
					case ImageFormat.NV21: {
						try {
						    // frameTotal selects the slot; any Throwable, including an index
						    // outside frameInfos or frameData, clears autoRotate.
						    CameraController.frameInfos[CameraController.frameTotal].setRotation(CameraController.deviceRotation);
						    CameraController.frameInfos[CameraController.frameTotal].commit();
                            // Frames are stored only while burstIdle is false, as a copy so the
                            // slot does not alias the callback buffer.
                            if (!CameraController.burstIdle)
                                CameraController.frameData[CameraController.frameTotal] = Arrays.copyOf(data, data.length);
							// Once the burst buffer is full and auto-save is on, autoRotate is
							// cleared under settings.syncLock.
							if (CameraController.burstBuffer.isFull() && CameraController.autoSave) {
								synchronized (settings.syncLock) {
									CameraController.autoRotate = false;
								}
							}
						} catch (Throwable e) {
							CameraController.autoRotate = false;
						}
						break;
					}
					case ImageFormat.RGB_565: {
						CameraController.autoRotate = false;
						break;
					}
					default: {
						break;
					}
				}
				listener.onFrameDone();
			}
		} 
	};

	/**
	 * Preview-to-bitmap callback: decodes the frame into CameraController.renderBitmap by format,
	 * stamps the device rotation into exifHelper, then calls onBitmapReady, all inside lock. For
	 * any other format renderBitmap is left unchanged and the listener is still called.
	 */
	Camera.PreviewCallback bitmapCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			synchronized (lock) {
				int format = camera.getParameters().getPreviewFormat();
				switch (format) {
					case ImageFormat.RGB_565: {
						// Raw pixels, not an encoded image: copied into a bitmap of the preview size.
						Camera.Size size = camera.getParameters().getPreviewSize();
						Bitmap frame = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.RGB_565);
						frame.copyPixelsFromBuffer(ByteBuffer.wrap(data));
						// A mutable ARGB_8888 copy replaces renderBitmap; the RGB_565 frame is
						// only an intermediate.
						CameraController.renderBitmap = frame.copy(Bitmap.Config.ARGB_8888, true);
						break;
					}
					case ImageFormat.JPEG:
						// JPEG previews are decoded directly; when decoding fails, the null result
						// becomes renderBitmap.
						CameraController.renderBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						break;
					case ImageFormat.NV16:
					case ImageFormat.NV21:
					case ImageFormat.YUY2: {					
						// HImageUtils.decodeYuv receives the current renderBitmap as its target
						// rather than returning a new one. Its two flags are chosen from
						// frontMirror, layoutMode, frontCamera and isBullhead, and only the
						// back-camera path catches UnsatisfiedLinkError.
						if (useNativeYuv) {
							if (CameraController.frontMirror) {
								if ((CameraController.layoutMode == 1) && (CameraController.frontCamera))
                                    HImageUtils.decodeYuv(CameraController.renderBitmap, data, true, false);
								else
                                    HImageUtils.decodeYuv(CameraController.renderBitmap, data, false, false);
                            } else {
								if (CameraController.frontCamera) 
                                    HImageUtils.decodeYuv(CameraController.renderBitmap, data, true, false);
								else
									try {                                                                                                       
										if (CameraController.isBullhead) {
							                HImageUtils.decodeYuv(CameraController.renderBitmap, data, true, true);
						    			}
		 								else {
                                            HImageUtils.decodeYuv(CameraController.renderBitmap, data, false, false);
							    		}
                                    } catch (UnsatisfiedLinkError e) {
                                        // native converter unavailable: go through a JPEG round trip instead
                                        CameraController.renderBitmap = CameraPreview.convertYuvToBitmap(camera.getParameters(),
                                                camera.getParameters().getPreviewSize(), data);
                                    }
							}
						} else {
							CameraController.renderBitmap = CameraPreview.convertYuvToBitmap(camera.getParameters(),
									camera.getParameters().getPreviewSize(), data);
						}
						break;
					}
					default: {
						break;
					}
				}

				CameraController.exifHelper.setRotation(CameraController.deviceRotation);
			    CameraController.exifHelper.commit();
	       		listener.onBitmapReady();
			}
		}
	};

	/**
	 * Drives the LED through a hidden system service found by reflection: the "hardware" binder
	 * from ServiceManager is wrapped via IHardwareService$Stub.asInterface and its flashlight
	 * setter is looked up. Any lookup failure surfaces as one generic Exception, which the catch
	 * in setFlashEnabled absorbs.
	 */
	class FlashLedController {
		private Object hardwareService = null;
		private Method getFlashMethod = null;
		private Method setFlashMethod = null;

		public FlashLedController() throws Exception {
		    try {
		        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
		        Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
		        Object hardwareServiceBinder = getServiceMethod.invoke(null, "hardware");

		        Class<?> hardwareServiceStubClass = Class.forName("android.os.IHardwareService$Stub");
		        Method asInterfaceMethod = hardwareServiceStubClass.getMethod("asInterface", IBinder.class);
		        hardwareService = asInterfaceMethod.invoke(null, hardwareServiceBinder);

		        Class hardwareServiceClass = hardwareService.getClass();
		        getFlashMethod = hardwareServiceClass.getMethod("getFlashlightEnabled");
		        setFlashMethod = hardwareServiceClass.getMethod("setFlashlightEnabled", boolean.class);
		    } catch(Exception e) {
		    	throw new Exception("LED could not be initialized");
		    }
		}

		/**
		 * Invoke failures are ignored, so the call gives no sign whether the LED changed.
		 */
		public void setFlashlight(boolean enabled) {
			try {
			    setFlashMethod.invoke(hardwareService, enabled);
			} catch(Exception e) {
			}
		}
	}

	/**
	 * Fallback conversion: wraps the raw frame as a YuvImage in the camera's preview format and
	 * size, compresses the whole frame to JPEG at quality 90, and decodes that JPEG back into a
	 * bitmap.
	 */
	static public Bitmap convertYuvToBitmap(Camera.Parameters parameters, Camera.Size previewSize, byte[] data) {
		int w = parameters.getPreviewSize().width;
		int h = parameters.getPreviewSize().height;

		YuvImage yuvImage = new YuvImage(data, parameters.getPreviewFormat(), w, h, null);

		Rect rect = new Rect(0, 0, w, h);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		yuvImage.compressToJpeg(rect, 90, bos);
		return BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
	}
	
}
