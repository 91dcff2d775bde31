/*
 * Packs a parameter map into MessagePack bytes and returns them as a ByteArrayEntity.
 * packParameters walks the value recursively and writes maps, Object arrays, strings, numbers,
 * booleans and null. Double and Long values are narrowed to float and int, and any other type
 * throws a RuntimeException.
 */
package com.quanovel.lib.core.networking.encoding;

import com.quanovel.lib.core.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.msgpack.MessagePack;
import org.msgpack.packer.BufferPacker;

public class MPParameterEncoder implements IParameterEncoder 
{
	@Override
	public HttpEntity encode(Map<String, Object> parameters) 
	{
		if(parameters == null)
		{
			Logger.e("null passed to MPParameterEncoder.encode");
			throw new NullPointerException("Cannot encode null parameters");
		}
		
		try 
		{
			MessagePack msgpack = new MessagePack();
			BufferPacker packer = msgpack.createBufferPacker();
			
			packParameters(packer, parameters);
			
			// The bytes are taken only after packing has finished, so an exception partway through
			// produces no entity.
			return new ByteArrayEntity(packer.toByteArray());
		}
		catch(IOException e)
		{
			Logger.wtf("Unexpected error decoding data  (Possibly out of data):", e);
			throw new RuntimeException("Failed to pack parameters (Possibly out of data)", e);
		}
	}
	
	void packParameters(BufferPacker packer, Object params) throws IOException
	{
		if(params == null)
		{
			packer.writeNil();
		}
		else if(params instanceof Map<?,?>)
		{
			Set<Map.Entry<Object,Object>> paramSet = ((Map) params).entrySet();
			// The entry count is written first from size() and must match the number of entries
			// written below.
			packer.writeMapBegin(paramSet.size());
			{
				for(Map.Entry<Object, Object> entry : paramSet)
				{
					// Keys must be Strings; any other key type throws ClassCastException here,
					// after the map header has already been written.
					packer.write((String)entry.getKey());
					packParameters(packer, entry.getValue());
				}
			}
			packer.writeMapEnd();
		}
		else if(params instanceof Object[])
		{
			Object[] arr = (Object[])params;
			packer.writeArrayBegin(arr.length);
			for(Object entry : arr)
			{
				packParameters(packer, entry);
			}
			packer.writeArrayEnd();
		}
		else if(params instanceof String || params instanceof Integer || params instanceof Float || params instanceof Boolean)
		{
			packer.write(params);
		}
		else if(params instanceof Double)
		{
			// Written as a 32-bit float, so 0.1 becomes the nearest float, about 0.100000001.
			packer.write(((Double) params).floatValue());
		}
		else if(params instanceof Long)
		{
			// intValue keeps only the low 32 bits, so 4294967297L is packed as 1.
			packer.write(((Long) params).intValue());
		}
		else
		{
			String err = "Invalid parameter type " + params.getClass().toString() + " passed to MPParameterEncoder.encode";
			Logger.e(err);
			throw new RuntimeException(err);
		}
	}
}
