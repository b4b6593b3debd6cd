/*
 * Keeps a sliding window of image-list pages for the large widget, indexed by page ID. Slot i of
 * cacheData holds page cacheId + i, and only the first size slots count as filled. cacheImages
 * ignores pages already in the window. It puts a page below cacheId at the front and any other
 * page at the back; when the window is full, the page pushed out is dropped and its image files
 * under cacheDir are deleted. save and the File constructor write and read the same binary layout
 * through DataOutputStream and DataInputStream.
 */
package com.ixdetro.picasso.view.widget;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 桌面小工具图片列表缓存
 *  存储结构如下
 * 
 *   cacheId
 *   .................
 *   .................
 *   cacheId + size - 1
 *   
 * cacheId代表缓存中第一页的ID
 * size代表当前已缓存的页数
 */
public class WidgetCache {
	static final int CACHE_IMAGES = 30;
	static final int NUM_GROUPS = 10;
	static final int NUM_IMAGES = 3;
	
	/**
	 * categoryIds must be at least as long as imageIDs, or this throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private ImageDatum[] toImageData(String[] imageIDs, String[] categoryIds){
		ImageDatum[] data = new ImageDatum[imageIDs.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = new ImageDatum(imageIDs[i], categoryIds[i]);
		}
		return data;
	}
	
	String cacheDir;		                    // 小工具缓存目录
	int cacheId;			                    // 缓存中第一页的ID
	int size;				                    // 已缓存的页数
	ImageDatum[][] cacheData;	                // 缓存数据ImageDatum[页面标识]
	
	/**
	 * 初始化工具图片缓存列表
	 * 
	 * @param dirForCache   工具图片缓存目录
	 * @param size  最多缓存的页数
	 */
	public WidgetCache(String dirForCache, int size) {
	    LogUtil.i(this, "init", "");
		this.size = 0;
		this.cacheId = 0;
        this.cacheDir = dirForCache;
        // The size parameter is the slot capacity, while the field size starts at 0 pages.
        this.cacheData = new ImageDatum[size][];
	}
	
	public WidgetCache(File file) {
	    LogUtil.i(this, "load", "");
	    try {
	        FileInputStream fs = new FileInputStream(file);
	        DataInputStream ds = new DataInputStream(fs);
	        
	        // Reads in exactly the order save writes: filled count, first page ID, directory,
	        // capacity, then each filled page's length and its ID pairs. If reading fails, the
	        // exception is printed and fields not yet read keep their defaults.
	        size = ds.readInt();
	        cacheId = ds.readInt();
	        cacheDir = ds.readUTF();
	        cacheData = new ImageDatum[ds.readInt()][];
	        String imageId;
	        String categoryId;
	        // Only the filled pages are stored, so the slots beyond size stay null.
	        for (int i = 0; i < size; i++) {
	            cacheData[i] = new ImageDatum[ds.readInt()];
	            for (int j = 0; j < cacheData[i].length; j++) {
	                imageId = ds.readUTF();
	                categoryId = ds.readUTF();
	                // Only the IDs are stored, so the downloading flag and failure count start
	                // reset after a load.
	                cacheData[i][j] = new ImageDatum(imageId, categoryId);
	            } 
	        }
	        
	        ds.close();
	        fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	public void save(File file) {
	    LogUtil.i(this, "save", file.getAbsolutePath());
	    try {
	        if (!file.exists()) {
	            file.createNewFile();
            }
	        
	        FileOutputStream fs = new FileOutputStream(file);
	        DataOutputStream ds = new DataOutputStream(fs);
	        
	        ds.writeInt(size);
	        ds.writeInt(cacheId);
	        ds.writeUTF(cacheDir);
	        ds.writeInt(cacheData.length);
	        // Writes only the first size slots, so each of them must be non-null.
	        for (int i = 0; i < size; i++) {
	            ds.writeInt(cacheData[i].length);
	            for (int j = 0; j < cacheData[i].length; j++) {
	                ds.writeUTF(cacheData[i][j].imageID);
	                ds.writeUTF(cacheData[i][j].categoryId);
                }
            }
	        
	        ds.close();
	        fs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 缓存给定页面ID的图片列表
	 */
	public void cacheImages(int pageId, 
							String[] imageIDs,
							String[] categoryIds) {
	    // A page already inside the window is kept as is, even if the new lists differ.
	    ImageDatum[] exist = getImageData(pageId);
	    if (exist != null) {
	        return ;
	    }
	    
	    // For example, with cacheId 5 and size 3 (pages 5–7), page 4 goes to the front. Any page
	    // at 5 or above goes to the back slot, which getImageData then maps to cacheId + size.
	    if (pageId < cacheId) {
	        pushFront(imageIDs, categoryIds);
        }
	    else {
	        pushBack(imageIDs, categoryIds);
	    }
	}
	
	private void pushBack(String[] imageIDs, String[] categoryIds){
	    if (cacheData == null) {
            return ;
        }
	    
	    // With a free slot, the page is appended and cacheId stays the same.
	    if (size < cacheData.length) {
	        // 追加
            cacheData[size++] = toImageData(imageIDs, categoryIds);
        } 
        else {
            // 队列前移，需要删除被移出页的图片文件
            ImageDatum[] expired = cacheData[0];
            if (expired != null) {
                clearImages(expired);
            }
            for (int i = 1; i < cacheData.length; i++) {
                cacheData[i - 1] = cacheData[i];
            }
            cacheData[cacheData.length - 1] = toImageData(imageIDs, categoryIds);
            ++cacheId;
		}
	}
	
	/**
	 * Drops whatever is in the last slot, shifts the rest up one, and lowers cacheId; size is not
	 * changed here. With pages 5–7 full, adding page 4 deletes page 7's files and leaves pages
	 * 4–6.
	 */
	private void pushFront(String[] imageIDs, String[] categoryIds){
	    ImageDatum[] expired = cacheData[cacheData.length - 1];
        if (expired != null) {
            clearImages(expired);
        }
        
        // 队列后移
        for (int i = cacheData.length - 1; i > 0; i--) {
            cacheData[i] = cacheData[i - 1];
        }
        cacheData[0] = toImageData(imageIDs, categoryIds);
        --cacheId;
	}
		
	/**
     * 取得图片列表
     * 
     * @param pageId
     * @return
     */
	public ImageDatum[] getImageData(int pageId){
        // A window with cacheId 5 and size 3 answers pages 5 to 7; page 8 or page 4 gives null.
        return (pageId < cacheId || pageId > cacheId + size - 1)
                ? null
                : cacheData[pageId - cacheId];
    }
	
	/**
	 * 获取图片信息
	 * 
	 * @param pageId 缓存页ID
	 * @param index 当前页中存储图片ID
	 * @return
	 */
	public ImageDatum getImageDatum(int pageId, int index){
        ImageDatum[] exist = getImageData(pageId);
        // index is not bounds-checked against the page's length.
        return (exist == null) ? null : exist[index];
    }
	
	public File getImageFile(String imageId){
	    // Each image is stored as the image ID plus ".jpg" in cacheDir.
	    return new File(cacheDir, imageId + ".jpg");
	}
	
	/**
	 * 清空所有与列表中图片有关的文件
	 */
	private void clearImages(ImageDatum[] images){
	    if (images == null) {
            return ;
        }
	    
	    try {
            for (ImageDatum imageDatum : images) {
                if (imageDatum != null) {
                    File imageFile = getImageFile(imageDatum.imageID);
                    if (imageFile.exists()) {
                        FileUtil.deleteAllFilesIn(imageFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void clear(){
	    try {
            // Only the filled slots are cleared; the capacity of cacheData is kept for reuse.
            for (int i = 0; i < size; i++) {
                clearImages(cacheData[i]);
                cacheData[i] = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		cacheId = 0;
		size = 0;
	}
	
}
