/*
 * Routes a deep-link string, taken from an intent's data or else its "action" string extra, to the
 * screen it names. transferAction keeps only strings that begin with SCHEMEM and hands them to the
 * singleton's transfer, which picks a handler by the URI host. The detail and album handlers read
 * a type from the first path segment and an id from the last, then launch a detail or album
 * activity for a bean holding only that id. The web handler strips a prefix to get a page URL, and
 * the subject and user handlers take the last segment as an id. When no user is loaded but a login
 * file exists, the user handler shows a loading dialog and re-checks every 500 ms until a user
 * appears or the dialog stops showing.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主要用于 intent 中 action 的转发<br/>
 */
public class TransferManager{
	private final static String tag = TransferManager.class.getSimpleName();
	
	/**
	 * Checked with startsWith against the whole link string, not the parsed scheme, and also used
	 * by hostWeb to build the prefix pattern it strips.
	 */
	public static final String SCHEMEM = "androidesk";
	/**
	 * Name of the string extra read only when the intent carries no data URI.
	 */
	private static final String KEY_ACTION = "action";
	
	//用户登录检测消息
	private final static int LOGIN_MSG_WHAT = 1001;
	/**
	 * Handler of the latest login wait in hostUser; the poll re-arms by posting through this
	 * field, not through the handler object itself.
	 */
	private Handler mLoginHandler;
	
	/**
	 * Holder idiom: the instance is created on first access to getInstance, and class loading
	 * makes that creation thread-safe.
	 */
	private static class TransferManagerHolder{
		public final static TransferManager sInstance = new TransferManager();
	}
	
	private static TransferManager getInstance() {
		return TransferManagerHolder.sInstance;
	}
	
	private TransferManager(){}
	
	/**
	 * 转发 intent 中的 action<br/>
	 * 先取 intent 的 data, 为空时取 extra 中的 action<br/>
	 */
	public static void transferAction(Context context,Intent intent){
		LogUtil.i(tag, "transferAction context = "+context+" intent = "+intent);
		// A null context or intent does nothing.
		if (context == null||intent == null) {
			return;
		}
		Uri data = null;
		try {
			String dataString = null;
			if (intent.getData()!=null) {
				dataString = intent.getData().toString();
			}
			LogUtil.i(tag, "action datastring = "+dataString);
			
			// Falls back to the extra when there is no data URI or its text is empty.
			if (TextUtils.isEmpty(dataString)) {
				dataString = intent.getStringExtra(KEY_ACTION);
			}
			LogUtil.i(tag, "action extra string = "+dataString);
			
			if (!TextUtils.isEmpty(dataString)) {
				data = Uri.parse(dataString);
				LogUtil.i(tag, "transferAction data = "+data);
				// Strings without the prefix are dropped without a toast or log beyond the lines
				// above.
				if (data.toString().startsWith(SCHEMEM)) {
					getInstance().transfer(context,data);
				}
			}
		} catch (Exception e) {
			// Any Exception or Error from parsing or launching is caught and only printed, so the
			// caller sees no throw from a malformed link.
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 按 uri 的 host 分发处理<br/>
	 */
	public void transfer(Context context,Uri data){
		// Unlike transferAction, this public entry does no prefix check on the Uri.
		if (context == null || data == null) {
			return;
		}
		// Hosts are compared ignoring case, so a host of "Detail" also reaches hostDetail.
		String host = data.getHost();
		if (TextUtils.isEmpty(host)) {
			return;
		}
		if (host.equalsIgnoreCase(HOST_DETAIL)) {
			hostDetail(context,data);
		}else if (host.equalsIgnoreCase(HOST_ALBUM)) {
			hostAlbum(context,data);
		}else if (host.equalsIgnoreCase(HOST_SUBJECT)) {
			hostSubject(context,data);
		}else if (host.equalsIgnoreCase(HOST_WEB)) {
			hostWeb(context,data);
		}else if (host.equalsIgnoreCase(HOST_USER)) {
			hostUser(context,data);
		}else {
			// An unknown host is only logged.
			LogUtil.e(tag, "system not support");
		}
	}
	
	private final static String HOST_DETAIL = "detail";
	private final static String HOST_ALBUM = "album";
	private final static String HOST_SUBJECT = "subject";
	private final static String HOST_WEB = "web";
	private final static String HOST_USER = "user";
	/**
	 * 用于获取uri的路径参数<br/>
	 * 路径参数是<br/>
	 *   /path/{path0}/{path1}?param0=value0&param1=value1<br/>
	 *   scheme://host:port/path/segment<br/>
	 *   本函数的目的主要是获取path串路径 以便解析<br/>
	 */
	private List<String> getPathSegments(Context context,Uri uri){
		// Returns null only when uri is null, after a failure toast.
		List<String> outPaths = null;
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return outPaths;
		}
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return outPaths;
		}
		outPaths = uri.getPathSegments();
		for (String path : uri.getPathSegments()) {
			LogUtil.i(tag, "path = "+path);
		}
		return outPaths;
	}
	
	/**
	 * 跳转壁纸详情页
	 */
	public void launchWp(Context context, String id){
		// Each launch method below builds a bean of its type whose only field set is the id, so
		// the detail screen must load the rest itself.
		WpBean bean = new WpBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转竖屏壁纸详情页
	 */
	public void launchPortrait(Context context, String id){
		PortraitWpBean bean = new PortraitWpBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转动态壁纸详情页
	 */
	public void launchLw(Context context, String id){
		LwBean bean = new LwBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转锁屏详情页
	 */
	public void launchSl(Context context, String id){
		SlBean bean = new SlBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转铃声详情页
	 */
	public void launchRt(Context context, String id){
		RtBean bean = new RtBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转头像详情页
	 */
	public void launchAvatar(Context context, String id){
		AvatarBean bean = new AvatarBean();
		bean.id = id;
		launchDetailActivity(context, bean);
	}
	
	/**
	 * 跳转专辑详情页
	 */
	public void launchAlbum(Context context, ItemMetaInfo info, String id){
		// The meta info is set on the bean and also passed separately to
		// AlbumDetailActivity.launch.
		AlbumBean bean = new AlbumBean();
		bean.id = id;
		bean.contentMetaInfo = info;
		AlbumDetailActivity.launch(context, bean, info);
	}
	
	/**
	 * Wraps one bean in a one-element list, so start position 0 is its only valid index.
	 */
	private <T extends ItemBean> void  launchDetailActivity(Context context,T bean){
		ArrayList<T> detailList = new ArrayList<T>();
		detailList.add(bean);
		DetailActivity.launch(context,null,null,AsyncHttpClient.HTTP_TYPE.GET,detailList,0,true);
	}
	
	/**
	 * host 是detail 时的处理函数<br/>
	 *   例如:androidesk://detail/wp/100 时<br/>
	 *   wp就是path0 100 是path1<br/>
	 *   只支持单参数识别<br/>
	 *   如果超过两个参数<br/>
	 *   则只取第一个参数和最后一个参数<br/>
	 */
	public void hostDetail(Context context,Uri uri){
		List<String> outPaths = getPathSegments(context,uri);
		LogUtil.i(tag, "paths = "+outPaths+" size = "+(outPaths == null?0:outPaths.size()));
		if (outPaths == null || outPaths.size() < 2) {
			return;
		}
		String id = null;
		String type = null;
		// Middle segments are ignored: /wp/x/100 gives type "wp" and id "100".
		type = outPaths.get(0);
		//获取最后一个参数
		id = outPaths.get(outPaths.size() - 1);
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
			LogUtil.i(tag, "type = "+type+" id = "+id);
			// A type not in the list below falls through with no launch and no toast.
			if (type.equalsIgnoreCase(WP)) {
				launchWp(context, id);
			}else if (type.equalsIgnoreCase(PORTRAIT)) {
				launchPortrait(context, id);
			}else if (type.equalsIgnoreCase(LW)) {
				launchLw(context, id);
			}else if (type.equalsIgnoreCase(SL)) {
				launchSl(context, id);
			}else if (type.equalsIgnoreCase(RT)) {
				launchRt(context, id);
			}else if (type.equalsIgnoreCase(AVATAR)) {
				launchAvatar(context, id);
			}
		}
	}
	
	/**
	 * Path types, matched ignoring case; hostDetail accepts all six, hostAlbum only wp, lw, sl and
	 * rt.
	 */
	private final static String WP = "wp";
	private final static String PORTRAIT = "portrait";
	private final static String LW = "lw";
	private final static String SL = "sl";
	private final static String RT = "rt";
	private final static String AVATAR = "avatar";
	/**
	 * host 是album 时的处理函数<br/>
	 *   例如:androidesk://album/wp/100 时<br/>
	 *   wp就是path0 100 是path1<br/>
	 *   只支持单参数识别<br/>
	 */
	public void hostAlbum(Context context,Uri uri){
		List<String> outPaths = getPathSegments(context,uri);
		LogUtil.i(tag, "paths = "+outPaths+" size = "+(outPaths == null?0:outPaths.size()));
		if (outPaths == null || outPaths.size() < 2) {
			return;
		}
		String id = null;
		String type = null;
		type = outPaths.get(0);
		//获取最后一个参数
		id = outPaths.get(outPaths.size() - 1);
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(id)) {
			LogUtil.i(tag, "type = "+type+" id = "+id);
			// The type only chooses whose meta info the album bean carries; portrait and avatar
			// reach no branch here.
			if (type.equalsIgnoreCase(WP)) {
				launchAlbum(context, WpBean.getMetaInfo(), id);
			}else if (type.equalsIgnoreCase(LW)) {
				launchAlbum(context, LwBean.getMetaInfo(), id);
			}else if (type.equalsIgnoreCase(SL)) {
				launchAlbum(context, SlBean.getMetaInfo(), id);
			}else if (type.equalsIgnoreCase(RT)) {
				launchAlbum(context, RtBean.getMetaInfo(), id);
			}
		}
	}
	
	/**
	 * host 是web 时的处理函数<br/>
	 * :androidesk://web?url=... 用于打开网页<br/>
	 */
	public void hostWeb(Context context,Uri uri){
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		if (uri == null) {
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		String dataString = uri.toString();
		String replace = SCHEMEM+"://"+HOST_WEB+"\\?url=";
		
		LogUtil.i(tag, "prefixString = "+replace);
		String url = dataString.replaceFirst(replace, "");
		LogUtil.i(tag, "url = "+url);
		
		// If the pattern does not match, for example because the host was written in upper case,
		// the whole link is kept and then fails the check below.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		//判断地址是否是网络地址
		if (!url.startsWith("http://")&&!url.startsWith("https://")) {
			ToastUtil.showToast(context, R.string.op_failed);
			return;
		}
		WebActivity.launch(context, url);
	}
	
	/**
	 * host 是subject 时的处理函数<br/>
	 *   例如:androidesk://subject/100 时<br/>
	 *   100 是path1<br/>
	 *   只支持单参数识别<br/>
	 */
	public void hostSubject(Context context,Uri uri){
		List<String> outPaths = getPathSegments(context,uri);
		LogUtil.i(tag, "paths = "+outPaths+" size = "+(outPaths == null?0:outPaths.size()));
		if (outPaths == null || outPaths.size() < 1) {
			return;
		}
		String id = null;
		id = outPaths.get(outPaths.size() - 1);
		if (!TextUtils.isEmpty(id)) {
			LogUtil.i(tag, "type = id = "+id);
			
			SubjectBean bean = new SubjectBean();
			bean.id = id;
			// The subject page opens in the web screen at the address the bean derives from its
			// id.
			WebActivity.launch(context, bean.detailURL());
		}
	}
	
	/**
	 * host 是user 时的处理函数<br/>
	 *   例如:androidesk://user/100 时<br/>
	 *   100 是path1<br/>
	 *   只支持单参数识别<br/>
	 */
	public void hostUser(final Context context,Uri uri){
		List<String> outPaths = getPathSegments(context,uri);
		LogUtil.i(tag, "paths = "+outPaths+" size = "+(outPaths == null?0:outPaths.size()));
		// Same single-id parsing as hostSubject.
		if (outPaths == null || outPaths.size() < 1) {
			return;
		}
		String id = null;
		id = outPaths.get(outPaths.size() - 1);
		if (!TextUtils.isEmpty(id)) {
			// No user in memory while the login file exists is taken as a login still in progress,
			// so the view waits; in any other case it opens at once.
			if (UserUtil.getInstance().getUser() == null && hasLoginFile(context)) {
				final CustomAlertDialog dialog = showUserLoginDialog(context);
				// Copied into a final local so the anonymous handler can use it.
				final String userid = id;
				// A Handler made with no Looper argument binds to the calling thread's Looper, so
				// this path needs a thread that has one, such as the main thread.
				mLoginHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						//检测用户是否已登录
						if (msg.what == LOGIN_MSG_WHAT) {
							// Once the dialog is closed, by its button or a touch outside, nothing
							// re-posts and the wait ends.
							if (dialog!=null && dialog.isShowing()) {
								// Still no user: check again after another 500 ms, for as long as
								// the dialog shows.
								if (UserUtil.getInstance().getUser() == null) {
									listenerUserLogin(mLoginHandler);
								}else {
									// The dialog is closed before the user screen opens.
									dialog.dismiss();
									showUserView(context, userid);
								}
							}
						}
					}
				};
				// First check comes 500 ms from now.
				listenerUserLogin(mLoginHandler);
			}else {
				showUserView(context, id);
			}
		}
	}
	
	/**
	 * 是当前用户则打开消息中心, 否则打开该用户主页
	 */
	private void showUserView(Context context,String globalid){
		LogUtil.i(tag, "id = "+globalid);
		if (UserUtil.getInstance().getUser() != null) {
			// Ids are compared ignoring case; the user's own id opens the notice center page, any
			// other id opens that user's home with a bean holding only the id.
			if (UserUtil.getInstance().getUid().equalsIgnoreCase(globalid)) {
				WebActivity.launch(context,UrlUtil.getNoticeCenterMsgUrl());
				return;
			}
		}
		UserBean user = new UserBean();
		user.id = globalid;
		AnotherHomeActivity.launch(context, user);
	}
	
	/**
	 * 延时 500ms 发送登录检测消息
	 */
	private void listenerUserLogin(Handler handler){
		Message message =new Message();
		message.what = LOGIN_MSG_WHAT;
		// Delivered to the handler's thread after 500 ms.
		handler.sendMessageDelayed(message, 500);
	}
	
	/**
	 * 判断是否有有登录信息文件
	 */
	private boolean hasLoginFile(Context context){
		try {
			// Only existence is tested, not contents; any throw gives false.
			File file = new File(context.getFilesDir(),"user.data");
			return file.exists();
		} catch (Exception e) {
			e.printStackTrace();
		}catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 显示正在登录的提示框<br/>
	 */
	private CustomAlertDialog showUserLoginDialog(final Context context){
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
		// A loading dialog that a touch outside can close; its one button, labelled cancel, closes
		// it and shows the cancelled toast.
		builder.setIsLoadingDialog(true);
		builder.setCancelWithTouchOutside(true);
		builder.setMessage(R.string.user_login_ing);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialog!=null) {
					dialog.dismiss();
				}
				ToastUtil.showToast(context, R.string.op_cancel);
			}
		});
		// Returns the dialog already showing, so hostUser can poll its isShowing.
		return builder.show();
	}
	
}
