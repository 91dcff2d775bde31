package com.drasafen.psl;

import android.app.Activity;
import android.os.Bundle;

/**
 * The player: shows the player page of the video whose reference comes in "playVideoRef".
 */
public class Test extends Activity {
	static final String PLAYER_URL = "http://player.vimeo.com/video/";

	HTML5WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new HTML5WebView(this);
		setContentView(mWebView);
		mWebView.loadUrl(PLAYER_URL + getIntent().getExtras().getString("playVideoRef"));
	}
}
