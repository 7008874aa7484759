package invalidPackageName;

import com.fenrotix.mitigation.beans.ApiConfig;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends the identity API's GET requests. The base URI, client identifier and API key are those
 * of the APICONFIG row that the login writes (GenericDAO.getApiConfig), as for the stardust API;
 * before any login, as a generated client, it sends to its own base path without the key headers.
 * The reply is JSON read into returnType.
 */
public class ApiClient {
    private static final int TIMEOUT_MS = 30000;
    /** The identity API's address. */
    private static final String BASE_PATH = "https://identity.example";

    /**
     * Runs the request on a new thread and then calls onSuccess for a 2xx reply, else onFailure
     * (statusCode 0 when no reply came). bearerToken, when not null, goes as the Authorization.
     */
    public <T> void executeAsync(final String pathAndQuery, final String bearerToken, final Type returnType, final ApiCallback<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int statusCode = 0;
                Map<String, List<String>> headers = null;
                T result = null;
                ApiException failure = null;
                HttpURLConnection connection = null;
                try {
                    ApiConfig config = GenericDAO.getApiConfig();
                    connection = (HttpURLConnection) new URL((config != null ? config.getBaseUri() : BASE_PATH) + pathAndQuery).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestProperty("Accept", "application/json");
                    if (config != null) {
                        connection.setRequestProperty("X-Client-Identifier", config.getClientIdentifier());
                        connection.setRequestProperty("X-API-Key", config.getClientApiKey());
                    }
                    if (bearerToken != null) {
                        connection.setRequestProperty("Authorization", "Bearer " + bearerToken);
                    }
                    statusCode = connection.getResponseCode();
                    headers = connection.getHeaderFields();
                    String body = readAll(statusCode / 100 == 2 ? connection.getInputStream() : connection.getErrorStream());
                    if (statusCode / 100 == 2) {
                        result = new Gson().fromJson(body, returnType);
                    } else {
                        failure = new ApiException(statusCode, body);
                    }
                } catch (Exception e) {
                    failure = new ApiException(e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
                if (failure != null) {
                    callback.onFailure(failure, statusCode, headers);
                } else {
                    callback.onSuccess(result, statusCode, headers);
                }
            }
        }).start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in == null) return "";
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
