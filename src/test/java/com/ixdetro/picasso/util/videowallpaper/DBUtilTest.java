/*
 * Saves one VwBean through LitePal and checks that DBUtil finds it both by bean and by uuid
 * string, that another uuid finds nothing, and that deleting it removes exactly one row.
 */
package com.ixdetro.picasso.util.videowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J24: a downloaded video is stored as a LitePal row and found and deleted by uuid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBUtilTest {

	@Test
	public void savedVideoIsFoundByUuidUntilDeleted() throws Exception {
		// LitePal is initialized with the application context before any save or query below.
		LitePal.initialize(RuntimeEnvironment.getApplication());
		VwBean bean = new VwBean();
		bean.readJson(new JSONObject("{\"uuid\":\"5a0b1c2d3e4f5a6b7c8d9e0f\",\"name\":\"sea\",\"link_mp4\":\"http://127.0.0.1/v.mp4\"}"));
		// False before the save, so the later true comes from this row and not one left over.
		assertFalse(DBUtil.hasItem(bean));
		assertTrue(bean.save());

		assertTrue(DBUtil.hasItem("5a0b1c2d3e4f5a6b7c8d9e0f"));
		assertFalse(DBUtil.hasItem("000000000000000000000000"));
		// deleteItem returns how many rows it removed; one row matches this uuid.
		assertEquals(1, DBUtil.deleteItem(bean));
		assertFalse(DBUtil.hasItem(bean));
	}
}
