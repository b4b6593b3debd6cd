/*
 * Shows search results for a keyword that a KeywordListener supplies, and builds each request URL
 * from the meta info module and the listener's current keyword. A header layout above the item
 * list holds an album section and an "all results" title, and both are rebuilt from each response.
 * Keyword changes are detected in two ways. On switch-in, keywordChangeed compares the stored
 * mKeyword with the listener's keyword and clears content if they differ. notifyKeywordChanged
 * clears content and requests again at once. Item clicks rebuild the URL and open DetailActivity
 * with the items filtered by the page's meta info.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.IKeywordPage;
import com.ixdetro.picasso.view.KeywordAlbumActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public class KeywordPage<T extends ItemBean> extends ItemListView<T> implements IKeywordPage {

    private static final String tag = KeywordPage.class.getSimpleName();

    
    /**
     * Holds every album parsed from the last header response, not only the two or fewer that are
     * displayed.
     */
    protected ArrayList<AlbumBean> mAlbums = new ArrayList<AlbumBean>();
    protected LinearLayout mAlbumLayout;
    protected KeywordListener mKeywordListener;
    /**
     * The keyword seen by the last keywordChangeed call. It is null until that first call, so the
     * first call never clears content.
     */
    protected String mKeyword;
    
    public interface KeywordListener {
        String getKeyword();
    }

    /**
     * The listener must be non-null, because the Factory reads its keyword at construction to
     * build the initial URL.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, 
            String tab, int index,KeywordListener listener) {
        Assert.assertEquals(listener == null, false);
        return new KeywordPage.Factory<T>(metaInfo, tab,index, listener);
    }

    public KeywordPage(Context context) {
        this(context, null);
    }

    public KeywordPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeywordListener(KeywordListener listener) {
        mKeywordListener = listener;
    }

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        LogUtil.i(tag, "order == " + mRequestParams.get("order"));
        // The sort order defaults to "new" only when the incoming arguments gave no "order" value.
        if (mRequestParams != null && mRequestParams.get("order") == null) {
            mRequestParams.put("order", "new");
        }
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        mAlbumLayout = new LinearLayout(getContext());
        mAlbumLayout.setOrientation(LinearLayout.VERTICAL);
        // The header is not selectable. Albums and the results title are both added to this one
        // layout, so a single removeAllViews clears the whole header.
        addHeaderView(mAlbumLayout, null, false);
    }

    /**
     * @param json 返回的json字符串
     * @return true说明有专辑数据，false说明无数据
     */
    @Override
    protected boolean parseJsonForHeaderView(String json) {
        super.parseJsonForHeaderView(json);
        LogUtil.i("KeywordPage", "json = " + json);
        // Clearing first keeps repeated responses from stacking albums or header views.
        mAlbums.removeAll(mAlbums);
        mAlbumLayout.removeAllViews();

        List<AlbumBean> temAlbums = AlbumBean.getMetaInfo().getItemListFromJson(json);       

        if (!temAlbums.isEmpty()) {
            LogUtil.i(this, "tempAlbums size = " + temAlbums.size());
            boolean needShowMore = false;
            // 只取部分专辑，满足条件则显示更多专辑点击按钮
            List<AlbumBean> albums = new ArrayList<AlbumBean>();
            // With 5 albums, only the first two are shown, the more button appears, and mAlbums
            // still keeps all 5. With 1 or 2 albums, all are shown and the button is hidden.
            if (temAlbums.size() > 2) {
                albums.add(temAlbums.get(0));
                albums.add(temAlbums.get(1));
                needShowMore = true;
            } else {
                albums.addAll(temAlbums);
            }
            mAlbums.addAll(temAlbums);
            LogUtil.i(this, "albumBeans size = " + albums.size());
            // 显示专辑
            UnitBean unitBean = new UnitBean();
            unitBean.title = getContext().getResources().getString(R.string.album);
            unitBean.contentMetaInfo = AlbumBean.getMetaInfo();
            unitBean.contents.addAll(albums);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The view and its holder are created and bound at position 0 of a synthetic UnitBean
            // titled with the album string.
            View unitView = unitBean.metaInfo().createHomeItemView(inflater, 0, unitBean);
            ItemViewHolder<UnitBean> holder = unitBean.metaInfo().
                    createHomeItemViewHolder(unitView, 0, unitBean);
            holder.updateView(getContext(), 0, unitBean);
            mAlbumLayout.addView(unitView);
            final View showMoreBtn = unitView.findViewById(R.id.unit_more);
            if (needShowMore) {
                showMoreBtn.setVisibility(View.VISIBLE);
                showMoreBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The keyword is read from the listener at click time, not from mKeyword.
                        KeywordAlbumActivity.launch(getContext(), mMetaInfo,
                                mKeywordListener.getKeyword());
                    }
                });
            } else
                showMoreBtn.setVisibility(View.GONE);

            // 显示所有搜索内容界面
            addResultHeadView();
            // Returns true only when at least one album was parsed. The results title is added
            // only in that case.
            return true;
        }

        return false;
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        try {
            // If setting the no-result background throws, a short toast is shown instead.
            setBackgroundResource(R.drawable.no_result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.local_no_content,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void addResultHeadView() {
        if (mMetaInfo != null) {
            TextView allResultTextView = new TextView(getContext());
            // The title combines the meta info's name resource with fixed text. Nothing is added
            // when mMetaInfo is null.
            allResultTextView.setText(
                    "所有" + getResources().getString(mMetaInfo.nameResId) + "结果");
            allResultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
                    .getDimension(R.dimen.unit_title_size));
            allResultTextView.setTextColor(
                    getContext().getResources().getColor(R.color.text_main));

            // Padding is 8dp left, 20dp top, 0 right and 15dp bottom, each converted to pixels.
            allResultTextView.setPadding(DeviceUtil.dip2px(getContext(), 8), DeviceUtil.dip2px(getContext(),
                    20), 0, DeviceUtil.dip2px(getContext(), 15));
            mAlbumLayout.addView(allResultTextView);
        }

    }

    @Override
    public void onGridItemClicked(View v, int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position
                + " mItems.size = " + mItems.size());
        LogUtil.i(this, "onGridItemClicked", "mRequestURL=" + mRequestURL);
        // The URL is rebuilt from the listener's current keyword so that the detail view requests
        // with the latest keyword.
        resetRquestURL();
        LogUtil.i(this, "onGridItemClicked", "reset requestURL = " + mRequestURL);

        // Positions at or past mItems.size() are ignored. Ad items hand the click to their ad
        // bean. Items whose resType differs from mMetaInfo.type do nothing.
        if (position < mItems.size()) {
            ItemBean item = mItems.get(position);
            if (item.isAdBean && null != item.adParseBean) {
                item.adParseBean.onClicked(v);
            } else if (item.resType == mMetaInfo.type) {
                // support lw transfer
                if (item.resType == LwBean.getMetaInfo().type
                        || item.resType == SlBean.getMetaInfo().type) {
                    LwTransferUtil.showTransferDetailDialog(getContext(), item, position,
                            new LwTransferUtil.OnContinueListener() {

                                @Override
                                public void onContinue(int pos) {
                                    launchDetailActivity(pos);
                                }
                            });
                } else {
                    launchDetailActivity(position);
                }
            }
        }
    }

    private void launchDetailActivity(int position) {
        // A copy of mItems is passed to cleanOtherDatas, so mItems itself is not handed over.
        ArrayList<ItemBean> datas = new ArrayList<ItemBean>(mItems);
        DatasUtil.cleanOtherDatas(datas, mMetaInfo);
        // The offset is counted on mItems and subtracted from the position. For example, position
        // 5 with an offset of 2 opens entry 3 of datas.
        int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
        DetailActivity.launch(getContext(), mRequestURL, mRequestParams,
                AsyncHttpClient.HTTP_TYPE.GET, datas, position - offset);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        // The keyword check runs before the superclass switch-in, so stale content is cleared
        // before that switch-in proceeds.
        keywordChangeed();
        super.onSwitchIn(oldIndex);
    }

    private void resetRquestURL() {
        mRequestURL = UrlUtil.getKeywordItemListUrl(mMetaInfo.module, mKeywordListener.getKeyword());
    }

    @Override
    public void clearAllContent() {
        mAlbums.removeAll(mAlbums);
        mAlbumLayout.removeAllViews();
        mItems.removeAll(mItems);
        mItemAdapter.notifyDataSetChanged();       
    }
    
    @Override
    public boolean keywordChangeed() {
        boolean changeed = false;

        // Content is cleared only when an earlier keyword exists and differs. For example, "a"
        // stored and "b" from the listener clears content and returns true.
        if (mKeyword != null && !mKeyword.equals(mKeywordListener.getKeyword())) {
            clearAllContent();
            changeed = true;
        }
        setPaddingTopAndBottom();

        // The URL and mKeyword are refreshed on every call, even when the keyword did not change.
        resetRquestURL();
        mKeyword = mKeywordListener.getKeyword();
        return changeed;
    }

    @Override
    public void notifyKeywordChanged() {
        clearAllContent();
        
        resetRquestURL();
        LogUtil.i("KeywordPage", "Request params = " + mRequestParams.toString());
        setPaddingTopAndBottom();
        // Unlike keywordChangeed, this requests items immediately instead of leaving loading to
        // the switch-in.
        requestItems();
    }

    @Override
    public String[] getURLs() {
        // Element 0 is the module, or "" when there is no meta info. Element 1 is the stored
        // keyword, which is null before keywordChangeed has run.
        String[] urls  = new String[2];
        urls[0] = mMetaInfo == null ? "" : mMetaInfo.module;
        urls[1] = mKeyword;
        return  urls;
    } 
    
    @Override
    public void closeLoadingView() {
        LogUtil.e(this, "closeLoadingView", "closeLoadingView");
        super.closeLoadingView();
        
        // When the adapter is empty after loading, the footer spinner is hidden as well.
        if (mItemAdapter.getCount() == 0) {
            LogUtil.e(this, "finishLoadingView", "getCount=0");
            mFooterView.hideLoadingView();
        }
        
    }
    
    /**
     * Creates KeywordPage instances that share one KeywordListener.
     */
    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {
        
        protected Bundle makeArguments(Bundle in) {
            Bundle arguments = super.makeArguments(in);
            // The keyword is stored under "Keyword" as it is when the arguments are made.
            arguments.putString("Keyword", mKeywordListener.getKeyword());
            return arguments;
        }
        
        protected KeywordListener mKeywordListener;
        protected Factory(ItemMetaInfo<T> metaInfo, String tab,int index,
                KeywordListener listener) {
            // The base URL is fixed from the listener's keyword at factory construction and is
            // replaced later by resetRquestURL.
            super(metaInfo, tab, UrlUtil.getKeywordItemListUrl(metaInfo.module, listener.getKeyword()), index, null);
            mKeywordListener = listener;
            
        }
        
        protected ItemListView<T> makePage(Context context) {
            KeywordPage<T> page = new KeywordPage<T>(context);
            page.setKeywordListener(mKeywordListener);
            // Pages request with GET, the same type passed to DetailActivity on item clicks.
            page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
            return page;
        }
        
    }

}
