/*
 * Lets the user compose an image upload: a short description plus up to MAX_CONTENT_COUNT local
 * images laid out in a three-column grid that ends with an "add" tile. Tapping the add tile opens
 * a category dialog; its selection launches a local image picker whose result comes back through
 * onActivityResult into addUploadBean, which inserts tiles before the add tile and records the
 * beans in mItems. A hierarchy listener on the grid hides the add tile when the grid is full and
 * brings it back after a deletion. On finish the items are uploaded directly or returned to the
 * caller, depending on the trusteeship flag. finish() saves the unsent draft to files that
 * initData reloads on the next launch, or clears those files once the items have been handed off.
 */
package com.ixdetro.picasso.view.composer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UploadBean;
import com.ixdetro.picasso.util.ImageUploadUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.composer.local.SelectedLocalImageActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own listener for grid child changes, category selection and the clicks on the back,
 * finish and notice-close views.
 */
public class CPCreateActivity extends GeneralActivity implements ViewGroup.OnHierarchyChangeListener, 
										CPCateChoseDialog.OnSelectedListener, View.OnClickListener {

	private static final int MIN_H = 1080;
	private static final int MIN_W = 1920;
	private static final String TAG = "CPCreateActivity";
	private static final int MAX_LENGTH_DESC = 30;
	public static final int REQUEST_CODE = 1141;
	public static final int RESULT_SUCCESS_CODE = 1142;
	public static final String KEY_RESULT_ITEMS = "key_result_items";
	public static final String KEY_RESULT_DESC = "key_result_desc";
	private static final String PATH_ITEM = "path_item";
	private static final String PATH_DESC = "path_desc";
	private static final String TRUSTEESHIP_KEY = "trusteeship_key";
	/**
	 * Maximum number of image tiles; onChildViewAdded and onChildViewRemoved compare the grid's
	 * child count, add tile included, against it.
	 */
	private static int MAX_CONTENT_COUNT = 9;
	private View mBackView;
	private View mFinishView;
	private EditText mEditTextView;
	private GridLayout mContentGl;
	private View mAddContentView;
	private View mUploadNoitceCloseView;
	private View mUploadNoticeView;
	private TextView mUploadNoticeTv;
	/**
	 * Set just before finish() when items are handed off, so finish() clears the saved draft
	 * instead of storing it.
	 */
	private boolean mWillUpload;
	/**
	 * True means this activity uploads the items itself; false means it returns them to the caller
	 * as an activity result.
	 */
	private boolean mTrusteeship = true;
	
	/**
	 * Starts the screen without a result request or trusteeship extra, so initData falls back to
	 * the default of true and uploads directly.
	 */
	public static final void launch(Activity activity){
		Intent intent = new Intent(activity, CPCreateActivity.class);
		activity.startActivity(intent);
	}
	
	public static final void launch(Fragment fragment, boolean trusteeship){
		Intent intent = new Intent(fragment.getActivity(), CPCreateActivity.class);
		intent.putExtra(TRUSTEESHIP_KEY, trusteeship);
		fragment.startActivityForResult(intent, REQUEST_CODE);
	}
	
	public static final void launch(Activity activity, boolean trusteeship){
		Intent intent = new Intent(activity, CPCreateActivity.class);
		intent.putExtra(TRUSTEESHIP_KEY, trusteeship);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because restoring the draft writes into the edit text
		// and the grid that initView looks up.
		setContentView(R.layout.cp_create_activity);
		initView();
		initData();
	}
	

	private void initData() {
		mTrusteeship = getIntent().getBooleanExtra(TRUSTEESHIP_KEY, true);
		// Reads the draft that finish() stored. Each object is used only if it has the expected
		// type, so a missing file leaves the form empty.
		Object objDesc = FileUtil.unSerializableFromFile(this, PATH_DESC);
		Object objItems = FileUtil.unSerializableFromFile(this, PATH_ITEM);
		if (objDesc instanceof String){
			mEditTextView.setText((String)objDesc);
		}
		if (objItems instanceof ArrayList<?>){
			ArrayList<UploadBean> tempbeans = (ArrayList<UploadBean>)objItems;
			Iterator<UploadBean> it = tempbeans.iterator();
			// drop saved items whose files no longer exist
			while(it.hasNext()){
				UploadBean bean = it.next();
				if (!FileUtil.isFileExists(bean.filePath)){
					it.remove();
				}
			}
			// The filtered list is passed to addUploadBean, because the iterator removed the stale
			// entries from that same list.
			addUploadBean((ArrayList<UploadBean>)objItems);
		}
	}


	private void initView() {
		mBackView = findViewById(R.id.back_layout);
		mBackView.setOnClickListener(this);
		mFinishView= findViewById(R.id.finish_tv);
		mFinishView.setOnClickListener(this);
		mFinishView.setEnabled(false);
		mUploadNoticeView = findViewById(R.id.upload_rule_desc_rl);
		mUploadNoticeTv = (TextView)findViewById(R.id.upload_rule_desc_tv);
		mUploadNoitceCloseView = findViewById(R.id.upload_rule_desc_close_iv);
		mUploadNoitceCloseView.setOnClickListener(this);
		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "onClick open web");
				WebActivity.launch(v.getContext(), UrlUtil.getUploadStatementPageUrl());
			}
		};
		// The notice text comes from an online config parameter, with the bundled string resource
		// as a fallback when the parameter is empty.
		String uploadRuleOnline = UmengOnlineUtil.getConfigParam(this, "img_upload_limit_desc");
		LogUtil.i(TAG, "uploadRuleOnline = " + uploadRuleOnline);
		if (TextUtils.isEmpty(uploadRuleOnline)){
			uploadRuleOnline = getResources().getString(R.string.upload_rule);
		}
		SpannableString spannableString = getUploadNoticeClkbleSpan(clickListener, uploadRuleOnline);
		mUploadNoticeTv.setText(spannableString);
		mUploadNoticeTv.setMovementMethod(LinkMovementMethod.getInstance());
		
		mEditTextView = (EditText)findViewById(R.id.upload_desc_et);
		// The hint is a format string that receives the maximum description length, which is 30
		// here.
		String hint = String.format(getResources().getString(R.string.upload_desc), MAX_LENGTH_DESC);
		mEditTextView.setHint(""+hint);
		mContentGl = (GridLayout)findViewById(R.id.upload_content_gl);
		mContentGl.setColumnCount(3);
		mContentGl.setRowCount(3);
		int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
		mContentGl.setPadding(padding, padding, padding, padding);
		// The add tile is built once and then removed and re-added as the grid fills and empties,
		// so the hierarchy listeners can test it by identity.
		if (mAddContentView == null){
			mAddContentView = createAddView();
		}
		mContentGl.addView(mAddContentView);
		// The listener is attached after the add tile is inserted, so that first insertion does
		// not trigger the capacity check.
		mContentGl.setOnHierarchyChangeListener(this);
	}

	/**
	 * Makes only the upload-notice title inside the text clickable. Its span runs from the title's
	 * first index for the title's length, and it is drawn underlined in the title colour.
	 */
	private SpannableString getUploadNoticeClkbleSpan(final OnClickListener listener, String string) {
		SpannableString spannableString = new SpannableString(string);
		int start = string.indexOf(getResources().getString(R.string.upload_notice_url_title));
		int end = start + getResources().getString(R.string.upload_notice_url_title).length();
		spannableString.setSpan(new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(true);
				ds.setColor(getResources().getColor(R.color.text_title));
			}
			
			@Override
			public void onClick(View widget) {
				LogUtil.i(TAG, "onClick");
				if (listener != null){
					listener.onClick(widget);
				}
			}
		}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}


	@Override
	public void selected(CategoryBean bean) {
		LogUtil.i(TAG, "selected bean");
		if (bean != null) {
			int minW = MIN_W;
			int minH = MIN_H;
			// The parameter is expected as "width,height"; for example "1280,720" gives minW 1280
			// and minH 720. Any other shape, or a part that is not all digits, leaves the defaults
			// in place.
			String minLimitStr = UmengOnlineUtil.getConfigParam(this, "img_upload_size_limit");
			if (!TextUtils.isEmpty(minLimitStr)){
				String[] sizeStr = minLimitStr.split(",");
				if (sizeStr != null && sizeStr.length == 2){
					String widthStr = sizeStr[0];
					String heightStr = sizeStr[1];
					if (TextUtils.isDigitsOnly(widthStr) && TextUtils.isDigitsOnly(heightStr)){
						minW = Integer.parseInt(widthStr);
						minH = Integer.parseInt(heightStr);
						LogUtil.i(TAG, "online width = " + minW + " height = " + minH);
					}
				}
			}
			// This also catches a configured "0", which passes the digits-only test.
			if (minW <= 0 || minH <= 0){
				minW = MIN_W;
				minH = MIN_H;
			}
			SelectedLocalImageActivity.SelectedFilter filter = SelectedLocalImageActivity.SelectedFilter.getDefault();
			filter.minHeight = minH;
			filter.minWidth = minW;
			// The local wallpaper folders, and the external one when storage exists and the path
			// is non-empty, are added to the filter's directory list.
			if (filter.dirsFilter != null){
				filter.dirsFilter.add(Const.Dir.getLocalWp());
				if (DeviceUtil.hasExternalStorage(this)){
					String exDirPath  = Const.Dir.getExteranlLocalWp(this);
					if (!TextUtils.isEmpty(exDirPath)){
						filter.dirsFilter.add(exDirPath);
					}
				}
			}
			// Requests at most the remaining slot count; for example, with 4 images already added
			// the picker may return 5 more.
			SelectedLocalImageActivity.launch(this, bean, MAX_CONTENT_COUNT - mItems.size(), filter);
		}
	}

	private ArrayList<UploadBean> mItems = new ArrayList<UploadBean>();
	
	/**
	 * The delete listener closes over both the tile and the bean, so one tap removes that tile
	 * from the grid and the same bean object from mItems.
	 */
	public void addUploadBean(final ArrayList<UploadBean> beans) {
		LogUtil.i(TAG, "addUploadBean beans size = " + (beans==null?"null":beans.size()));
		if (beans != null && !beans.isEmpty()) {
			for (final UploadBean bean : beans) {
				// The id is the grid's child count before insertion, which includes the add tile.
				// Ids restart from the current count after deletions, so they can repeat.
				bean.id = ""+mContentGl.getChildCount();
				final View view = addContentView(mContentGl, bean, mContentGl.getChildCount());
				final View deleteView = view.findViewById(R.id.upload_delete_iv);
				deleteView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContentGl.removeView(view);
						mItems.remove(bean);
					}
				});
			}
			mItems.addAll(beans);
		}
	}

	private View createAddView() {
		View view = LayoutInflater.from(this).inflate(R.layout.add_upload_item, null);
        int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
        // Splits the display width, minus the grid's own padding, into three columns. Each tile
        // then loses a margin on both sides; for example, a 1080 px display with 10 px padding
        // gives itemWidth 353 and width 333.
        int itemWidth = (DeviceUtil.getDisplayW(this) - 2 * padding) / mContentGl.getColumnCount();
        int width = itemWidth - 2 * padding;
        // The tile is taller than it is wide by the category-name row height, so there is room for
        // a caption under the square.
        int height = (itemWidth + getResources().getDimensionPixelSize(R.dimen.cate_name_height)) - 2*padding;
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = width;
        params.height = height;
        params.setMargins(padding, padding, padding, padding);
        view.setLayoutParams(params);
        view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.i(TAG, "onClick mitems size = " + (mItems==null?"null":mItems.size()));
				CPCateChoseDialog dialog = CPCateChoseDialog.launch(CPCreateActivity.this);
				dialog.setOnSelectedListener(CPCreateActivity.this);
			}
		});
		return view;
	}

	/**
	 * Builds the tile through the bean's meta info, binds it with a view holder, and sizes it the
	 * same way as the add tile so the grid stays uniform.
	 */
	private View addContentView(GridLayout contentGl, UploadBean bean, int position) {
		View view = null;
		if (contentGl != null && bean != null) {
			view = bean.metaInfo().createItemView(LayoutInflater.from(this), position, bean);
			ItemViewHolder<UploadBean> holder = bean.metaInfo().createItemViewHolder(view, position, bean);
			holder.updateView(this, position, bean);

			int padding = DeviceUtil.dip2px(this, UploadBean.getMetaInfo().padding);
	        int itemWidth = (DeviceUtil.getDisplayW(this) - 2 * padding) / contentGl.getColumnCount();
	        int width = itemWidth - 2 * padding;
	        int height = (itemWidth + getResources().getDimensionPixelSize(R.dimen.cate_name_height)) - 2*padding;
	        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
	        params.width = width;
	        params.height = height;
	        params.setMargins(padding, padding, padding, padding);
	        view.setLayoutParams(params);
			// insert before the trailing "add" view
			int addposition = mContentGl.getChildCount()-1;
			if (addposition < 0){
				addposition = 0;
			}
	        contentGl.addView(view, addposition);
		}
		return view;
	}

	@Override
	public void onChildViewAdded(View parent, View child) {
		LogUtil.i(TAG, "child view added parent = " + parent);
		// The add tile counts as a child, so with 9 images plus the add tile the count is 10. That
		// exceeds the limit, and the add tile is removed.
		if (parent.getId() == mContentGl.getId() && mContentGl.getChildCount() > MAX_CONTENT_COUNT) {
			mContentGl.removeView(mAddContentView);
		}
	}
	@Override
	public void onChildViewRemoved(View parent, View child) {
		LogUtil.i(TAG, "child view remove parent = " + parent);
		// Removing the add tile at capacity leaves 9 children, which is not below the limit, so it
		// is not re-added at once. Deleting an image brings the count to 8, and the tile returns.
		if (parent.getId() == mContentGl.getId() && mContentGl.getChildCount() < MAX_CONTENT_COUNT) {
			if (mAddContentView.getParent() == null) {
				mContentGl.addView(mAddContentView);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		LogUtil.i(TAG, "onClick");
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.finish_tv:
			// The rest of the finish action runs only for a logged-in user. The login check is
			// given a message resource for when no user is logged in.
			if (UserUtil.checkIsLogin(this, R.string.upload_not_login)){
				String desc = mEditTextView.getText().toString().trim();
				// A description over the limit only shows a toast and keeps the screen open. With
				// no items the screen closes, and finish() then saves the description as a draft.
				if (TextUtils.isEmpty(desc)){
					desc = "";
				}
				LogUtil.i(TAG, "desc lenght = " + desc.length());
				if (desc.length() > MAX_LENGTH_DESC){
					String msg = null;
					msg = String.format(getResources().getString(R.string.upload_oo_desc_max), MAX_LENGTH_DESC);
					ToastUtil.showToast(this, msg);
				}else if (mItems == null || mItems.isEmpty()){
					finish();
				}else{
					// Setting the flag before finish() makes finish() clear the stored draft
					// instead of saving it.
					mWillUpload = true;
					if (mTrusteeship){
						ImageUploadUtil.uploadFile(this, mItems, desc, HomeContentPage.sComposerListener);
					}else{
						Intent intent = new Intent();
						intent.putExtra(KEY_RESULT_ITEMS, mItems);
						// The description is read again and trimmed, giving the same value as desc
						// above.
						intent.putExtra(KEY_RESULT_DESC, mEditTextView.getText().toString().trim());
						setResult(RESULT_SUCCESS_CODE, intent);
					}
					finish();
				}
			}
			break;
		case R.id.upload_rule_desc_close_iv:
			mUploadNoticeView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
		// Only the result code pair used by the picker is handled, and the selected beans are read
		// from its parcelable list extra.
		if (requestCode == 4368 && resultCode == 4369) {
			if (data != null){
		        ArrayList<UploadBean> temps = data.getParcelableArrayListExtra("key_selected_items");
		        if (temps != null && !temps.isEmpty()){
		        	addUploadBean(temps);
		        }
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Results arrive before onResume, so the finish button is enabled here once at least one
		// image has been added.
		if (mItems != null && mItems.size() > 0){
			if (mFinishView != null){
				mFinishView.setEnabled(true);
			}
		}
	}
    @Override
    public void finish() {
    	super.finish();
    	InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    	// Hides the soft keyboard using the edit text's window token before the screen closes.
    	imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
    	// keep an unsent draft for next time, clear it once uploading
    	if (mWillUpload){
    		FileUtil.serializableToFile(this, PATH_DESC, null);
			FileUtil.serializableToFile(this, PATH_ITEM, null);
    	}else{
    		FileUtil.serializableToFile(this, PATH_DESC, mEditTextView.getText().toString().trim());
    		FileUtil.serializableToFile(this, PATH_ITEM, mItems);
    	}
    }
}
