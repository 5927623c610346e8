package com.aldadex.lib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringHelperTest {

    @Test
    public void md5IsLowerCaseHexPaddedToThirtyTwoCharacters() {
        // Passwords go to the server as this hash; a byte below 0x10 must keep its leading zero.
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", StringHelper.md5("password".getBytes()));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StringHelper.md5("a".getBytes()));
    }
}
