/*
 * Shows tag strings as clickable buttons laid out in a flow, and opens the tag screen for
 * whichever tag is tapped. The constructor stores the meta info and tags and builds every button
 * at once. Each button keeps its text as its view tag, which onClick reads back and passes to
 * TagActivity together with the meta info's tag tab index.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.view.TagActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class TagsFlowLayout<T extends ItemBean> extends FlowLayout implements View.OnClickListener{

    /**
     * Supplies tagTabIndex, the tab opened when a tag is tapped.
     */
    protected ItemMetaInfo<T> mMetaInfo;
    
    protected ArrayList<String> mTags;
    
    public TagsFlowLayout(Context context, ItemMetaInfo<T> meta, ArrayList<String> tags) {
        super(context);
        mMetaInfo = meta;
        mTags = tags;
        initView();
    }

    protected void initView() {
        setVerticalSpacing(DeviceUtil.dip2px(getContext(), 5));// 上下间距
        setHorizontalSpacing(DeviceUtil.dip2px(getContext(), 10));// 左右间距
        // One button per string, in list order; an empty list leaves the layout empty.
        for (String textString : mTags) {
            Button btn = new Button(getContext());
            btn.setText(textString);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            btn.setLayoutParams(layoutParams);
            btn.setBackgroundResource(R.drawable.tag_background_style);
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(this);
            btn.setTag(textString);
            this.addView(btn);
        }
    }

    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        LogUtil.e(this, "onClick", "tag="+tag);
        TagActivity.launch(getContext(), mMetaInfo.tagTabIndex, tag);
    }
}
