package com.quanovel.lib;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportField;
import com.quanovel.lib.core.AndroidLogger;
import com.quanovel.lib.core.Logger;
import com.quanovel.lib.core.crashes.TFCrashSender;
import com.quanovel.lib.core.networking.NetworkEnvironment;
import com.quanovel.lib.core.networking.TestFlightHost;
import com.quanovel.lib.core.newapi.AppStateWatcher;
import com.quanovel.lib.core.newapi.ConnectionStateWatcher;
import com.quanovel.lib.core.newapi.Job;
import com.quanovel.lib.core.newapi.JobScheduler;
import com.quanovel.lib.core.newapi.RegisterApplicationJob;
import com.quanovel.lib.core.newapi.SessionJob;
import com.quanovel.lib.core.newapi.TermintateJob;
import com.quanovel.lib.events.CheckpointEvent;
import com.quanovel.lib.events.CrashEvent;
import com.quanovel.lib.events.SessionEndEvent;
import com.quanovel.lib.events.SessionEvent;
import com.quanovel.lib.events.SessionStartEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class TestFlight {
    private static final String APP_TOKEN_MASK = "XXXXXXXX-XXXX-XXXX-XXXX-XXXXXXXXXXXX";

    /**
     * Debug mode flag
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * Current TestFlight environment
     */
    public static final NetworkEnvironment ENV = NetworkEnvironment.PRODUCTION;

    // Local Cache of Logs
    private static final List<SessionEndEvent.EventLogLine> LOGS = new ArrayList<SessionEndEvent.EventLogLine>();

    // Host application
    private static Application sApp;

    // TestFlight app token
    private static String sAppToken;

    // TestFlight Session ID
    private static String sSessionID;

    // boolean determining TestFlight running state
    private static volatile boolean sIsActive;

    // TestFlight jobDispatcher. Sends all TF requests
    static JobScheduler sJobDispatcher;

    // TestFlight app state watcher. Determines if app is foreground or
    // background
    static AppStateWatcher sAppStateWatcher;

    // Register application endpoint job
    static RegisterApplicationJob sRegisterJob;

    // Send events endpoint job
    static SessionJob sSessionJob;

    // Whether the token request has been answered
    static volatile boolean sTokenResponseRecieved;

    // Sending flags, updated from the token response
    private static boolean sSendLogs = true;
    static boolean sSendCheckpoints = true;
    private static boolean sSendCrashes = true;

    // Session Timeout
    private static int sSessionTimeout = 1000 * 30;

    private static long sBackgroundingTime;

    private static Map<String, Object> sBundleInfo;
    private static Map<String, Object> sDeviceInfo;
    private static boolean sInitCrashReporting = true;

    //Static constructor
    static {
        AndroidLogger.setAsLogger("TestFlight SDK");
    }

    /**
     * App State changed listener
     */

    @SuppressWarnings("FieldCanBeLocal")
	private static AppStateWatcher.IStateChangeListener sAppStateChangedCallback = new AppStateWatcher.IStateChangeListener() {
        /**
         * endSession when application comes back after the session timeout
         */
        @Override
        public void appStateChanged(boolean isInBackground) {
            Logger.i("App " + (isInBackground ? "moved to background" : "came to foreground"));
            if (isInBackground) {
                sBackgroundingTime = System.currentTimeMillis();
            } else {
                // Zero means the app has not gone to the background since this class loaded, so
                // there is nothing to time.
                if (sBackgroundingTime != 0) {
                    // With the default 30000 ms, a return after 31 s ends the session and a return
                    // after 29 s keeps it.
                    if ((System.currentTimeMillis() - sBackgroundingTime) > sSessionTimeout) {
                        // Passes the backgrounding moment, so the old session ends when the app
                        // left, not when it came back.
                        endSession(sBackgroundingTime);
                    }
                }
            }
        }
    };

    static void baseDeinit() {
        sApp = null;
        sAppToken = null;
        sSessionID = null;
        sSessionJob = null;
        sAppStateWatcher = null;
        sDeviceInfo = null;
        sBundleInfo = null;
        sRegisterJob = null;
        sSendLogs = false;
        sSendCrashes = false;
        sSendCheckpoints = false;
    }

    /**
     * Fields are assigned only after validateAppToken and ACRA setup, so an invalid token throws
     * before any state changes and the SDK stays inactive.
     */
    static void baseInit(Application app, String appToken, String host, TFEndpointCallbacks tfCallbacks) {
        validateAppToken(appToken);
        generateSessionID();

        if (sInitCrashReporting) {
            Logger.d("Initializing Crash Reporting.");
            ACRA.init(app); // Initializing ACRA
            ACRA.getErrorReporter().setReportSender(new TFCrashSender());
            ACRA.getConfig().setCustomReportContent(new ReportField[]{ReportField.STACK_TRACE, ReportField.THREAD_DETAILS});
        } else {
            Logger.d("Crash Reporting has not been initialized.");
        }

        // Reset on every takeOff so flushes wait for this registration's token response.
        sTokenResponseRecieved = false;
        sAppToken = appToken;
        sApp = app;

        sBundleInfo = new TreeMap<String, Object>();
        sDeviceInfo = new TreeMap<String, Object>();

        sJobDispatcher = new JobScheduler();
        sAppStateWatcher = new AppStateWatcher(app, sAppStateChangedCallback);

        sSessionJob = new SessionJob(app, tfCallbacks, host);
        sRegisterJob = new RegisterApplicationJob(tfCallbacks, host);

        ConnectionStateWatcher.initRquestManager(app);
        ConnectionStateWatcher.addConnectionListener(sSessionJob);
        ConnectionStateWatcher.addConnectionListener(sRegisterJob);

        BundleInfo.pack(sApp, sAppToken, sBundleInfo);
        DeviceInfo.pack(sApp, sDeviceInfo);
    }

    /**
     * TestFlight by default enables crash reporting. If you'd like to disable
     * it call this method before calling Testflight.takeOff(this, "APP_TOKEN");
     */
    public static void disableCrashReporting() {
        // Must run before takeOff, since baseInit reads sInitCrashReporting to decide whether ACRA
        // is set up.
        sInitCrashReporting = false;
        sSendCrashes = false;
    }

    /**
     * endSession this application which will record the current datetime
     * as the end of the last session and begin a new one.
     * <br><br>
     * Note that this is an asynchronous call and other API calls may be queued behind it.
     */
    public static void endSession() {
        endSession(System.currentTimeMillis());
    }

    /**
     * endSession this application at a custom specified timestamp
     * <br><br>
     * Note that this is an asynchronous call and other API calls may be queued behind it.
     *
     * @param timestamp - custom timestamp representing the end of the session
     */
    public static void endSession(long timestamp) {
        // Order matters. The end event carries the old session ID, it is flushed, and only then
        // are a new ID and start time made for the next start event.
        if (sIsActive) {
            sSessionJob.addEvent(new SessionEndEvent(timestamp, LOGS));
            forceEventFlush();

            // swapping sessionID
            generateSessionID();
            SessionEvent.setSessionStartEventTimeToNow();
            // Add session start event witch new SessionID
            startSession();
        } else {
            Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
        }
    }

    /**
     * Schedules TestFlight Session job to run as soon as possible in the next
     * JobScheduler cycle that TestFlight spawns. NOTE: only starts job if SDK
     * was able to start the job successfully previously
     */
    static void forceEventFlush() {
        // Flushing needs a token response and sending checkpoints enabled. Otherwise events stay
        // queued in the session job and only a warning is logged.
        if (sIsActive && sSendCheckpoints && sTokenResponseRecieved) {
            sSessionJob.flushEvents();
            sJobDispatcher.addUrgentJob(sSessionJob);
        } else {
            Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
        }
    }

    /**
     * Generates a session ID
     */
    private static void generateSessionID() {
        sSessionID = UUID.randomUUID().toString();
    }

    /**
     * @return the sApp
     */
    public static Application getApp() {
        return sApp;
    }

    /**
     * @return the sAppToken
     */
    public static String getAppToken() {
        return sAppToken;
    }

    /**
     * @return the sBundleInfo
     */
    public static Map<String, Object> getBundleInfo() {
        return sBundleInfo;
    }

    /**
     * @return the sDeviceInfo
     */
    public static Map<String, Object> getDeviceInfo() {
        return sDeviceInfo;
    }

    /**
     * @return the current session id
     */
    public static String getSessionID() {
        return sSessionID;
    }

    /**
     * @return boolean representing whether session is running or not
     */
    public static boolean isActive() {
        return sIsActive;
    }

    /**
     * "Land" TestFlight.  This shuts down the job dispatcher, disabling all subsequent TestFlight API calls!
     * <br><br>
     * It is highly discouraged to call this method in your code. Please only call this if you know what
     * you are doing and why.
     * </br></br>
     * TestFlight can be restarted with another call to TestFlight.takeOff();
     */
    public static synchronized void land() {
        if (sIsActive) {
            // stop first nulls the dispatcher and marks the SDK inactive, so API calls stop using
            // the fields before they are cleared; takeOff can then run again.
            stop();
            baseDeinit();
        }
    }

    /**
     * Add line to log buffer. These log lines will be sent with the next
     * Session END
     *
     * @param line
     */
    public static void log(String line) {
        // Lines accumulate in a static list that is handed to every SessionEndEvent.
        LOGS.add(new SessionEndEvent.EventLogLine(line));
    }

    /**
     * Handle checkpoint event
     */
    public static void passCheckpoint(String checkpointName) {
        // With checkpoints disabled the event is dropped without any log.
        if (sSendCheckpoints) {
            if (sIsActive) {
                sSessionJob.addEvent(new CheckpointEvent(checkpointName));
            } else {
                Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
            }
        }
    }

    /**
     * Send Crash report
     *
     * @param timestamp
     * @param stackTrace
     * @param parameters
     */
    public static void sendCrash(long timestamp, String stackTrace, String parameters) {
        if (sSendCrashes) {
            if (sIsActive) {
                Logger.d("Adding crash event.");
                // A session end is queued before the crash event, so the crashed session gets
                // closed with the current log lines.
                sSessionJob.addEvent(new SessionEndEvent(timestamp, LOGS));
                sSessionJob.addEvent(new CrashEvent(timestamp, stackTrace, parameters));

                // Before registration is answered, the events are only queued. Afterwards they are
                // flushed, even with checkpoints off, and the dispatcher is terminated, and this
                // thread blocks until it exits.
                if (sTokenResponseRecieved) {
                    sSessionJob.flushEvents();
                    sJobDispatcher.addUrgentJob(sSessionJob);
                    terminateJobDispatcher();
                    sJobDispatcher.waitForExit();
                }
            } else {
                Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
            }
        } else {
            Logger.w("Crash reporting is disabled or the application has not been registered yet.");
        }
    }

    /**
     * @return true if app sends checkpoints, false otherwise
     */
    public static boolean sendsCheckpoints() {
        return sSendCheckpoints;
    }

    /**
     * @return true if app sends crash logs, false otherwise
     */
    public static boolean sendsCrashes() {
        return sSendCrashes;
    }

    /**
     * @return true if app sends TF logs, false otherwise
     */
    public static boolean sendsLogs() {
        return sSendLogs;
    }

    /**
     * Set the session timeout interval.  Timeouts are used to detect
     * when a session has ended.
     *
     * @param sessionTimeout
     */
    public static void setSessionTimeout(int sessionTimeout) {
        sSessionTimeout = sessionTimeout;
    }

    /**
     * Starts all high level TestFlight components
     */
    static void start() {
        SessionEvent.setSessionStartEventTimeToNow();
        sJobDispatcher.start();
        sJobDispatcher.addJob(sAppStateWatcher);
        // Only the register job starts here. The session job is added from the token response.
        sJobDispatcher.addJob(sRegisterJob);
        // Set last, so API calls made before the dispatcher and jobs exist are rejected with a
        // warning.
        sIsActive = true;
    }

    /**
     * Start a new session, this will record a new session start for the app
     *
     * Note that this is an asynchronous call and other API calls may be queued behind it.
     */
    public static void startSession() {
        if (sIsActive) {
            sSessionJob.addEvent(new SessionStartEvent(sApp.getApplicationContext()));
        } else {
            Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
        }
    }

    /**
     * Stops all high level TestFlight components
     */
    static void stop() {
        // The dispatcher may already be null, so stop can run more than once.
        if (sJobDispatcher != null) {
            sJobDispatcher.stop();
        }

        sJobDispatcher = null;
        sIsActive = false;
        Logger.d("TestFlight has successfully landed.");
    }

    /**
     * Take off Testflight lib.
     *
     * @param app
     * @param appToken
     */
    public static synchronized void takeOff(Application app, String appToken) {
        String logMessage;

		// A second takeOff while active only logs. The token and app given are ignored.
		if (!sIsActive) {
			baseInit(app, appToken, TestFlightHost.getHost(ENV, appToken), new TFEndpointCallbacks());
			start();
            logMessage = "TestFlight takeOff complete. Version: " + Constants.VERSION;
        } else {
            logMessage = "TestFlight has already taken off.";
        }
        Logger.d(logMessage);
    }

    /**
     * Queues a job that terminates the job dispatching thread.
     */
    private static void terminateJobDispatcher() {
        // Queued behind pending jobs, so earlier work runs before the thread ends.
        sJobDispatcher.addJob(new TermintateJob(sJobDispatcher));
    }

    private static void validateAppToken(String token) {

        if (token == null) {
            throw new NullPointerException("Null App Token");
        }
        // APP_TOKEN_MASK is used only for its length, 36, and in error messages.
        if (token.length() != APP_TOKEN_MASK.length()) {
            throw new RuntimeException("Invalid App Token \"" + token + "\".  App tokens must be " + APP_TOKEN_MASK.length() + " characters long including dashes.");
        }

        // Expected dash positions for the 36-character token. The trailing -1 is a sentinel: after
        // the fourth dash dashIndex is 4, no index equals -1, and the array is never read past its
        // end.
        int[] sanityDashIndex = {8, 13, 18, 23, -1};

        // Lowercasing lets 'A'-'F' pass the hex check. Locale.US keeps the case mapping the same
        // on every device.
        char[] arr = token.toLowerCase(Locale.US).toCharArray();
        int dashIndex = 0;
        for (int i = 0; i < arr.length; ++i) {
            char c = arr[i];
            // Positions 8, 13, 18 and 23 must be '-'. Every other position must be 0-9 or a-f, so
            // "0123abcd-..." passes and 'g' anywhere fails.
            if (i == sanityDashIndex[dashIndex]) {
                if (c != '-') {
                    throw new RuntimeException("Invalid App Token \"" + token + "\". App tokens must be of the format " + APP_TOKEN_MASK);
                }
                ++dashIndex;
            } else if (c >= '0' && c <= '9' || c >= 'a' && c <= 'f') {
                continue;
            } else {
                throw new RuntimeException("Invalid App Token \"" + token + "\". Char '" + c + "' at index " + i + " is not a valid token.");
            }
        }
    }
    
    static class TFEndpointCallbacks implements SessionJob.INetworkJobListener, RegisterApplicationJob.IRegisterAppJobListener {

        @Override
        public void onSessionsRequestFinished(SessionJob sessionJob, SessionEvent[] requestedEvents, Map<String, Object> response) {
        }

        @Override
        public void onTokensRequestFinished(Job job, Map<String, Object> parsedJSONResponse) {
            // Takes the same lock as takeOff and land. land is re-entered from here with the lock
            // already held.
            synchronized (TestFlight.class) {

                if (sIsActive) {
                    sTokenResponseRecieved = true;

                    boolean disableSdk = false;

                    // A missing or false "valid" counts as a rejection. Each send flag is false
                    // when its key is absent. A non-Boolean value throws ClassCastException.
                    if (parsedJSONResponse.containsKey("valid") && (Boolean) parsedJSONResponse.get("valid")) {
                        sSendLogs = parsedJSONResponse.containsKey("send_logs") && (Boolean) parsedJSONResponse.get("send_logs");
                        sSendCheckpoints = parsedJSONResponse.containsKey("send_checkpoints") && (Boolean) parsedJSONResponse.get("send_checkpoints");
                        // Crashes stay off if disableCrashReporting ran before takeOff, whatever
                        // the server says.
                        sSendCrashes = sInitCrashReporting && parsedJSONResponse.containsKey("send_crashes") && (Boolean) parsedJSONResponse.get("send_crashes");

                        // The session job joins the dispatcher only after a valid token response.
                        // Checkpoints queued before this wait in the session job.
                        if (sSendCheckpoints) {
                            sJobDispatcher.addJob(sSessionJob);
                            startSession();
                        }
                    } else {
                        Logger.e("Application rejected. Landing...");
                        sSessionJob.clearAllEvents();
                        disableSdk = true;
                    }

                    sJobDispatcher.removeJob(sRegisterJob);
                    sRegisterJob = null;

                    // land() clears the dispatcher, so it runs after the register job is removed
                    if (disableSdk) {
                        land();
                    }
                } else {
                    Logger.w("TestFlight hasn't taken off yet. Call takeOff before");
                }
            }
        }
    }
}
