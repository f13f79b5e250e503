/*
 * Shows the thanks layout and fades it from full to 20% opacity over one second, but ends the
 * activity with result code 10002 after 700 ms, before the fade completes. The back key ends it at
 * once with the same code.
 */
package com.selsara.CozyCamera;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

public class EndActivity extends Activity {
	private FirebaseAnalytics analytics;

	Context context = this;
	Activity activity = this;
	public CameraController cameraState; 
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		analytics = FirebaseAnalytics.getInstance(this);

		// When the activity is already finishing, camera registration and window setup are
		// skipped.
		if(isFinishing()){ return;}

		context = this;
		cameraState = CameraController.getInstance(context);
		cameraState.setActivity(this);
		
		setupWindow();
	}
	
    @Override
    public void onStart() {
        super.onStart();

    }
	
	
	protected void onResume() {
		super.onResume();
		
		AlphaAnimation fadeOut = new AlphaAnimation(1.0f , 0.2f) ;
		fadeOut.setDuration(1000);
		fadeOut.setFillAfter(true);
		LinearLayout thanksLayout = (LinearLayout)findViewById(R.id.layoutThanks);
		thanksLayout.startAnimation(fadeOut);
		
		// Runs on the same handler that the back key clears, so only one of the two paths can call
		// finish.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Drops any other pending posts on the shared handler before closing.
				handler.removeCallbacksAndMessages(null);
				setResult(10002);
				finish();
				
			}
		}, 700);

		
	}

	protected void onPause() {
		super.onPause();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * onResume depends on setContentView having run here, because it looks up layoutThanks in this
	 * layout.
	 */
	void setupWindow() {
 		WindowManager.LayoutParams params = getWindow().getAttributes();
 		
		// disable status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		getWindow().setAttributes(params);
		setContentView(R.layout.activity_end);
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Removes the pending 700 ms finish so it cannot fire again after the activity is already
		// closing.
		case KeyEvent.KEYCODE_BACK:
			handler.removeCallbacksAndMessages(null);
			setResult(10002);
			finish();			
			return true;
		}
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("selsara", "*************** Starter : onDestroy() **************");
	}
	
}
