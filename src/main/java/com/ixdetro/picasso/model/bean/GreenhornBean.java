/*
 * Defines a card for first-time users with fixed title, description and button text and no JSON
 * input. Its meta info builds a home item holder whose button opens the live wallpaper app through
 * TLAgent when the device supports it, and otherwise starts a download. updateView only copies the
 * three strings into the views that the holder looked up once. The Parcel constructor and
 * writeToParcel move title, desc, text, resType and id in the same order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.transferliveapp.TLAgent;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GreenhornBean extends ItemBean {
    private static final long serialVersionUID = 667641147303505845L;

    @Override
    public void readJson(JSONObject json) throws JSONException {
    }

    public static final Parcelable.Creator<GreenhornBean> CREATOR = new Parcelable.Creator<GreenhornBean>() {
        @Override
        public GreenhornBean[] newArray(int size) {
            return new GreenhornBean[size];
        }

        @Override
        public GreenhornBean createFromParcel(Parcel in) {
            return new GreenhornBean(in);
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them; keep the two in step when adding a
     * field.
     */
    private GreenhornBean(Parcel in) {
        this.title = in.readString();
        this.desc = in.readString();
        this.text = in.readString();
        this.resType = in.readInt();
        this.id = in.readString();
    }

    /**
     * Keeps the field defaults, since readJson sets nothing.
     */
    public GreenhornBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.text);
        dest.writeInt(this.resType);
        dest.writeString(this.id);
    }

    @Override
    public ItemMetaInfo<GreenhornBean> metaInfo() {
        return getMetaInfo();
    }

    public String title = "彩蛋壁纸-无与伦比";
    public String desc = "在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。"
            + "在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。"
            + "在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到。"
            + "在很久很久很久很久以前一个壁纸，叫彩蛋壁纸。彩蛋壁纸的开发人员有写新功能提示，他这样写到……";
    public String text = "想知道更多，点我";

    private static ItemMetaInfo<GreenhornBean> sMetaInfo;

    public static ItemMetaInfo<GreenhornBean> getMetaInfo() {
        if (sMetaInfo == null) {
            // Built on the first call and reused afterwards; it uses the greenhorn layout for the
            // home item.
            sMetaInfo = new ItemMetaInfo<GreenhornBean>(GreenhornBean.class, 15, "feature", "feature", 0,
                    R.layout.greenhorn, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, 1,
                    0.0F, 0) {

                private static final long serialVersionUID = 1130193322051426895L;

                @Override
                public ItemViewHolder<GreenhornBean> createHomeItemViewHolder(final View view, int viewType,
                                                                              final GreenhornBean bean) {
                    // The views are looked up once when the holder is created, and updateView
                    // reuses them on each bind.
                    final TextView title = (TextView) view.findViewById(R.id.greenhorn_title);
                    final TextView desc = (TextView) view.findViewById(R.id.greenhorn_desc);

                    final TextView ok = (TextView) view.findViewById(R.id.greenhorn_ok);

                    // 支持时打开动态壁纸应用，否则下载
                    ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The check runs at click time with the clicked view's context, so the
                            // choice between launching and downloading follows the device state at
                            // that moment.
                            if (TLAgent.liveIsSupport(v.getContext())) {
                                TLAgent.launchLiveApp(v.getContext());
                            } else {
                                // Passes null as the second argument of the download call.
                                TLAgent.downloadLiveWallpaperHttp(v.getContext(), null);
                            }
                        }
                    });
                    return new ItemViewHolder<GreenhornBean>() {

                        @Override
                        public void updateView(Context context, int position, GreenhornBean bean) {
                            title.setText(bean.title);
                            desc.setText(bean.desc);
                            ok.setText(bean.text);
                        }
                    };
                }

            };
        }
        return sMetaInfo;
    }

    public static final String CANCEL_GREENHORN_KEY = "cancel_greenhorn_key";
}
