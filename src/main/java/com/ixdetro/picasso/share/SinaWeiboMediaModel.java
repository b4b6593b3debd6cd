package com.ixdetro.picasso.share;

/** The media part of a Sina Weibo share (web page, music, video or voice), read by ShareToSinaWeibo. */
public class SinaWeiboMediaModel {
	public ShareToSinaWeibo.SinaWeiboMediaType type;
	public String title;
	public String description;
	public String thumbImagePath;
	public String actionUrl;
	public String dataUrl;
	public String dataHdUrl;
	public String defaultText;
	public int duration;
}
