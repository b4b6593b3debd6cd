/*
 * On success the parsed items arrive as a list; a failure carries no cause.
 */
package com.ixdetro.ad.http;

import java.util.List;

/**
 * 广告请求的回调
 */
public interface OnHttpResponseListener<T> {

	public void onSuccessed(List<T> list);

	public void onFailed();
}
