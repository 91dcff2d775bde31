/*
 * Writes JSON text by hand from a parameter map and wraps it as a UTF-8 StringEntity.
 * encodeToString writes an object and encodeValue writes one value, and the two call each other to
 * handle nested maps and arrays. escapeString turns each string value into a valid JSON string
 * literal. Any unsupported value type throws a RuntimeException.
 */
package com.quanovel.lib.core.networking.encoding;

import com.quanovel.lib.core.Logger;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class JSONParameterEncoder implements IParameterEncoder
{
	private String encodeToString(Map<String, Object> parameters)
	{
		// Members are written in the map's own iteration order.
		Object[] parameterKeys = parameters.keySet().toArray();
		String encodedParams = "{";
		// A map holding a→1 and b→"x" gives {"a": 1,"b": "x"}, and an empty map gives "{}".
		for (int i = 0; i < parameterKeys.length; i++)
		{
			// Each key must be a String, or this cast throws ClassCastException.
			String key = (String) parameterKeys[i];
			Object value = parameters.get(key);
			
			// Append the key/value pairing.
			encodedParams += "\"" + key +"\": ";
			encodedParams += encodeValue(value);
			
			// Append a comma if this isn't the last one!
			if ((i + 1) < parameterKeys.length)
			{
				encodedParams += ",";
			}
		}
		encodedParams += "}";
		return encodedParams;
	}
	
	// Escapes quotes, backslashes and control characters for a JSON string literal.
	private static String escapeString(String value)
	{
		StringBuilder escaped = new StringBuilder();
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (c == '"' || c == '\\')
			{
				escaped.append('\\').append(c);
			}
			else if (c < 0x20)
			{
				escaped.append(String.format("\\u%04x", (int) c));
			}
			else
			{
				// All other characters, including non-ASCII ones, are copied as they are; the
				// UTF-8 entity carries them.
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	private String encodeValue(Object value)
	{
		String encodedValue = "";
		if(value != null) 
		{
			if (value instanceof String)
			{
				encodedValue += '"';
				encodedValue += escapeString((String)value);
				encodedValue += '"';
			}
			else if (value instanceof Map)
			{
				// Nested maps go through encodeToString, so they must also have String keys.
				encodedValue += encodeToString((Map<String, Object>)value);
			}
			else if(value instanceof Object[])
			{
				// Only Object arrays match here; a primitive array such as int[] falls through to
				// the error branch.
				encodedValue += '[';
				Object[] values = ((Object[])value);
				for (int i = 0; i < values.length; i++)
				{
					encodedValue += encodeValue(values[i]);
					if ((i + 1) < values.length)
					{
						encodedValue += ",";
					}
				}
				encodedValue += ']';
			}
			else if (value instanceof Integer || value instanceof Long || value instanceof Float || value instanceof Double || value instanceof Boolean)
			{
				// Numbers and booleans use toString, so 1.5f gives 1.5 and true gives true.
				encodedValue += value.toString();
			}
			else
			{
				String err = "Invalid parameter type " + value.getClass().toString() + " passed to JSONParameterEncoder.encode";
				Logger.w(err);
				throw new RuntimeException(err);
			}
		} 
		else 
		{
			encodedValue += "null";
		}
		return encodedValue; 
	}
	
	@Override
	public HttpEntity encode(Map<String, Object> parameters) 
	{
		if(parameters == null)
		{
			Logger.e("null passed to JSONParameterEncoder.encode");
			throw new NullPointerException("Cannot encode null parameters");
		}
		
		String jsonString = encodeToString(parameters);
		
		try 
		{
			// UTF-8, so text in any script arrives as sent; StringEntity's default content type.
			return new StringEntity(jsonString, "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			Logger.wtf("Error converting a String to a StringEntity", e);
		}
		// Reached only after the catch above has logged, so a charset failure still ends in an
		// exception.
		throw new RuntimeException("Exception converting String to StringEntity");
	}
}
