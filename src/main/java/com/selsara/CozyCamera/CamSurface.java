/*
 * Hosts one SurfaceView that shows the live camera preview, and configures a Camera handed in
 * through setCamera. initCamera reads the camera's parameters, records zoom, flash, color effect
 * and white balance support in the shared CozyCommon singleton, and then attaches the preview
 * surface. Parameter writes in this class go through doSetParameters, which serializes
 * setParameters on the activity's syncSetParameter lock and swallows failures. onLayout fits the
 * child surface to the preview aspect ratio stored in CozyCommon. The PreviewCallback fields turn
 * a preview frame into mBmpPreview and signal the activity's handler: one fills a ring of
 * ImageBuffer slots for burst shots, and one serves single capture or freeze mode.
 */
package com.selsara.CozyCamera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selsara.Common.CozyCommon;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

class CamSurface extends ViewGroup implements SurfaceHolder.Callback
{
	Context mContext;
	CozyCamera mMain;
	/**
	 * Support flags, the white balance and the preview size written or read here live on this
	 * shared singleton instance, not on the view.
	 */
	public CozyCommon mCommon = CozyCommon.getInstance();

	public Camera 	mCamera = null;
	public Bitmap 	mBmpPreview = null;
	/**
	 * sColorEffects holds the camera's raw list. strColorEffects keeps only the NONE, NEGATIVE,
	 * SEPIA and MONO entries, in the camera's order. Each initCamera call appends to it without
	 * clearing it first.
	 */
	public List<String>  sColorEffects = null;
	public List<String>  strColorEffects = new ArrayList<String>();
	public List<String>	 supportedSceneModes = null;
	
	/**
	 * Index into strColorEffects. nextColorEffect advances it modulo the list size.
	 */
	public int 	mColorEffect = 0;
	
    SurfaceView mSurfaceView;
    SurfaceHolder	mHolder;

    /**
     * Static switch between the CozyCommon YUV2RGB/YUV2RGBF conversions and the YUV/decodeNV21
     * decoders in both frame callbacks.
     */
    public static boolean mJniSupported = true;
    
	/**
	 * Set by surfaceCreated so that the next onLayout places the child even when the bounds are
	 * unchanged. onLayout clears it afterwards.
	 */
	boolean changeForced;

     
    /**
     * Monitor that captureShotCallback holds for the whole frame conversion and the handler
     * message.
     */
    public final Object syncPreviewDone = new Object();
	public CamSurface(Context context) 
	{
        super(context);
        
        mContext = context;
    	// The context must be a CozyCamera activity. Any other context makes this cast throw
    	// ClassCastException.
    	mMain = (CozyCamera)context;

    	mSurfaceView = new SurfaceView(mContext);
    	addView(mSurfaceView);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);
		// we are going to use the obsolete surface type.
		mHolder
				.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

	/**
	 * A null camera only clears the reference. A non-null camera is configured by initCamera,
	 * which may release it and set mCamera back to null if the preview display cannot be attached,
	 * and then a new layout is requested.
	 */
	public void setCamera(Camera cam)
	{
		mCamera = cam;
		if (mCamera != null) 
		{
			initCamera();
			requestLayout();
		}
	}

	/**
	 * Attaches the surface to the camera if one is already set, then forces a relayout so onLayout
	 * sizes the child even though its bounds may not have changed. Any exception is ignored.
	 */
	public void surfaceCreated(SurfaceHolder holder) 
	{
		try 
		{
			if (mCamera != null)
			{
				mCamera.setPreviewDisplay(holder);
			}
			changeForced = true;
			forceLayout();
		}
		catch (Exception exception) 
		{
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
	}
	
    /**
     * If the first start throws, the preview is stopped and started once more. A second failure,
     * including one caused by a null mCamera, is silently absorbed.
     */
    public void startPreview()
    {
		try 
		{
			mCamera.startPreview();
		} 
		catch (Exception e)
		{
			try
			{
				mCamera.stopPreview();
				mCamera.startPreview();				
			}
			catch(Exception ec)
			{		
			}
		}
    }

    /**
     * No null guard: this throws NullPointerException when no camera has been set.
     */
    public void stopPreview()
    {
	    mCamera.stopPreview();
    }

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		if ((mCamera != null) && holder.getSurface() != null)
		{
			requestLayout();
		}
	}

	/**
	 * Takes the width and height from ps, not from size. It compresses the whole frame to JPEG at
	 * quality 90 and decodes that back into a Bitmap. YuvImage accepts only NV21 and YUY2 and
	 * throws IllegalArgumentException for other preview formats.
	 */
	public static Bitmap decodeNV21(Camera.Parameters ps, Camera.Size size, byte[] data)
	{
		int w = ps.getPreviewSize().width;
		int h = ps.getPreviewSize().height;
		YuvImage yuv_image = new YuvImage(data, ps.getPreviewFormat(), w, h, null);
		Rect rect = new Rect(0, 0, w, h);
		ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
		yuv_image.compressToJpeg(rect, 90, out_stream);
		return BitmapFactory.decodeByteArray(out_stream.toByteArray(), 0, out_stream.size());
	}
	
	//=========================================================================================================
	boolean initCamera()
	{
		// The result is true only if the camera is still held at the end, meaning the preview
		// display attached; the white balance is applied just before returning.
		boolean bret = false;
		if (mCamera != null) 
		{
			Parameters p = mCamera.getParameters();

			// Zoom is marked unsupported for the front camera without querying the parameters.
			if (mCommon.mFrontCamera)
			{
				mCommon.mZoomSupported = false;
			}
			else
			{
				if (p.isZoomSupported())
				{
					// A model-name match turns hardware zoom off even when the parameters report
					// it as supported.
					if (Build.MODEL.indexOf("YP-GB70") !=-1)
					{
						Log.d("selsara", "[Galaxy Player 7] H/W Zoom is not supported.");
						mCommon.mZoomSupported = false;
					}
					else
					{
						Log.d("selsara", "H/W Zoom is supported.");
						try 
						{
							mMain.mMaxZoom = p.getMaxZoom();
							Log.d("selsara", "Max Zoom = "+mMain.mMaxZoom);
							p.setZoom(0);
							// Zoom is a percentage of the maximum, multiplied before dividing: max
							// 30 with mConfZoom 50 gives 30*50/100 = 15.
							p.setZoom(p.getMaxZoom()*mCommon.mConfZoom/100);
							doSetParameters(p);						
							mCommon.mZoomSupported = true;							
						}
						catch(Exception e)
						{
							mCommon.mZoomSupported = false;							
						}
					}
				}
				else
				{
					Log.d("selsara", "H/W Zoom is not supported.");
					mCommon.mZoomSupported = false;	
				}
			}

			// The parameters are re-read so the exposure write starts from whatever the camera
			// accepted for zoom.
			p = mCamera.getParameters();

			// Maps the mConfExposure percentage linearly onto the camera's range. With min -2, max
			// 2 and 75 percent: (2-(-2))*75/100 + (-2) = 3 - 2 = 1. 0 percent gives the minimum
			// and 100 gives the maximum.
			int exp = (p.getMaxExposureCompensation() - p.getMinExposureCompensation())* mCommon.mConfExposure / 100 + p.getMinExposureCompensation();
			p.setExposureCompensation(exp);
			doSetParameters(p);
			
			sColorEffects = mCamera.getParameters().getSupportedColorEffects();
			if (sColorEffects != null)
			{
				for (String sColorEffect : sColorEffects)
				{
					if( sColorEffect.equalsIgnoreCase("NONE") )
					{
						strColorEffects.add( sColorEffect );
					}
					else
					if( sColorEffect.equalsIgnoreCase("NEGATIVE") )
					{
						strColorEffects.add( sColorEffect );
					}
					else
					if( sColorEffect.equalsIgnoreCase("SEPIA") )
					{
						strColorEffects.add( sColorEffect );
					}
					else
					if( sColorEffect.equalsIgnoreCase("MONO") )
					{
						strColorEffects.add( sColorEffect );
					}
				}
			}
			
			// Both flags are cleared before the scan, so a camera without a list leaves them false
			// instead of keeping earlier values.
			mCommon.mFlashTorchSupported = false;
			mCommon.mFlashAutoSupported = false;
			List<String> supFlash = mCamera.getParameters().getSupportedFlashModes();
			if( supFlash != null )
			{  
				for( String sf : supFlash )
				{
					// compareTo matches the mode string exactly, including case, unlike the color
					// effect filter above.
					if( sf.compareTo(Parameters.FLASH_MODE_TORCH) == 0 )
					{
						mCommon.mFlashTorchSupported = true;
					}
					else
					if( sf.compareTo(Parameters.FLASH_MODE_AUTO) == 0 )
					{
						mCommon.mFlashAutoSupported = true;
					}
				}
			}

			setSceneMode();

			// Requests the listed range with the highest maximum, the fixed one when listed: ranges
			// {15000,30000} and {30000,30000} give (30000,30000), {15000,30000} alone gives
			// (15000,30000). With no ranges the parameters are set unchanged.
			p = mCamera.getParameters();
			int max = 0, min = 0;
			List<int[]> SupportedFps = p.getSupportedPreviewFpsRange();
			if( SupportedFps != null )
			{
				for( int i = 0; i < SupportedFps.size(); i ++ )
				{
					int[] range = (int[])SupportedFps.get(i);
					if( range[1] > max || (range[1] == max && range[0] > min) )
					{
						min = range[0];
						max = range[1];
					}
				}
				p.setPreviewFpsRange( min, max );
			}
			doSetParameters(p);
			
		}

		if( mCamera != null )
		{
			try
			{
				// If attaching fails, the camera is released and set to null, so the white balance
				// step is skipped and false is returned.
				mCamera.setPreviewDisplay(mHolder);
			}
			catch( Exception cpe )
			{
				mCamera.release();
				mCamera = null;
			}			
		}
		
		if( mCamera != null )
		{
			doSetWB();
			bret = true;
		}
		return bret;
	}
	
	/**
	 * Picks the largest picture area that does not exceed a pixel cap. The cap is
	 * mMain.mMaxPicSize when positive, otherwise 5,000,000 for displays under 640x480 and
	 * 8,000,000 for others. With cap 8,000,000 and sizes [4000x3000, 3264x2448], the first becomes
	 * the default, is skipped as too large, and then 3264x2448 (7,990,272, diff 9,728) wins.
	 */
	void setPictureSize()
	{
		int pdiff = 0;
		int diff = 0;
		int max = 0;

		Parameters p = mCamera.getParameters();
		List<Size> arSize=p.getSupportedPictureSizes();
		
		if( mMain.mMaxPicSize > 0 )
		{
			max = mMain.mMaxPicSize;
		}
		else
		{
			if( (mCommon.mDisplay.widthPixels*mCommon.mDisplay.heightPixels) < (640*480) )
			{
				max = 5000000;
			}
			else
			{
				max = 8000000;
			}			
		}

		pdiff = max;
		Size bestSize = null;
		try
		{
			// A null list throws here and is caught, so bestSize stays null.
			for (Size s : arSize)
			{
				// The first listed size is the default, so a list in which every size exceeds the
				// cap still yields that first size.
				if( bestSize == null )
				{
					bestSize = s;
				}

				if( (s.height*s.width) > max )
				{
					continue;
				}

				diff = max - (s.height*s.width);
				if( pdiff > diff )
				{
					pdiff = diff;
					bestSize = s;
				}
			}
		}
		catch( Exception e )
		{
		}

		if( bestSize == null )
		{
			// With no usable size, the user is told and the activity finishes.
			Toast.makeText(mMain, mMain.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
			mMain.finish();
		}
		else
		{
			try
			{
				p.setPictureSize(bestSize.width, bestSize.height);
				doSetParameters(p);								
			}
			catch( Exception eps )
			{
				Toast.makeText(mMain, mMain.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();
				mMain.finish();
			}
			Log.d("selsara","Set Camera Width = "+bestSize.width + " Height = "+bestSize.height);
		}
	}
	
    
	/**
	 * Writes macro or auto focus mode and then starts one autofocus cycle that reports to cb. No
	 * null guard on mCamera.
	 */
	public void setAutoFocus(boolean macro, AutoFocusCallback cb)
	{
		Parameters params = mCamera.getParameters();
		if( macro )
		{
			params.setFocusMode("macro");
		}
		else
		{
			params.setFocusMode("auto");
		}
		
		doSetParameters(params);
		mCamera.autoFocus(cb);
	}

	/**
	 * Acts only when the stored focus mode is continuous-picture. It cancels any running
	 * autofocus, blocks the calling thread for 100 ms, and then writes that mode back.
	 */
	public void setContinuousFocus()
	{
		if( mMain.mCommon.mFocusMode != null )
			if( mMain.mCommon.mFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
				mCamera.cancelAutoFocus();

				try
				{
					Thread.sleep( 100 );
				}
				catch( InterruptedException ie )
				{
				}

				Parameters params = mCamera.getParameters();
				params.setFocusMode(mMain.mCommon.mFocusMode);
				doSetParameters(params);				
			}
	}

	public boolean isContinuousFocusEnabled()
	{
		boolean bret = false;
		if( mMain.mCommon.mFocusMode != null )
			if( mMain.mCommon.mFocusMode.equalsIgnoreCase(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) )
			{
				bret = true;
			}
		return bret;
	}



	/**
	 * Any exception from the lookup or from setting the scene mode is ignored, leaving the scene
	 * unchanged.
	 */
	public void setSceneMode()
	{
		Parameters params = mCamera.getParameters();
		try
		{
			String sceneMode = CozyCommon.findSettableValue(params.getSupportedSceneModes(),Camera.Parameters.SCENE_MODE_AUTO);
			params.setSceneMode(sceneMode);
			doSetParameters(params);
		}
		catch(Exception e)
		{
		}
	}


	/**
	 * Fewer than two effects leaves nothing to cycle. With 4 effects, index 3 wraps to (3+1)%4 =
	 * 0. On an exception the index resets to 0 and the first effect is applied.
	 */
	public void nextColorEffect()
	{
		if ((strColorEffects == null) || (strColorEffects.size() <= 1))
		{
			return;
		}		
		Parameters params = mCamera.getParameters();
		try 
		{
			mColorEffect = (mColorEffect + 1) % strColorEffects.size();
			params.setColorEffect(strColorEffects.get(mColorEffect));
			doSetParameters(params);
			doSetParameters(params);
		} 
		catch (Exception e) 
		{
			mColorEffect = 0;
			params.setColorEffect(strColorEffects.get(mColorEffect));
			doSetParameters(params);			
		}
	}
	
	/**
	 * A no-op unless Build.DEVICE contains the listed string and initCamera found auto flash
	 * supported.
	 */
	public void setFlashAuto()
	{
		if (mCamera == null)
		{
			return;
		}
		if( Build.DEVICE.indexOf("pyramid")!=-1)
		{
			try 
			{
				Parameters params = mCamera.getParameters();
				if (mCommon.mFlashAutoSupported)
				{
					params.setFlashMode(Parameters.FLASH_MODE_AUTO);
					doSetParameters(params);					
				}
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
    /**
     * Lowercased once, when the view is constructed, and used to choose the LED path in
     * setLightOn.
     */
    String manuName = Build.MANUFACTURER.toLowerCase();
	/**
	 * Requires torch support found by initCamera. For the matched manufacturer below
	 * GINGERBREAD_MR1 the LED is switched through DroidLED. Otherwise torch is written only if it
	 * is not already active and is listed. Off writes FLASH_MODE_OFF. If DroidLED's constructor
	 * throws, the catch turns the call into a no-op.
	 */
	public void setLightOn(boolean flash_on)
	{
		if (mCamera == null)
		{
			return;
		}
		// Dont need if not support
		if (!mCommon.mFlashTorchSupported)
		{
			return;
		}
		try 
		{
			Parameters params = mCamera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (flash_on)
			{
				if (manuName.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)
				{
					new DroidLED().enable(true);
				}
				else
				{
					String flashMode = params.getFlashMode();
					if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) 
					{
						if (flashModes.contains(Parameters.FLASH_MODE_TORCH))
						{
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							doSetParameters(params);
						}
					}
				}
			}
			else
			{
				if (manuName.contains("motorola") && Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1)	
				{
					new DroidLED().enable(false);					
				}
				else
				{
					params.setFlashMode(Parameters.FLASH_MODE_OFF);
					doSetParameters(params);					
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}

	public void cancelAutoFocus()
	{
		if (mCamera != null)
		{
			try 
			{
				mCamera.cancelAutoFocus();
			} 
			catch (Exception e) 
			{
			}
		}
	}
	
	/**
	 * The value chosen from the supported list is stored in mCommon.mWhiteBalance, even when null,
	 * and is written to the camera only when non-null.
	 */
	public void doSetWB()
	{
		if (mCamera == null)
			return;

		Parameters p = mCamera.getParameters();
		if( p != null )
		{
			mCommon.mWhiteBalance = CozyCommon.findSettableValue(p.getSupportedWhiteBalance(), 
					Camera.Parameters.WHITE_BALANCE_AUTO,
					Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT,
					Camera.Parameters.WHITE_BALANCE_FLUORESCENT );

			if( mCommon.mWhiteBalance != null )
			{
				p.setWhiteBalance(mCommon.mWhiteBalance);
				doSetParameters(p);				
			}						
		}
	}	

	/**
	 * If the preview is wider than the view (800x600 view, 1280x720 preview), the height becomes
	 * hh = 800/1.778 = 450 and the surface is centered at top 75. Otherwise the width is ww =
	 * height*ratio, centered in the width minus DipToPixels(50). For a 1280x720 view, a 640x480
	 * preview and a 100-pixel reserve: ww = 960 and l2 = (1180-960)/2 = 110.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		if (changed || changeForced) 
		{
			if (getChildCount() > 0) 
			{
				final View localView = getChildAt(0);
				
				final int width = r - l;
				final int height = b - t;

				int previewWidth = width;
				int previewHeight = height;
				
				// With no stored preview size the ratios are equal, so the else branch runs: ww
				// equals the width, l2 goes negative and is clamped to 0.
				if (mCommon.mPreviewSize != null)
				{
					previewWidth = mCommon.mPreviewSize.width;
					previewHeight = mCommon.mPreviewSize.height;
				}
								
				// Fit the child SurfaceView to the preview aspect ratio within the parent.
				//
				double view_rat = (double)width/(double)height;
				double image_rat = (double)previewWidth/(double)previewHeight;
				if (image_rat > view_rat)
				{
					// Image width is bigger than view width
					// Scale down image size that is matched with view width
					int hh = (int)((double)width / image_rat);
					localView.layout(
							0, (height-hh)/2,
							width, (height-hh)/2 + hh);
				}
				else
				{
					int ww = (int)((double)height * image_rat);
					int gw = width-mCommon.DipToPixels(50);
					int l2 = (gw-ww)/2;
					if (l2 < 0)
						l2 = 0;
					localView.layout(l2, 0, l2 + ww, height);
				}
				changeForced = false;
			}
		}
	}

	/**
	 * Serializes setParameters on the activity's syncSetParameter monitor. Exceptions are
	 * swallowed, so callers cannot tell when the camera rejected parameters.
	 */
	void doSetParameters(Parameters params)
	{
		synchronized (mMain.syncSetParameter)
		{
			try
			{
				mCamera.setParameters(params);
			}
			catch (Exception e)
			{
			}
		}
	}

	
	/**
	 * Sets mBufferedPreview on every frame it receives, recording that frames are being delivered.
	 */
	PreviewCallback testPreviewCallback = new PreviewCallback() 
	{
		@Override
		public void onPreviewFrame(byte[] data, Camera camera)
		{
			mCommon.mBufferedPreview = true;
		}	
	};
	
	int count = 0;
	/**
	 * Uses the current slot of the mPaddingBuffer ring and advances the position, wrapping at
	 * mPaddingBufferCount (count 3, position 2 goes to 0). It writes a YVU copy into
	 * mBufPictAnchor, renders mBmpPreview, stores a frame copy and an RGB_565 bitmap in the slot,
	 * stamps EXIF orientation and time, sends MSG_FREEZE_FIN_NONUI and sets mBurstStart.
	 */
	PreviewCallback burstShotCallback = new PreviewCallback() 
	{
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera)
		{
			Parameters p = camera.getParameters();
			Size s = p.getPreviewSize();
			
			final ImageBuffer ibuf = mMain.mPaddingBuffer[mMain.mPaddingBufferPos];

			mMain.mPaddingBufferPos++;
			if (mMain.mPaddingBufferPos>=mMain.mPaddingBufferCount)
				mMain.mPaddingBufferPos = 0;
			
			byte [] yvu = mCommon.mBufPictAnchor;

			if( mJniSupported )
			{
				if( mCommon.mOriginalFrontImg )
				{
					// Only a portrait front-camera frame with mOriginalFrontImg set passes true to
					// both conversions. A front camera without that flag uses mode 1 and YUV2RGBF.
					if( mCommon.mOrientation == Configuration.ORIENTATION_PORTRAIT && mCommon.mFrontCamera )
					{
						mCommon.YUV2YVU( data, yvu, s.width, s.height, true, 0 );
						CozyCommon.YUV2RGB( mBmpPreview, data, true );
					}
					else
					{
						mCommon.YUV2YVU( data, yvu, s.width, s.height, false, 0 );
						CozyCommon.YUV2RGB( mBmpPreview, data, false );
					}
				}
				else
				{
					if(mCommon.mFrontCamera )
					{
						mCommon.YUV2YVU( data, yvu, s.width, s.height, false, 1 );
						CozyCommon.YUV2RGBF( mBmpPreview,data, false);

					}
					else
					{
						mCommon.YUV2YVU( data, yvu, s.width, s.height, false, 0 );
						CozyCommon.YUV2RGB( mBmpPreview, data, false );
					}
				}
			}
			else
			{
				if(mCommon.mFrontCamera )
				{
					mCommon.YUV2YVU( data, yvu, s.width, s.height, false, 1 );
				}
				else
				{
					mCommon.YUV2YVU( data, yvu, s.width, s.height, false, 0 );
				}

				// Above ECLAIR_MR1 and below GINGERBREAD, decodeYUV420SP produces ARGB_8888. From
				// GINGERBREAD on, the JPEG round trip in decodeNV21 is used. Up to ECLAIR_MR1,
				// decodeYUV2 produces RGB_565.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
				{
					if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD )
					{
						int[] colors = YUV.decodeYUV420SP(mMain.mDecodedBuf,mMain.mDecodedBufTmp, data, s.width, s.height);
						mBmpPreview = Bitmap.createBitmap(colors, s.width, s.height, Bitmap.Config.ARGB_8888);						
					}
					else
					{
						mBmpPreview = decodeNV21( p, s, data );
					}
				}
				else
				{
					int[] colors = YUV.decodeYUV2(mMain.mDecodedBuf, data, s.width, s.height);
					mBmpPreview = Bitmap.createBitmap(colors, s.width, s.height, Bitmap.Config.RGB_565);
				}
			}

			// A private copy keeps the slot's frame independent of the array the camera passed in.
			ibuf.data = data.clone();		
			
			if( Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD )
			{
				int[] colors = YUV.decodeYUV420SP(mMain.mDecodedBuf,mMain.mDecodedBufTmp, data, s.width, s.height);				
				ibuf.mDecodedRGBPreview = Bitmap.createBitmap(colors, s.width, s.height, Bitmap.Config.RGB_565);
			}
			else
			{
				// From GINGERBREAD on, the slot bitmap is copied from mBmpPreview, which must
				// already be non-null at this point.
				ibuf.mDecodedRGBPreview = mBmpPreview.copy(Bitmap.Config.RGB_565, false);
			}
			
			ibuf.lock.tryLock();
			mCommon.mCameraOrientation = mMain.mCameraOrientation;
			mCommon.mCapturedImageExifData.setOrientation(mCommon.mCameraOrientation);
			mCommon.mCapturedImageExifData.setToNow();

			mMain.mCozyMagHandler.sendEmptyMessage(CozyCamera.MSG_FREEZE_FIN_NONUI);
				
			mMain.mBurstStart = true;
		}
	};
     
	/**
	 * Acts only in freeze or capture-shot mode, under syncPreviewDone. NV16, NV21 and YUY2 frames
	 * are converted to mBmpPreview. RGB_565 frames are copied as raw pixels and JPEG frames are
	 * decoded. Any other format leaves mBmpPreview unchanged, but EXIF is still stamped and
	 * message 4 is still sent.
	 */
	PreviewCallback captureShotCallback = new PreviewCallback() 
	{
		@Override
		public void onPreviewFrame(final byte[] data, final Camera camera) 
		{
			synchronized (syncPreviewDone) 
			{
				if ((mMain.mFreezeMode) || (mMain.mCaptureShotMode)) 
				{
		    		int imgFmt = camera.getParameters().getPreviewFormat();
		    		switch( imgFmt )
		    		{
		    			case  ImageFormat.NV16:
		    			case  ImageFormat.NV21:
		    			case  ImageFormat.YUY2:
							if (mJniSupported) 
							{
								if (mCommon.mOriginalFrontImg) 
								{
									if (mCommon.mOrientation == Configuration.ORIENTATION_PORTRAIT && mCommon.mFrontCamera)
									{
										CozyCommon.YUV2RGB(mBmpPreview, data, true);
									}
									else
									{
										CozyCommon.YUV2RGB(mBmpPreview, data, false);
									}
								} 
								else 
								{
									if (mCommon.mFrontCamera) 
									{
										CozyCommon.YUV2RGBF(mBmpPreview, data, false);
									}
									else
									{
										CozyCommon.YUV2RGB(mBmpPreview, data, false);
									}
								}
							} 
							else
							{
								if (mBmpPreview != null)
								{
									// The old bitmap is recycled before replacement, so its pixel
									// memory is freed without waiting for garbage collection.
									mBmpPreview.recycle();
									mBmpPreview = null;
								}
								mBmpPreview = decodeNV21(camera.getParameters(), camera.getParameters().getPreviewSize(), data);							
							}
								break;
		    			case  ImageFormat.RGB_565:
		    			case  ImageFormat.JPEG:
							if (mBmpPreview != null) 
							{
								mBmpPreview.recycle();
								mBmpPreview = null;
							}
							// RGB_565 frames hold raw pixels, not an encoded image.
							if (imgFmt == ImageFormat.RGB_565)
							{
								Size ps = camera.getParameters().getPreviewSize();
								mBmpPreview = Bitmap.createBitmap(ps.width, ps.height, Bitmap.Config.RGB_565);
								mBmpPreview.copyPixelsFromBuffer(ByteBuffer.wrap(data));
							}
							else
								mBmpPreview = BitmapFactory.decodeByteArray(data, 0, data.length);
							break;
		    		}

					mCommon.mCapturedImageExifData.setOrientation(mCommon.mCameraOrientation);
					mCommon.mCapturedImageExifData.setToNow();

					mMain.mCozyMagHandler.sendEmptyMessage(4);			
				}
			}
		}
	};

	
	/**
	 * DroidLED
	 *
	 * Helper class to control the camera LED on older Motorola phones through the hidden hardware service
	 */
	class DroidLED
	{
	    /**
	     * The Hardware status object
	     */
	    private Object svc = null;
	    
	    /**
	     * The getFlashLightEnabled method
	     */
	    private Method getFlashlightEnabled = null;
	    
	    /**
	     * The setFlashlightEnabled method
	     */
	    private Method setFlashlightEnabled = null;
	    
	    /**
	     * Initialize the DroidLED class
	     * 
	     * Using reflection, we will obtain a pointer to the hardware status object
	     * and get descriptors for the getFlashlightEnabled and setFlashlightEnabled methods
	     * 
	     * @throws Exception Thrown for any error with this class
	     */
	    public DroidLED() throws Exception {
	    	try {
				// Looks up the "hardware" service through the hidden ServiceManager by reflection,
				// wraps its binder with IHardwareService.Stub.asInterface, and caches the two
				// flashlight methods. Any failure is rethrown as one generic Exception.
				Class<?> sm = Class.forName("android.os.ServiceManager");
				Object hwBinder = sm.getMethod("getService", String.class).invoke(null, "hardware");
				Class<?> hwsstub = Class.forName("android.os.IHardwareService$Stub");
				Method asInterface = hwsstub.getMethod("asInterface", IBinder.class);
				this.svc = asInterface.invoke(null, hwBinder);
				Class<? extends Object> proxy = this.svc.getClass();
				this.getFlashlightEnabled = proxy.getMethod("getFlashlightEnabled");
				this.setFlashlightEnabled = proxy.getMethod("setFlashlightEnabled", new Class[]{boolean.class});
	    	}
	    	catch (Exception e)
	    	{
	    		throw new Exception("LED could not be initialized");
	    	}
	    }
	    
	    /**
	     * Returns if the flashlight is active
	     * 
	     * @return True if the LED is active
	     */
	    public boolean isEnabled()
	    {
	    	try {
				// The boxed result is compared with Boolean true. Any reflection failure reports
				// false.
				return this.getFlashlightEnabled.invoke(this.svc).equals(true);
			} catch (Exception e)
			{
			}
	    	return false;
	    }
	    
	    /**
	     * Enable (or disable) the LED
	     * 
	     * @param tf True to enable the LED, false otherwise
	     */
	    public void enable(boolean tf)
	    {
	    	try {
				// Reflection failures are ignored, so a failed switch leaves no trace.
				this.setFlashlightEnabled.invoke(this.svc, tf);
			} catch (Exception e)
			{
			}
	    }
	}	

}
