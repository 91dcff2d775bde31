/*
 * Holds process-wide connectivity state in static fields. initRquestManager caches the
 * ConnectivityManager and registers one receiver on the application context. Each connectivity
 * broadcast is posted to the main thread, where the receiver compares isConnected with its last
 * known value. Only on a change does it call onConnected or onDisconnected on every listener still
 * alive. isAvailable and isConnected return false until initRquestManager has run. Listeners are
 * held weakly, so callers must keep their own reference.
 */
package com.quanovel.lib.core.newapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.quanovel.lib.core.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ConnectionStateWatcher {
    static final String TAG = ConnectionStateWatcher.class.getSimpleName();

    private static ConnectivityManager sConnectivityManager;
    private static BroadcastReceiver sNetworkStateReceiver;

    /**
     * Weak references keep registration from holding listeners alive. Entries whose listener has
     * been collected are pruned in notifyConnectioChanged. Iterations run over a snapshot, so
     * listeners may come and go, from any thread, while others are notified.
     */
    static final List<Reference<IConnectivityListener>> LISTENERS = new CopyOnWriteArrayList<Reference<IConnectivityListener>>();

    private ConnectionStateWatcher() {

    }

    /**
     * Duplicates are not checked: a listener added twice is notified twice.
     * removeConnectionListener drops every entry that points to it.
     */
    public static void addConnectionListener(final IConnectivityListener listener) {
        if(listener != null) {
            LISTENERS.add(new WeakReference<IConnectivityListener>(listener));
        }
    }

    /**
     * Later calls do nothing once both fields are set. The application context keeps the receiver
     * from being tied to a shorter-lived context.
     */
    public static void initRquestManager(final Context context) {
        final Context appContext = context.getApplicationContext();
        if(sConnectivityManager == null) {
            sConnectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if(sNetworkStateReceiver == null) {
            sNetworkStateReceiver = new ConnectivityBroadcastReceiver();
            IntentFilter actionFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(sNetworkStateReceiver, actionFilter);
        }
    }

    /**
     * Unlike isConnected, this can be true for a network that exists but has not finished
     * connecting.
     */
    public static boolean isAvailable() {
        boolean isAvailable = false;
        if (sConnectivityManager != null) {
            final NetworkInfo activeNetwork = sConnectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null) {
                isAvailable = activeNetwork.isAvailable();
            }
        }
        return isAvailable;
    }

    public static boolean isConnected() {
        boolean isConnected = false;
        if (sConnectivityManager != null) {
            final NetworkInfo activeNetwork = sConnectivityManager.getActiveNetworkInfo();
            if(activeNetwork != null) {
                isConnected = activeNetwork.isConnected();
            }
        }
        return isConnected;
    }

    /**
     * Removing entries inside the loop is allowed because the iterator walks a snapshot of the
     * copy-on-write list.
     */
    static void notifyConnectioChanged(final boolean isConnected) {
        final Iterator<Reference<IConnectivityListener>> listenerIterator = LISTENERS.iterator();
        while(listenerIterator.hasNext()) {
            final Reference<IConnectivityListener> reference = listenerIterator.next();
            final IConnectivityListener connectivityListener = reference.get();
            if(connectivityListener != null) {
                if(isConnected) {
                    connectivityListener.onConnected();
                } else {
                    connectivityListener.onDisconnected();
                }
            } else {
                LISTENERS.remove(reference);
            }
        }
    }

    public static void removeConnectionListener(final IConnectivityListener listener) {
        if(listener != null) {
            final Iterator<Reference<IConnectivityListener>> listenerIterator = LISTENERS.iterator();
            while(listenerIterator.hasNext()) {
                final Reference<IConnectivityListener> reference = listenerIterator.next();
                // Matches by identity, not equals.
                if(listener == reference.get()) {
                    LISTENERS.remove(reference);
                }
            }
        }
    }

    private static class ConnectivityBroadcastReceiver extends BroadcastReceiver implements Runnable {
        /**
         * Starts false, so no listener hears anything until a broadcast first finds a connection.
         */
        private boolean mConnectedState;

        private final Handler mUiHandler = new Handler(Looper.getMainLooper());

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Posting makes run, and so every listener callback and every read or write of
            // mConnectedState, happen on the main looper thread.
            mUiHandler.post(this);
        }

        @Override
        public void run() {
            final boolean connected = isConnected();
            // Only a change of state notifies, so repeated broadcasts with the same result are
            // ignored.
            if(mConnectedState != connected) {
                notifyConnectioChanged(connected);
                mConnectedState = connected;
                if(connected) {
                    Logger.d(TAG, "Network connected. Resuming TF tasks...");
                } else {
                    Logger.d(TAG, "Network disconnected.");
                }
            }
        }
    }

    public interface IConnectivityListener {
        void onConnected();

        void onDisconnected();
    }
}
