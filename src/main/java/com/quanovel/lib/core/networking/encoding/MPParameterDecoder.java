/*
 * Reads a response body as MessagePack bytes and requires exactly one top-level map. That map is
 * converted recursively into Java values: maps become TreeMaps with string keys, arrays become
 * Object arrays, and raw bytes become UTF-8 strings. Integers come back as int, floats as float
 * and nil as null. Other value types and I/O errors are reported as DecoderFormatException.
 */
package com.quanovel.lib.core.networking.encoding;

import com.quanovel.lib.core.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.msgpack.MessagePack;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.Value;
import org.msgpack.unpacker.BufferUnpacker;

public class MPParameterDecoder implements IParameterDecoder
{
	private static Object extractMembers(Value v) throws DecoderFormatException
	{
		if(v.isMapValue())
		{
			// Because this is a TreeMap, keys come out sorted, and when two keys turn into the
			// same string only the value of the later entry is kept.
			Map<String, Object> out = new TreeMap<String, Object>();
			Map<Value, Value> data = v.asMapValue();
			for(Map.Entry<Value, Value> entry : data.entrySet())
			{
				// A raw key is taken from its bytes as UTF-8, like raw values; another key, such
				// as an integer, as its text.
				Value raw = entry.getKey();
				String key = raw.isRawValue() ? raw.asRawValue().getString() : raw.toString();
				Object value = extractMembers(entry.getValue());
				
				out.put(key, value);
			}
			return out;
		}
		else if(v.isArrayValue())
		{
			ArrayValue arrVal = v.asArrayValue();
			Object[] out = new Object[arrVal.size()];
			for(int i = 0; i < arrVal.size(); ++i)
			{
				out[i] = extractMembers(arrVal.get(i));
			}
			return out;
		}
		else if(v.isBooleanValue())
		{
			return v.asBooleanValue().getBoolean();
		}
		else if(v.isIntegerValue())
		{
			return v.asIntegerValue().getInt();
		}
		else if(v.isFloatValue())
		{
			return v.asFloatValue().getFloat();
		}
		else if(v.isNilValue())
		{
			return null;
		}
		else if(v.isRawValue())
		{
			// The raw bytes as UTF-8; toString would quote and escape the text.
			return v.asRawValue().getString();
		}
		else
		{
			Logger.e("Invalid Message Pack: Value type " + v.getType().toString() + " unsupported");
			throw new DecoderFormatException("Invalid Message Pack: Value type " + v.getType().toString() + " unsupported");
		}
	}
	
	@Override
	public Map<String, Object> decode(HttpEntity httpEntity)
			throws DecoderFormatException 
	{
		if(httpEntity == null)
		{
			Logger.e("null passed to MPParameterDecoder.decode");
			throw new NullPointerException("Cannot encode null parameters");
		}
		
		try
		{
	        MessagePack msgpack = new MessagePack();
	        BufferUnpacker unpacker = msgpack.createBufferUnpacker(EntityUtils.toByteArray(httpEntity));
	        ArrayList<Value> top = new ArrayList<Value>();
	        
	        // Every top-level value is read before the check below, so trailing data after the map
	        // is detected.
	        for(Iterator<Value> it = unpacker.iterator(); it.hasNext(); ) 
	        { 
	        	top.add(it.next()); 
	        }
	        
	        // An empty body, several values, or one value that is not a map all fail this check;
	        // bytes holding a map followed by an integer give two entries and throw.
	        if(top.size() == 1 && top.get(0).isMapValue())
	        {
	        	// extractMembers returns the TreeMap it builds for a map value, so this cast
	        	// holds.
	        	return (Map<String, Object>) extractMembers(top.get(0));
	        }
	        else
	        {
				throw new DecoderFormatException("Invalid message pack data format. Requests and responses should hold a single map type");
	        }
        }
        catch(IOException e)
        {
			// Malformed bytes and read errors that surface as IOException are wrapped here. The
			// DecoderFormatException thrown above is not an IOException, so it passes through
			// unchanged.
			Logger.wtf("Unexpected error decoding data.", e);
			throw new DecoderFormatException("Unexpected error decoding data.", e);
        }
	}

}
