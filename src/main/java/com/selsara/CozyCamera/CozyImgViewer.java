/*
 * Shows the photos in CameraController.cozyDir as a thumbnail strip (an HGallery fed by
 * ThumbnailAdapter) above one zoomable full image. It offers delete, share or return-as-result,
 * crop, effect and GIF actions on the selected file. onResume lists the files, builds the adapter
 * and the zoom controller, selects a file and creates a PollThread. onItemSelected and the swipe
 * messages only record currentPath; the poll thread's loadCurrentImage decodes that path whenever
 * it differs from lastPath and posts message 1, so the zoom controller is fed on the UI thread.
 * Timers, popups, the zoom controller and background tasks all reach the UI through UiHandler
 * message codes, and the orientation field (0 or 1) decides the extra turn given to images,
 * thumbnails and buttons.
 */
package com.selsara.CozyCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selsara.Common.HGallery;
import com.selsara.Common.HImageUtils;
import com.selsara.Common.ImageRotationTask;
import com.selsara.Common.ImageZoomController;
import com.selsara.Common.ThumbnailView;
import com.selsara.Common.ThumbnailWorker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

/**
 * Registered in onResume as the gallery's item-selected listener, so selection changes arrive in
 * onItemSelected below.
 */
public class CozyImgViewer extends Activity implements AdapterView.OnItemSelectedListener {

    LinearLayout layoutViewer, layoutBottom;
    FrameLayout layoutBtnFrame;
    LinearLayout layoutBtn;
    ImageButton btnDelete, btnShare, btnEffect, btnGif, btnCrop, btnFullscreen;
    TextView textPositionR, textPosition;
    /**
     * Set in onStart to 45 dp; every thumbnail is scaled so that its width matches thumbWidth.
     */
    int thumbWidth, thumbHeight;

    private FirebaseAnalytics analytics;

    /**
     * Saved in onResume just before CrashHandler is installed, and put back in onPause, so the
     * crash handler only covers the resumed period.
     */
    private Thread.UncaughtExceptionHandler previousExceptionHandler;

    OrientationEventListener orientationListener = null;

    /**
     * Shared controller from CameraController.getInstance. onDestroy and CrashHandler set it to
     * null, which is why onResume and onItemSelected test it before use.
     */
    public CameraController state;
    public CozyImgViewer.UiHandler handler;
    /**
     * A new PollThread is made in each onResume and started by message 13; onPause stops it and
     * drops the reference.
     */
    PollThread pollThread;

    /**
     * Created by startGifTask for GIF paths with message code 9, whose handler redraws from
     * ImageRotationTask.sourceBitmap. It is stopped whenever a different path is loaded, in
     * onPause, and when the last file is deleted.
     */
    ImageRotationTask imageTask;

    ImageView imageView;
    ImageZoomController zoomController;
    HGallery gallery;
    SpinnerAdapter adapter;
    /**
     * orientation 0 is the turned layout (the listener logs it as landscape) and 1 is portrait,
     * the starting value. rotation is reset to 0 on every selection and added to the base turn in
     * rotateBitmap.
     */
    int rotation, orientation = 1;
    
    /**
     * bitmap is the image last handed to the zoom controller; decodedBitmap is the poll thread's
     * working result before it is published into bitmap.
     */
    Bitmap bitmap, decodedBitmap;
    ArrayList<String> fileNames;
    /**
     * Set only for the duration of message 9, so a frame message that arrives while one is being
     * handled is skipped.
     */
    boolean isBusy = false;
    String newFilePath;
    Object stateLock = new Object();

    static boolean  firstRun = true;
    /**
     * Static, so it outlives one activity instance; onItemSelected measures jumps from it and
     * onResume resets it before selecting.
     */
    static int      selectedIndex = -1;

    /**
     * prevBurstEnd and prevBurstStart hold the burst bounds of the previous selection, so
     * thumbnails are redrawn only when a selection moves into a different burst. currentIndex is
     * the selected position that the swipe codes step from.
     */
    int prevBurstEnd, prevBurstStart, currentIndex;
    /**
     * Held while imageTask is stopped or replaced, both on the poll thread in loadCurrentImage and
     * on the UI thread in message 8.
     */
    Object gifLock = new Object();

    Context     context = this;
    Activity    activity = this;
    /**
     * currentPath is the full path of the selected file. lastPath is the path last loaded, and
     * setting it to "" forces the poll thread to load currentPath again (tap, orientation change,
     * resume). pendingPath is the snapshot being loaded.
     */
    String      currentPath = "", lastPath = "", pendingPath = "";
    
    /**
     * Index range of the burst around the selection, or -1 before any selection. A range of one
     * file (start equals end) counts as no burst everywhere below.
     */
    int burstEnd = -1, burstStart = -1;

    /**
     * Handles every UI action by message code, holding the activity only through a weak reference.
     * Codes: 1 image decoded, 2 zoom changed, 3 tap, 4 to 7 delete popup, 8 start GIF, 9 GIF
     * redraw, 10 finish, 11 dismiss popup, 12 empty-gallery check, 13 start poll thread, 14 effect
     * viewer, and 101 to 104 swipes.
     */
    static class UiHandler extends Handler {

        CozyImgViewer viewer;
        private final WeakReference<CozyImgViewer> viewerRef;

        public UiHandler(CozyImgViewer viewer) {
            viewerRef = new WeakReference<>(viewer);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is fetched again for every message, and the layoutViewer test below
            // stops the handler before any view is touched once views are not bound.
            viewer = viewerRef.get();

            if (viewer.layoutViewer == null) return;

            switch (msg.what) {
                // Posted by loadCurrentImage after bitmap was set. It restores the effect and crop
                // buttons that message 8 dims and hides, then passes the new bitmap to the zoom
                // controller.
                case 1:
                    viewer.btnEffect.setAlpha(1.0f);
                    viewer.btnCrop.setVisibility(View.VISIBLE);
                    viewer.applyZoom();
                    viewer.imageView.invalidate();
                    break;
                // Zoom handler code given to the zoom controller. The current zoom percent is
                // stored so the next still image opens at the same zoom, while a GIF leaves the
                // stored value alone.
                case 2:
                    if (viewer.zoomController != null) {
                        if (viewer.lastPath.contains(".gif") == false)
                            CameraController.zoomPercent = viewer.zoomController.getZoomPercent();
                    }
                    break;
                // Tap handler code. Zoom goes back to 100 and lastPath is cleared, so within about
                // 100 ms the poll thread reloads the image and message 1 applies 100 percent.
                case 3:
                    CameraController.zoomPercent = 100;
                    viewer.lastPath = "";
                    break;
                // Delete confirmed: first code passed to showDeletePopup. The file is removed,
                // then a 100 ms scale from 95 to 100 percent plays on the image view.
                case 4: {
                    Animation anim =
                            new ScaleAnimation( .95f, 1.0f, .95f, 1.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setDuration(100);
                    anim.setFillAfter(true);

                    viewer.deleteCurrentFile();
                    viewer.imageView.setAnimation(anim);

                    // When the deletion leaves no files, the GIF task and the poll thread are
                    // stopped and an empty-gallery popup is shown, whose first code (10) finishes
                    // the activity and whose other codes (11) just close it.
                    if (viewer.adapter.getCount() < 1) {
                        viewer.findViewById(R.id.imgNoPhoto).setVisibility(View.VISIBLE);
                        viewer.imageView.setVisibility(View.INVISIBLE);

                        if (viewer.imageTask != null) {
                            viewer.imageTask.stopTask();
                            viewer.imageTask = null;
                        }
                        if (viewer.pollThread != null) {
                            viewer.pollThread.stopAndWait();
                            viewer.pollThread = null;
                        }

                        // Without suppressDismiss the delete popup's close (7) would also close this popup.
                        CameraController.suppressDismiss = true;
                        CameraController.dismissPopup();
                        Bitmap warningIcon = BitmapFactory.decodeResource(viewer.context.getResources(), R.drawable.img_warning);
                        CameraController.showOkCancelPopup(viewer.activity, viewer.layoutViewer, warningIcon, viewer.getResources().getString(R.string.strEmptyGallery),
                                viewer.handler, 10, 11, 11, true);
                    }
                }
                    break;
                // Previous-file code of the delete popup: the popup stays open while the selection
                // steps back. At index 0, or when the name is not found (-1), it falls through to
                // 7 and closes the popup instead.
                case 5: {
                    int index = viewer.indexOfFile(viewer.state.selectedFileName);
                    if (index > 0) viewer.gallery.setSelection(index - 1);
                    else sendEmptyMessage(7);
                }
                    break;
                // Next-file code of the delete popup. For example, at index 4 of 5 files index + 1
                // equals the count, so message 7 is sent and the popup closes.
                case 6: {
                    int index = viewer.indexOfFile(viewer.state.selectedFileName);
                    if (index >= 0) {
                        if (index + 1 < viewer.adapter.getCount()) viewer.gallery.setSelection(index + 1);
                        else sendEmptyMessage(7);
                    } else sendEmptyMessage(7);
                }
                    break;
                // Closes the delete popup and brings back the frame, fullscreen, share and effect
                // buttons that showDeleteDialog hid, then turns them to the current orientation.
                case 7:
                    CameraController.dismissPopup();
                    viewer.layoutBtnFrame.setVisibility(View.VISIBLE);
                    viewer.btnFullscreen.setVisibility(View.VISIBLE);

                    viewer.btnShare.setVisibility(View.VISIBLE);
                    viewer.btnEffect.setVisibility(View.VISIBLE);
                    viewer.imageView.clearAnimation();
                    viewer.updateButtons(viewer.orientation, false);

                    // Asks the media scanner to scan cozyDir, so other apps pick up the deletions
                    // made while the popup was open.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.parse("file://" + CameraController.cozyDir);
                    intent.setData(contentUri);
                    viewer.sendBroadcast(intent);
                    break;
                // Posted 200 ms after loadCurrentImage meets a .gif path. The effect button is
                // dimmed and crop hidden, because effect and crop are not offered for GIFs, then
                // the GIF task is started under gifLock.
                case 8: {
                    synchronized (viewer.gifLock) {
                        viewer.btnEffect.setAlpha(0.1f);
                        viewer.btnCrop.clearAnimation();
                        viewer.btnCrop.setVisibility(View.GONE);
                        viewer.startGifTask();
                    }
                }
                    break;
                // Code given to ImageRotationTask. Each message rebuilds the displayed bitmap from
                // ImageRotationTask.sourceBitmap through rotateBitmap and redraws the view.
                case 9:
                    if (viewer.isBusy) break;
                    viewer.isBusy = true;
                    viewer.rotateBitmap();
                    if (viewer.imageView != null) viewer.imageView.invalidate();
                    viewer.isBusy = false;
                    break;
                case 10:
                    viewer.finish();
                    break;
                case 11:
                    CameraController.dismissPopup();
                    break;
                // Posted 1 s after onResume. If the adapter has no files, the empty-gallery popup
                // is shown with the same codes as in message 4.
                case 12: {
                    if (viewer.adapter != null) {
                        if (viewer.adapter.getCount() <= 0) {
                            Bitmap warningIcon = ((BitmapDrawable) viewer.getResources().getDrawable(R.drawable.img_warning)).getBitmap();
                            CameraController.showOkCancelPopup(viewer.activity, viewer.layoutViewer, warningIcon, viewer.getResources().getString(R.string.strEmptyGallery),
                                    viewer.handler, 10, 11, 11, true);
                        }
                    }
                }
                    break;
                // Posted 100 ms after onResume creates the thread. The isAlive test keeps a
                // started thread from being started a second time, which Thread.start would
                // reject; as a daemon it does not keep the process alive.
                case 13:
                    if (viewer.pollThread != null) {
                        if (!viewer.pollThread.isAlive()) {
                            viewer.pollThread.setDaemon(true);
                            viewer.pollThread.start();
                        }
                    }
                    break;
                case 14:
                    viewer.openFreezeViewer();
                    break;
                // Swipe codes passed to the zoom controller with setSwipeHandler. 101 and 104 step
                // back and 102 and 103 step forward, by moving the gallery selection directly.
                default:
                    switch (msg.what) {
                        case 101:
                        case 104:
                            // currentPath is set here as well as in onItemSelected, so the poll
                            // thread loads the new file straight away. For index 2 of 10 files the
                            // text reads 3/10.
                            if (viewer.currentIndex > 0) {
                                viewer.currentIndex--;
                                viewer.gallery.setSelection(viewer.currentIndex);
                                viewer.currentPath = CameraController.cozyDir + "/" + viewer.fileNames.get(viewer.currentIndex);
                                viewer.setPositionText((viewer.currentIndex + 1) + "/" + viewer.gallery.getCount());
                                selectedIndex = viewer.currentIndex;
                            }
                            break;
                        case 102:
                        case 103:
                            if (viewer.fileNames != null) {
                                // At the last file a forward swipe returns without any change.
                                if(viewer.currentIndex  + 1 >= viewer.fileNames.size()) return;
                                viewer.currentIndex++;
                                viewer.gallery.setSelection(viewer.currentIndex);
                                viewer.currentPath = CameraController.cozyDir + "/" + viewer.fileNames.get(viewer.currentIndex);
                                viewer.setPositionText((viewer.currentIndex + 1) + "/" + viewer.gallery.getCount());
                                selectedIndex = viewer.currentIndex;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Loop that calls loadCurrentImage roughly every 100 ms until running is cleared, then sets
     * finished so stopAndWait can return early.
     */
    class PollThread extends Thread {

        volatile boolean running, finished;

        /**
         * Clears running and polls finished every 10 ms, for at most 100 rounds (about 1 s); after
         * that it returns whether or not the thread has ended, and it does not join the thread.
         */
        public void stopAndWait() {
            // finished is cleared first so that a true value left from an earlier stop cannot end
            // the wait before this thread has left its loop.
            finished = false;
            running = false;
            for (int i = 0; (i < 100) && (finished == false); i++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                }
            }
        }

        @Override
        public void run() {
            running = true;
            while (running) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                }
                loadCurrentImage();
            }
            finished = true;
        }
    }

    /**
     * Closing the viewer plays no exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,0);
    }

    /**
     * Binds the views and fonts and takes the shared CameraController. Listeners and the handler
     * are set up later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        analytics = FirebaseAnalytics.getInstance(this);

        Log.d("selsara", "*************** CozyImgViewer : onCreate() **************");
        this.setContentView(R.layout.activity_image_viewer);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        layoutViewer = findViewById(R.id.layoutViewer);
        imageView = findViewById(R.id.imgViewer);

        // Below API 19 the image view draws in a software layer.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) this.imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        layoutBottom = findViewById(R.id.LayoutBottom);
        layoutBtnFrame = findViewById(R.id.LayoutBtnFrame);
        layoutBtn = findViewById(R.id.LayoutBtn);
        btnDelete = findViewById(R.id.BtnDelete);
        btnShare = findViewById(R.id.BtnShare);
        btnEffect = findViewById(R.id.BtnEffect);
        btnGif = findViewById(R.id.BtnGIF);
        btnCrop = findViewById(R.id.BtnCrop);
        btnFullscreen = findViewById(R.id.BtnFullscreen);

        // The same thin font is used for both position labels; updateButtons shows textPositionR
        // in orientation 0 and textPosition in orientation 1.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Thin.ttf");
        textPositionR = findViewById(R.id.textPostionR);
        textPositionR.setTypeface(tf);
        textPosition = this.findViewById(R.id.textPosition);
        textPosition.setTypeface(tf);

        state = CameraController.getInstance(this);

        System.gc();
        System.gc();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("selsara", "*************** CozyImgViewer : onStart() **************");

        // A new handler is made on every start, before onResume, which relies on it for the zoom
        // controller and for its delayed messages.
        handler = new CozyImgViewer.UiHandler(this);
        CameraController.ensureDirectories();

        btnDelete.setOnClickListener(clickListener);
        btnShare.setOnClickListener(clickListener);
        btnEffect.setOnClickListener(clickListener);
        btnGif.setOnClickListener(clickListener);
        btnGif.setOnLongClickListener(longClickListener);
        btnCrop.setOnClickListener(clickListener);
        btnFullscreen.setOnClickListener(clickListener);

        btnDelete.setOnTouchListener(touchListener);
        btnShare.setOnTouchListener(touchListener);
        btnEffect.setOnTouchListener(touchListener);
        btnGif.setOnTouchListener(touchListener);
        btnCrop.setOnTouchListener(touchListener);
        btnFullscreen.setOnTouchListener(touchListener);

        // Thumbnails are square, 45 dp on each side, so ThumbnailAdapter scales each one to this
        // width.
        thumbHeight = thumbWidth = CameraController.dpToPx(context, 45);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.d("selsara", "*************** CozyImgViewer : onStop() **************");
        // Clears the shared lowRes flag each time the viewer leaves the screen.
        CameraController.lowRes = false;
    }

    /**
     * Resets the zoom controller and drops the large references, so nothing left behind holds the
     * bitmaps of this instance.
     */
    @Override
    public void onDestroy() {
        orientationListener = null;

        if (zoomController != null) {
            zoomController.reset();
            zoomController = null;
        }
        bitmap = null;
        fileNames = null;
        imageView = null;
        state = null;
        super.onDestroy();
    }

    /**
     * Every event goes to super first. Every ACTION_UP is then reported as consumed, as are
     * key-down events for zoom, focus and camera keys, so the hardware camera keys do nothing
     * here; other key-downs return false.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        super.dispatchKeyEvent(event);

        if (event.getAction() == KeyEvent.ACTION_UP) return true;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                break;
        }

        return false;
    }

    /**
     * On ACTION_DOWN it plays a 200 ms press animation on the touched button, a scale from 80 to
     * 100 percent combined with a fixed turn. It returns false so the click and long-click
     * listeners still run.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            AnimationSet s = new AnimationSet(false);
            Animation anim, rotateAnim;

            anim = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            s.setFillAfter(false);
            s.setDuration(200);

            // A rotation from 90 to 90 (or 0 to 0) does not move; with fill-after it keeps a
            // button that is turned for orientation 0 turned while the scale plays.
            if (orientation == 0) rotateAnim = new RotateAnimation(90, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            else rotateAnim = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnim.setFillAfter(true);
            rotateAnim.setDuration(0);
            s.addAnimation(anim);
            s.addAnimation(rotateAnim);

            s.setDuration(200);
            s.setFillAfter(true);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                switch (v.getId()) {
                    case R.id.BtnDelete:
                        btnDelete.startAnimation(s);
                        break;
                    case R.id.BtnShare:
                        btnShare.startAnimation(s);
                        break;
                    case R.id.BtnEffect:
                        btnEffect.startAnimation(s);
                        break;
                    case R.id.BtnGIF:
                        btnGif.startAnimation(s);
                        break;
                    case R.id.BtnCrop:
                        btnCrop.startAnimation(s);
                        break;
                    case R.id.BtnFullscreen:
                        btnFullscreen.startAnimation(s);
                        break;
                    default:
                        break;
                }
            }

            return false;
        }
    };

    /**
     * One listener for all six buttons, picked by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // With no adapter or no files, any button tap only shows the empty-gallery popup.
            if ((adapter == null) || ((adapter != null) && adapter.getCount() <= 0)) {

                Bitmap warningIcon = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_warning)).getBitmap();
                CameraController.showOkCancelPopup(activity, layoutViewer, warningIcon, getResources().getString(R.string.strEmptyGallery),
                        handler, 10, 11, 11, true);
                return;
            }

            switch (v.getId()) {
                case R.id.BtnDelete:
                    // The path being loaded becomes lastPath and pendingPath is emptied before the
                    // dialog opens.
                    lastPath = pendingPath;
                    pendingPath = "";
                    if (fileNames != null) {
                        // The dialog needs at least one gallery item and a selected path;
                        // otherwise a toast reports that there is no gallery.
                        if ((gallery.getCount() >= 1) && (currentPath.length() != 0)) {
                            showDeleteDialog();
                        } else Toast.makeText(context, getString(R.string.strNoGallery), Toast.LENGTH_LONG).show();
                    } else Toast.makeText(context, getString(R.string.strNoGallery), Toast.LENGTH_LONG).show();
                    break;
                case R.id.BtnShare:
                    // An outputUri means the image goes back as a result. In orientation 0 the
                    // zoom controller's bitmap carries loadCurrentImage's extra 90 degrees, so it
                    // is turned back before it is handed over. exitRequested is the flag that makes
                    // onResume finish this viewer at once.
                    if (state.outputUri != null) {
                        Bitmap b = zoomController.getBitmap();
                        if (b == null) return;
                        if (orientation == 0) b = CameraController.rotateBitmap(b, -90);
                        state.setResultImage(activity, b);
                        CameraController.exitRequested = true;
                        finish();
                    } else {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        if (lastPath.contains(".gif") == true) shareIntent.setType("image/gif");
                        else shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + currentPath));
                        startActivity(Intent.createChooser(shareIntent, "Share Image"));
                    }
                    break;
                case R.id.BtnEffect:
                    // Effects are offered only for still images; message 14 opens FreezeViewer
                    // after 100 ms.
                    if (lastPath.contains(".gif") == false) handler.sendEmptyMessageDelayed(14, 100);
                    break;
                case R.id.BtnGIF:
                    // Collects the JPG names of the current burst, from burstEnd down to
                    // burstStart, so the list runs in falling index order. With memBuffers of 10
                    // and a burst of 20 JPGs, it stops after 9 names.
                    state.gifFrameNames = new ArrayList<>();
                    if ((burstEnd >= 0) && (burstStart >= 0)) {
                        try {
                            int i, c = 0;
                            for (i = burstEnd; i >= burstStart; i--) {
                                if (isJpg(fileNames.get(i)) == true) {
                                    state.gifFrameNames.add(fileNames.get(i));
                                    c++;
                                    if (c >= CameraController.memBuffers - 1) break;
                                }
                            }
                            // Fewer than 2 frames, or an index that fails because the list
                            // changed, ends the click without starting GIFCreatorFromFiles.
                            if (c < 2) break;
                        } catch (Exception e) {
                            break;
                        }
                        // The frame names are left in state.gifFrameNames before
                        // GIFCreatorFromFiles is started.
                        Intent intent = new Intent(context, GIFCreatorFromFiles.class);
                        if (intent != null) {
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }
                    }
                    break;
                case R.id.BtnCrop:

                    // The crop result goes to a new JPG name in cozyDir, and the source is the
                    // selected file. The crop activity is started with request code 2 at full
                    // output quality and without upscaling.
                    newFilePath = CameraController.createJpgFileName();
                    Uri outUri = Uri.parse("file://" + CameraController.cozyDir + "/" + newFilePath);
                    com.android.camera.CropImageIntentBuilder cropIntent = new com.android.camera.CropImageIntentBuilder(0, 0, 0, 0, outUri);

                    cropIntent.setSourceImage(Uri.parse("file://" + currentPath));

                    cropIntent.setScale(true);
                    cropIntent.setScaleUpIfNeeded(false);
                    cropIntent.setOutputQuality(100);

                    Intent intent = cropIntent.getIntent(context);
                    startActivityForResult(intent, 2);

                    break;
                case R.id.BtnFullscreen:
                    // Fullscreen hides the thumbnail strip and the button row; the back key in
                    // onKeyUp brings them back.
                    layoutBottom.setVisibility(View.GONE);
                    layoutBtn.clearAnimation();
                    layoutBtn.setVisibility(View.GONE);
                    btnFullscreen.clearAnimation();
                    btnFullscreen.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A long press on the GIF button builds frames from the selected file forward, whether or not
     * it is a burst, and returns true so the click action does not run as well.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {

            switch (v.getId()) {
                case R.id.BtnGIF:
                    state.gifFrameNames = new ArrayList<>();
                    int endIndex, startIndex, i, c = 0, end = fileNames.size() - 1, lastJpg = 0;

                    // Counts JPGs from currentIndex. When the count would exceed memBuffers - 1,
                    // or reaches 50, end falls back to the last JPG accepted. With memBuffers of
                    // 10, the tenth JPG sets end to the ninth JPG's index, giving 9 frames. If the
                    // list ends first, end stays at the last index.
                    for (i = currentIndex; i < fileNames.size(); i++) {
                        if (isJpg(fileNames.get(i)) == true) {
                            c++;
                            if (c > (CameraController.memBuffers - 1) || (c >= 50)) {
                                end = lastJpg;
                                break;
                            }
                            lastJpg = i;
                        }
                    }
                    endIndex = end;
                    startIndex = currentIndex;
                    // Frames are added from endIndex down to currentIndex, skipping files that are
                    // not JPG, the same falling order as the click path.
                    for (i = endIndex; i >= startIndex; i--) {
                        if (isJpg(fileNames.get(i)) == true) state.gifFrameNames.add(fileNames.get(i));
                    }
                    Intent intent = new Intent(context, GIFCreatorFromFiles.class);
                    if (intent != null) {
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }

                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Exposes fileNames to the gallery. The count is 0 while fileNames is null, and items and ids
     * are simply positions.
     */
    public class ThumbnailAdapter extends BaseAdapter {

        private Context context;

        public ThumbnailAdapter(Context c) {
            this.context = c;
        }

        public int getCount() {
            if (fileNames == null) return 0;
            return fileNames.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when the gallery supplies one. It loads the cached thumbnail from
         * thumbsDir, or makes one with ThumbnailWorker.makeThumbnail when none is cached, then
         * scales it, turns it and draws burst or GIF badges onto it.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            ThumbnailView thumbView;

            if (convertView == null) {
                thumbView = new ThumbnailView(context);
            } else {
                thumbView = (ThumbnailView) convertView;
            }

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap thumb;
                String filePath = fileNames.get(position);

                try {
                    thumbView.setContentDescription(filePath + " file");
                    if (new File(CameraController.thumbsDir + "/" + filePath).exists() == false) {
                        thumb = ThumbnailWorker.makeThumbnail(filePath, CameraController.cozyDir, CameraController.thumbsDir);
                    } else thumb = BitmapFactory.decodeFile(CameraController.thumbsDir + "/" + filePath, options);
                } catch (Exception e) {
                    return null;
                }
                // A missing thumbnail leaves an empty view rather than a stale image from a reused
                // view.
                if (thumb == null) {
                    thumbView.setImageBitmap(null);
                    return thumbView;
                }

                // Scale to the 45 dp width. For example, a 180 px thumbnail with thumbWidth 135 px
                // gives 0.75.
                float scale = (float) thumbWidth / (float) thumb.getWidth();
                Bitmap scaledThumb;

                // In orientation 0 the thumbnail is turned 90 degrees to match the turned layout.
                if (orientation == 0) scaledThumb = CameraController.rotateAndScale(thumb, 90, scale);
                else scaledThumb = CameraController.rotateAndScale(thumb, 0, scale);
                if (scaledThumb != null) {
                    if (scaledThumb != null) {
                        Paint paint = new Paint();
                        Canvas c = new Canvas(scaledThumb);
                        int stringOffset = scaledThumb.getWidth();

                        paint.setAntiAlias(true);
                        // Inside a burst of two or more, each thumbnail gets a number counting
                        // down toward the end: for burst 4..7, position 5 shows 3 and position 7
                        // shows 1. The label is drawn black and then light grey one pixel up and
                        // left, as a shadow.
                        if ((Math.abs(burstEnd - burstStart) + 1 >= 2) && (position >= burstStart) && (position <= burstEnd)) {
                            paint.setStrokeWidth(2f);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setTextSize(CameraController.dpToPx(context, 15));

                            paint.setColor(Color.BLACK);
                            // In layoutMode 0 the canvas is turned 90 degrees about the
                            // thumbnail's centre, so the label reads upright in the turned layout;
                            // restore undoes the turn.
                            if (CameraController.layoutMode == 0) {
                                c.save();
                                c.rotate(90, stringOffset / 2, stringOffset / 2);
                                c.drawText(String.valueOf(burstEnd - position + 1), 11, stringOffset - 7, paint);
                                paint.setColor(0xffd0d0d0);
                                c.drawText(String.valueOf(burstEnd - position + 1), 10, stringOffset - 8, paint);
                                c.restore();
                            } else {
                                c.drawText(String.valueOf(burstEnd - position + 1), 11, stringOffset - 5, paint);
                                paint.setColor(0xffd0d0d0);
                                c.drawText(String.valueOf(burstEnd - position + 1), 10, stringOffset - 6, paint);
                            }
                            if (Math.abs(burstEnd - burstStart) + 1 >= 2) {
                                paint.setColor(0xffffa000);
                                paint.setStrokeWidth(10);
                                paint.setStyle(Paint.Style.FILL);
                                // The first and last files of the burst get a start or end marker
                                // drawn over the whole thumbnail.
                                if (position == burstStart) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.img_start);
                                    drawable.setBounds(0, 0, stringOffset, stringOffset);
                                    drawable.draw(c);
                                } else if (position == burstEnd) {
                                    Drawable drawable = getResources().getDrawable(R.drawable.img_end);
                                    drawable.setBounds(0, 0, stringOffset, stringOffset);
                                    drawable.draw(c);
                                }
                            }
                        } else if (filePath.substring(filePath.indexOf(".") + 1).compareToIgnoreCase("GIF") == 0) {
                            if (CameraController.layoutMode == 0) {
                                c.save();
                                c.rotate(90, stringOffset / 2, stringOffset / 2);

                                Drawable drawable = getResources().getDrawable(R.drawable.img_btn_gif);
                                drawable.setBounds(stringOffset / 4, stringOffset / 4, stringOffset - stringOffset / 4, stringOffset - stringOffset / 4);
                                drawable.draw(c);
                                c.restore();
                            } else {
                                Drawable drawable = getResources().getDrawable(R.drawable.img_btn_gif);
                                drawable.setBounds(stringOffset / 4, stringOffset / 4, stringOffset - stringOffset / 4, stringOffset - stringOffset / 4);
                                drawable.draw(c);
                            }
                        }
                        thumbView.setImageBitmap(scaledThumb);
                    }
                } else thumbView.setImageBitmap(null);
            } catch (Throwable e) {}
            return thumbView;
        }
    }

    /**
     * Flings are limited to 10 steps: with selectedIndex 3 and a new position of 40, the selection
     * is set to 13 and the method returns without loading anything for position 40.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position > selectedIndex + 10) {
            selectedIndex += 10;
            gallery.setSelection(selectedIndex);
            ((BaseAdapter) adapter).notifyDataSetChanged();
            return;
        }
        if (position < selectedIndex - 10) {
            selectedIndex -= 10;
            gallery.setSelection(selectedIndex);
            ((BaseAdapter) adapter).notifyDataSetChanged();
            return;
        }
        selectedIndex = position;
        try {
            // For position 2 in a list of 12 the text reads 3/12.
            setPositionText((position + 1) + "/" + parent.getCount());
            if (state != null) {
                // state.selectedFileName carries the name of the selected file. The delete-dialog
                // handlers and onResume look the file up by it.
                state.selectedFileName = fileNames.get(position);
                currentPath = CameraController.cozyDir + "/" + fileNames.get(position);
                // Each new selection starts with no extra rotation.
                rotation = 0;
                currentIndex = position;
                try {
                    // Any exception while finding the burst bounds hides the GIF button and skips
                    // the rest.
                    burstEnd = findBurstEnd(position);
                    burstStart = findBurstStart(position);
                }
                catch (Exception e) {
                    btnGif.clearAnimation();
                    btnGif.setVisibility(View.GONE);
                    return;
                }
                // Thumbnails carry burst badges, so they are redrawn only when the burst bounds
                // change.
                if ((burstEnd != prevBurstEnd) || (burstStart != prevBurstStart)) {
                    prevBurstEnd = burstEnd;
                    prevBurstStart = burstStart;
                    btnGif.clearAnimation();
                    btnGif.setVisibility(View.GONE);
                    ((BaseAdapter) adapter).notifyDataSetChanged();
                }
            } else {
                btnGif.clearAnimation();
                btnGif.setVisibility(View.GONE);
                return;
            }
        } catch (NullPointerException e) {
            if (state != null) {
                state.selectedFileName = "";
                currentPath = "";
            } else return;
        }
        // The GIF button is shown only while the selection lies inside a burst of two or more. A
        // zero-length rotation holds it at 90 degrees in orientation 0.
        if (Math.abs(burstEnd - burstStart) + 1 >= 2) {
            if ((position <= burstEnd) && (position >= burstStart)) {
                if (btnGif.isShown() == false) {
                    btnGif.setVisibility(View.VISIBLE);
                    Animation anim;
                    if (orientation == 0) anim = new RotateAnimation(90, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    else anim = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    anim.setFillAfter(true);
                    anim.setDuration(0);
                    btnGif.startAnimation(anim);
                }
            }
        } else {
            btnGif.clearAnimation();
            btnGif.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the poll thread and is synchronized on the activity. It snapshots currentPath into
     * pendingPath and does work only when that differs from lastPath: the running GIF task is
     * stopped, then a GIF is handed to message 8, or a still image is decoded, turned and
     * published through message 1.
     */
    synchronized void loadCurrentImage() {
        if ((adapter != null) && (adapter.getCount() > 0)) {
            pendingPath = currentPath;
            if (pendingPath.equalsIgnoreCase("")) return;
            if (pendingPath.equalsIgnoreCase(lastPath) == false) {
                // A pending GIF start for the previous path is dropped, so it cannot start after
                // the selection has moved on.
                handler.removeMessages(8);
                synchronized (gifLock) {
                    if (imageTask != null) {
                        imageTask.stopTask();
                        imageTask = null;
                    }
                }
                if (pendingPath.contains(".gif") == true) {
                    lastPath = pendingPath;
                    handler.sendEmptyMessageDelayed(8, 200);
                    return;
                } else {
                    try {
                        BitmapFactory.Options bitOpts = new BitmapFactory.Options();
                        File f = new File(pendingPath);
                        // An empty file returns without touching lastPath, so the next poll, about
                        // 100 ms later, tries it again.
                        if (f.length() == 0) {
                            return;
                        }
                        // Two passes: the first reads only the bounds, from which HImageUtils
                        // picks a sample size for the display size, and the second decodes with
                        // that sample size.
                        bitOpts.inJustDecodeBounds = true;
                        bitOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        try {
                            BitmapFactory.decodeFile(pendingPath, bitOpts);
                            int inSampleSize = HImageUtils.calculateInSampleSize(bitOpts, state.displayMetrics.widthPixels, state.displayMetrics.heightPixels);
                            bitOpts = new BitmapFactory.Options();
                            bitOpts.inJustDecodeBounds = false;
                            bitOpts.inSampleSize = inSampleSize;
                            decodedBitmap = BitmapFactory.decodeFile(pendingPath, bitOpts);
                            // Only paths containing .jpg are read for EXIF orientation.
                            if (pendingPath.contains(".jpg") == true) {
                                ExifInterface exif = new ExifInterface(pendingPath);
                                int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                                int rotate = 0;

                                // In orientation 0 a further 90 degrees is added to the EXIF
                                // angle: normal gives 90, ROTATE_90 gives 180, ROTATE_180 gives
                                // 270, and ROTATE_270 wraps to 0. In orientation 1 the EXIF angle
                                // is used as it is.
                                if (orientation == 0) {
                                    switch (rotation) 
                                    {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            rotate = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            rotate = 270;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            rotate = 0;
                                            break;
                                        default:
                                            rotate = 90;
                                            break;
                                    }
                                } else if (orientation == 1) {
                                    switch (rotation) 
                                    {
                                        case ExifInterface.ORIENTATION_ROTATE_90:
                                            rotate = 90;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_180:
                                            rotate = 180;
                                            break;
                                        case ExifInterface.ORIENTATION_ROTATE_270:
                                            rotate = 270;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                if (rotate != 0) decodedBitmap = CameraController.rotateBitmap(decodedBitmap, rotate);
                            }
                            // bitmap is replaced only by a successful decode, and message 1 then
                            // feeds it to the zoom controller on the UI thread.
                            if (decodedBitmap != null) {
                                bitmap = decodedBitmap;
                                handler.sendEmptyMessage(1);
                            }
                        } catch (Throwable e) {
                            System.gc();
                            System.gc();
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException ex) {
                            }
                            return;
                        }
                    } catch (Exception e) {
                        System.gc();
                        System.gc();
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException ex) {
                        }
                        return;
                    }
                }
            }
            // Reached when the path already matched, or after a decode attempt finished without
            // throwing; the same path is then not decoded again.
            lastPath = pendingPath;
        }
    }

    void applyZoom() {
        // Called from message 1 on the UI thread; it does nothing before onResume has built the
        // zoom controller.
        if (zoomController == null) return;
        // The starting zoom comes from zoomPercent. It is 100 after a tap or a resume, otherwise the
        // last zoom reported through message 2.
        zoomController.setImage(bitmap, -2, CameraController.zoomPercent, 50, 1600);
    }

    /**
     * Rebuilds the displayed bitmap from ImageRotationTask.sourceBitmap. In orientation 0 the turn
     * is rotation + 90, so with rotation 0 it is 90; in orientation 1 it is rotation mod 360. The
     * result is shown at 70 percent zoom.
     */
    void rotateBitmap() {

        if (zoomController == null) return;
        if (ImageRotationTask.sourceBitmap == null) return;
        Bitmap oldBitmap = bitmap;

        if (orientation == 0) bitmap = CameraController.rotateBitmap(ImageRotationTask.sourceBitmap, (rotation + 90) % 360);
        else bitmap = CameraController.rotateBitmap(ImageRotationTask.sourceBitmap, (rotation % 360));
        zoomController.setImage(bitmap, -2, 70, 50, 1600);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    /**
     * Hides the buttons around the image, then shows the delete popup with codes 4 (delete), 5
     * (previous), 6 (next) and 7 (close). Message 7 shows the buttons again, and updateButtons
     * calls this again to rebuild the popup for a new orientation.
     */
    void showDeleteDialog() {
        layoutBtnFrame.setVisibility(View.GONE);
        btnFullscreen.clearAnimation();
        btnFullscreen.setVisibility(View.GONE);
        btnShare.clearAnimation();
        btnShare.setVisibility(View.GONE);
        btnEffect.clearAnimation();
        btnEffect.setVisibility(View.GONE);
        Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.img_btn_delete)).getBitmap();
        CameraController.showDeletePopup(layoutViewer, b, getResources().getString(R.string.strDeleteImage),
                handler, 4, 5, 6, 7, false);
    }

    /**
     * Removes the selected file, its thumbnail and its MediaStore rows, then updates the list and
     * the selection. Every exception is swallowed, and an empty selectedFileName does nothing.
     */
    public void deleteCurrentFile() {
        try {
            if (state.selectedFileName.isEmpty()) return;
            if (state.selectedFileName.length() < 1) return;

            // The index is taken before removal so that the selection can stay in place
            // afterwards.
            int deletedIndex = indexOfFile(state.selectedFileName);

            // The MediaStore id is looked up by path while the file still exists.
            String id = queryMediaId(CameraController.cozyDir + "/" + state.selectedFileName);
            File file = new File(CameraController.cozyDir + "/" + state.selectedFileName);
            /*
             * Delete the specified image
             */
            if (file.delete() == false) return;
            if (file.exists()) file.delete();
            /*
             * Delete the associated thumbnail
             */
            file = new File(CameraController.thumbsDir + "/" + state.selectedFileName);
            file.delete();
            if (file.exists()) file.delete();
            /*
             * Delete MediaStore records
             */
            if (id.length() > 0) {
                try {
                    deleteMediaRecord(id);
                    deleteThumbnailRecord(id);
                } catch (Exception e) {}
            }
            /*
             * Update the file list and the gallery
             */
            fileNames.remove(state.selectedFileName);
            fileNames.trimToSize();
            ((BaseAdapter) adapter).notifyDataSetChanged();
            // If the deleted file was last, the new last file is selected: with 5 files, deleting
            // index 4 selects 3. Otherwise the adapter is set again and the same index is
            // selected, which now holds the following file: deleting index 1 selects the file that
            // was at 2.
            if (fileNames.size() > 0) {
                if (deletedIndex >= fileNames.size()) gallery.setSelection(fileNames.size() - 1);
                else if (deletedIndex >= 0) {
                    gallery.setAdapter(adapter);
                    gallery.setSelection(deletedIndex);
                }
            } else zoomController.clearImage();
            gallery.invalidate();

        } catch (Exception e) {}
    }

    /*
     * Find the MediaStore "id" matching with "filename"
     */
    String queryMediaId(String filename) {
        // Looks up the image whose DATA column equals the full path and returns the first row's
        // _ID, or "" when there is no cursor or no row.
        String[] columns = {MediaStore.Images.Media._ID};
        String selection = MediaStore.Images.Media.DATA + "=?";

        ContentResolver resolver = getContentResolver();
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;          
        Cursor cursor = resolver.query(queryUri, columns, selection, new String[] { filename }, null);
        String value = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) value = cursor.getString(cursor.getColumnIndex(columns[0]));
            cursor.close();
        }
        return value;
    }

    /**
     * Deletes the image row with the given _ID from external MediaStore images.
     */
    public void deleteMediaRecord(String id) {
        ContentResolver resolver = getContentResolver();
        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        resolver.delete(queryUri, MediaStore.Images.Media._ID + " = ?", new String[] { "" + id });
    }

    /**
     * Deletes the thumbnail rows whose IMAGE_ID is the given id.
     */
    public void deleteThumbnailRecord(String id) {
        ContentResolver resolver = getContentResolver();
        Uri queryUri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
        resolver.delete(queryUri, MediaStore.Images.Thumbnails.IMAGE_ID + " = ?", new String[] { "" + id });
    }

    /**
     * Case-insensitive search that returns the first match, or -1 when fileNames is null or has no
     * match.
     */
    int indexOfFile(String filename) {
        if (fileNames == null) return -1;
        for (int i = 0; i < fileNames.size(); i++) {
            if (fileNames.get(i).equalsIgnoreCase(filename)) return i;
        }
        return -1;
    }

    /**
     * Uses hysteresis so that angles near 45 degrees do not flip the layout back and forth.
     */
    void createOrientationListener() {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int rotation) {

                // On the device whose Build.DEVICE matches this name, the reported angle is
                // shifted by 270 degrees before it is tested.
                if (Build.DEVICE.equalsIgnoreCase("lt03wifikx")) rotation = (rotation + 270) % 360;

                int newOrient = orientation;
                // From 0, the layout switches to 1 only within 30 degrees of upright or upside
                // down (0-29, 331-359, 151-209). From 1 it switches to 0 only at 61-119 or
                // 241-299. A reading of 45 in either state keeps the current value.
                if (orientation == 0) {
                    if ((rotation >= 0 && rotation < 30) || (rotation > 330) || ((rotation > 150) && (rotation <  210))) {
                        Log.d("selsara", "Rotate to PORTRAIT");
                        newOrient = 1;
                    }
                } else if ((rotation > 240 && rotation < 300) || ((rotation > 60) && (rotation < 120))) {
                    newOrient = 0;
                    Log.d("selsara", "Rotate to LANDSCAPE");
                }
                if (orientation != newOrient) {
                    orientation = newOrient;
                    // layoutMode mirrors orientation, because the thumbnail labels turn according
                    // to it.
                    CameraController.layoutMode = orientation;
                    updateButtons(orientation, true);
                }
                orientation = newOrient;
            }
        };
    }

    /**
     * Brings the controls in line with the given orientation. A showing delete popup is rebuilt,
     * visible buttons are turned, the matching position label is shown, thumbnails are redrawn,
     * and lastPath is cleared so that the poll thread reloads the image with the new turn.
     */
    void updateButtons(int orientation, boolean changeOrientation) {

        /*
         * If the delete dialog is showing, dismiss it and show it again
         */
        if (CameraController.popupWindow != null) {
            if (CameraController.popupWindow.isShowing()) {
                if (CameraController.popupType == 3002) {
                    CameraController.suppressDismiss = true;
                    CameraController.dismissPopup();
                    showDeleteDialog();
                }
            }
        }
        // Only buttons that are currently shown are turned, animated when changeOrientation is
        // true.
        if (btnDelete.isShown()) CameraController.rotateViewAnimated(btnDelete, orientation, changeOrientation);
        if (btnShare.isShown()) CameraController.rotateViewAnimated(btnShare, orientation, changeOrientation);
        if (btnEffect.isShown()) CameraController.rotateViewAnimated(btnEffect, orientation, changeOrientation);
        if (btnCrop.isShown()) CameraController.rotateViewAnimated(btnCrop, orientation, changeOrientation);
        if (btnFullscreen.isShown()) CameraController.rotateViewAnimated(btnFullscreen, orientation, changeOrientation);
        if (btnGif.isShown()) CameraController.rotateViewAnimated(btnGif, orientation, changeOrientation);
        if (orientation == 0) {
            textPosition.setVisibility(View.GONE);
            textPositionR.setVisibility(View.VISIBLE);
        } else {
            textPositionR.setVisibility(View.GONE);
            textPosition.setVisibility(View.VISIBLE);
        }

        if (adapter != null) ((BaseAdapter) adapter).notifyDataSetChanged();
        lastPath = "";
    }
    
    /**
     * Sets up in a fixed order: crash handler, exit check, file list and adapter, zoom controller
     * wired to handler codes, selection, then the orientation listener and two delayed messages.
     * The poll thread is created here and started 100 ms later by message 13.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Log.d("selsara", "*************** CozyImgViewer : onResume() **************");

        // With no state, or with storage unmounted, nothing is set up, including no poll thread
        // and no crash handler.
        if (state == null) return;
        if (state.storageUnmounted) return;

        previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CozyImgViewer.CrashHandler());

        // exitRequested, set by the share-for-result path, closes this viewer as soon as it resumes.
        if (CameraController.exitRequested == true) {
            finish();
            return;
        }
        gallery = (HGallery) findViewById(R.id.gallery);
        // Thumbnail generation is launched for the directory before the files are listed.
        ThumbnailWorker.launch(CameraController.cozyDir, CameraController.thumbsDir);
        fileNames = HImageUtils.listImageFiles(CameraController.cozyDir);
        // A null listing shows the no-photo image and leaves any earlier adapter in place.
        if (fileNames == null) findViewById(R.id.imgNoPhoto).setVisibility(View.VISIBLE);
        else findViewById(R.id.imgNoPhoto).setVisibility(View.INVISIBLE);
        if (fileNames != null) {
            adapter = new ThumbnailAdapter(this);
            gallery.setAdapter(adapter);
            gallery.setOnItemSelectedListener(this);
        }
        prevBurstEnd = -1;
        prevBurstStart = -1;
        // When a result URI is set, share becomes an upload button that returns the image.
        if (state.outputUri != null) { btnShare.setImageResource(R.drawable.img_btn_upload); }
        else {
            btnShare.setImageResource(R.drawable.img_btn_share);
        }
        // The zoom controller is built once per activity and kept across resumes; its zoom, tap
        // and swipe events come back as handler codes 2, 3 and 101 to 104.
        if (zoomController == null) {
            zoomController = new ImageZoomController(this, imageView);
            zoomController.setZoomHandler(handler, 2);
            zoomController.setTapHandler(handler, 3);
            zoomController.setSwipeHandler(handler, 101, 102, 104, 103);
        }
        // The file named by state.selectedFileName is selected again if it is still listed, otherwise the
        // first file.
        if ((adapter != null) && (state.selectedFileName.length() > 0)) {
            gallery.setAdapter(adapter);
            selectedIndex = indexOfFile(state.selectedFileName);
            if (selectedIndex < 0) selectedIndex = 0;
            gallery.setSelection(selectedIndex);
        } else {
            selectedIndex = 0;
            gallery.setSelection(0);
        }
        // Each resume starts at 100 percent zoom.
        CameraController.zoomPercent = 100;
        setPositionText("");
        CameraController.layoutMode = orientation;
        createOrientationListener();
        orientationListener.enable();
        CameraController.setScreenBrightness(this, CameraController.brightness);
        // The empty-gallery check is delayed 1 s; onPause removes it if the viewer leaves first.
        handler.sendEmptyMessageDelayed(12, 1000);
        updateButtons(orientation, false);
        // Cleared so that the first poll loads the selected image.
        lastPath = "";

        pollThread = new PollThread();
        handler.sendEmptyMessageDelayed(13, 100);
    }

    /**
     * Undoes onResume: the delayed check is cancelled, the old exception handler is restored, the
     * listener is disabled, thumbnail work is cancelled, and the GIF task and poll thread are
     * stopped (waiting up to about 1 s) before the GIF source bitmap is dropped.
     */
    @Override
    protected void onPause() {
        super.onPause();

        Log.d("selsara", "*************** CozyImgViewer : onPause() **************");

        handler.removeMessages(12);

        Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        if (orientationListener != null) {
            orientationListener.disable();
        }
        ThumbnailWorker.cancel();
        if (imageTask != null) {
            imageTask.stopTask();
            imageTask = null;
        }
        if (pollThread != null) {
            pollThread.stopAndWait();
            pollThread = null;
        }
        if (ImageRotationTask.sourceBitmap != null) ImageRotationTask.sourceBitmap = null;
    }

    /**
     * Back first leaves fullscreen and only finishes when the controls are already shown. Menu
     * enters fullscreen. Both keys report themselves as handled.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (btnFullscreen.getVisibility() == View.GONE) {
                    layoutBottom.setVisibility(View.VISIBLE);
                    layoutBtn.setVisibility(View.VISIBLE);
                    btnFullscreen.setVisibility(View.VISIBLE);
                    updateButtons(orientation, false);
                } else finish();
                return true;
            case KeyEvent.KEYCODE_MENU:
                if (btnFullscreen.getVisibility() != View.GONE) {
                    layoutBottom.setVisibility(View.GONE);
                    layoutBtn.clearAnimation();
                    layoutBtn.setVisibility(View.GONE);
                    btnFullscreen.clearAnimation();
                    btnFullscreen.setVisibility(View.GONE);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Replaces any running task with one for lastPath, which loadCurrentImage set to the GIF path;
     * it reports through message 9.
     */
    public void startGifTask() {
        if (imageTask != null) {
            imageTask.stopTask();
            imageTask = null;
        }
        imageTask = new ImageRotationTask(
                context, lastPath, handler, 9);
        imageTask.start();
    }

    /**
     * Walks forward from i while each next name is a JPG whose parsed date is within 1000 ms of
     * the previous one, so a chain can span more than 1 s. Dates of 0, 700, 1300 and 2800 ms
     * starting at index 4 give an end of 6. The loop first compares i with itself, so the result
     * is never below i.
     */
    private int findBurstEnd(int i) {
        String fileName = fileNames.get(i);
        // A file that is not a JPG, or a start date that cannot be parsed, is a burst of one.
        if (isJpg(fileName) == false) return i;
        Date d1;
        try {
            d1 = CameraController.parseFileNameDate(fileName);
        } catch (Exception e) {
            return i;
        }
        Date d2;
        int lastIndex = i;
        int endIndex = i;
        while (lastIndex < fileNames.size()) {
            try {
                d2 = CameraController.parseFileNameDate(fileNames.get(lastIndex));
            } catch (NumberFormatException e) {
                break;
            }
            if (isJpg(fileNames.get(lastIndex)) == false) break;
            if (Math.abs(d2.getTime() - d1.getTime()) > (long) 1000) break;
            endIndex = lastIndex++;
            d1 = d2;
        }
        return endIndex;
    }

    /**
     * Mirror of findBurstEnd that walks backward from i - 1 toward index 0 with the same 1000 ms
     * rule between neighbours.
     */
    private int findBurstStart(int i) {
        String fileName = fileNames.get(i);
        if (isJpg(fileName) == false) return i;
        Date d1;
        try {
            d1 = CameraController.parseFileNameDate(fileName);
        } catch (Exception e) {
            return i;
        }
        Date d2;
        int lastIndex = i - 1;
        int startIndex = i;
        while (lastIndex >= 0) {
            try {
                d2 = CameraController.parseFileNameDate(fileNames.get(lastIndex));
            } catch (NumberFormatException e) {
                break;
            }
            if (isJpg(fileNames.get(lastIndex)) == false) break;
            if (Math.abs(d2.getTime() - d1.getTime()) > (long) 1000) break;
            startIndex = lastIndex--;
            d1 = d2;
        }
        return startIndex;
    }

    private boolean isJpg(String fileName) {
        // Compares everything after the first dot: a.jpg passes, a.b.jpg does not, and a name with
        // no dot is compared whole.
        return fileName.substring(fileName.indexOf(".") + 1).compareToIgnoreCase("JPG") == 0;
    }

    /**
     * Both labels always carry the same text; orientation decides which one is visible.
     */
    void setPositionText(String text) {
        textPositionR.setText(text);
        textPosition.setText(text);
    }

    /*
     *****************************************************
     * HANDLER FOR UNEXPECTED EXCEPTIONS
     ********************************************************
     */
    class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable e) {

            // Installed in onResume and removed in onPause. Any uncaught exception in that period
            // tears down the shared state, finishes the viewer and ends the process with status 0.
            Log.e("selsara", "***** UncaughtException has occured *****");

            if (state != null) {
                state.destroyAll();
                state = null;
            }
            finish();
            System.exit(0);
        }
    }
    
    /**
     * Hands the current bitmap to FreezeViewer through CameraController.renderBitmap and drops
     * this activity's own reference. The CALLED extra is set to true.
     */
    void openFreezeViewer() {
        System.gc();
        System.gc();
        CameraController.renderBitmap = bitmap;
        bitmap = null;
        Intent intent = new Intent(context, FreezeViewer.class);
        if (intent != null) {
            intent.putExtra("CALLED", true);
            startActivity(intent);
            overridePendingTransition(0,0);
        }
    }
}
