/*
 * Supplies one Gson for the database package, built on the first getGson call and reused
 * afterwards. It stores Date as epoch milliseconds and byte[] as a Base64 string without line
 * breaks, and it leaves HTML characters unescaped. The adapter classes below are registered on
 * that instance in pairs per type, one for writing and one for reading.
 */
package com.dw.database;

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

/**
 * 返回Gson工具
 */
class GsonUtil {

  private static Gson gson = null;

  public static Gson getGson() {
    if (gson == null) {
      GsonBuilder context = new GsonBuilder();

      context.registerTypeAdapter(Date.class, new UtilDateSerialization());
      context.registerTypeAdapter(Date.class, new UtilDateDeserialization());

      context.registerTypeAdapter(byte[].class, new UtilByteSerialization());
      context.registerTypeAdapter(byte[].class, new UtilByteDeserialization());
      context.disableHtmlEscaping();
      gson = context.create();
    }
    return gson;
  }

  /**
   * 解析日期
   */
  public static class UtilDateDeserialization implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // A stored value of 1000 becomes a Date one second after the epoch.
      return new Date(json.getAsLong());
    }
  }

  /**
   * 日期转化
   */
  public static class UtilDateSerialization implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(src.getTime());
    }
  }

  /**
   * 解析Base64字节数组
   */
  public static class UtilByteDeserialization implements JsonDeserializer<byte[]> {
    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      String base64ProfileImage = json.getAsString();
      // NO_WRAP matches the serializer, which writes the Base64 text on a single line.
      byte[] bytes = Base64.decode(base64ProfileImage, Base64.NO_WRAP);
      return bytes;
    }
  }

  /**
   * 字节数组转Base64
   */
  public static class UtilByteSerialization implements JsonSerializer<byte[]> {
    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc,
        JsonSerializationContext context) {
      String s = Base64.encodeToString(src, Base64.NO_WRAP);
      return new JsonPrimitive(s);
    }
  }
}
