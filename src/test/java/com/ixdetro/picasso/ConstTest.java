/*
 * Checks two groups of Const values. The first test repeats WebClient's way of reading commands,
 * splitting each regex match on colon or comma, on a URL with two fragment commands. The second
 * formats the APK path templates with a sample id and checks that each starts with its install
 * directory, and that LOCAL_LW lies under APP.
 */
package com.ixdetro.picasso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Web pages pass commands in the URL fragment; APK files must land where AppInstallUtil accepts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConstTest {

    @Test
    public void webCommandsSplitAsWebClientReadsThem() {
        // WebClient.getCmdsInUrl: every match split on ":" and ",".
        Matcher m = Const.Web.CMD_PATTERN.matcher("http://m.example/app.apk#t20:Name,com.pkg#t1:7");
        List<String[]> cmds = new ArrayList<>();
        while (m.find()) {
            // The split keeps the leading #t marker as its first element, so a command with n
            // arguments yields n+1 strings, as the 3 and 2 below show.
            cmds.add(m.group().split(":|,"));
        }
        assertEquals(2, cmds.size());
        assertArrayEquals(new String[]{"#t20", "Name", "com.pkg"}, cmds.get(0));
        assertArrayEquals(new String[]{"#t1", "7"}, cmds.get(1));
    }

    @Test
    public void apkPathsLieInTheInstallDirs() {
        assertTrue(String.format(Const.Dir.AD_APK_PATH, "42").startsWith(Const.Dir.LOCAL_APK));
        assertTrue(String.format(Const.Dir.SCORE_APK_PATH, "42").startsWith(Const.Dir.LOCAL_SCORE_APK));
        assertTrue(Const.Dir.LOCAL_LW.startsWith(Const.Dir.APP));
    }
}
