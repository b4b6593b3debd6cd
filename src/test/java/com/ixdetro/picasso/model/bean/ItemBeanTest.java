/*
 * Checks ItemBean's JSON and Parcel handling, with WpBean as the concrete type. The first test
 * parses WP and writes the bean to a Parcel. It reads the bean back through CREATOR, then copies
 * it with cloneObj and flags the copy as an ad. The second parses a wallpaper array that mixes
 * objects with a number, then asks for a key that is absent.
 */
package com.ixdetro.picasso.model.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Items parsed from JSON carry their meta type, survive a Parcel, and ad copies leave the original alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ItemBeanTest {

    /**
     * rank and tag are checked after the Parcel round trip; the tag array ends up in the tags
     * list.
     */
    private static final String WP = "{\"id\":\"w1\",\"thumb\":\"t.jpg\",\"img\":\"i.jpg\",\"rank\":3,\"tag\":[\"sea\"]}";

    @Test
    public void fromJsonSetsMetaTypeAndParcelKeepsIt() throws Exception {
        WpBean wp = ItemBean.fromJson(WpBean.class, new JSONObject(WP));
        assertEquals("w1", wp.id);
        assertEquals(WpBean.getMetaInfo().type, wp.resType);

        Parcel parcel = Parcel.obtain();
        wp.writeToParcel(parcel, 0);
        // Reading must start at position 0, where writing began; otherwise createFromParcel would
        // start past the written data.
        parcel.setDataPosition(0);
        WpBean back = WpBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("w1", back.id);
        assertEquals(wp.resType, back.resType);
        assertEquals(3, back.rank);
        assertEquals("sea", back.tags.get(0));

        ItemBean ad = wp.cloneObj();
        ad.isAdBean = true;
        assertNotSame(wp, ad);
        assertTrue(ad instanceof WpBean);
        assertEquals("w1", ad.id);
        // Setting isAdBean on the copy must not reach the original.
        assertFalse(wp.isAdBean);
    }

    @Test
    public void itemListSkipsNonObjectsAndMissingKey() throws Exception {
        // The 5 is not an object and is skipped; the bare {"id":"w2"} still becomes an item and
        // gets resType, so missing fields don't reject an entry.
        JSONObject res = new JSONObject("{\"wallpaper\":[" + WP + ",5,{\"id\":\"w2\"}]}");
        ArrayList<WpBean> items = WpBean.getMetaInfo().getItemListFromJson(res, "wallpaper");
        assertEquals(2, items.size());
        assertEquals("w2", items.get(1).id);
        assertEquals(WpBean.getMetaInfo().type, items.get(1).resType);
        // An absent key gives an empty list, not null.
        assertTrue(WpBean.getMetaInfo().getItemListFromJson(res, "other").isEmpty());
    }
}
