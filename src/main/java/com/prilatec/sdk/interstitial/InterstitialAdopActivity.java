/*
 * Shows the HTML passed in the "adopAdCode" extra in a full-screen portrait Activity. An AdWebView
 * holds the page, centered on a black background at 90% of the screen width. The page can close
 * the Activity through the JsBridge registered under the JavaScript name "adop". Any exception
 * while building the view is only logged, which leaves the Activity without that content.
 */
package com.prilatec.sdk.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prilatec.sdk.AdWebView;
import com.prilatec.sdk.JsonRequester;

public class InterstitialAdopActivity extends AppCompatActivity {

	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	
		// Action bar, full-screen flag and orientation are all set before the content view is
		// attached at the end.
		getSupportActionBar().hide();
		// 전체화면 설정
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		
		super.onCreate(savedInstanceState);
		try{
			
			Intent intent = getIntent();
			String adopAdCode = intent.getStringExtra("adopAdCode");
			 
			RelativeLayout contentLayout = new RelativeLayout(this);		
			contentLayout.setBackgroundColor(Color.BLACK);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			
			// WebView
			webView = new AdWebView(this);
			// Initial scale 1 together with overview mode and a wide viewport zooms the page out
			// to fit the view's width.
			webView.setInitialScale(1);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);

			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);			
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics(); 
			display.getMetrics(metrics);
			
			// Example: on a 1080-pixel-wide screen this gives 972.0, cast to an int of 972 for the
			// layout width below.
			double adWidth = metrics.widthPixels*0.9;
			
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			} else {
				webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			}
			webView.setScrollbarFadingEnabled(false);
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
			// The HTML is sent base64-encoded so that characters such as '#' or '%' in it are not
			// read as URL syntax by loadData.
			String encodedAdCode = android.util.Base64.encodeToString(adopAdCode.getBytes("UTF-8"), android.util.Base64.DEFAULT);
			webView.loadData(encodedAdCode, "text/html; charset=utf-8", "base64");

			RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams((int)adWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// CENTER_IN_PARENT already centers both ways, so the horizontal and vertical rules
			// repeat it.
			wrapParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			wrapParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			wrapParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			wrapParams.setMargins(0, 0, 0, 0);
			webView.setLayoutParams(wrapParams);

			contentLayout.addView(webView);
			// The page calls adop.closeBtnClick() to finish this Activity.
			webView.addJavascriptInterface(new JsBridge(this), "adop");			
			
			setContentView(contentLayout, params);
		}catch(Exception e){
			JsonRequester.logNetwork("2d4833cf-330b-11e8-bbc3-02c31b446301", "Exception AdViewAdop onCreate");
		}			
	}	
}
