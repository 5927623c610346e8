/*
 * Exception for a response that lacks an expected key: GAJsonRequest throws it for a missing
 * status or data, and GAJsonRequest's retry policy stops retrying when it is the cause.
 */
package id.co.bralerio.android.http;

public class GAInvalidReturnValueException extends Exception {
  public GAInvalidReturnValueException() {
    super();
  }

  public GAInvalidReturnValueException(String detailMessage) {
    super(detailMessage);
  }

  public GAInvalidReturnValueException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public GAInvalidReturnValueException(Throwable throwable) {
    super(throwable);
  }
}
