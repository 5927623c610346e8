/*
 * The two gender values, MALE and FEMALE, used as enum constants.
 */
package id.co.bralerio.android.data;

public enum Gender {
    MALE,
    FEMALE
}
