/*
 * Small JSON and string helpers: joining an iterator's items with a separator, parsing JSON into a
 * class with a Gson that has a Date adapter registered, and splitting comma-separated text into
 * integers. Each parse builds a new Gson, so no state is shared between calls.
 */
package in.fenravo.utils;

import com.orhanobut.logger.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.bind.DateTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class JsonUtils {

  /**
   * A null element adds nothing but keeps its separators, so a, null, b joined with "," gives
   * "a,,b".
   */
  public static String joinIterator(Iterator<?> iterator, String separator) {
    // handle null, zero and one elements before building a buffer
    if (iterator == null) {
      return null;
    }
    if (!iterator.hasNext()) {
      return "";
    }
    Object first = iterator.next();
    if (!iterator.hasNext()) {
      return first == null ? "" : first.toString();
    }

    // two or more elements
    StringBuilder buf = new StringBuilder(256); // Java default is 16,
    // probably too small
    if (first != null) {
      buf.append(first);
    }

    while (iterator.hasNext()) {
      buf.append(separator);
      Object obj = iterator.next();
      if (obj != null) {
        buf.append(obj);
      }
    }
    return buf.toString();
  }

  /**
   * For an array type, JSON that is not an array is wrapped first, so "x" read as String[] gives
   * ["x"]. Invalid JSON makes parse throw before any conversion.
   */
  public static <T> T fromJsonString(String jsonString, Class<T> type) {
    Gson gson = buildGson();
    JsonParser parser = new JsonParser();
    JsonElement jsonElement = parser.parse(jsonString);

    { /* If the type is an array type and the json is not an array,
     it is treated as a single-element array */
      if (null != type && type.isArray()) {
        if (! (jsonElement instanceof JsonArray)) {
          JsonArray jsonArray = new JsonArray();
          jsonArray.add(jsonElement);
          return gson.fromJson(jsonArray, type);
        }
      }
    }

    return gson.fromJson(jsonString, type);
  }

  private static Gson buildGson() {
    GsonBuilder builder = new GsonBuilder();
    builder.registerTypeAdapter(Date.class, new DateTypeAdapter());
    return builder.create();
  }

  /**
   * Parsing stops at the first part that is not an integer and keeps the earlier ones: "1,2,x,4"
   * gives [1, 2], and "" gives an empty list.
   */
  public static List<Integer> splitToIntList(String labels) {
    List<Integer> result = new ArrayList<>();
    String[] split = labels.split(",");
    if (split == null) return result;
    try {
      for (int i = 0; i < split.length; i++) {
        result.add(Integer.valueOf(split[i]));
      }
    } catch (NumberFormatException ex) {
      common.util.log.Logger.trace();
    }
    return result;
  }
}
