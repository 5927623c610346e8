/*
 * The two event kinds; JSON and stored rows carry them in lower case.
 */
package id.co.bralerio.android.data;

public enum EventType {
    SEASONAL,
    ROUTINE
}
