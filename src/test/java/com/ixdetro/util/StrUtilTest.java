/*
 * Checks StrUtil helpers. These read code and msg from JSON replies, with fallbacks for broken
 * input, cut strings around a delimiter, extract an image id using the bean's default pattern, and
 * check email format.
 */
package com.ixdetro.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.ixdetro.picasso.model.bean.wallpaper.WpImageRequestParameterBean;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Server replies are judged by their code (0 = success), and local file ids come from the substring rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StrUtilTest {

    @Test
    public void codeAndMsgFromReply() {
        assertEquals(0, StrUtil.getCodeFromJSON("{\"code\":0,\"msg\":\"ok\"}"));
        assertEquals(15, StrUtil.getCodeFromJSON("{\"code\":15,\"msg\":\"bad name\"}"));
        assertEquals("bad name", StrUtil.getMsgFromJSON("{\"code\":15,\"msg\":\"bad name\"}"));
        // A broken or code-less reply must never read as success.
        assertEquals(-1, StrUtil.getCodeFromJSON("<html>502</html>"));
        assertEquals(-1, StrUtil.getCodeFromJSON("{\"msg\":\"x\"}"));
        assertEquals(-1, StrUtil.getCodeFromJSON(null));
        // When the reply cannot be parsed, msg falls back to an empty string.
        assertEquals("", StrUtil.getMsgFromJSON("not json"));
    }

    @Test
    public void substringRules() {
        // The cut is made at the last ".", so only the final extension is removed.
        assertEquals("12345.tmp", StrUtil.getSubStrBeforeLast("12345.tmp.jpg", "."));
        // With no delimiter present, the whole input comes back.
        assertEquals("noext", StrUtil.getSubStrBeforeLast("noext", "."));
        // The cut is made at the first ".jpg", leaving "abc".
        assertEquals("abc", StrUtil.getSubStrBefore("abc.jpg.jpg", ".jpg"));
        assertEquals("eyJhIjoxfQ==", StrUtil.getSubStrAfter("picasso://x?detail=eyJhIjoxfQ==", "detail="));
        // When the marker is absent, this gives an empty string, unlike getSubStrBeforeLast, which
        // returns the whole input.
        assertEquals("", StrUtil.getSubStrAfter("picasso://x", "detail="));
    }

    @Test
    public void imageIdFromUrlAndEmailCheck() {
        String matcher = WpImageRequestParameterBean.DEFAULT_MATCHER;
        // Returns the imgid value from the query, ending before the next "&".
        assertEquals("5598e2f3", StrUtil.getMatcger(matcher, "http://img.example/wallpaper?imgid=5598e2f3&reso=1x1"));
        // A URL without imgid gives null rather than an empty string.
        assertNull(StrUtil.getMatcger(matcher, "http://img.example/wallpaper"));
        assertTrue(StrUtil.CheckEmailFormat("user.name@mail.example.com"));
        // A host with no dot is rejected.
        assertFalse(StrUtil.CheckEmailFormat("user@host"));
        // A space in the local part is rejected.
        assertFalse(StrUtil.CheckEmailFormat("a b@mail.com"));
    }
}
