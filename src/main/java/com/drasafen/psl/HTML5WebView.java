package com.drasafen.psl;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView set up for HTML5 video pages: JavaScript on and a WebChromeClient.
 */
public class HTML5WebView extends WebView {

	public HTML5WebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient());
	}
}
