/*
 * Lets a bitmap in an ImageView be panned with one finger and pinch-zoomed with two, by driving
 * the view's image matrix. SetImage works out a start zoom that fits or fills the view, sets the
 * minimum and maximum zoom as percentages of it, centres the image and installs the matrix. Touch
 * events then go through the listener into doTouchImg, which updates the shared position and zoom
 * fields. Both paths clamp the position with checkBounds and rebuild the matrix from mPosX, mPosY
 * and mCurZoom. An optional Handler gets a message after each pinch step that changes the zoom.
 */
package com.selsara.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class HZoomImageViewer
{
	public static final int FULL_SCREEN = -1;
	public static final int FIT_SCREEN = -2;

	/**
	 * Finger-distance change in pixels that adds one whole step to the zoom factor: spreading the
	 * fingers by 100 px gives factor 1 + 100/400 = 1.25.
	 */
	static final float STEP = 400;

	private Context mContext;
	private ImageView mImg;
	private Bitmap mBmp;
	private Bitmap mPBmp;

	int mBmpWidth;
	int mBmpHeight;

	Handler mZoomHandler = null;
	int mZoomMsg = 0;

	/**
	 * When true, checkBounds keeps the image edges at or outside the view edges. Otherwise an edge
	 * may move in as far as the view centre.
	 */
	boolean mNoSpace = true;

	float mPosX, mPosY;
	float mBaseX, mBaseY;
	float mCenX, mCenY;
	float mStartZoom = 1;
	float mMinZoom = 1;
	float mMaxZoom = 2;
	float mBaseZoom = 1;
	float mPrevZoom = 1;
	float mCurZoom = 1;
	float mXYRatio = 1;

	int mBaseDist;

	private boolean isZooming = false;

	public HZoomImageViewer(Context context, ImageView imgView)
	{
		mContext = context;

		mImg = imgView;
		mImg.setScaleType(ImageView.ScaleType.MATRIX);

		mImg.setOnTouchListener(onImgTouchListener);
	}

	public void destroy()
	{
		if (mImg != null)
			ClearImage();
	}

	public void setZoomHandler(Handler h, int msg)
	{
		mZoomHandler = h;
		mZoomMsg = msg;
	}

	/**
	 * start, min and max are percentages of the computed start zoom, and start <= 0 means the
	 * start zoom itself. A null bitmap leaves everything unchanged. If setImageBitmap throws, only
	 * mNoSpace, the zoom resets and mBmp have changed.
	 */
	public void SetImage(Bitmap bmp, int zoom, int start, int min, int max)
	{
		if (bmp == null || bmp.getHeight() < 0 || bmp.getWidth() < 0)
			return;

		if (zoom == HZoomImageViewer.FULL_SCREEN && min >= 100)
			mNoSpace = true;
		else
			mNoSpace = false;

		mMinZoom = 1;
		mCurZoom = 1;
		mXYRatio = 1;
		mBmp = bmp;
		try {
			mImg.setImageBitmap(mBmp);
		} catch (Exception e) {
			return;
		}
		mPBmp = mBmp;
		mXYRatio = 1;

		mBmpWidth = mBmp.getWidth();
		mBmpHeight = (int) (mBmp.getHeight() * mXYRatio);

		// For a 1080x1920 view and a 2160x1080 bitmap, fitting the width gives 0.5 and a height of
		// 540. FULL_SCREEN then raises this to 1920/1080 ≈ 1.78 to fill the height, while other
		// modes keep 0.5.
		mStartZoom = (float) mImg.getWidth() / (float) mBmpWidth;
		if (zoom == HZoomImageViewer.FULL_SCREEN) {
			if ((mBmpHeight * mStartZoom) < mImg.getHeight())
				mStartZoom = (float) mImg.getHeight() / (float) mBmpHeight;
		} else {
			if ((mBmpHeight * mStartZoom) > mImg.getHeight())
				mStartZoom = (float) mImg.getHeight() / (float) mBmpHeight;
		}

		this.mMinZoom = mStartZoom * min / 100;
		this.mMaxZoom = mStartZoom * max / 100;
		mBaseZoom = mStartZoom;

		if (start > 0) {
			mCurZoom = mStartZoom * start / 100;
			mPrevZoom = mStartZoom * start / 100;
		} else {
			mCurZoom = mStartZoom;
			mPrevZoom = mStartZoom;
		}

		mPosX = (float)((mImg.getWidth() - mBmpWidth * mCurZoom) / 2.0);
		mPosY = (float)((mImg.getHeight() - mBmpHeight * mCurZoom) / 2.0);

		checkBounds();

		Matrix m = new Matrix();
		// The translation is divided by the zoom because the following postScale multiplies it
		// back, so the final offset is mPosX, mPosY in view pixels.
		m.postTranslate(mPosX / mCurZoom, mPosY / (mCurZoom * mXYRatio));
		m.postScale(mCurZoom, mCurZoom * mXYRatio);
		mImg.setImageMatrix(m);

		mImg.invalidate();
	}

	/**
	 * Percentage of the start zoom: with current 1.0 and base 0.5 this returns 200.
	 */
	public int getZoomLevel()
	{
		return Math.round(mCurZoom / mBaseZoom * 100);
	}

	/**
	 * mPBmp is the bitmap last passed to SetImage, so that bitmap is recycled here.
	 */
	public void ClearImage()
	{
		CozyCommon.recycleBitmap(mImg);
		mImg.setImageBitmap(null);
		if (mPBmp != null) {
			mPBmp.recycle();
			mPBmp = null;

			System.gc();
			System.gc();
		}
	}

	/**
	 * Both checks on an axis test the edges as they were before any change, so when both fire, the
	 * second assignment wins.
	 */
	private void checkBounds()
	{
		float rat = mCurZoom;
		float l = mPosX;
		float t = mPosY;
		float r = mPosX + mBmpWidth * rat;
		float b = mPosY + mBmpHeight * rat;

		if (mNoSpace) {
			if (l > 0)
				mPosX = 0;
			if (r < mImg.getWidth())
				mPosX = mImg.getWidth() - mBmpWidth * rat;
			if (t > 0)
				mPosY = 0;
			if (b < mImg.getHeight())
				mPosY = mImg.getHeight() - mBmpHeight * rat;
		} else {
			// View sizes are halved with integer division before the comparison.
			if (l > mImg.getWidth() / 2)
				mPosX = mImg.getWidth() / 2;
			if (r < mImg.getWidth() / 2)
				mPosX = mImg.getWidth() / 2 - mBmpWidth * rat;
			if (t > mImg.getHeight() / 2)
				mPosY = mImg.getHeight() / 2;
			if (b < mImg.getHeight() / 2)
				mPosY = mImg.getHeight() / 2 - mBmpHeight * rat;
		}
	}

	public void doTouchImg(MotionEvent event)
	{
		int pureaction;

		/**
		 * Single touch event
		 * =============================================
		 * 1. ACTION_DOWN
		 * 2. ACTION_MOVE
		 * 3. ACTION_MOVE
		 * ...
		 * ...
		 * 4. ACTION_UP
		 **/
		if (event.getPointerCount() == 1) {
			int action = event.getAction();

			pureaction = action & MotionEvent.ACTION_MASK;
			if (pureaction == MotionEvent.ACTION_DOWN) {
				mBaseX = event.getX();
				mBaseY = event.getY();
			} else if (pureaction == MotionEvent.ACTION_MOVE) {
				// The first single-finger move after a pinch only resets the base point, so the
				// jump to the remaining finger is not applied as a pan.
				if (isZooming) {
					mBaseX = event.getX();
					mBaseY = event.getY();

					isZooming = false;
					return;
				}

				float dx = event.getX() - mBaseX;
				float dy = event.getY() - mBaseY;

				mBaseX = event.getX();
				mBaseY = event.getY();

				mPosX += dx;
				mPosY += dy;
				checkBounds();

				Matrix m = new Matrix();
				m.postTranslate(mPosX / mCurZoom, mPosY / (mCurZoom * mXYRatio));
				m.postScale(mCurZoom, mCurZoom * mXYRatio);
				mImg.setImageMatrix(m);
			}

			isZooming = false;
		}

		/**
		 * Two touch event
		 * =============================================
		 * 1. ACTION_DOWN
		 * 2. ACTION_POINTER_DOWN
		 * 3. ACTION_MOVE
		 * ...
		 * ...
		 * 4. ACTION_POINTER_UP
		 * 5. ACTION_UP
		 **/
		else if (event.getPointerCount() == 2) {
			isZooming = true;

			int action = event.getAction();
			pureaction = action & MotionEvent.ACTION_MASK;
			if (pureaction == MotionEvent.ACTION_POINTER_DOWN) {
				mBaseDist = getDistance(event);
				mCenX = (event.getX(0) + event.getX(1)) / 2;
				mCenY = (event.getY(0) + event.getY(1)) / 2;
				// A pinch begins: record the finger distance, their midpoint and the zoom that
				// later factors multiply.
				mPrevZoom = mCurZoom;
			} else {
				float scale = (getDistance(event) - mBaseDist) / STEP;
				float factor = 1 + scale;
				// The result is capped at mMaxZoom, floored at 0.1, and then raised to mMinZoom.
				mCurZoom = Math.min(mMaxZoom, Math.max(0.1f, mPrevZoom * factor));
				if (mCurZoom < mMinZoom)
					mCurZoom = mMinZoom;

				// Steps under 0.005 return before mBaseDist is updated, so small finger movements
				// add up until they pass this threshold.
				if (Math.abs(mCurZoom - mPrevZoom) < (5.0 / 1000))
					return;

				float rat = mCurZoom;

				// Keeps the pinch midpoint over the same bitmap point. With centre 500, pos 100,
				// prev 1 and cur 1.5, dx = 200 and pos becomes -100, so 500 - (-100) = 600 = 400 ×
				// 1.5.
				float dx = (mCenX - mPosX) * rat - (mCenX - mPosX) * mPrevZoom;
				float dy = (mCenY - mPosY) * rat - (mCenY - mPosY) * mPrevZoom;

				mPosX -= dx / mPrevZoom;
				mPosY -= dy / mPrevZoom;

				checkBounds();

				Matrix m = new Matrix();
				m.postTranslate(mPosX / mCurZoom, mPosY / (mCurZoom * mXYRatio));
				m.postScale(mCurZoom, mCurZoom * mXYRatio);
				mImg.setImageMatrix(m);

				if (mZoomHandler != null) {
					mZoomHandler.sendEmptyMessage(mZoomMsg);
				}

				// The baseline is reset after each applied step, so the next factor is relative to
				// this zoom.
				mPrevZoom = mCurZoom;
				mBaseDist = getDistance(event);
			}
		}
	}

	private View.OnTouchListener onImgTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent me)
		{
			boolean finish = false;

		    // mMinZoom is 0 after SetImage with min 0. The first touch then replaces it with the
		    // fill-the-view zoom and sets the current zoom to that, without moving the position.
		    if (mMinZoom == 0) {
		    	mMinZoom = (float)mImg.getWidth() / mBmpWidth;
		    	if (mMinZoom * mBmpHeight < mImg.getHeight())
		    		mMinZoom = (float)mImg.getHeight() / mBmpHeight;
		    	mPrevZoom = mCurZoom = mMinZoom;
		    }

			int btnId = v.getId();
			// Events from any other view are left unconsumed.
			if (btnId == mImg.getId()) {
				doTouchImg(me);
				finish = true;
			}

			return finish;
		} // end onTouch()
	}; // end OnTouchListener()

	/**
	 * Coordinates are truncated to int before squaring, and the square root is truncated too.
	 */
	int getDistance(MotionEvent event)
	{
		int dx = (int) (event.getX(0) - event.getX(1));
		int dy = (int) (event.getY(0) - event.getY(1));
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
}
