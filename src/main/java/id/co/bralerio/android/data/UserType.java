/*
 * The two user categories, ADULT and CHILD.
 */
package id.co.bralerio.android.data;

public enum UserType {
    ADULT, CHILD
}
