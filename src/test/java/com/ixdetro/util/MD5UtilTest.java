package com.ixdetro.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The config request identifies the app by the MD5 of its package name. */
public class MD5UtilTest {

    @Test
    public void hexDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.encode32MD5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.encode32MD5(""));
    }
}
