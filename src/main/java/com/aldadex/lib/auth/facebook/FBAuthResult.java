package com.aldadex.lib.auth.facebook;

/**
 * Result of a Facebook sign-in, handed from the sign-in page to sign-up.
 */
public class FBAuthResult {
}
