/*
 * Reads a response body as text, parses it as one JSON object and converts it recursively into
 * plain Java values. Nested objects become HashMaps, arrays become Object arrays and JSON null
 * becomes null. decode turns read failures and JSON errors into DecoderFormatException, and
 * extractMember throws one for any value type it does not handle.
 */
package com.quanovel.lib.core.networking.encoding;

import com.quanovel.lib.core.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParameterDecoder implements IParameterDecoder
{
	private Object extractMember(Object member) throws JSONException, DecoderFormatException
	{
		// JSONObject.NULL is a sentinel object, so it is compared by identity and mapped to Java
		// null.
		if(member == JSONObject.NULL)
		{
			return null;
		}
		else if(member instanceof Long)
		{
			// Longs are narrowed to int, which keeps only the low 32 bits, so 4294967297 becomes
			// 1.
			return (int)((Long)member).longValue();
		}
		else if(member instanceof Double)
		{
			// Doubles become Float, which keeps only about seven significant digits.
			return (float)((Double)member).doubleValue();
		}
		else if(member instanceof Integer || member instanceof Float || member instanceof Boolean || member instanceof String)
		{
			return member;
		}
		else if(member instanceof JSONArray)
		{
			JSONArray array = (JSONArray)member;
			
			Object[] out = new Object[array.length()];
			// Each element is decoded in order by the same rules, so arrays may mix types and
			// nest.
			for(int i = 0; i < array.length(); ++i)
			{
				out[i] = extractMember(array.get(i));
			}
			return out;
		}
		else if(member instanceof JSONObject)
		{
			return extractMembers((JSONObject)member);
		}
		else
		{
			String err = member.getClass().toString() + " cannot be decoded by JSONParameterDecoder.";
			Logger.w(err);
			throw new DecoderFormatException(err);
		}
	}

	private Map<String, Object> extractMembers(JSONObject data) throws JSONException, DecoderFormatException
	{
		// The result is a HashMap, so the key order of the JSON text is not kept.
		Map<String, Object> out = new HashMap<String, Object>();
		
		Iterator<String> it = data.keys();
		while(it.hasNext())
		{
			String key = it.next();
			Object element = data.get(key);
			
			out.put(key, extractMember(element));
		}
		
		return out;
	}
	
	@Override
	public Map<String, Object> decode(HttpEntity httpEntity) throws DecoderFormatException 
	{
		// A null entity raises NullPointerException, not DecoderFormatException, so callers that
		// catch only the latter will not handle it.
		if(httpEntity == null)
		{
			Logger.e("null passed to JSONParameterDecoder.decode");
			throw new NullPointerException("null parameter passed to JSONParameterDecoder.decode");
		}
		
		String responseString;
		try
		{
			// Any failure while reading the body, including runtime errors, is reported as a
			// DecoderFormatException.
			// UTF-8 unless the entity's content type names another charset.
			responseString = EntityUtils.toString(httpEntity, "UTF-8");
		}
		catch(Throwable t)
		{
			String errMsg = "Unexpected error decoding data:\r\n" + t.toString();
			Logger.w(errMsg, t);
			throw new DecoderFormatException("Unexpected error decoding data.", t);
		}
		
		try
		{
			// The body must be a single JSON object; a top-level array or bare value fails here,
			// and the full body text is logged.
			JSONObject data = new JSONObject(responseString);
			return extractMembers(data);
		}
		catch(JSONException e)
		{
			String errMsg = "Error decoding json:\r\n" + responseString;
			Logger.w(errMsg, e);
			throw new DecoderFormatException("JSONException thrown from JSONParameterDecoder.decode.  For details see the exception cause.", e);
		}
	}
}
