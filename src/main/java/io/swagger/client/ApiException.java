package io.swagger.client;

/**
 * Failure of a stardust API call: the HTTP status of an error reply (for example 400 when the
 * requested event flow state is the current one), or 0 when no reply was had.
 */
public class ApiException extends Exception {
  private final int code;

  public ApiException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
