/*
 * Shows an exit screen with exit, cancel and more buttons plus a medium-rectangle ad, and closes
 * at once when CameraController.exitRequested is set. onCreate picks the orientation and layout
 * from CameraController's static settings, finds the views and gives all four buttons one shared
 * click listener. Each onResume either finishes, or loads the ad when Google Play services is
 * available and otherwise shows the services error dialog, then installs a crash handler. onPause
 * and onDestroy undo this: the ad is paused, the previous handler is restored, and the ad is
 * detached and destroyed. onStart and onStop report the activity to EasyTracker.
 */
package com.selsara.CozyCamera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Locale;

@SuppressLint({ "NewApi", "DefaultLocale", "ClickableViewAccessibility" })
public class ExitApp extends Activity {

    Context context = this ;
    Activity activity = this ;

    public CameraController appSettings ;

    FrameLayout adContainer ;
    AdView adView ;
    Dialog errorDialog ;
    Button exitButton,cancelButton,moreButton ;
    ImageButton moreAdButton ;

    // One listener instance serves exit, cancel, more and the image button, so it must tell them
    // apart by the clicked view.
    View.OnClickListener clickListener = new ExitClickListener( this ) ;

    // Holds whatever default handler existed before onResume, so onPause can put it back.
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips window and view setup when the activity is already finishing, so no layout is
        // inflated for a screen about to close.
        if (!isFinishing()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            context = this ;
            appSettings = CameraController.getInstance( context ) ;

            setupWindow() ;
            setupViews() ;
            setupListeners() ;
        }
    }

    @Override
    public void onStart() {
        super.onStart() ;
        EasyTracker.getInstance( this ).activityStart( this ) ;
    }

    @Override
    protected void onResume() {
        super.onResume() ;
        Log.d("devstudio", "*************** Starter : onResume() **************");
        // The static exit flag is checked on every resume, not only in onCreate, so returning to
        // this screen after an exit request also closes it.
        if( CameraController.exitRequested ) {
            finish();
        } else {
            loadAd(adContainer);

            // Install our own handler while visible; the previous one is restored in onPause
            defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this));
            if (adView != null) {
                adView.resume();
            }
        }
    }

    @Override
    protected void onPause() {
        Log.d("devstudio", "*************** Starter : onPause() **************") ;

        if( adView !=null ) adView.pause() ;
        if( defaultExceptionHandler != null ) {
            Thread.setDefaultUncaughtExceptionHandler( defaultExceptionHandler );
        }
        super.onPause() ;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance( this ).activityStop( this ) ;
    }

    void setupWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setAttributes(params);

        // layoutMode 0 gives landscape, with a separate tablet layout; any other value, such as 1,
        // gives the portrait layout.
        if( CameraController.layoutMode == 0 ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            if( CameraController.isTablet( context ) ) {
                setContentView(R.layout.activity_exit_landscape_tablet);
            } else {
                setContentView(R.layout.activity_exit_landscape);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_exit_portrait);
        }
    }

    void setupViews() {
        adContainer = (FrameLayout) findViewById( R.id.layoutAdmob ) ;
        // Software rendering applies to this container and to the ad view that loadAd adds to it
        // later.
        adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        exitButton = (Button) findViewById( R.id.BtnExit ) ;
        cancelButton = (Button) findViewById( R.id.BtnCancel ) ;
        moreButton = (Button) findViewById( R.id.BtnMore ) ;
        moreAdButton = (ImageButton) findViewById( R.id.BtnAdMore ) ;

        // getLanguage returns a code such as "ko" or "ja"; other languages keep the image set in
        // the layout.
        String lang = Locale.getDefault().getLanguage() ;
        Log.d("devstudio", "LANGUAGE : " + lang ) ;
        if( lang.equalsIgnoreCase("KO") ) {
            moreAdButton.setImageResource( R.drawable.img_selsara_ko ) ;
        } else if( lang.equalsIgnoreCase("JA") ) {
            moreAdButton.setImageResource( R.drawable.img_selsara_ja );
        }
    }

    void setupListeners() {
        exitButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener) ;
        moreAdButton.setOnClickListener(clickListener);
    }


    @Override
    public void onDestroy() {
        Log.d("devstudio", "*************** Starter : onDestroy() **************") ;
        // The ad is paused and detached from its container before destroy is called on it.
        removeAd( adContainer ) ;
        if( adView != null ) adView.destroy();
        // Dismissing the dialog here keeps it from outliving the activity it was shown with.
        if( errorDialog != null ) errorDialog.dismiss();
        super.onDestroy();
    }


    void loadAd( FrameLayout adLayout ) {

        // Any result other than SUCCESS, such as a missing or outdated Play services install,
        // leads to the error dialog instead of an ad.
        int playService = GooglePlayServicesUtil.isGooglePlayServicesAvailable( getApplicationContext() );
        if( playService != ConnectionResult.SUCCESS ) {
            // A new dialog is built only when none is showing, so repeated resumes do not stack
            // dialogs.
            if( errorDialog == null || !errorDialog.isShowing() ) {
                errorDialog = GooglePlayServicesUtil.getErrorDialog( playService, this, 0, new DialogCancelListener(this) );
                errorDialog.show();
            }
        } else {
            // The ad view is created and requested only once per activity instance; later resumes
            // keep it and onResume only calls resume on it.
            if( adView == null ) {

                adView = new AdView( this );
                adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000") ;
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                FrameLayout.LayoutParams adapParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER );
                adLayout.addView( adView,adapParams );

                AdRequest adRequest = new AdRequest.Builder()
                        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                        .addTestDevice("98056E8A74AFE83807F9D5885EFD547C")
                        .addTestDevice("02894653043496354DCF4DD07FEABA41")
                        .build();
                adView.setAdListener( new AdEventListener(this) );
                // Raised above the container's other children so the ad is drawn on top.
                adView.bringToFront();
                adView.loadAd(adRequest);
            }
        }
    }

    // Detaching leaves adView set, so after this only destroy should follow; loadAd would not add
    // the view back.
    void removeAd( FrameLayout adLayout ) {
        if( adView != null ) {
            adView.pause();
            adLayout.removeView( adView );
        }
    }

    void openMarket() {
        Uri uri; Intent intent;
        uri = Uri.parse("market://search?q=pub:DEVSTUDIO");
        intent = new Intent(Intent.ACTION_VIEW, uri);
        // Passing the package name as the application id lets the receiving app reuse one window
        // for launches from this app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName()) ;
        context.startActivity(intent);
    }

}
