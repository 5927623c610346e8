/*
 * Checked exception thrown by GATestingBasicRequest when a reply carries status 3, the
 * invalid-token code; each constructor just forwards to Exception.
 */
package id.co.bralerio.android.http;

public class GAStatusInvalidTokenException extends Exception {

	public GAStatusInvalidTokenException() {
		super();
	}

	public GAStatusInvalidTokenException(String detailMessage) {
		super(detailMessage);
	}

	public GAStatusInvalidTokenException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}

	public GAStatusInvalidTokenException(Throwable e) {
		super(e);
	}

}
