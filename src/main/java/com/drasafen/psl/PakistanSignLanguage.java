/*
 * Application object that keeps the English video titles array in memory for the life of the
 * process, read and written by HomeActivity, and calls TestFlight.takeOff with the app token
 * resource at startup.
 */
package com.drasafen.psl;

import android.app.Application;

import com.quanovel.lib.TestFlight;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class PakistanSignLanguage extends Application {
	private String video_text[];

	public String[] getVideoTitles() {
		System.out.println("getVideoTitles" + video_text);
		return video_text ;
	}

	public void setVideoTitles(String[] video_text) {
		System.out.println("setVideoTitles" + video_text);
		this.video_text = video_text;
		System.out.println("setVideoTitles" + this.video_text);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		TestFlight.takeOff(this, getString(R.string.testflight_app_token));
	}

	
}
