package invalidPackageName;

import java.util.List;
import java.util.Map;

/**
 * Receives the outcome of an identity API call made with one of the *Async methods. Exactly one of
 * onSuccess and onFailure is called, on a background thread.
 */
public interface ApiCallback<T> {
    void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders);

    void onSuccess(T result, int statusCode, Map<String, List<String>> responseHeaders);

    void onUploadProgress(long bytesWritten, long contentLength, boolean done);

    void onDownloadProgress(long bytesRead, long contentLength, boolean done);
}
