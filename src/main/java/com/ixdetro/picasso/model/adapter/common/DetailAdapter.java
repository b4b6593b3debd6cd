/*
 * Turns two comment lists, hot and newest, into a sectioned list whose section headers are cached
 * views and whose rows come from a recycled comment layout. Callers append, prepend or update
 * comments through the refresh overloads and insertHead, and the section layout is worked out
 * again on each call from which lists are non-empty. getItemView binds each row and sends clicks
 * on the avatar, name, reply target, like area and whole row to the UserIconLoadListener given at
 * construction. Header views take the listener set through setCommentSectionViewListener, so that
 * setter must run before the first header is built.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.view.common.DetailCommentSectionView;
import com.ixdetro.picasso.view.common.DetailHeaderInnerView;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

/**
 * The hot section exists only while mHotComments is non-empty, and the new section only while
 * mComments is non-empty, so section indexes shift with the data.
 */
public class DetailAdapter extends SectionedBaseAdapter {

    private LayoutInflater inflator;
    /**
     * Newest comments, shown in the last section; rows index straight into this list.
     */
    private ArrayList<CommentBean> mComments = new ArrayList<CommentBean>();
    /**
     * Hot comments, shown in section 0 whenever the list has entries.
     */
    private ArrayList<CommentBean> mHotComments = new ArrayList<CommentBean>();
    private DetailHeaderInnerView.OnItemClickListener mCommentListener;
    private boolean hideList;
    /**
     * Receives avatar loading, like taps and every CommentClick; it may be null, and then those
     * actions do nothing.
     */
    private UserIconLoadListener listener;
    private int mPublishBtBgResID;
    /**
     * Section index reserved for hot comments; it counts as hot only when hasHotComment() holds.
     */
    private final int HOT_SECTION = 0;
    private Context context;
    /**
     * Header views are built once and cached in these two fields, and getSectionHeaderView returns
     * them instead of using convertView.
     */
    private DetailCommentSectionView mSectionHotView;
    private DetailCommentSectionView mSectionNewView;
    private boolean haveRefresh;

    public DetailAdapter(Context context, UserIconLoadListener listener, int publishBtBgResID) {
        super();
        hideList = false;
        haveRefresh = false;
        this.context = context;
        this.listener = listener;
        this.mPublishBtBgResID = publishBtBgResID;
        inflator = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置评论item，事件监听
     *
     * @param l
     */
    public void setCommentSectionViewListener(DetailHeaderInnerView.OnItemClickListener l) {
        // Only headers created after this call get the listener, because createSectionView reads
        // the field once, when the header is inflated.
        this.mCommentListener = l;
    }

    /**
     * Example: with no hot comments, section 0 is not hot, so it maps to mComments; with both
     * lists filled, section 0 is hot and section 1 is new.
     */
    private boolean isHotSection(int index) {
        return index == HOT_SECTION && hasHotComment();
    }

    private boolean hasHotComment() {
        return mHotComments.size() > 0 ? true : false;
    }

    private boolean hasNewComment() {
        return mComments.size() > 0 ? true : false;
    }

    public int getItemSize() {
        return mComments.size();
    }

    /**
     * Appends to the end of the newest list; a null argument still marks the adapter refreshed but
     * triggers no redraw.
     */
    public void refresh(ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (comments != null) {
            mComments.addAll(comments);
            notifyDataSetChanged();
        }
    }

    /**
     * Either argument may be null; the list redraws only if at least one is non-null.
     */
    public void refresh(ArrayList<CommentBean> hots, ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (hots != null || comments != null) {
            if (hots != null) {
                mHotComments.addAll(hots);
            }
            if (comments != null) {
                mComments.addAll(comments);
            }
            notifyDataSetChanged();
        }
    }

    //插入顶部
    public void insertHead(ArrayList<CommentBean> comments) {
        haveRefresh = true;
        if (comments != null) {
            for (CommentBean bean : comments) {
                mComments.add(0,bean);
            }
            notifyDataSetChanged();
        }
    }

    public void refresh(CommentBean comment) {
        haveRefresh = true;
        mComments.add(comment);
        notifyDataSetChanged();
    }

    /**
     * Inserts without calling notifyDataSetChanged, so the list shows the new row only after a
     * later notify; position must lie between 0 and the current size.
     */
    public void refresh(int position, CommentBean comment) {
        mComments.add(position, comment);
        haveRefresh = true;
    }

    /**
     * Gives every comment by user ub, in both lists, the new title tb, keeping at most three. With
     * three titles [a, b, c], the oldest is dropped and tb appended, giving [b, c, tb]. Every
     * comment's userBean must be non-null, or the id comparison throws.
     */
    public void refresh(UserBean ub, TitleBean tb) {
        if (mComments != null) {
            for (int j = 0; j < mComments.size(); j++) {
                if (mComments.get(j).userBean.id.equals(ub.id)) {
                    if (mComments.get(j).userBean.titleBeans == null) {
                        mComments.get(j).userBean.titleBeans = new ArrayList<>();
                    }
                    if (mComments.get(j).userBean.titleBeans.size() >= 3) {
                        mComments.get(j).userBean.titleBeans.remove(0);
                        mComments.get(j).userBean.titleBeans.add(2, tb);
                    }else {
                        mComments.get(j).userBean.titleBeans.add(tb);
                    }
                }
            }
            for (int j = 0; j < mHotComments.size(); j++) {
                if (mHotComments.get(j).userBean.id.equals(ub.id)) {
                    if (mHotComments.get(j).userBean.titleBeans == null) {
                        mHotComments.get(j).userBean.titleBeans = new ArrayList<>();
                    }
                    if (mHotComments.get(j).userBean.titleBeans.size() >= 3) {
                        mHotComments.get(j).userBean.titleBeans.remove(0);
                        mHotComments.get(j).userBean.titleBeans.add(2, tb);
                    }else {
                        mHotComments.get(j).userBean.titleBeans.add(tb);
                    }
                }
            }
            haveRefresh = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Rows report no item object and id 0; the comment behind a row reaches callers only through
     * the click handlers and listener calls set up in getItemView.
     */
    @Override
    public Object getItem(int section, int position) {
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    /**
     * Returns 0, 1 or 2, one per non-empty list.
     */
    @Override
    public int getSectionCount() {
        int count = 0;
        if (hasHotComment()) {
            count++;
        }
        if (hasNewComment()) {
            count++;
        }
        return count;
    }

    @Override
    public int getCountForSection(int section) {
        // When hideList is true, every section reports zero rows, so only headers show.
        return hideList ? 0 : isHotSection(section) ? mHotComments.size() : mComments.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        // Picks the backing list with the same rule as getCountForSection, so position is always
        // in range for the chosen list.
        CommentBean info = isHotSection(section) ? mHotComments.get(position) : mComments.get(position);
        final ViewItemHolder viewHolder;
        // Standard view-holder recycling: child views are looked up once and stored as the row's
        // tag, and recycled rows reuse them.
        if (convertView == null) {
            viewHolder = new ViewItemHolder();
            convertView = inflator.inflate(R.layout.detail_comment_item, parent, false);
            viewHolder.userImg = (ImageView) convertView.findViewById(R.id.bp_comment_userico);
            viewHolder.userVipIcon = (ImageView)convertView.findViewById(R.id.bp_comment_uservip);
            viewHolder.contentView = convertView.findViewById(R.id.comment_content_layout);
            viewHolder.contentTv = (TextView) convertView.findViewById(R.id.comment_content_tv);
            viewHolder.contentReply = (TextView) convertView.findViewById(R.id.comment_content_reply);
            viewHolder.commentTime = (TextView) convertView
                    .findViewById(R.id.comment_user_time_tv);
            viewHolder.userNameTv = (TextView) convertView.findViewById(R.id.comment_user_name_tv);
            viewHolder.upTv = (TextView) convertView.findViewById(R.id.bp_comment_up);
            viewHolder.upImg = (ImageView) convertView.findViewById(R.id.bp_comment_icon);
            viewHolder.upLayout = (LinearLayout) convertView.findViewById(R.id.bp_comment_layout);
            viewHolder.title1 = (ImageView) convertView.findViewById(R.id.comment_user_title1);
            viewHolder.title2 = (ImageView) convertView.findViewById(R.id.comment_user_title2);
            viewHolder.title3 = (ImageView) convertView.findViewById(R.id.comment_user_title3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewItemHolder) convertView.getTag();
        }

        // Clears the avatar left over from a recycled row before the listener loads the new one at
        // the end of this method.
        viewHolder.userImg.setImageDrawable(null);
        viewHolder.userNameTv.setText(info.userBean.name);
        if (info.userBean.isVip) {
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.vip_red));
        } else {
            viewHolder.userNameTv.setTextColor(context.getResources().getColor(R.color.sys_gray));
        }
        if (TextUtils.isEmpty(info.time)) {
            viewHolder.commentTime.setVisibility(View.GONE);
        } else {
            viewHolder.commentTime.setVisibility(View.VISIBLE);
            viewHolder.commentTime.setText(TimeUtil.createTime(context, info.time));
        }
        // New click handlers are built on each bind, so a recycled row always acts on its current
        // comment.
        CommentClick userClick =  new CommentClick(viewHolder, info, CommentClick.TO_USER);
        CommentClick reUserClick =  new CommentClick(viewHolder, info, CommentClick.TO_REUSER);
        CommentClick commentClick =  new CommentClick(viewHolder, info, CommentClick.REPLY);
        // replyUserBean must be non-null. An empty reply name means a plain comment; otherwise a
        // clickable reply prefix is shown that opens the replied-to user.
        if (TextUtils.isEmpty(info.replyUserBean.name)) {
            viewHolder.contentTv.setText(info.content);
            viewHolder.contentReply.setVisibility(View.GONE);
        } else {

            String reply = context.getResources().getString(R.string.reply) + info.replyUserBean.name + " : ";
            viewHolder.contentReply.setVisibility(View.VISIBLE);
            viewHolder.contentReply.setOnClickListener(reUserClick);
            viewHolder.contentReply.setText(reply);

            viewHolder.contentTv.setText(createSpace(reply) + info.content);

        }
        // Like counts are shortened with integer division and the bounds are strict: 25000 shows
        // "2W+", 10000 shows "10K+", 1500 shows "1K+", and 1000 shows "1000".
        if (info.size > 10000) {
            viewHolder.upTv.setText(info.size / 10000 + "W+");
        } else if (info.size > 1000) {
            viewHolder.upTv.setText(info.size / 1000 + "K+");
        } else {
            viewHolder.upTv.setText("" + info.size);
        }
        if (info.isup) {
            viewHolder.upImg.setImageResource(R.drawable.detail_comment_uped);
        } else {
            viewHolder.upImg.setImageResource(R.drawable.detail_comment_unup);
        }

        viewHolder.userNameTv.setOnClickListener(userClick);
        viewHolder.userImg.setOnClickListener(userClick);

        // The like area hands the count text, icon and comment to the listener, which is left to
        // update them.
        viewHolder.upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.loadUpTag(viewHolder.upTv, viewHolder.upImg, info);
                }
            }
        });

        if (info.userBean != null && info.userBean.isVip) {
            viewHolder.userVipIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.userVipIcon.setVisibility(View.GONE);
        }

        // All three title slots are hidden first so a recycled row keeps no stale badges. The
        // first three titles are then loaded into slots 1 to 3, and any beyond three are ignored.
        if (info.userBean.titleBeans != null && info.userBean.titleBeans.size() > 0) {
            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            viewHolder.title3.setVisibility(View.GONE);
            for (int i = 0; i < info.userBean.titleBeans.size() && i < 3; i++) {
                if (i == 0) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title1);
                    viewHolder.title1.setVisibility(View.VISIBLE);
                }
                if (i == 1) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title2);
                    viewHolder.title2.setVisibility(View.VISIBLE);
                }
                if (i == 2) {
                    GlideUtil.loadImage(context, info.userBean.titleBeans.get(i).iconUrl, viewHolder.title3);
                    viewHolder.title3.setVisibility(View.VISIBLE);
                }
            }
        }else {
            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            viewHolder.title3.setVisibility(View.GONE);
        }

        if (listener != null) {
            listener.load(viewHolder.userImg, info);
        }
        convertView.setOnClickListener(commentClick);

        return convertView;
    }

    private String createSpace(String reply){
        String replySpace = new String(reply);
        for (int i = 0; i < reply.length(); i++){
            reply.replace(reply.charAt(i)+"", " ");
        }
        return replySpace;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        DetailCommentSectionView view = null;
        if(isHotSection(section)){
            if(mSectionHotView != null){
                view = mSectionHotView;
            }else{
                mSectionHotView = createSectionView(true, section);
                view = mSectionHotView;
            }
        }else{
            if(mSectionNewView != null){
                view = mSectionNewView;
            }else{
                mSectionNewView = createSectionView(false, section);
                view = mSectionNewView;
            }
        }
        return view;
    }

    /**
     * Inflated without a parent because the view is cached and reused across calls. The divider is
     * hidden only when the section is 0, and that choice is fixed when the view is first created.
     */
    private DetailCommentSectionView createSectionView(boolean isHot, int section){
        DetailCommentSectionView convertView = (DetailCommentSectionView) inflator.inflate(
                R.layout.detail_comment_type_section, null, false);
        convertView.setOnItemClickListener(mCommentListener);
        convertView.update(isHot);
        convertView.showDivView(true);
        if(0 == section){
            convertView.showDivView(false);
        }
        return convertView;
    }

    /**
     * Lets callers get the new-comments header before the adapter has asked for it; section -1
     * keeps its divider visible.
     */
    public DetailCommentSectionView getSectionNewView() {
        if(mSectionNewView == null){
            mSectionNewView = createSectionView(false, -1);
        }
        return mSectionNewView;
    }

    /**
     * Holds one row's child views, kept as the row's tag and also passed to the listener on a row
     * click.
     */
    public class ViewItemHolder {
        public ImageView userImg;
        public ImageView userVipIcon;
        public View contentView;
        public TextView contentTv;
        public TextView contentReply;
        public TextView commentTime;
        public TextView userNameTv;
        public TextView bp_comment_up;
        public TextView upTv;
        public ImageView upImg;
        public ImageView title1;
        public ImageView title2;
        public ImageView title3;
        public LinearLayout upLayout;
    }

    /**
     * Callbacks the adapter calls on its host: load fills an avatar, loadUpTag handles a like tap,
     * loadUrl opens a user, and clickCommentContent handles a tap on a row.
     */
    public interface UserIconLoadListener {
        public void load(ImageView imageView, CommentBean c);

        public void clickCommentContent(CommentBean comment, View clickView, ViewItemHolder holder);

        public void commentNum(String num);

        public void loadUrl(UserBean ub);

        public void loadUpTag(TextView upTv, ImageView upImg, CommentBean comment);

        public void clickHideList(boolean hide);

        public void clickPublishComment();
    }

    /**
     * One handler per clickable target; type chooses which listener method runs on a click.
     */
    public class CommentClick implements View.OnClickListener {


        public static final int TO_USER = 0;
        public static final int TO_REUSER = 1;
        public static final int REPLY = 2;
        private ViewItemHolder holder;
        private CommentBean info;
        private int type;

        public CommentClick(final ViewItemHolder holder, CommentBean info, int type){
            this.holder = holder;
            this.info = info;
            this.type = type;
        }

        /**
         * TO_USER opens the commenter, TO_REUSER opens the replied-to user, and any other type,
         * including REPLY, passes the row click to clickCommentContent.
         */
        @Override
        public void onClick(View v) {
            if (listener != null){

                if (type == TO_USER){
                    listener.loadUrl(info.userBean);
                }else if (type == TO_REUSER){
                    listener.loadUrl(info.replyUserBean);
                }else {
                    listener.clickCommentContent(info, v, holder);
                }
            }
        }
    }
}
