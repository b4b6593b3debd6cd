package com.ixdetro.picasso.share;

/** What is shared: title, text, an image file, the link shown, and the shared item (module and id) for analytics. */
public class ShareContentModel {
	public String id;
	public String model;

	private String title;
	private String desc;
	private String filePath;
	private String showTartgUrl;
	private SinaWeiboMediaModel sinaWeiboMediaModel;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setImgFile(String filePath) {
		this.filePath = filePath;
	}

	public String getShowTartgUrl() {
		return showTartgUrl;
	}

	public void setShowTartgUrl(String showTartgUrl) {
		this.showTartgUrl = showTartgUrl;
	}

	public SinaWeiboMediaModel getSinaWeiboMediaModel() {
		return sinaWeiboMediaModel;
	}

	public void setSinaWeiboMediaModel(SinaWeiboMediaModel sinaWeiboMediaModel) {
		this.sinaWeiboMediaModel = sinaWeiboMediaModel;
	}
}
