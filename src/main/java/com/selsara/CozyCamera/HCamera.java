/*
 * Wraps one Camera opened by index and chooses its preview format, preview size, focus mode and
 * picture size. openCamera must come first: the other methods return null or false when no camera
 * is open. Supported sizes are sorted by descending area, and preview sizes are also filtered by
 * the getBurstCacheSize heap estimate. Unlike CamSurface, doSetParameters here lets exceptions
 * propagate to callers, which catch them.
 */
package com.selsara.CozyCamera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.selsara.Common.CozyCommon;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HCamera
{	
	
	/** Camera Object */
	public Camera mCamera;	
	/**
	 * Assigned only by setPreviewSize, from the size the camera reports after the write.
	 */
	public Size mPreviewSize;
	public Size mPictureSize;
	DisplayMetrics mDisplay;
	CozyCommon mCommon;
	Context	mContext;
		
	public HCamera( Context context )
	{
		mContext = context; 
		mCommon = CozyCommon.getInstance();
		
		
	}
	
	/**
	 * Camera.open throws RuntimeException when the camera cannot be opened. On success the camera
	 * is kept in mCamera.
	 */
	public Camera openCamera( int idx )
	{
		mCamera = Camera.open( idx );
		return mCamera;
	}
	
	/**
	 * The preview callback is cleared before stopping, so no frame reaches it during release.
	 * Nulling the field makes repeated calls no-ops.
	 */
	public void closeCamera()
	{
		if( mCamera != null )
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}		
	}
	
	/**
	 * Sorts the camera's list in place by descending area, so 1920x1080 comes before 1280x720.
	 */
	public List<Size> getPreviewSizes()
	{
		List<Size> arSize = null;
		if( mCamera == null )
			return arSize;
		
		Parameters p 	= mCamera.getParameters();
        arSize = p.getSupportedPreviewSizes();

        Collections.sort(arSize, new Comparator<Size>()
		{
			public int compare(Size a, Size b)
			{						
				return b.width*b.height - a.width*a.height;
			}		
		});

        return arSize;
	}
	
	public boolean setPreviewFormat()
	{
		boolean bret = false;
		if( mCamera == null )
			return bret;
		
		Parameters p = mCamera.getParameters();
		
		try
		{
			p.setPreviewFormat(ImageFormat.NV21);
			doSetParameters( p );
			bret = true;
		}
		catch( Exception e )
		{	
		}
		
		return bret;
	}
	
    /**
     * Skips sizes that leave fewer than 20 burst frames; the first remaining size becomes both
     * best and fallback. It also skips sizes over 1.5x the display and keeps the area closest to
     * the display's. For a 1280x720 display: 1920x1080 (diff 1,152,000) stays best, 1280x720 (diff
     * 0) replaces it and demotes it to fallback, and 640x480 becomes fallback.
     */
    public Size setPreviewSize(DisplayMetrics displayMetrics)
    {
    	if( mCamera == null )
    		return null;
    	
		mDisplay = displayMetrics;
    	Size fallbackSize = null;
    	// Area difference a size must beat to replace the initial pick.
    	int diff = 1000000;
    	int pdiff = 0;
    	int cdiff = 0;
    	
		Parameters p = mCamera.getParameters();
		List<Size> arSize=p.getSupportedPreviewSizes();
		if (arSize != null)
		{
			Collections.sort(arSize, new Comparator<Size>()
			{
				public int compare(Size a, Size b)
				{						
					return b.width*b.height - a.width*a.height;
				}		
			});

			Size bestSize = null;
        	for (Size s : arSize)
			{
				// skip sizes that leave room for fewer than 20 burst frames
        		if( getBurstCacheSize(s) < 20 )
					continue;
	
        		if( bestSize == null )
				{
					bestSize = s;
					fallbackSize = s;
				}
				
				if( (s.width > (mDisplay.widthPixels*1.5)) || (s.height > (mDisplay.heightPixels*1.5)) )
				{
					continue;
				}
					
				cdiff = Math.abs( (s.width*s.height) - (mDisplay.widthPixels*mDisplay.heightPixels) );
				
				if( cdiff < diff )
				{
					pdiff = diff;
					fallbackSize = bestSize;
					
					diff = cdiff;
					bestSize = s;            					
				}
				else
				if( cdiff < pdiff )
				{
					pdiff = cdiff;
					fallbackSize = s;
				}
			}

        	try
			{
				p = mCamera.getParameters();
				// When no size passed the filters, the display's own dimensions are requested
				// directly.
				if( bestSize == null )
					p.setPreviewSize( mDisplay.widthPixels, mDisplay.heightPixels );
				else
					p.setPreviewSize( bestSize.width, bestSize.height );
				
				doSetParameters( p );
			}
			catch( Exception sps )
			{
				try
				{
					p = mCamera.getParameters();
					if( bestSize == null )
						p.setPreviewSize( mDisplay.widthPixels, mDisplay.heightPixels );
					else
						p.setPreviewSize( fallbackSize.width, fallbackSize.height );
					
					doSetParameters( p );
				}
				catch( Exception sps_e )
				{
					// Both attempts failed: the user is told and null is returned.
					Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();					
					return null;
				}
			}
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			return mPreviewSize;
        }
    	
		// A camera without a preview size list leaves the settings unchanged.
		return null;
    }
	
	public String getFocusModes()
	{
		String sFocusMode = null;
		if( mCamera == null )
		{
			return sFocusMode;
		}		
		mCamera.getParameters();
		
		sFocusMode = CozyCommon.findSettableValue(  mCamera.getParameters().getSupportedFocusModes(), 
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, 
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, 
				Camera.Parameters.FOCUS_MODE_AUTO,
				Camera.Parameters.FOCUS_MODE_INFINITY,				
				Camera.Parameters.FOCUS_MODE_FIXED );
		
		return sFocusMode;
	}
	
	/**
	 * Uses the same selection as CamSurface.setPictureSize but takes the cap from the caller and
	 * returns success instead of finishing the activity. A null size list is caught, shows a toast
	 * and returns false.
	 */
	public boolean setPictureSize( int max )
	{
		boolean bret = false;
		if( mCamera == null )
		{
			return bret;
		}		
		Parameters p = mCamera.getParameters();
		
		List<Size> arSize=p.getSupportedPictureSizes();
		
		int pdiff = max;
		int diff = 0;
		Size bestSize = null;
		try
		{
			for (Size s : arSize)
			{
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
			Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();			
		}
		else
		{
			try
			{
				p.setPictureSize(bestSize.width, bestSize.height);
				doSetParameters( p );
			}
			catch( Exception e )
			{
				Toast.makeText(mContext, mContext.getString(R.string.strErrPictureSize), Toast.LENGTH_SHORT).show();				
				return bret;
			}
			Log.d("selsara","Camera Picture Size = ["+bestSize.width + ", "+bestSize.height +"]");
			bret = true;
		}
		
		return bret;
	}
	
	void doSetParameters(Parameters params) 
	{
		mCamera.setParameters(params);
	}
	
	/**
	 * Estimates how many frames fit in the heap. Each frame costs 1.5 bytes per pixel, plus 0.5
	 * per pixel, plus a fixed 160,000. 10,000,000 bytes are reserved, plus five bitmaps at 4 bytes
	 * per pixel. With 67,108,864 bytes and 640x480: (57,108,864 - 6,144,000) / 774,400 = 65. The
	 * int cast keeps only the low 32 bits of maxMemory.
	 */
	int getBurstCacheSize( Size pSize )
	{
		int imgSize		= pSize.width*pSize.height *3/2;
		int jpgSize		= pSize.width*pSize.height /2;
		int thumbSize	= 400*400;
		int bmpSize		= pSize.width*pSize.height *4;
		
		int maxMemory = ((int) Runtime.getRuntime().maxMemory()) - 10000000;
		return (maxMemory - bmpSize*5) / (imgSize + jpgSize  + thumbSize);
	}	
}
