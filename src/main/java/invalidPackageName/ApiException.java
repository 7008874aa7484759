package invalidPackageName;

/**
 * Failure of an identity API call: an error reply (its status and body text) or no reply at all.
 */
public class ApiException extends Exception {
    public ApiException(int code, String message) {
        super("HTTP " + code + ": " + message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
