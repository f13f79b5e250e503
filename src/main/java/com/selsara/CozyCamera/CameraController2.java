/*
 * onCreate wires the shared CameraController state, the preview view and the buttons; onResume
 * opens and sets up the camera every time and onPause closes it, so a camera exists only while the
 * screen is in front. A burst swaps the preview callback from bitmapCallback to frameCallback,
 * counts frames in onFrameDone, then swaps back and hands the slots to the auto-save thread, whose
 * progress comes back through handler.
 */
package com.selsara.CozyCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * The camera screen and its camera session: opens the camera through HCamera, hosts the
 * CameraPreview, shoots bursts of preview frames that BurstAutoSaveThread saves, and opens the
 * freeze and gallery viewers.
 */
public class CameraController2 extends Activity implements PreviewListener {
	/**
	 * True only between the camera opening in onResume and the next onPause.
	 */
	public static boolean cameraOpened;
	/**
	 * MSG_SAVED and MSG_SAVE_END go to the auto-save configuration, but handler reacts only to
	 * MSG_SAVED; REQUEST_END tags the EndActivity request.
	 */
	static final int MSG_SAVED = 1, MSG_SAVE_END = 2, REQUEST_END = 10001;

	public Camera camera;
	CameraController state;
	HCamera hCamera;
	CameraPreview preview;
	ImageButton galleryButton;
	/**
	 * True from startBurst until the burstSize-th frame is queued, or until onPause.
	 */
	boolean capturing;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each saved frame refreshes the gallery button with the latest saved bitmap; a null
			// bitmap leaves the button as it is.
			if (msg.what == MSG_SAVED && CameraController.lastSavedBitmap != null) {
				galleryButton.setImageBitmap(CameraController.lastSavedBitmap);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = CameraController.getInstance(this);
		state.setActivity(this);
		// Preferences load before setStorageLocation reads storageMode.
		state.loadPreferences();
		CameraController.setStorageLocation(CameraController.storageMode);
		getWindowManager().getDefaultDisplay().getMetrics(state.displayMetrics);
		Intent intent = getIntent();
		// outputUri is set only for an image-capture intent, and onResume answers RESULT_OK only
		// then.
		state.outputUri = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())
				? (android.net.Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : null;

		setContentView(R.layout.activity_camera);
		preview = new CameraPreview(this);
		preview.setSession(this);
		preview.setListener(this);
		((FrameLayout) findViewById(R.id.layoutPreview)).addView(preview);
		galleryButton = (ImageButton) findViewById(R.id.BtnGallery);
		findViewById(R.id.BtnShutter).setOnClickListener(v -> startBurst());
		findViewById(R.id.BtnFreeze).setOnClickListener(v ->
				startActivity(new Intent(this, FreezeViewer.class)));
		galleryButton.setOnClickListener(v ->
				startActivity(new Intent(this, CozyImgViewer.class)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A viewer that handed the image back, or the exit screen, sets exitRequested: this screen
		// answers its own caller and closes too.
		if (CameraController.exitRequested) {
			CameraController.exitRequested = false;
			if (state.outputUri != null) setResult(RESULT_OK);
			finish();
			return;
		}
		state.setActivity(this);
		hCamera = new HCamera(this);
		camera = hCamera.openCamera(CameraController.frontCamera ? 1 : 0);
		cameraOpened = true;
		hCamera.setPreviewFormat();
		state.previewSize = hCamera.setPreviewSize(state.displayMetrics);
		// When setPreviewSize picks nothing, the size the camera already has is kept.
		if (state.previewSize == null) state.previewSize = camera.getParameters().getPreviewSize();
		String focus = hCamera.getFocusModes();
		if (focus != null) {
			CameraController.focusMode = focus;
			Camera.Parameters params = camera.getParameters();
			params.setFocusMode(focus);
			preview.applyParameters(params);
		}
		// NV21 takes 12 bits per pixel: 640 x 480 gives 307200 * 12 / 8 = 460800 bytes per frame.
		CameraController.frameBufferSize = state.previewSize.width * state.previewSize.height
				* ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
		// The viewers may have left an edited or turned picture there; the preview decodes into a
		// fresh one of the preview size.
		CameraController.renderBitmap = null;
		state.ensureRenderBitmap();
		preview.attachCamera(camera);
		preview.configureCamera(CameraController.sceneAuto);
		camera.setPreviewCallback(preview.bitmapCallback);
		startPreview();
		state.loadLatestThumbnail(galleryButton);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CameraController.savePreferences();
		// Clearing capturing ends a burst in progress, and the nulled camera makes startBurst and
		// the preview methods do nothing until the next resume.
		capturing = false;
		CameraController.burstIdle = true;
		cameraOpened = false;
		if (hCamera != null) hCamera.closeCamera();
		camera = null;
	}

	public void startPreview() {
		if (camera != null) camera.startPreview();
	}

	public void stopPreview() {
		if (camera != null) camera.stopPreview();
	}

	/**
	 * Queues the next burstSize frames: frameCallback stores each one in frameData while
	 * burstIdle is false, and onFrameDone queues its slot. Nothing starts while the last burst
	 * is still being saved from those slots.
	 */
	void startBurst() {
		// A burst is also refused while one is capturing or when there is no camera.
		if (capturing || camera == null || state.autoSaveThread != null && state.autoSaveThread.isAlive()) return;
		CameraController.frameTotal = 0;
		CameraController.burstBuffer.clear();
		CameraController.frameIndex.clear();
		for (int i = 0; i < CameraController.burstSize; i++) {
			// If a slot cannot be allocated the burst does not start, and the counters and lists
			// stay cleared.
			if (!state.allocateFrameBuffer(i)) return;
		}
		capturing = true;
		CameraController.burstIdle = false;
		camera.setPreviewCallback(preview.frameCallback);
	}

	@Override
	public void onFrameStart() {
	}

	@Override
	public void onFrameDone() {
		if (!capturing) return;
		// frameTotal is the slot the frame just filled: with burstSize 3, slots 0, 1 and 2 are
		// queued and the third call ends the burst.
		CameraController.burstBuffer.add(CameraController.frameTotal);
		CameraController.frameIndex.add(CameraController.frameTotal);
		CameraController.frameTotal++;
		if (CameraController.frameTotal < CameraController.burstSize) return;
		capturing = false;
		CameraController.burstIdle = true;
		// The auto-save thread is created, then configured with this handler and its message
		// codes, then started, in that order.
		camera.setPreviewCallback(preview.bitmapCallback);
		state.createAutoSaveThread();
		state.configureAutoSave(handler, MSG_SAVED, MSG_SAVE_END);
		state.startAutoSave();
	}

	@Override
	public void onBitmapReady() {
	}

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly: EndActivity is shown, and its result code 10002
		// finishes this screen.
		startActivityForResult(new Intent(this, EndActivity.class), REQUEST_END);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_END && resultCode == 10002) finish();
	}
}
