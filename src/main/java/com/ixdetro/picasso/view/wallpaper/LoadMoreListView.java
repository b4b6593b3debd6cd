/*
 * A ListView that pages itself: it listens to its own scroll events, and when the last row comes
 * into view during a scroll it shows a loading footer, sets a busy flag and calls the load-more
 * listener, and the caller clears the flag with onLoadMoreComplete. A footer inflated at
 * construction also holds a comment status area that the handle methods and showNoMore switch
 * between messages. Each scroll event is also passed to optional custom and internal listeners and
 * updates a pinned section header taken from the adapter, which must implement
 * PinnedSectionedHeaderAdapter. Outside code listens through the setters, because
 * setOnScrollListener asserts that the listener is the view itself.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import junit.framework.Assert;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = LoadMoreListView.class.getSimpleName();
	private View mFooterView;
	private OnLoadMoreListener mOnLoadMoreListener;
	private OnCustomScrollListener mOnCustomScrollListener;
	private LayoutInflater mInflater;
	/**
	 * Set when a load is triggered and cleared only by onLoadMoreComplete; while true, onScroll
	 * never triggers another load.
	 */
	private boolean mIsLoadingMore = false;
	/**
	 * Starts at 0, which equals SCROLL_STATE_IDLE, so no load can fire before the user has started
	 * a scroll.
	 */
	private int mCurrentScrollState;
	private View mCurrentHeader;
	/**
	 * View type of the last pinned header, compared with the new section's type when a header is
	 * built.
	 */
	private int mCurrentHeaderViewType = 0;
	private PinnedSectionedHeaderAdapter mAdapter;
	/**
	 * Width mode from the last onMeasure, reused when measuring the pinned header.
	 */
	private int mWidthMode;
	private OnInternalScrollListener internalScrollListener;
	private boolean mShouldPin = true;//是否需要置顶标题
	/**
	 * Section whose header was last laid out by getSectionHeaderView.
	 */
	private int mCurrentSection = 0;
	
	/**
	 * Comment status area inside the footer, hidden until one of the handle methods or showNoMore
	 * shows it.
	 */
	private View commentFoot;

	/**
	 * Receives the forwarded scroll and scroll-state events, and on every draw whether the first
	 * visible row is past the list's header views.
	 */
	public static interface OnInternalScrollListener {
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);

		void onInternalScollStateChanged(AbsListView view, int scrollState);
		
		void headView(boolean isHead);
	}

	/**
	 * setAdapter casts every adapter to this type, so an adapter that does not implement it throws
	 * ClassCastException.
	 */
	public static interface PinnedSectionedHeaderAdapter {

		boolean isSectionHeader(int position);

		int getSectionHeaderViewType(int section);

		View getSectionHeaderView(int section, View convertView,
				ViewGroup parent);

		int getSectionForPosition(int position);

		int getCount();
	}

	public static interface OnLoadMoreListener {
		public abstract void onLoadMore();
	}

	public static interface OnCustomScrollListener {
		public abstract void onCustomScroll();
	}

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setPinHeaders(boolean shouldPin){
		mShouldPin = shouldPin;
	}
	
	public View getCurrentOptHeader(){
		return mCurrentHeader;
	}

	/**
	 * Inflates the footer and adds it before any adapter can be set, keeps its loading indicator
	 * and comment area, and registers the view as its own scroll listener through super so the
	 * asserting override is bypassed.
	 */
	private void init(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footer = mInflater.inflate(R.layout.comment_load_more_footer, this, false);
		mFooterView = footer.findViewById(R.id.load_more_footer);
		commentFoot = footer.findViewById(R.id.comment_foot);
		commentFoot.setVisibility(View.GONE);
		addFooterView(footer);
		super.setOnScrollListener(this);
	}
	
	/**
	 * Shows the no-comment message with no click action and returns the add-comment view so the
	 * caller can attach its own handler.
	 */
	public View handleNoResult(){
		TextView commentdesc = (TextView) commentFoot.findViewById(R.id.comment_desc);
		commentdesc.setPadding(0, 0, 0, 0);
		commentdesc.setBackgroundDrawable(null);
		commentdesc.setText(R.string.no_comment);
		commentdesc.setOnClickListener(null);
		commentFoot.setVisibility(View.VISIBLE);
		View commentView = commentFoot.findViewById(R.id.add_comment_tv);
		commentView.setVisibility(View.VISIBLE);
		return commentView;
	}
	
	public void hideCommentFoot(){
		commentFoot.setVisibility(View.GONE);
	}
	
	/**
	 * The message becomes a retry button: the given listener handles taps, 8dp of top padding is
	 * added, and the add-comment view is hidden.
	 */
	public void handleRequestFailure(OnClickListener onClickListener){
		TextView commentdesc = (TextView) commentFoot.findViewById(R.id.comment_desc);
		commentdesc.setPadding(0, DeviceUtil.dip2px(this.getContext(), 8), 0, 0);
		commentdesc.setBackgroundDrawable(null);
		commentdesc.setText(getResources().getString( R.string.load_comment_fail_try));
		commentdesc.setOnClickListener(onClickListener);
		commentFoot.setVisibility(View.VISIBLE);
		commentFoot.findViewById(R.id.add_comment_tv).setVisibility(View.GONE);
	}
	
	/**
	 * Shows the no-more message with no click action and hides the add-comment view.
	 */
	public void handleResult(){
		TextView commentdesc = (TextView) commentFoot.findViewById(R.id.comment_desc);
		commentdesc.setPadding(0, 0, 0, 0);
		commentdesc.setBackgroundDrawable(null);
		commentdesc.setText(R.string.no_more);
		commentdesc.setOnClickListener(null);
		commentFoot.setVisibility(View.VISIBLE);
		commentFoot.findViewById(R.id.add_comment_tv).setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Drops the cached pinned header so the next scroll builds one from the new adapter.
		mCurrentHeader = null;
		mAdapter = (PinnedSectionedHeaderAdapter) adapter;
		super.setAdapter(adapter);
	}

	/**
	 * Toggles only the comment area, never the loading footer.
	 */
	public void showNoMore(boolean flag){
		if(flag == true){
			commentFoot.setVisibility(View.VISIBLE);
		}else{
			commentFoot.setVisibility(View.GONE);
		}
	}
	
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	public void setOnCustomScrollListener(
			OnCustomScrollListener onCustomScrollListener) {
		mOnCustomScrollListener = onCustomScrollListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (mOnCustomScrollListener != null) {
			mOnCustomScrollListener.onCustomScroll();
		}

		if (internalScrollListener != null) {
			internalScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);

		}

		if (mOnLoadMoreListener != null) {

			// When every row fits on screen there is nothing to page, so the footer is hidden and
			// the method returns early, also skipping the pinned header update.
			if (visibleItemCount == totalItemCount) {
				mFooterView.setVisibility(View.GONE);
				return;
			}

			// Example: first visible row 10, 5 rows visible, 15 rows in total gives 15 >= 15, so
			// the end is reached.
			boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

			// The non-idle check keeps scroll events raised by layout alone from starting a load.
			if (!mIsLoadingMore && loadMore && mCurrentScrollState != SCROLL_STATE_IDLE) {
				mFooterView.setVisibility(View.VISIBLE);
				mIsLoadingMore = true;
				onLoadMore();
			}

			// Once the end scrolls out of view and no load is running, the footer is hidden again.
			if (!mIsLoadingMore && !loadMore) {
				mFooterView.setVisibility(View.GONE);
			}
		}
		
		//初始化是否有header值
		if(mAdapter != null && mAdapter.getCount() != 0 &&
				mShouldPin && firstVisibleItem >= getHeaderViewsCount()){
			// This branch runs only when the adapter has rows, pinning is on and the first visible
			// row is past the list headers. The index is shifted into adapter terms: with one
			// header view, list row 3 is adapter position 2.
			firstVisibleItem -= getHeaderViewsCount();
			int section = mAdapter.getSectionForPosition(firstVisibleItem);
            int viewType = mAdapter.getSectionHeaderViewType(section);
            //initiallize the header view
            if (null == mCurrentHeader) {
            	// A header is built only when none is cached. It stays cached until the else
            	// branch or setAdapter clears it.
            	mCurrentHeader = getSectionHeaderView(section, mCurrentHeaderViewType != viewType ? null : mCurrentHeader);
            	ensurePinnedHeaderLayout(mCurrentHeader);
            }
            //update view type
            mCurrentHeaderViewType = viewType;
		}else{
			// Clearing here makes the header be rebuilt once the list scrolls back past its header
			// views.
			mCurrentHeader = null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so onScroll can tell whether the user is scrolling.
		mCurrentScrollState = scrollState;
		
		if (internalScrollListener != null) {
			internalScrollListener.onInternalScollStateChanged(view,
					scrollState);

		}
	}
	
	public void setOnInternalScrollListener(OnInternalScrollListener onInternalScrollListener){
		internalScrollListener = onInternalScrollListener;
	}

	/**
	 * Relayout is needed when the section changes or there is no old view to reuse;
	 * mCurrentSection is updated only in that case.
	 */
	private View getSectionHeaderView(int section, View oldView) {

		boolean shouldLayout = section != mCurrentSection || oldView == null;
		View view = mAdapter.getSectionHeaderView(section, oldView,
				LoadMoreListView.this);
		if (shouldLayout) {
			// a new section, thus a new header. We should lay it out again
			ensurePinnedHeaderLayout(view);
			mCurrentSection = section;
		}
		return view;
	}
	
	/**
     * Ensures that the given "pinned" View representing the section header is
     * laid out (measured), given that its parent is this AdapterView.
     */
    private void ensurePinnedHeaderLayout(View view) {
            // The header is measured only when it has requested layout. Width uses the list's
            // measured width with the mode from onMeasure; height is exact for a positive layout
            // height and unspecified otherwise.
            if (view.isLayoutRequested()) {
                    int targetWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(),
                                    mWidthMode);

                    int targetHeight ;
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null && lp.height > 0) {
                            targetHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                    } else {
                            targetHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    }

                    view.measure(targetWidth, targetHeight);
                    // The header is placed at the origin so it is ready to be drawn.
                    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            }
    }

    @Override
	protected void dispatchDraw(Canvas canvas) {
        // Exceptions and errors thrown while drawing are printed and logged through
        // CrashlyticsUtil instead of propagating; if super.dispatchDraw throws, headView is not
        // called for that frame.
        try {
 			super.dispatchDraw(canvas);
 			if (internalScrollListener != null) {
 				internalScrollListener.headView(getFirstVisiblePosition() >= getHeaderViewsCount());
 			}
 		} catch (Exception e) {
 			e.printStackTrace();
 			CrashlyticsUtil.logException(e);
 		} catch (Error e) {
 			e.printStackTrace();
 			CrashlyticsUtil.logException(e);
 		}
	}

	public void onLoadMore() {
		if (mOnLoadMoreListener != null) {
			mOnLoadMoreListener.onLoadMore();
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Kept for measuring the pinned header to the same width mode.
		mWidthMode = MeasureSpec.getMode(widthMeasureSpec);
	}

	/**
	 * Callers must call this when a load ends, or no further load is ever triggered.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mFooterView.setVisibility(View.GONE);
	}
	
	@Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
    	super.setOnScrollListener(listener);
    	// The listener is installed before the check; any listener other than this view fails the
    	// assertion.
    	Assert.assertEquals(listener == this, true);
    }
}
