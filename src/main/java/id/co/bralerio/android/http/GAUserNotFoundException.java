/*
 * Checked exception with the four standard Exception constructors, each only forwarding its
 * message and cause to the superclass.
 */
package id.co.bralerio.android.http;

public class GAUserNotFoundException extends Exception {

	public GAUserNotFoundException() {
		super();
	}

	public GAUserNotFoundException(String detailMessage) {
		super(detailMessage);
	}

	public GAUserNotFoundException(String detailMessage, Throwable e) {
		super(detailMessage, e);
	}

	public GAUserNotFoundException(Throwable e) {
		super(e);
	}

}
