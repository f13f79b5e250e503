/*
 * Sets up a WebView for showing ad markup. Both constructors call configure, which makes the
 * background transparent, enables JavaScript and DOM storage, and reads responses as EUC-KR by
 * default. It also turns off zoom, caching and scroll bars.
 */
package com.prilatec.sdk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdWebView extends WebView {

	// 콜백 수신 객체
	private WebViewCallback callback;

	public AdWebView(Context context) {

		super(context);
		configure();
	}

	public AdWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	// 콜백 인터페이스 정의
	public interface WebViewCallback {
	}

	// 웹뷰 환경설정


	public void configure() {


		// 웹뷰 배경색 처리
		setBackgroundColor(Color.TRANSPARENT);

		// 자바스크립트 처리
		getSettings().setJavaScriptEnabled(true);

		// 확대/축소 처리
		getSettings().setSupportZoom(false);

		// Response에 대한 encoding
		getSettings().setDefaultTextEncodingName("euc-kr");

		// 캐시 정책
		WebSettings settings = getSettings();
		// Together with clearCache(true) below, this makes each load come from the network rather
		// than from a stored copy.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDomStorageEnabled(true);
		settings.setAllowContentAccess(true);
		settings.setAppCacheEnabled(false);

		// 스크롤 처리
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		setDrawingCacheEnabled(false);
		clearCache(true);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		setFocusableInTouchMode(false);
		requestFocus();
	}

	/**
	 * Only stores the callback; the interface declares no methods to call on it.
	 */
	public void setWebViewCallback(WebViewCallback callback) {
		this.callback = callback;
	}	

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
