/*
 * Builds the POST that registers the app at the service's tokens path as a JSON body, and decodes
 * the JSON answer into a map. The body starts from the caller's parameters, if there are any. It
 * then gets the app token, bundle info and device info from TestFlight, which overwrite any
 * same-named keys the caller passed.
 */
package com.quanovel.lib.endpoints;

import com.quanovel.lib.TestFlight;
import com.quanovel.lib.core.networking.HttpRequest;
import com.quanovel.lib.core.networking.IEndpoint;
import com.quanovel.lib.core.networking.encoding.DecoderFormatException;
import com.quanovel.lib.core.networking.encoding.JSONParameterDecoder;
import com.quanovel.lib.core.networking.encoding.JSONParameterEncoder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * Registers the app: sends its token with the bundle and device info as JSON, and reads the
 * service's answer ("valid" and the send flags).
 */
public class TokensEndpoint implements IEndpoint {
    private final String mHost;

    public TokensEndpoint(final String host) {
        mHost = host;
    }

    @Override
    public HttpRequest generateRequest(final Map<String, Object> parameters) {
        final Map<String, Object> body = new HashMap<String, Object>();
        // A null parameters map is allowed and gives a body with only the three added keys.
        if (parameters != null) {
            body.putAll(parameters);
        }
        body.put("app_token", TestFlight.getAppToken());
        // Bundle and device info sit under their own keys as nested values instead of being merged
        // into the top level.
        body.put("bundle_info", TestFlight.getBundleInfo());
        body.put("device_info", TestFlight.getDeviceInfo());
        return HttpRequest.createPost(mHost + "/api/v1/tokens/",
                Collections.singletonMap("Content-Type", "application/json"),
                new JSONParameterEncoder().encode(body));
    }

    @Override
    public Map<String, Object> parseResponse(final HttpEntity httpEntity) throws DecoderFormatException {
        return new JSONParameterDecoder().decode(httpEntity);
    }
}
