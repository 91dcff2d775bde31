package com.quanovel.lib;

/**
 * Values fixed for this build of the library.
 */
public class Constants {
    /** The library's version, from tf.properties. */
    public static final String VERSION = TestFlightProperties.getString(TestFlightProperties.PropertyKey.SDK_VERSION);
}
