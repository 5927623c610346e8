package id.co.bralerio.android.http;

/**
 * Thrown when the server answers that the given e-mail is not registered.
 */
public class GAExistFalseException extends Exception {
  public GAExistFalseException(String detailMessage) {
    super(detailMessage);
  }
}
