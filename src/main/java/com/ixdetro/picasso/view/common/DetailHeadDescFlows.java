/*
 * Shows three stacked sections from one setData call: a description text, a flow of tags and a
 * flow of links. The tag and link sections are hidden when their lists are null or empty. setData
 * stores all four arguments and refreshes immediately. The tag and link children are built by
 * TagBean.createTagLayout and LinkBean.createLinkLayout into the flow layouts. Views and spacing
 * are set up in onFinishInflate, so this view must come from XML inflation and setData must follow
 * it.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.LinkBean;
import com.ixdetro.picasso.model.bean.TagBean;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class DetailHeadDescFlows extends LinearLayout {
    private static final int DESC_DEFAULT_LINE = 2;
    private static final int TAGFLOW_DEFAULT_LINE = 1;
    private TextView mDesc;
    private FlowLayout mTagFlowLay;
    private FlowLayout mLinkFlowLay;
    private LinearLayout mLinkLay;
    private int mFlowsType;
    private String mDescTxt;
    private ArrayList<LinkBean> mLinkBeans;
    private ArrayList<String> mTags;

    /**
     * Only the XML constructor exists, which matches the setup done in onFinishInflate.
     */
    public DetailHeadDescFlows(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * 传入标签
     *
     * @param flowsType flowsType 主题标签还是图片标签
     */
    public void setData(int flowsType, String descTxt, ArrayList<String> tags, ArrayList<LinkBean> linkBeans) {
        // The lists are kept by reference, not copied.
        this.mFlowsType = flowsType;
        this.mDescTxt = descTxt;
        this.mTags = tags;
        this.mLinkBeans = linkBeans;

        updateData();
    }

    private void updateData() {
        //1 desc
        if (!TextUtils.isEmpty(mDescTxt)) {
            mDesc.setVisibility(VISIBLE);
            if (TextUtils.isEmpty(mDescTxt)) {
                mDesc.setVisibility(GONE);
            } else {
                mDesc.setVisibility(VISIBLE);
                mDesc.setText(String.format("%s", mDescTxt));
            }
        }

        //2 tags 类型
        if (mTags == null || mTags.size() == 0) {
            findViewById(R.id.dtag_lay_line).setVisibility(GONE);
            mTagFlowLay.setVisibility(GONE);
        } else {
            findViewById(R.id.dtag_lay_line).setVisibility(VISIBLE);
            mTagFlowLay.setVisibility(VISIBLE);
            TagBean.createTagLayout(getContext(), mFlowsType, mTagFlowLay, mTags);
        }

        //3 url
        if (mLinkBeans == null || mLinkBeans.size() == 0) {
            findViewById(R.id.durl_lay_line).setVisibility(GONE);
            mLinkLay.setVisibility(GONE);
        } else {
            findViewById(R.id.durl_lay_line).setVisibility(VISIBLE);
            mLinkLay.setVisibility(VISIBLE);
            LinkBean.createLinkLayout(getContext(), mLinkFlowLay, mLinkBeans);
        }
    }


    private void initView() {
        // 壁纸 简介
        mDesc = (TextView) findViewById(R.id.ddesc);
        // 壁纸 标签
        mTagFlowLay = (FlowLayout) findViewById(R.id.dtag_content);
        // 壁纸 跳转 url 文字
        mLinkLay = (LinearLayout) findViewById(R.id.durl_lay);
        mLinkFlowLay = (FlowLayout) findViewById(R.id.durl_content);

        // Both flows use the same spacing: 5dp between rows and 10dp between items, converted to
        // pixels for the current device.
        mTagFlowLay.setVerticalSpacing(DeviceUtil.dip2px(getContext(), 5));
        mTagFlowLay.setHorizontalSpacing(DeviceUtil.dip2px(getContext(), 10));

        mLinkFlowLay.setVerticalSpacing(DeviceUtil.dip2px(getContext(), 5));
        mLinkFlowLay.setHorizontalSpacing(DeviceUtil.dip2px(getContext(), 10));
    }

}
