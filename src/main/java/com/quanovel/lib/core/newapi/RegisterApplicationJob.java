/*
 * A one-shot job that requests tokens from a TokensEndpoint and hands the result to the listener.
 * A 200 response passes on the parsed map, and any other status passes on a map with "valid" set
 * to false. Both outcomes end the job. Only an exception makes it retry every 10 s. Once a
 * scheduler is attached, connectivity callbacks queue it or cancel it.
 */
package com.quanovel.lib.core.newapi;

import com.quanovel.lib.core.Logger;
import com.quanovel.lib.core.networking.IEndpoint;
import com.quanovel.lib.endpoints.TokensEndpoint;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class RegisterApplicationJob extends SchedulerAwareJob implements ConnectionStateWatcher.IConnectivityListener {

    private static final String TAG = RegisterApplicationJob.class.getSimpleName();
    private static final int HTTP_TIMEOUT_MS = 10000;
    private static final int WAIT_TIME_ON_FAILURE = 10000;

    private final IRegisterAppJobListener mListener;
    private final IEndpoint mTokensEndpoint;

    public RegisterApplicationJob(final IRegisterAppJobListener listener, final String serverUrl) {
        super("Register application Job");
        mListener = listener;
        mTokensEndpoint = new TokensEndpoint(serverUrl);
    }

    private void tokensRequest() {
        try {
            // Sends no parameters, with a 10000 ms timeout.
            final HttpResponse response = mTokensEndpoint.generateRequest(null).executeRequest(HTTP_TIMEOUT_MS);
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                final Map<String, Object> map = mTokensEndpoint.parseResponse(response.getEntity());
                mListener.onTokensRequestFinished(this, map);
            } else {
                // Read out so the connection goes back to the client; without a body it already has.
                if(response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                tokensRequestFailed();
            }
            // Reached after both a 200 and a rejection, so a rejected request is not retried. It
            // also clears any 10 s retry interval left by an earlier failure.
            setRecurrentInterval(ONE_TIME_SHOT);
        } catch (final Exception e) {
            Logger.e(TAG, "Error registering application. Attempt rescheduled in " + WAIT_TIME_ON_FAILURE + " ms");
            // An exception thrown by the listener inside the try also lands here and triggers a
            // retry.
            setRecurrentInterval(WAIT_TIME_ON_FAILURE);
        }
    }

    private void tokensRequestFailed() {
        final Map<String, Object> map = new HashMap<String, Object>(1);
        map.put("valid", false);
        mListener.onTokensRequestFinished(this, map);

    }

    @Override
    protected int getJobId() {
        // Must differ from the other jobs' ids (0, 1 and 3), because queued runs are keyed by id.
        return 2;
    }

    @Override
    public void onConnected() {
        // Scheduler is null until attached, so callbacks before that do nothing.
        final IJobScheduler scheduler = getScheduler();
        if(scheduler != null) {
            scheduler.addJob(this);
        }
    }

    @Override
    public void onDisconnected() {
        // Cancels pending runs, and also the resend of a run in progress.
        final IJobScheduler scheduler = getScheduler();
        if(scheduler != null) {
            scheduler.removeJob(this);
        }
    }

    @Override
    protected void runJob() {
        tokensRequest();
    }

    public interface IRegisterAppJobListener {
        void onTokensRequestFinished(Job registerApplicationJob, Map<String, Object> resultMap);
    }
}
