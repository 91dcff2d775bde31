/*
 * Turns a response body into a map from names to decoded values.
 */
package com.quanovel.lib.core.networking.encoding;

import java.util.Map;

import org.apache.http.HttpEntity;

public interface IParameterDecoder 
{
	Map<String, Object> decode(HttpEntity httpEntity) throws DecoderFormatException;
}
