package id.co.bralerio.android.http;

/**
 * Thrown when a reply carries a status other than success or invalid token. It holds the server's
 * code, error and message; getMessage() gives the server's message once it is set.
 */
public class GAStatusFailedException extends Exception {
  private String code ;
  private String error ;
  private String message ;

  public GAStatusFailedException(String detailMessage) {
    super(detailMessage);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getError() {
    return error;
  }

  public void setError(String error) {
    this.error = error;
  }

  @Override
  public String getMessage() {
    return message != null ? message : super.getMessage();
  }

  public void setMessage(String message) {
    this.message = message;
  }
}
