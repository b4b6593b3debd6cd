/*
 * Shows an upload author row with avatar, VIP badge, name and upload time. Tapping it records an
 * analytics count and opens that author's home page. Every constructor stores the context, which
 * is later used for image loading, time formatting and launching the activity. The XML
 * constructors bind the child views in onFinishInflate, while the code-only constructor calls
 * initView at once.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

public class DetailHeaderContentAuthor
        extends RelativeLayout
        implements View.OnClickListener {

    private ImageView mAuthorAvatarIv;
    private ImageView mAuthorVipIv;
    private TextView mAuthorNameTv;
    private TextView mAuthorUploadTv;

    private Context mContext;
    private UserBean mAuthor;

    /**
     * There is no inflation here, so initView is called directly instead of waiting for
     * onFinishInflate.
     */
    public DetailHeaderContentAuthor(Context context) {
        super(context);
        initContext(context);
        initView();
    }

    public DetailHeaderContentAuthor(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public DetailHeaderContentAuthor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }

    private void initContext(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mAuthorAvatarIv = (ImageView) findViewById(R.id.detail_header_authour_avatar);
        mAuthorVipIv = (ImageView) findViewById(R.id.detail_header_authour_vip);
        mAuthorNameTv = (TextView) findViewById(R.id.detail_header_authour_name);
        mAuthorUploadTv = (TextView) findViewById(R.id.detail_header_authour_upload);
        setOnClickListener(this);
    }

    /**
     * A null author hides the whole row. This method never sets the row back to VISIBLE, so a
     * later non-null author leaves it hidden.
     */
    public void update(UserBean author, String time) {
        this.mAuthor = author;
        if (mAuthor == null) {
            setVisibility(GONE);
        } else {
            GlideUtil.loadImageShape(mContext, author.avatar, mAuthorAvatarIv, 0);
            mAuthorNameTv.setText(author.name);
            // TimeUtil turns the raw time string into display text.
            mAuthorUploadTv.setText(TimeUtil.createTime(mContext, time));

            if (mAuthor != null && mAuthor.isVip) {
                mAuthorVipIv.setVisibility(VISIBLE);
            } else {
                mAuthorVipIv.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when no author is set. The count is recorded before the launch.
        if (mAuthor != null) {
            PageAnaUtil.handleCount(mContext, "wpdetail_visituploader");
            AnotherHomeActivity.launch(mContext, mAuthor);
        }
    }
}
