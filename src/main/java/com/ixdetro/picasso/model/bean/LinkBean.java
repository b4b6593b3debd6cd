/*
 * Holds a named link parsed from JSON and builds a row of clickable link labels from a list of
 * such beans. createLinkLayout empties the given FlowLayout, then adds one text label per bean,
 * putting a thin vertical divider before every label except the first. Each label opens its bean's
 * url in WebActivity when tapped. The bean also travels through a Parcel, where writeToParcel and
 * the private Parcel constructor must keep the same field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.view.layout.FlowLayout;
import com.ij.tuwwu.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkBean extends ItemBean implements Parcelable {
    private static final long serialVersionUID = 1589825386981335341L;
    
    public String name;
    public String url;
    
    @Override
    public void readJson(JSONObject obj) throws JSONException {
        // A missing key gives an empty string rather than null; the url is taken from the "target"
        // key.
        name = obj.optString("name");
        url = obj.optString("target");
    }
    
    /**
     * Returns the same FlowLayout it was given, or null when that view is null; an empty list
     * leaves the view cleared with no children.
     */
    public static View createLinkLayout(final Context context, final FlowLayout view, final List<LinkBean> data){
        if(view == null){
            return null;
        }
        // Clearing first lets the method be called again with new data without stacking old labels
        // and dividers.
        view.removeAllViews();
        
        int padding = DeviceUtil.dip2px(context, 2);
        
        for(int i=0;i<data.size();++i){
            String name = data.get(i).name;
            
            // Dividers go between labels only: three links give label, divider, label, divider,
            // label, five children in all.
            if(i > 0){
                View line = new View(context);
                line.setBackgroundResource(R.color.line_deep);

                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                lp.topMargin = DeviceUtil.dip2px(context, 4);
                lp.bottomMargin = DeviceUtil.dip2px(context, 3);

                line.setLayoutParams(lp);
                
                LinearLayout linearLayout = new LinearLayout(context);
                // The wrapper is 1 px wide and 23 dp tall, so the line filling it, inset 4 dp at
                // the top and 3 dp at the bottom, draws as a short vertical rule.
                linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(1,DeviceUtil.dip2px(context, 23)));
                linearLayout.addView(line);
                view.addView(linearLayout);
                
            }
            
            TextView btn = new TextView(context);
            btn.setTextColor(context.getResources().getColor(R.color.main_application));
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            btn.setText(name);
            btn.setTextColor(context.getResources().getColor(R.color.link));
            btn.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            btn.setPadding(padding, padding, padding, padding);
            btn.setGravity(Gravity.CENTER);
            
            view.addView(btn);
            
            // The listener captures the index and looks the bean up in data when clicked, so it
            // opens the url held at that position of the list at click time.
            final int index = i;
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.launch(context, data.get(index).url);
                }
            });
        }
        
        return view;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.url);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    public LinkBean() {
    }

    private LinkBean(Parcel in) {
        this.name = in.readString();
        this.url = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

    public static final Parcelable.Creator<LinkBean> CREATOR = new Parcelable.Creator<LinkBean>() {
        public LinkBean createFromParcel(Parcel source) {
            return new LinkBean(source);
        }

        public LinkBean[] newArray(int size) {
            return new LinkBean[size];
        }
    };
}
