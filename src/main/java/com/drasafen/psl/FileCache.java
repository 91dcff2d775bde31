package com.drasafen.psl;

import android.content.Context;

import java.io.File;

/**
 * The folder for cached images: the app's cache directory.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}
}
