package com.ixdetro.picasso.view.widget;

/**
 * 缓存中的图片描述
 * 
 */
class ImageDatum {
    
    /** 同一张壁纸最大下载失败次数 */
    private static final int DOWNLOAD_FAILED_REPEAT_MAX = 3;

    /**
     * WidgetCache.save persists only the two IDs. The downloading flag and the failure count start
     * afresh after a load.
     */
    final String imageID;       // 图片ID 
    final String categoryId;    // 图片所在的分类ID
    
    boolean downloading;        // 是否正在下载
    
    /**
     * After three failures isProhibitDownload stays true, since nothing here resets the count.
     */
    int fildCount = 0;          // 下载失败次数
    
    /**
     * 初始化缓存中的图片描述信息
     * 
     * @param imageId   图片ID
     * @param classId    图片所对应的分类标识
     */
    public ImageDatum(String imageId, String classId) {
        this.imageID = imageId;
        this.categoryId = classId;
    }
    
    /**
     * @param downloading the downloading to set
     */
    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }
    
    /**
     * @return the downloading
     */
    public boolean isDownloading() {
        return downloading;
    }
    
    /**
     * 设置下载失败
     */
    public void downloadFailedCountUp(){
        fildCount++;
    }
    
    public boolean isProhibitDownload(){
        return fildCount >= DOWNLOAD_FAILED_REPEAT_MAX;
    }

}
