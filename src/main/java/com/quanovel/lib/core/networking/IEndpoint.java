/*
 * Pairs building an HttpRequest from a parameter map with decoding the response body back into a
 * map.
 */
package com.quanovel.lib.core.networking;

import com.quanovel.lib.core.networking.encoding.DecoderFormatException;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface IEndpoint 
{
	HttpRequest generateRequest(Map<String, Object> parameters);
    Map<String, Object> parseResponse(HttpEntity httpEntity) throws DecoderFormatException;
}
