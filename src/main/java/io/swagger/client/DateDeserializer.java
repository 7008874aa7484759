package io.swagger.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the API's ISO-8601 dates, such as "2024-05-01T13:45:10.1234567Z",
 * "2024-05-01T13:45:10+02:00" or "2024-05-01T13:45:10". Fractions of any length are cut to
 * milliseconds, and a date with no zone is taken as UTC (the fields are named ...Utc). Writing
 * dates is left to the builder's date pattern, since this is only a deserializer.
 */
public class DateDeserializer implements JsonDeserializer<Date> {
  private static final Pattern ISO_DATE = Pattern.compile(
      "(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?(Z|[+-]\\d{2}:?\\d{2})?");

  @Override
  public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    String text = json.getAsString();
    Matcher matcher = ISO_DATE.matcher(text);
    if (!matcher.matches()) {
      throw new JsonParseException("Unparseable date: " + text);
    }
    String millis = ((matcher.group(2) == null ? "" : matcher.group(2)) + "000").substring(0, 3);
    String zone = matcher.group(3) == null || "Z".equals(matcher.group(3)) ? "+0000" : matcher.group(3).replace(":", "");
    try {
      return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(matcher.group(1) + "." + millis + zone);
    } catch (ParseException e) {
      throw new JsonParseException(e);
    }
  }
}
