/*
 * Shares a ShareContentModel to WeChat. share creates an IWXAPI and rejects the share with a toast
 * when WeChat is missing, its API is unsupported, or the timeline scene is requested on a version
 * too old for it. ShareTask then runs off the UI thread: it builds a thumbnail, wraps the content
 * in the WeChat object that matches the WXOP value, and sends a SendMessageToWX request whose
 * scene is the caller's type. A failure toast appears only when no thumbnail could be made.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ImgUtil;
import com.ij.tuwwu.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToWX {
	private static final String shareToSession = "weixin_session";
	private static final String shareToTimeline = "weixin_timeline";
	
	private static final int MaxSizeOfBtm = 32767;
	
	/**
	 * 支持朋友圈的最低微信版本
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;  
	
	public static void share(Context ctx,int type, ShareContentModel iModel,WXOP wxop){
		
		// A new IWXAPI is created on every call. The checks run in order, and any failure returns
		// before a task starts.
		IWXAPI api = WXAPIFactory.createWXAPI(ctx, "YOUR_WX_APP_ID");  
		
		if (!api.isWXAppInstalled()) {
			// 提醒用户没有安装微信  
			Toast.makeText(ctx, "本地无微信，无法分享！", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (!api.isWXAppSupportAPI()) {
			Toast.makeText(ctx, "API不支持，无法分享！", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Type 1 is the SDK's timeline scene and is allowed only when the reported API level
		// reaches TIMELINE_SUPPORTED_VERSION; other types skip this check.
		if(type == 1 && api.getWXAppSupportAPI()<TIMELINE_SUPPORTED_VERSION){
    		Toast.makeText(ctx, "当前微信不支持朋友圈",Toast.LENGTH_LONG).show();
        	return;
		}
		
		sendToWX(ctx, api, type, iModel, wxop);
		
		
	}
	
	/**
	 * An exception thrown while starting the task is only printed; the user sees no toast for it.
	 */
	private static void sendToWX(Context ctx ,IWXAPI api,int type,ShareContentModel iModel,WXOP wxop){
		 try {
			 new ShareTask(ctx, api, type, iModel,wxop).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the share inputs captured on the calling thread. doInBackground returns true once the
	 * request has been handed to the API.
	 */
	static class ShareTask extends AsyncTaskNew<Void, Void, Boolean>{
		private Context ctx;
		private int type;
		private ShareContentModel iModel;
		private IWXAPI api;
		private WXOP wxop;
		
		public ShareTask(Context ctx ,IWXAPI api ,int type,ShareContentModel iModel,WXOP wxop) {
			super();
			this.ctx = ctx;
			this.type = type;
			this.iModel = iModel;
			this.api = api;
			this.wxop = wxop;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap bitmap = null;
			// The thumbnail comes from the file path, or from the launcher icon when the path is
			// empty. A null bitmap makes the task return false, even for TEXT, which never uses
			// the thumbnail.
			if (TextUtils.isEmpty(iModel.getFilePath())) {
				bitmap = ShareUtil.createThumbImage(ctx, R.drawable.ic_launcher);
			} else {
				bitmap = ShareUtil.createThumbImage(iModel.getFilePath());
			}
			if (bitmap !=null) {
					WXMediaMessage msg = null;
					// IMG copies title and description only when they are non-empty; the other
					// cases copy them as they are. WEB_PAGE, Music and Video all take their URL
					// from getShowTartgUrl.
					switch (wxop) {
					case IMG:
						 
						//初始化一个WXImageObject对象
						WXImageObject imgObj = new WXImageObject();
						imgObj.setImagePath(iModel.getFilePath());
						//初始化一个WXMediaMessage对象
						msg = new WXMediaMessage();
						msg.mediaObject = imgObj;
						
						if (!TextUtils.isEmpty(iModel.getDesc())) {
							msg.description = iModel.getDesc();
						}
						
						if (!TextUtils.isEmpty(iModel.getTitle())) {
							msg.title = iModel.getTitle();
						}
						
						msg.thumbData = ImgUtil.getBytesFromBitmap(bitmap, true);
						break;
					case WEB_PAGE:
						WXWebpageObject webpageObject = new WXWebpageObject();
						webpageObject.webpageUrl  = iModel.getShowTartgUrl();
						msg = new WXMediaMessage(webpageObject);
						msg.title = iModel.getTitle();
						msg.description = iModel.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bitmap, true);
						break;
					case TEXT:
						//初始化一个WXTextObject对象
						WXTextObject textObject = new WXTextObject();
						textObject.text = iModel.getDesc();

						//用WXTextObject对象初始化一个WXMediaMessage对象
						msg = new WXMediaMessage(textObject);
						msg.title = iModel.getTitle();
						msg.description = iModel.getDesc();
						
						msg.description = iModel.getDesc();
						
						break;
					case Music:
						WXMusicObject musicObj = new WXMusicObject();
						musicObj.musicUrl = iModel.getShowTartgUrl();
						msg = new WXMediaMessage(musicObj);
						msg.title = iModel.getTitle();
						msg.description = iModel.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bitmap, true);
						break;
					case Video:
						WXVideoObject videoObj = new WXVideoObject();
						videoObj.videoUrl = iModel.getShowTartgUrl();
						msg = new WXMediaMessage(videoObj);
						msg.title = iModel.getTitle();
						msg.description = iModel.getDesc();
						msg.thumbData = ImgUtil.getBytesFromBitmap(bitmap, true);
						break;
					}
					
					
					//构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Every op type uses the "img" prefix, so the transaction differs only by the
					// current time in milliseconds.
					req.transaction = buildTransaction("img"); //transaction字段用于唯一标识一个请求
					req.message = msg;
					// The caller's type becomes the WeChat scene directly, the same value that was
					// checked against the timeline version in share.
					req.scene = type;
					
					
					//调用api接口发送数据到微信
					api.sendReq(req);
					return true;
				}else {
					return false;
				}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * A null type gives only the millisecond digits; otherwise the type is prefixed, for example
	 * "img" and 1234 give "img1234".
	 */
	private static String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();  
	}
	
	
	public enum WXOP{
		IMG,TEXT,WEB_PAGE,Music,Video
	}

}
