/*
 * Round-trips one map that holds every supported value type through the JSON and the MP
 * encoder-decoder pairs, and checks what each side rejects. Arrays are compared through plain,
 * which turns them into lists so that equals compares items rather than identity. The last test
 * checks that the logger returns -1 for calls below its minimum level.
 */
package com.quanovel.lib.core.networking.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.util.Log;

import com.drasafen.psl.AppTest;
import com.quanovel.lib.core.Logger;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The library's request encoders and response decoders, and its log level filter. */
public class EncodingTest extends AppTest {

	@Test
	public void encodersAndDecodersRoundTripEveryValueType() throws Exception {
		Map<String, Object> inner = new HashMap<>();
		// Quotes, a backslash, a newline and a tab, which must survive the round trip.
		inner.put("text", "say \"hi\"\\\n\tbye");
		inner.put("none", null);
		Map<String, Object> params = new HashMap<>();
		params.put("string", "yup");
		params.put("urdu", "\u0633\u0644\u0627\u0645");
		params.put("int", 42);
		params.put("float", 1.5f);
		params.put("true", true);
		params.put("false", false);
		params.put("null", null);
		// An array nested inside an array, together with the inner map and a null among its items.
		params.put("array", new Object[] { 1, "two", null, new Object[] { 3.25f }, inner });
		params.put("map", inner);

		assertEquals(plain(params), plain(new JSONParameterDecoder().decode(new JSONParameterEncoder().encode(params))));
		assertEquals(plain(params), plain(new MPParameterDecoder().decode(new MPParameterEncoder().encode(params))));
		// A UTF-8 body whose content type names no charset.
		byte[] body = "{\"urdu\": \"\u0633\u0644\u0627\u0645\"}".getBytes(StandardCharsets.UTF_8);
		// The decoder must read the bytes as UTF-8 when the content type gives no charset.
		assertEquals(Map.of("urdu", "\u0633\u0644\u0627\u0645"), new JSONParameterDecoder().decode(new ByteArrayEntity(body)));
	}

	@Test
	public void encodersAndDecodersRejectWhatTheyCannotHandle() throws Exception {
		for (IParameterEncoder encoder : new IParameterEncoder[] { new JSONParameterEncoder(), new MPParameterEncoder() }) {
			// A List, a bare Object and a Character, each placed inside an array, must make both
			// encoders throw.
			for (Object value : new Object[] { new ArrayList<Object>(), new Object(), 'c' }) {
				Map<String, Object> params = new HashMap<>();
				params.put("nested", new Object[] { value });
				assertThrows(RuntimeException.class, () -> encoder.encode(params));
			}
			assertThrows(NullPointerException.class, () -> encoder.encode(null));
		}

		JSONParameterDecoder json = new JSONParameterDecoder();
		// Bodies that are valid JSON but not an object, bodies that are not JSON at all, and an
		// empty body.
		for (String body : new String[] { "[1, 2]", "\"ok\"", "not json", "" }) {
			assertThrows(DecoderFormatException.class, () -> json.decode(new StringEntity(body)));
		}
		assertThrows(NullPointerException.class, () -> json.decode(null));

		MPParameterDecoder mp = new MPParameterDecoder();
		byte[] map = bytes(new MPParameterEncoder().encode(Map.<String, Object>of("ok", "yup")));
		// Two encoded maps back to back must be rejected, so the decoder is expected to take
		// exactly one top-level map with nothing after it.
		byte[] twoMaps = new byte[map.length * 2];
		System.arraycopy(map, 0, twoMaps, 0, map.length);
		System.arraycopy(map, 0, twoMaps, map.length, map.length);
		// A lone array of one element, and a lone string "ok".
		for (byte[] body : new byte[][] { twoMaps, { (byte) 0x91, 0x01 }, { (byte) 0xa2, 'o', 'k' }, {} }) {
			assertThrows(DecoderFormatException.class, () -> mp.decode(new ByteArrayEntity(body)));
		}
		assertThrows(NullPointerException.class, () -> mp.decode(null));
	}

	@Test
	public void loggerDropsCallsBelowTheMinimumLevel() throws Exception {
		// The old level is saved by reflection and restored in finally, so later tests log as
		// before.
		int level = (Integer) getStatic(Logger.class, "sMinLogLevel");
		try {
			Logger.setLogMinLogLevel(Log.WARN);
			// Below WARN the logger returns -1; at WARN and above it returns something else.
			assertEquals(-1, Logger.v("verbose"));
			assertEquals(-1, Logger.d("debug"));
			assertEquals(-1, Logger.i("info"));
			assertNotEquals(-1, Logger.w("warning"));
			assertNotEquals(-1, Logger.e("error"));
		} finally {
			Logger.setLogMinLogLevel(level);
		}
	}

	/** Arrays as lists, recursively, so that decoded values compare by content. */
	private static Object plain(Object value) {
		if (value instanceof Object[]) {
			List<Object> list = new ArrayList<>();
			for (Object item : (Object[]) value) {
				list.add(plain(item));
			}
			return list;
		}
		if (value instanceof Map) {
			// Maps are rebuilt with their values passed through plain, so arrays nested in maps
			// also compare by content.
			Map<Object, Object> map = new HashMap<>();
			((Map<?, ?>) value).forEach((k, v) -> map.put(k, plain(v)));
			return map;
		}
		return value;
	}

	private static byte[] bytes(org.apache.http.HttpEntity entity) throws Exception {
		return org.apache.http.util.EntityUtils.toByteArray(entity);
	}
}
