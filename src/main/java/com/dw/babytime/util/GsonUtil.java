/*
 * Supplies Gson instances that write java.util.Date as its epoch-millisecond number and byte[] as
 * a single-line Base64 string, and read both back the same way. createGson hands out one lazily
 * built, pretty-printing instance that all its callers share. createSimpleGson builds a new
 * compact instance on every call. Both leave HTML characters such as < and = unescaped.
 */
package com.dw.babytime.util;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonUtil {
	private static Gson gson;

	public static class UtilDateSerialization implements
			JsonSerializer<Date> {
		@Override
		public JsonElement serialize(Date src,
				Type arg1,
				JsonSerializationContext arg2) {
			// A Date 1500 ms after the epoch becomes the JSON number 1500.
			return new JsonPrimitive(src.getTime());
		}
	}

	public static class UtilDateDeserialization implements
			JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonElement json,
				Type type,
				JsonDeserializationContext context) throws JsonParseException {
			// getAsLong throws on a value that is not a number, such as a formatted date string,
			// so only the numeric form written above reads back.
			return new Date(json.getAsLong());
		}
	}
	
	public static class UtilByteSerialization implements
	JsonSerializer<byte[]> {
		@Override
		public JsonElement serialize(byte[] src,
				Type arg1,
				JsonSerializationContext arg2) {
			// NO_WRAP keeps the output free of line breaks. The bytes {1, 2, 3} become "AQID".
			String decodedStr = Base64.encodeToString(src, Base64.NO_WRAP);
			return new JsonPrimitive(decodedStr);
		}
	}

	public static class UtilByteDeserialization implements
	JsonDeserializer<byte[]> {
		@Override
		public byte[] deserialize(JsonElement json,
				Type type,
				JsonDeserializationContext context) throws JsonParseException {
			return Base64.decode(json.getAsString(), Base64.NO_WRAP);
		}
	}
	public static Gson createGson() {
		// The first call builds and stores the instance, and later calls return that same object,
		// so its settings apply to every caller of createGson.
		if(gson == null) {
			gson = new GsonBuilder()
					.registerTypeAdapter(Date.class,
							new UtilDateSerialization())
					.registerTypeAdapter(Date.class,
							new UtilDateDeserialization())
					.registerTypeAdapter(byte[].class,
							new UtilByteSerialization())
					.registerTypeAdapter(byte[].class,
							new UtilByteDeserialization())
								.setPrettyPrinting()
								.disableHtmlEscaping()
							.create();
		}
		return gson;
	}
	public static Gson createSimpleGson() {
			return new GsonBuilder()
					.registerTypeAdapter(Date.class,
							new UtilDateSerialization())
					.registerTypeAdapter(Date.class,
							new UtilDateDeserialization())
					.registerTypeAdapter(byte[].class,
							new UtilByteSerialization())
					.registerTypeAdapter(byte[].class,
							new UtilByteDeserialization())
					.disableHtmlEscaping()
					.create();
	}
}
