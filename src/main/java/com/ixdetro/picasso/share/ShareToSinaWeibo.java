/*
 * Shares a ShareContentModel to Sina Weibo through the Weibo share API held by WeiBoUtil.
 * shareTextAndMedia first calls isInstalledSinaWeiBo, then builds an optional text object, an
 * optional image object and at most one media object chosen by the model's SinaWeiboMediaModel
 * type. sendWeiBoMessage then picks a multi-part or single-part request, depending on the API
 * level the Weibo app reports. setThumbImage gives each media object a thumbnail made by
 * ShareUtil.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;

public class ShareToSinaWeibo {
	public static String tag = ShareToSinaWeibo.class.getName();
	private static final int MaxSizeOfBtm = 32767;

	/**
	 * Returns true only when WeiBoUtil is not still checking, a share API exists and the Weibo app
	 * is installed. Each failing case shows its own toast and returns false.
	 */
	public static boolean isInstalledSinaWeiBo(Context context) {
		boolean isSinaCheckedNoInstalled = false ;
		if (WeiBoUtil.getInstance().isWeiboChecking()) {
			ToastUtil.showToast(context,
					R.string.login_sina_valid_checking);
		} else {
			if (WeiBoUtil.getInstance().getWeiboShareAPI() == null) {
				ToastUtil.showToast(context,
						R.string.share_sina_not_support);
			} else {
				if (WeiBoUtil.getInstance()
						.getWeiboShareAPI().isWeiboAppInstalled()) {
					isSinaCheckedNoInstalled = true;
				} else {
					ToastUtil.showToast(context,
							R.string.sinaweibo_no_installed);
				}
			}
		}
		return isSinaCheckedNoInstalled;
	}

	/**
	 * 文本+媒体
	 * 
	 * @param shareImgModel
	 */
	public static void shareTextAndMedia(Context ctx,
			ShareContentModel shareImgModel) {

		// The context is cast to Activity because the Weibo SDK sends requests from an Activity; a
		// non-Activity context throws ClassCastException here.
		Activity mActivity = (Activity) ctx;
		TextObject textObject = null;
		// When the check fails, nothing is built or sent.
		if (isInstalledSinaWeiBo(ctx)) {
			// The text object exists only for a non-empty description, and the image object only
			// for a non-empty file path. Either can stay null and is passed on as null.
			if (!TextUtils.isEmpty(shareImgModel.getDesc())) {
				textObject = new TextObject();
				textObject.text = shareImgModel.getDesc();
			}
			ImageObject imageObject = null;
			if (!TextUtils.isEmpty(shareImgModel.getFilePath())) {
				imageObject = new ImageObject();
				imageObject.imagePath = shareImgModel.getFilePath();
			}
			SinaWeiboMediaModel mediaModel = shareImgModel
					.getSinaWeiboMediaModel();

			// Each branch builds one media object with a fresh GUID identifier and a thumbnail,
			// then passes it in its own parameter slot of sendWeiBoMessage. The enum's four values
			// are all covered, so only a null type reaches no branch, and then nothing is sent.
			if (mediaModel != null) {
				if (mediaModel.type == SinaWeiboMediaType.WebPage) {
					
					LogUtil.i(tag, "SinaWeiboMediaType.WebPage");
					
					WebpageObject mediaObject = new WebpageObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mediaModel.title;
					mediaObject.description = mediaModel.description;
					setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
					mediaObject.actionUrl = mediaModel.actionUrl;
					sendWeiBoMessage(mActivity,
							WeiBoUtil.getInstance().getWeiboShareAPI(),
							textObject, imageObject, mediaObject, null,
							null, null);
				} else if (mediaModel.type == SinaWeiboMediaType.Music) {
					MusicObject mediaObject = new MusicObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mediaModel.title;
					mediaObject.description = mediaModel.description;
					setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
					mediaObject.actionUrl = mediaModel.actionUrl;
					mediaObject.dataUrl = mediaModel.dataUrl;
					mediaObject.dataHdUrl = mediaModel.dataHdUrl;
					mediaObject.duration = mediaModel.duration;
					mediaObject.defaultText = mediaModel.defaultText;
					sendWeiBoMessage(mActivity,
							WeiBoUtil.getInstance().getWeiboShareAPI(),
							textObject, imageObject, null, mediaObject,
							null, null);
				} else if (mediaModel.type == SinaWeiboMediaType.Video) {
					VideoObject mediaObject = new VideoObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mediaModel.title;
					mediaObject.description = mediaModel.description;
					setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
					mediaObject.actionUrl = mediaModel.actionUrl;
					mediaObject.dataUrl = mediaModel.dataUrl;
					mediaObject.dataHdUrl = mediaModel.dataHdUrl;
					mediaObject.duration = mediaModel.duration;
					mediaObject.defaultText = mediaModel.defaultText;
					sendWeiBoMessage(mActivity,
							WeiBoUtil.getInstance().getWeiboShareAPI(),
							textObject, imageObject, null, null, mediaObject,
							null);
				} else if (mediaModel.type == SinaWeiboMediaType.Voice) {
					VoiceObject mediaObject = new VoiceObject();
					mediaObject.identify = Utility.generateGUID();
					mediaObject.title = mediaModel.title;
					mediaObject.description = mediaModel.description;
					setThumbImage(ctx, mediaObject, mediaModel.thumbImagePath);
					mediaObject.actionUrl = mediaModel.actionUrl;
					mediaObject.dataUrl = mediaModel.dataUrl;
					mediaObject.dataHdUrl = mediaModel.dataHdUrl;
					mediaObject.duration = mediaModel.duration;
					mediaObject.defaultText = mediaModel.defaultText;
					sendWeiBoMessage(mActivity,
							WeiBoUtil.getInstance().getWeiboShareAPI(),
							textObject, imageObject, null, null, null,
							mediaObject);
				} 
			} else {
				// Without a media model only the text and image parts are sent, and both may be
				// null.
				sendWeiBoMessage(mActivity,
						WeiBoUtil.getInstance().getWeiboShareAPI(), textObject,
						imageObject, null, null, null, null);
			}
		}
	}

	// 根据新浪微博的版本号来选择 发送单条消息还是发送多条消息
	private static void sendWeiBoMessage(Activity activity,
			IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject,
			WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
			VoiceObject voiceObject) {
		
		// At or above this reported level, every part goes into one multi-part request. Below it,
		// only the first non-null object in the order text, image, webpage, music, video, voice is
		// sent. For example, a model with a description and an image sends only the text. When all
		// six are null, no request is made.
		if (weiboShareAPI.getWeiboAppSupportAPI() >= 10351) {// 低版本只支持发送一条消息
			LogUtil.i("ShareToSinaWeibo","sendWeiBoMessage sendMultiMessage");
			sendMultiMessage(activity, weiboShareAPI, textObject, imageObject,
					webpageObject, musicObject, videoObject, voiceObject);
		} else {
			LogUtil.i("ShareToSinaWeibo","sendWeiBoMessage send single Message");
			if(textObject!=null){
				sendSingleMessage(activity, weiboShareAPI, textObject, null, null, null, null, null);
			}else if(imageObject!=null){
				sendSingleMessage(activity, weiboShareAPI, null, imageObject, null, null, null, null);
			}else if(webpageObject!=null){
				sendSingleMessage(activity, weiboShareAPI, null, null, webpageObject, null, null, null);
			}else if(musicObject!=null){
				sendSingleMessage(activity, weiboShareAPI, null, null, null, musicObject, null, null);
			}else if(videoObject!=null){
				sendSingleMessage(activity, weiboShareAPI, null, null, null, null, videoObject, null);
			}else if(voiceObject!=null){
				sendSingleMessage(activity, weiboShareAPI, null, null, null, null, null, voiceObject);
			}
		}
	}

	// 发送多条微博消息
	private static void sendMultiMessage(Activity activity,
			IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject,
			WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
			VoiceObject voiceObject) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Text and image have their own fields. The single media slot keeps the last non-null of
		// webpage, music, video and voice, but shareTextAndMedia passes at most one of them.
		if (textObject != null) {
			weiboMessage.textObject = textObject;
		}

		if (imageObject != null) {
			weiboMessage.imageObject = imageObject;
		}

		if (webpageObject != null) {
			weiboMessage.mediaObject = webpageObject;
		}

		if (musicObject != null) {
			weiboMessage.mediaObject = musicObject;
		}
		
		if (videoObject != null) {
			weiboMessage.mediaObject = videoObject;
		}
		if (voiceObject != null) {
			weiboMessage.mediaObject = voiceObject;
		}
		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareAPI.sendRequest(activity, request);
	}

	// 发送一条微博消息
	private static void sendSingleMessage(Activity activity,
			IWeiboShareAPI weiboShareAPI, TextObject textObject, ImageObject imageObject,
			WebpageObject webpageObject, MusicObject musicObject, VideoObject videoObject,
			VoiceObject voiceObject) {

		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		// WeiboMessage has a single mediaObject slot, so each non-null argument overwrites the one
		// before it. sendWeiBoMessage always passes exactly one non-null object.
		if (textObject != null) {
			weiboMessage.mediaObject = textObject;
		}

		if (imageObject != null) {
			weiboMessage.mediaObject = imageObject;
		}

		if (webpageObject != null) {
			weiboMessage.mediaObject = webpageObject;
		}

		if (musicObject != null) {
			weiboMessage.mediaObject = musicObject;
		}
		
		if (videoObject != null) {
			weiboMessage.mediaObject = videoObject;
		}
		if (voiceObject != null) {
			weiboMessage.mediaObject = voiceObject;
		}

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		weiboShareAPI.sendRequest(activity, request);
	}

	/**
	 * An empty path falls back to the launcher icon. The thumbnail is whatever ShareUtil returns,
	 * which is null when the image could not be loaded.
	 */
	private static void setThumbImage(Context ctx,BaseMediaObject mediaObject, String iamgePath) {
		if (TextUtils.isEmpty(iamgePath)) {
			mediaObject.setThumbImage(ShareUtil.createThumbImage(ctx, R.drawable.ic_launcher));
		} else {
			mediaObject.setThumbImage(ShareUtil.createThumbImage(iamgePath));
		}
	}

	/**
	 * Selects which Weibo media object shareTextAndMedia builds from the SinaWeiboMediaModel
	 * fields.
	 */
	public enum SinaWeiboMediaType {
		WebPage, Music, Video,Voice
	}

}
