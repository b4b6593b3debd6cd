package com.ixdetro.AdvSDK.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ad requests and tracker reports build their GET URL with URLUtil.createURL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class URLUtilTest {

	@Test
	public void appendsEncodedQuery() {
		HashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("pos", "big inside");
		params.put("index", "2");
		params.put("ch", null);
		assertEquals("http://h/r?pos=big+inside&index=2&ch=", URLUtil.createURL("http://h/r", params));
		// A tracker URL that already has a query gets "&".
		assertEquals("http://h/t?x=1&pos=big+inside&index=2&ch=", URLUtil.createURL("http://h/t?x=1", params));
		assertEquals("http://h/r", URLUtil.createURL("http://h/r", new HashMap<String, String>()));
	}
}
