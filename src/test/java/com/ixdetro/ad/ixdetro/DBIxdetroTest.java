/*
 * Loads one parsed ad response into DBIxdetro before each test, then checks lookups by position
 * code and index. Single lookups need an exact index. Range lookups exclude the start and include
 * the end. An ad with no material for the requested position is not returned.
 */
package com.ixdetro.ad.ixdetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Own-network ads are handed out by position code and 1-based index (AdAgent.getAd, AdUtil.insertAd). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBIxdetroTest {

	private Context ctx;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// Three ads: a at index 2 with big and quit material, b at index 5 with big only, and c at
		// index 3 with quit only.
		String json = "{\"res\":{\"limit\":3,\"pos\":{\"big\":{\"code\":\"big\",\"rule\":[2]}},\"ad\":["
				+ "{\"id\":\"a\",\"index\":2,\"material\":{\"big\":{\"img\":\"a-big.png\"},\"quit\":{\"img\":\"a-quit.png\"}}},"
				+ "{\"id\":\"b\",\"index\":5,\"material\":{\"big\":{\"img\":\"b-big.png\"}}},"
				+ "{\"id\":\"c\",\"index\":3,\"material\":{\"quit\":{\"img\":\"c-quit.png\"}}}]}}";
		// Runs before every test, so each test starts from the same three ads.
		DBIxdetro.resetDBIxdetro(new Gson().fromJson(json, AdRespBean.class));
	}

	@Test
	public void getAdMatchesPositionAndIndex() {
		AdBean ad = DBIxdetro.getAd(ctx, "big", 2);
		assertEquals("a", ad.getId());
		assertEquals("big", ad.getAdPos());
		assertEquals("a-big.png", ad.getMaterialBean().getImg());
		// Same ad for another position carries that position's material.
		assertEquals("a-quit.png", DBIxdetro.getAd(ctx, "quit", 2).getMaterialBean().getImg());
		// Index 3 exists only for "quit".
		assertNull(DBIxdetro.getAd(ctx, "big", 3));
		assertEquals(true, DBIxdetro.getPosBean("big").hasAd(2));
	}

	@Test
	public void getAdsTakesIndexRangeInOrder() {
		// Indices 2 and 5 lie in (1, 5], so a comes first and then b; c sits at index 3 but has no
		// big material.
		List<AdBean> ads = DBIxdetro.getAds(ctx, "big", 1, 5);
		assertEquals(2, ads.size());
		assertEquals("a", ads.get(0).getId());
		assertEquals("b", ads.get(1).getId());
		// start is exclusive, end inclusive.
		assertEquals(1, DBIxdetro.getAds(ctx, "big", 2, 5).size());
		assertEquals(0, DBIxdetro.getAds(ctx, "big", 5, 9).size());
	}
}
