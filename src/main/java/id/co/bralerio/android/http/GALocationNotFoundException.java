/*
 * Exception thrown by GAJSONAuthRequest's constructor when no location is given; the four
 * constructors pass message and cause straight to Exception.
 */
package id.co.bralerio.android.http;

public class GALocationNotFoundException extends Exception {
  public GALocationNotFoundException() {
    super();
  }

  public GALocationNotFoundException(String detailMessage) {
    super(detailMessage);
  }

  public GALocationNotFoundException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public GALocationNotFoundException(Throwable throwable) {
    super(throwable);
  }
}
