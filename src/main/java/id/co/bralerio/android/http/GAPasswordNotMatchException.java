package id.co.bralerio.android.http;

/**
 * Thrown when the server answers that the current password did not match.
 */
public class GAPasswordNotMatchException extends Exception {
  public GAPasswordNotMatchException(String detailMessage) {
    super(detailMessage);
  }
}
