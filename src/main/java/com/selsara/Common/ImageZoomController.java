/*
 * Pans and pinch-zooms a bitmap inside an ImageView by rebuilding the view's image matrix from the
 * scale and offset fields. setImage derives a base scale from the view and bitmap sizes, sets the
 * min, max and initial scale from percentages, and places the image. Touches go through
 * touchListener, which feeds a GestureDetector (flings become swipe messages) and handleTouch
 * (drag, double tap, pinch). Each change passes through clampOffsets before the matrix is rebuilt.
 * setImage reads the view's current width and height, so its scales are only useful once the view
 * has been laid out.
 */
package com.selsara.Common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ImageZoomController 
{
	private ImageView imageView;
	Handler zoomHandler = null;
	Handler tapHandler = null;
	Handler swipeHandler = null;
	/**
	 * Message codes stay -1 until a handler setter runs; handleTouch sends tapMsg only when it is
	 * 0 or more.
	 */
	int zoomMsg = -1;
	int tapMsg = -1;
	int prevMsg = -1;
	int nextMsg = -1;
	int upMsg = -1;
	int downMsg = -1;
	/**
	 * When true, clampOffsets keeps the image covering the whole view; when false, a dimension
	 * smaller than the view is centered.
	 */
	boolean fitToView = true;
	
	/**
	 * Scale at which the bitmap fills or fits the view (100 % zoom); fitScale keeps a copy for
	 * getZoomPercent.
	 */
	float baseScale = 1;

	float minScale = 1;
	float maxScale = 2;
	float fitScale = 1;
	float prevScale = 1;
	float scale = 1;
	float aspect = 1;
	/**
	 * Screen position in view pixels of the image's top-left corner, so a bitmap point x is drawn
	 * at x * scale + offsetX.
	 */
	float offsetX, offsetY;
	int imgWidth, imgHeight;
	float lastX, lastY, midX, midY;
	int pinchDist;
	private GestureDetector gestureDetector;
	/**
	 * Time of the last single-finger lift. It is static, so every controller shares it when
	 * detecting double taps.
	 */
	static long lastTapTime = 0;
	private Bitmap bitmap;
	

	public ImageZoomController(Context context, ImageView view) 
	{
		if (view == null)
			Log.d("selsara", "NULL imgViewer Object.");
		imageView = view;
		// MATRIX scale type is needed for the matrices passed to setImageMatrix to take effect.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// set the custom zoom controller as the OnTouchListener
		imageView.setOnTouchListener(touchListener);
		
		gestureDetector = new GestureDetector( context, new SwipeListener() );
		
	}
	
	public void reset() {
		if (imageView != null) {
			clearImage();
		}
	}

	// receive event when the zoom changes
	public void setZoomHandler(Handler zoomHandler, int zoomMsg) 
	{
		this.zoomHandler = zoomHandler;
		this.zoomMsg = zoomMsg;
	}
	
	/**
	 * One handler receives both zoom and tap messages.
	 */
	public void setHandlers(Handler handler, int zoomMsg, int tapMsg) 
	{
		this.zoomHandler = handler;
		this.tapHandler = handler;
		this.zoomMsg = zoomMsg;
		this.tapMsg = tapMsg;
	}
	
	// receive event when a tap is detected
	public void setTapHandler(Handler tapHandler, int tapMsg) 
	{
		this.tapHandler = tapHandler;
		this.tapMsg = tapMsg;
	}
	
	
	public void setSwipeHandler( Handler handler, int prevMsg, int nextMsg, int downMsg, int upMsg )
	{
		this.swipeHandler = handler;
		this.prevMsg = prevMsg;
		this.nextMsg = nextMsg;
		this.downMsg = downMsg;
		this.upMsg = upMsg;
	}

	public void setImage(Bitmap bitmap, int viewMode, int zoomInitPercent,
			int minZoomPercent, int maxZoomPercent) {
		setImage(bitmap, viewMode, zoomInitPercent, minZoomPercent, maxZoomPercent, true);
	}

	public void setImage(Bitmap bitmap, int viewMode, int zoomInitPercent,
			int minZoomPercent, int maxZoomPercent, boolean centerImg) {
		if (bitmap == null)
			return;
		if (bitmap.getHeight() < 0 || bitmap.getWidth() < 0)
			return;

		// Cover mode applies only when viewMode is -1 and the minimum zoom is at least 100 %, so
		// zooming out can never reveal the background.
		if (viewMode == -1 && minZoomPercent >= 100)
			fitToView = true;
		else
			fitToView = false;
		
		minScale = 1;
		scale = 1;
		aspect = 1;
		this.bitmap = bitmap;
		try {
			imageView.setImageBitmap(this.bitmap);
		} catch (Exception ex) {
			return;
		}
		aspect = 1;
		imgWidth = this.bitmap.getWidth();
		imgHeight = (int) (this.bitmap.getHeight() * aspect);
		
		// Example for a 1080x1920 view and a 2000x1000 bitmap: the width ratio is 0.54. With
		// viewMode -1 the height 540 is below 1920, so baseScale becomes 1.92 (cover). In any
		// other mode 540 fits, so it stays 0.54 (fit inside).
		baseScale = (float) imageView.getWidth() / imgWidth;
		if (viewMode == -1) {
			if (imgHeight * baseScale < imageView.getHeight())
				baseScale = (float) imageView.getHeight() / imgHeight;
		} else {
			if (imgHeight * baseScale > imageView.getHeight())
				baseScale = (float) imageView.getHeight() / imgHeight;
		}

		// Percentages are relative to baseScale; minZoomPercent 100 makes minScale equal to
		// baseScale.
		minScale = (baseScale * minZoomPercent) / 100;
		maxScale = (baseScale * maxZoomPercent) / 100;
		fitScale = baseScale;

		if (zoomInitPercent > 0) {
			scale = (baseScale * zoomInitPercent) / 100;
			prevScale = (baseScale * zoomInitPercent) / 100;
		} else {
			scale = baseScale;
			prevScale = baseScale;
		}
		
		if (centerImg) {	
			// With the example above at 0.54, offsetX = (1080 - 1080) / 2 = 0 and offsetY = (1920
			// - 540) / 2 = 690.
			offsetX = (imageView.getWidth() - imgWidth * scale) / 2;
			offsetY = (imageView.getHeight() - imgHeight * scale) / 2;
		} else {
			offsetX = 0;
			offsetY = 0;
		}
		
		clampOffsets();
		// The translation is divided by scale because postScale multiplies it afterwards, so the
		// net translation is offsetX view pixels.
		Matrix matrix = new Matrix();
		matrix.postTranslate(offsetX / scale, offsetY / (scale * aspect));
		matrix.postScale(scale, scale * aspect);
		imageView.setImageMatrix(matrix);
		imageView.invalidate();
	}

	public int getZoomPercent() {
		// Example: with fitScale 1.92 and scale 2.88 this returns 150.
		return (Math.round((scale * 100) / fitScale));
	}

	public void clearImage() {
		imageView.setImageBitmap(null);
		bitmap = null;
	}

	/**
	 * Local copies and rightX/bottomY hold the offsets from before clamping, so the second test in
	 * each axis sees the original edge. In cover mode an image narrower than the view ends up
	 * right-aligned, because the right-edge test runs last.
	 */
	private void clampOffsets() {
		float scale = this.scale;
		float offsetX = this.offsetX;
		float offsetY = this.offsetY;

		float scaledImageWidth = imgWidth * scale;
		float scaledImageHeight = imgHeight * scale;
		float rightX = this.offsetX + scaledImageWidth;
		float bottomY = this.offsetY + scaledImageHeight;

		if (fitToView) {
			if (offsetX > 0)
				this.offsetX = 0;
			if (rightX < imageView.getWidth())
				this.offsetX = imageView.getWidth() - scaledImageWidth;
	
			if (offsetY > 0)
				this.offsetY = 0;
			if (bottomY < imageView.getHeight())
				this.offsetY = imageView.getHeight() - scaledImageHeight;
		} else {
		
			if (scaledImageWidth < imageView.getWidth()) {
				this.offsetX = (imageView.getWidth() - scaledImageWidth) / 2;
			} else {
				if (offsetX > 0)
					this.offsetX = 0;
				if (rightX < imageView.getWidth())
					this.offsetX = imageView.getWidth() - scaledImageWidth;
			}
	
			if (scaledImageHeight < imageView.getHeight()) {
				this.offsetY = (imageView.getHeight() - scaledImageHeight) / 2;
			} else {
				if (offsetY > 0)
					this.offsetY = 0;
				if (bottomY < imageView.getHeight())
					this.offsetY = imageView.getHeight() - scaledImageHeight;
			}
		}
	}

	// set after a pinch so the next single-finger move only resets the last position
	private boolean ignoreMove = false;

	// notify this controller when the user presses and drags
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// A minScale of 0 (minZoomPercent 0, or a view with zero width at setImage) is
			// replaced lazily by the cover scale on the first touch, which also resets the current
			// zoom.
			if (minScale == 0) {
				minScale = (float) imageView.getWidth() / imgWidth;
				if (imgHeight * minScale < imageView.getHeight())
					minScale = (float) imageView.getHeight() / imgHeight;
				scale = minScale;
				prevScale = scale;
			}
			// Events are consumed only when the touched view's id matches the image view's id.
			if (view.getId() == imageView.getId()) {
				gestureDetector.onTouchEvent(event);
				
				handleTouch(event);
				return true;
			} else {
				return false;
			}
		}
	};
	
	private class SwipeListener extends GestureDetector.SimpleOnGestureListener
	{
	    
		@Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (swipeHandler == null)
				return false;

			float scale = ImageZoomController.this.scale;
			float offsetX = ImageZoomController.this.offsetX;
			float offsetY = ImageZoomController.this.offsetY;
			float scaledImageWidth = imgWidth * scale;
			float scaledImageHeight = imgHeight * scale;
			float rightX = ImageZoomController.this.offsetX + scaledImageWidth;
			float bottomY = ImageZoomController.this.offsetY + scaledImageHeight;
			
			// A fling counts only after a travel of more than 80 px at over 2000 px/s, and only if
			// the image is already scrolled to that edge. For example, "next" needs the right edge
			// at or inside the view. Horizontal directions are tested first.
			if (e1.getX() - e2.getX() > 80 && Math.abs(velocityX) > 2000 && (int)rightX <= imageView.getWidth()) 
			{
				swipeHandler.sendEmptyMessage(nextMsg);
		    	return true;
			} 
			else    
			if (e2.getX() - e1.getX() > 80 && Math.abs(velocityX) > 2000 && (int)offsetX >= 0) 
			{
				swipeHandler.sendEmptyMessage(prevMsg);
		    	return true;
			} 
			else
			if (e1.getY() - e2.getY() > 80 && Math.abs(velocityY) > 2000 && (int)bottomY <= imageView.getHeight()) 
			{
				swipeHandler.sendEmptyMessage(upMsg);
		    	return true;
			} 
			else
			if (e2.getY() - e1.getY() > 80 && Math.abs(velocityY) > 2000 && (int)offsetY >= 0) 
			{
				swipeHandler.sendEmptyMessage(downMsg);
		    	return true;
			}
			
			return false;
	    }
		
	}

	public void handleTouch(MotionEvent event) {
		if (event.getPointerCount() == 1) {
			int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
			if (eventAction == MotionEvent.ACTION_DOWN) {
				lastX = event.getX();
				lastY = event.getY();
			} else {
				if (eventAction == MotionEvent.ACTION_UP) {
					// Two lifts less than 300 ms apart count as a double tap.
					if (System.currentTimeMillis() - lastTapTime < 300) {
						if (tapHandler != null && tapMsg >= 0) {
							tapHandler.sendEmptyMessage(tapMsg);
						}
					}
					lastTapTime = System.currentTimeMillis();
				} else if (eventAction == MotionEvent.ACTION_MOVE) {
					// After a pinch, the first single-finger move only resyncs lastX/lastY.
					// Without this, the jump to the remaining finger would pan the image.
					if (ignoreMove) {
						lastX = event.getX();
						lastY = event.getY();
						ignoreMove = false;
						return;
					}
					float dx = event.getX() - lastX;
					float dy = event.getY() - lastY;
					lastX = event.getX();
					lastY = event.getY();

					offsetX += dx;
					offsetY += dy;
					clampOffsets();

					Matrix matrix = new Matrix();
					matrix.postTranslate(offsetX / scale, offsetY
							/ (scale * aspect));
					matrix.postScale(scale, scale * aspect);
					imageView.setImageMatrix(matrix);
				}
				
			}
			ignoreMove = false;
		} else if (event.getPointerCount() == 2) {
			ignoreMove = true;
			int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
			if (eventAction == MotionEvent.ACTION_POINTER_DOWN) {
				// The midpoint is captured only here, so the whole pinch zooms around where the
				// fingers first met.
				pinchDist = pointerDistance(event);
				midX = (event.getX(0) + event.getX(1)) / 2; // канвы
															// масштабируем
															// относительно
															// точки в центре
															// между двумя
															// пальцами
				midY = (event.getY(0) + event.getY(1)) / 2;
				prevScale = scale;
			} else {
				int distNow = pointerDistance(event);
				// Example: fingers spreading 40 px give step 0.1, so scale becomes prevScale *
				// 1.1. It is then clamped to at least 0.1 and at most maxScale, and raised to
				// minScale.
				float step = (float) (distNow - pinchDist) / 400; // 0.1 = 40
																	// pixels
				scale = prevScale * (1 + step);
				scale = Math.min(maxScale, Math.max((float) 0.1, scale));
				if (scale < minScale)
					scale = minScale; // special, precise limit of minScale

				// The return skips the pinchDist update, so small finger movements keep adding up
				// until they give a visible change.
				if (Math.abs(scale - prevScale) < 0.005)
					return; // ignore too small changes

				// первоначальные координаты актуальны только для масштаба 1,
				// нужно пересчитать с учетом текущего scale и средней точки
				float dx = (midX - offsetX) * scale - (midX - offsetX)
						* prevScale;
				float dy = (midY - offsetY) * scale - (midY - offsetY)
						* prevScale;
				offsetX -= dx / prevScale;
				offsetY -= dy / prevScale;

				clampOffsets();
				Matrix matrix = new Matrix();
				matrix.postTranslate(offsetX / scale, offsetY / (scale * aspect));
				matrix.postScale(scale, scale * aspect);
				imageView.setImageMatrix(matrix);

				if (zoomHandler != null) {
					zoomHandler.sendEmptyMessage(zoomMsg);
				}
				// Rebasing prevScale and pinchDist makes each later move event apply only its own
				// increment.
				prevScale = scale;
				pinchDist = pointerDistance(event);
			}
		}
	}

	int pointerDistance(MotionEvent event) {
		// Coordinates are truncated to ints before squaring, so the distance is in whole pixels.
		int dx = (int) (event.getX(0) - event.getX(1));
		int dy = (int) (event.getY(0) - event.getY(1));
		return (int) Math.sqrt(dx * dx + dy * dy);
	}
	
	public Bitmap getBitmap()
	{
		return bitmap;
	}

}
