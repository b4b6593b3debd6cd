package com.ixdetro.picasso.share;

/** Where a share goes: WeChat chat or moments, Sina Weibo, QQ, QZone, or the system share sheet. */
public enum ShareType {
	WX_Session, WX_Timeline, Sina_weibo, QQ, QZONE, Other
}
