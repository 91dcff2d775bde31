/*
 * Builds the POST that sends session events to the service's sessions path as a MessagePack body,
 * and decodes the service's MessagePack answer into a map. generateRequest works on a copy of the
 * caller's parameters with the current app token added. A token key already in them is replaced.
 */
package com.quanovel.lib.endpoints;

import com.quanovel.lib.TestFlight;
import com.quanovel.lib.core.networking.HttpRequest;
import com.quanovel.lib.core.networking.IEndpoint;
import com.quanovel.lib.core.networking.encoding.DecoderFormatException;
import com.quanovel.lib.core.networking.encoding.MPParameterDecoder;
import com.quanovel.lib.core.networking.encoding.MPParameterEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Sends packed session events as MessagePack, and reads the service's answer ("ok").
 */
public class SessionsEndpoint implements IEndpoint {
    private final String mHost;

    public SessionsEndpoint(final String host) {
        mHost = host;
    }

    @Override
    public HttpRequest generateRequest(final Map<String, Object> parameters) {
        // Copying keeps the caller's map unchanged. A null parameters map throws here.
        final Map<String, Object> body = new HashMap<String, Object>(parameters);
        body.put("app_token", TestFlight.getAppToken());
        // mHost is joined to the path as given, so a trailing slash on it would double the slash.
        return HttpRequest.createPost(mHost + "/api/v1/sessions/",
                Collections.singletonMap("Content-Type", "application/x-msgpack"),
                new MPParameterEncoder().encode(body));
    }

    @Override
    public Map<String, Object> parseResponse(final HttpEntity httpEntity) throws DecoderFormatException {
        return new MPParameterDecoder().decode(httpEntity);
    }
}
