package io.swagger.client;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Sends the stardust API requests with HttpURLConnection (HTTPS for an https base path) and hands
 * back the reply text. Failures come in the forms the API classes expect from Volley: an error
 * reply is an ExecutionException around a VolleyError whose NetworkResponse holds the status, a
 * connection failure the same without a NetworkResponse, and a timeout a TimeoutException.
 */
public class ApiInvoker {
  private static ApiInvoker INSTANCE;
  /** Connect and read timeout of each request, in milliseconds. */
  private static final int TIMEOUT_MS = 30000;
  private final Map<String, String> defaultHeaderMap = new HashMap<String, String>();

  public static synchronized ApiInvoker getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new ApiInvoker();
    }
    return INSTANCE;
  }

  /**
   * Sent with every later request of every API object, before the per-call headers.
   */
  public void addDefaultHeader(String key, String value) {
    defaultHeaderMap.put(key, value);
  }

  /**
   * Encodes one path segment; a space becomes %20 rather than +.
   */
  public String escapeString(String str) {
    try {
      return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
    } catch (UnsupportedEncodingException e) {
      return str;
    }
  }

  public static String parameterToString(Object param) {
    return param == null ? "" : String.valueOf(param);
  }

  /**
   * An optional parameter left null gives no pair, so it is left out of the query.
   */
  public static List<Pair> parameterToPairs(String collectionFormat, String name, Object value) {
    List<Pair> params = new ArrayList<Pair>();
    if (name != null && !name.isEmpty() && value != null) {
      params.add(new Pair(name, parameterToString(value)));
    }
    return params;
  }

  /**
   * containerType "array" reads a JSON array into a list of cls, anything else one cls value. A
   * String comes back as sent, without the quotes of a JSON string.
   */
  public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
    try {
      if ("array".equalsIgnoreCase(containerType)) {
        return JsonUtil.deserializeToList(json, cls);
      }
      if (String.class.equals(cls)) {
        if (json != null && json.length() > 1 && json.startsWith("\"") && json.endsWith("\"")) {
          return json.substring(1, json.length() - 1);
        }
        return json;
      }
      return JsonUtil.deserializeToObject(json, cls);
    } catch (JsonParseException e) {
      throw new ApiException(500, e.getMessage());
    }
  }

  /**
   * Blocking form: runs on the calling thread and returns the reply body. authNames only names
   * the scheme; the key itself travels in the X-API-Key header the API classes set.
   */
  public String invokeAPI(String host, String path, String method, List<Pair> queryParams, Object body,
      Map<String, String> headerParams, Map<String, String> formParams, String contentType, String[] authNames)
      throws ApiException, InterruptedException, ExecutionException, TimeoutException {
    return send(buildUrl(host, path, queryParams), method, body, headerParams, contentType);
  }

  /**
   * Listener form: a bad URL is thrown at once; otherwise the request runs on its own thread and
   * exactly one listener is called on the main thread, as Volley does.
   */
  public void invokeAPI(String host, String path, final String method, List<Pair> queryParams, final Object body,
      final Map<String, String> headerParams, Map<String, String> formParams, final String contentType, String[] authNames,
      final Response.Listener<String> responseListener, final Response.ErrorListener errorListener) throws ApiException {
    final URL url = buildUrl(host, path, queryParams);
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final String response = send(url, method, body, headerParams, contentType);
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              responseListener.onResponse(response);
            }
          });
        } catch (ExecutionException | TimeoutException e) {
          final VolleyError error = e instanceof TimeoutException ? new TimeoutError() : (VolleyError) e.getCause();
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              errorListener.onErrorResponse(error);
            }
          });
        }
      }
    }).start();
  }

  private URL buildUrl(String host, String path, List<Pair> queryParams) throws ApiException {
    StringBuilder url = new StringBuilder(host).append(path);
    String separator = "?";
    for (Pair param : queryParams) {
      url.append(separator).append(escapeString(param.getName())).append("=").append(escapeString(param.getValue()));
      separator = "&";
    }
    try {
      return new URL(url.toString());
    } catch (MalformedURLException e) {
      throw new ApiException(0, e.getMessage());
    }
  }

  /**
   * The body, when there is one, goes as JSON (nulls included, see JsonUtil).
   */
  private String send(URL url, String method, Object body, Map<String, String> headerParams, String contentType)
      throws ExecutionException, TimeoutException {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) url.openConnection();
      connection.setRequestMethod(method);
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      connection.setRequestProperty("Accept", "application/json");
      for (Map.Entry<String, String> header : defaultHeaderMap.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      for (Map.Entry<String, String> header : headerParams.entrySet()) {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      if (body != null) {
        byte[] json = JsonUtil.serialize(body).getBytes("UTF-8");
        connection.setRequestProperty("Content-Type", contentType);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        out.write(json);
        out.close();
      }
      int status = connection.getResponseCode();
      byte[] data = readAll(status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
      if (status / 100 != 2) {
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
          if (header.getKey() != null) headers.put(header.getKey(), header.getValue().get(0));
        }
        throw new ExecutionException(new VolleyError(new NetworkResponse(status, data, headers, false)));
      }
      return new String(data, "UTF-8");
    } catch (SocketTimeoutException e) {
      throw new TimeoutException(e.getMessage());
    } catch (IOException e) {
      throw new ExecutionException(new VolleyError(e));
    } finally {
      if (connection != null) connection.disconnect();
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    if (in == null) return bytes.toByteArray();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) != -1; ) {
      bytes.write(buffer, 0, n);
    }
    in.close();
    return bytes.toByteArray();
  }
}
