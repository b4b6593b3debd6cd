/*
 * Pairs a wallpaper bean with a cover path and a stored count to describe one local album entry.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

public class WpLocalAlbumBean {
    private WpBean mWpBean;
    private String mCover;
    private int mDbCount;

    public String getCover() {
        return mCover;
    }
    public void setCover(String mCover) {
        this.mCover = mCover;
    }
    public int getDbCount() {
        return mDbCount;
    }
    public void setDbCount(int mDbCount) {
        this.mDbCount = mDbCount;
    }
    public WpBean getWpLocalBean() {
        // Creates an empty WpBean on first read, so this getter never returns null, even after
        // setWpLocalBean(null).
        if (mWpBean == null){
            mWpBean = new WpBean();
        }
        return mWpBean;
    }
    public void setWpLocalBean(WpBean mWpLocalBean) {
        this.mWpBean = mWpLocalBean;
    }
    
}
