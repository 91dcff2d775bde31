package com.quanovel.lib;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@SuppressWarnings("PublicInnerClass")
public class TestFlightProperties {
	public static final String TAG = TestFlightProperties.class.getName();
	
	private static Properties sProperties = new Properties();
	private static volatile boolean sIsLoaded;
	
	public static class PropertyKey {
		public static final String SDK_VERSION = "tfsdk.version";
	}
	
	private TestFlightProperties() {
	}
	
	private static void close(final InputStream stream){
		// Null-tolerant because the stream may not exist. Close errors are ignored.
		if(stream != null){
			try {
				stream.close();
			} catch (final IOException e) { }
		}
	}
	
	/**
	 * Returns the given key's value in the properties file, or a message if the key or the file is missing.
	 *
	 * @param key
	 * @return
	 */
	public static String getString(final String key) {
		initProperties();
		
		// Never returns null. A missing key or an unloaded file yields a message string.
		return sIsLoaded ? sProperties.getProperty(key, "Can not find property with key :" + key) : "Property file is not initialized!";
	}
	
	/**
	 * Loads the properties file if it has not been loaded yet
	 */
	private static synchronized void initProperties() {
		// The flag is set before loading so later calls skip reloading. A failed load resets it so
		// the next call retries. Synchronized, so a concurrent first call waits for the load.
		if(!sIsLoaded){
			sIsLoaded = true;
			 loadPropertiesFromFile("/res/raw/tf.properties");
		}
	}
	
	/**
	 * Loads Properties from the given resource name.
	 *
	 * @param fileName name of the file to be read
	 */
	private static void loadPropertiesFromFile(final String fileName) {
		// load the inputStream using the Properties
		final InputStream inputStream = TestFlightProperties.class.getResourceAsStream(fileName);

		try {
			// getResourceAsStream returns null for a missing resource. load then throws, and the
			// catch handles that case.
			sProperties.load(inputStream);
		} catch (final Exception e) {
			Log.e(TAG, "FATAL ERROR! Application could not find properties file: " + fileName);
			sIsLoaded = false;
		} finally {
			close(inputStream);
		}
	}
}
