package com.drasafen.psl.webservice;

/**
 * Callbacks of the sync with the web service.
 */
public interface OnDownloadCompleted {
	void onDownloadCompleted();

	void showAlertView();

	void onDownloadVideoCompleted();

	void onDownloadVideoFailed();
}
