/*
 * Receives CameraPreview's per-frame start, finish and bitmap-ready notifications.
 */
package com.selsara.CozyCamera;

public interface PreviewListener {
	void onFrameStart();
	void onFrameDone();
	void onBitmapReady();
}
