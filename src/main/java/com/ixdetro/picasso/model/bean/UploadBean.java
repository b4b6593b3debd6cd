/*
 * Models one pending upload: a local image path plus a category the user can change from the list.
 * A shared, lazily built metadata object supplies the list cell. Each bound cell loads the image
 * from `filePath`, shows the category name, and opens a category chooser when the category area is
 * tapped. The chosen category is written straight into the bean. The bean crosses process or
 * component boundaries as a Parcel, written and read in a fixed field order.
 */
package com.ixdetro.picasso.model.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.view.composer.CPCateChoseDialog;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadBean extends EntityItemBean {

    private static final long serialVersionUID = 2189797552066429067L;

    // data
    public CategoryBean cate;

    /**
     * Parcel uses this to rebuild beans through the protected Parcel constructor and to size typed
     * arrays.
     */
    public static final Parcelable.Creator<UploadBean> CREATOR = new Parcelable.Creator<UploadBean>() {
        @Override
        public UploadBean createFromParcel(Parcel source) {
            return new UploadBean(source);
        }

        @Override
        public UploadBean[] newArray(int size) {
            return new UploadBean[size];
        }
    };

    @Override
    public void readJson(JSONObject json) throws JSONException {
    }

    @Override
    public ItemMetaInfo<UploadBean> metaInfo() {
        return getMetaInfo();
    }

    private static ItemMetaInfo<UploadBean> sMetaInfo;
    /**
     * The first call builds the metadata and keeps it in a static field; every later call returns
     * that same instance, so all `UploadBean` lists share one configuration.
     */
    public static ItemMetaInfo<UploadBean> getMetaInfo() {
        if (sMetaInfo != null) {
            return sMetaInfo;
        } else {
            sMetaInfo = new ItemMetaInfo<UploadBean>() {
                @Override
                public View createItemView(LayoutInflater inflater, int position, UploadBean item) {
                    return super.createItemView(inflater, position, item);
                }

                @Override
                public ItemViewHolder<UploadBean> createItemViewHolder(View view, int position, UploadBean item) {
                    // The views are found once per holder and captured by `updateView`, so
                    // rebinding the holder to another bean reuses them without further lookups.
                    final ImageView uploadIV = (ImageView) view.findViewById(R.id.upload_img_iv);
                    final TextView uploadCateName = (TextView) view.findViewById(R.id.upload_cate_name_tv);
                    final View cateView = view.findViewById(R.id.upload_upload_rl);
                    return new ItemViewHolder<UploadBean>() {
                        @Override
                        public void updateView(final Context context, final int position, final UploadBean bean) {
                            // With no category the label is not touched, so it keeps whatever text
                            // it already had.
                            if (bean.cate != null) {
                                uploadCateName.setText(bean.cate.name + "");
                            }
                            GlideUtil.loadImage(context,bean.filePath,uploadIV);
                            // The listener is replaced on every bind, so a tap always edits the
                            // bean currently shown rather than one bound earlier.
                            cateView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    updateImageCate(v.getContext(),bean,uploadCateName);
                                }
                            });
                        }
                    };
                }

                private void updateImageCate(Context context, final UploadBean bean, final TextView uploadCateName) {
                    // The chooser dialog needs a `FragmentActivity` to launch; any other context
                    // only shows the `op_failed` toast.
                    if (!(context instanceof FragmentActivity)) {
                        ToastUtil.showToast(context, R.string.op_failed);
                        return;
                    }
                    CPCateChoseDialog dialog = CPCateChoseDialog.launch((FragmentActivity) context);
                    dialog.setOnSelectedListener(new CPCateChoseDialog.OnSelectedListener() {
                        @Override
                        public void selected(CategoryBean cateBean) {
                            // The bean itself is changed, so the new category shows up in later
                            // binds and in anything that later parcels this bean.
                            bean.cate = cateBean;
                            uploadCateName.setText(bean.cate.name + "");
                        }
                    });
                }
            };
            // These are set after the anonymous subclass is created, because this path uses the
            // no-argument `ItemMetaInfo` constructor.
            sMetaInfo.cls = UploadBean.class;
            sMetaInfo.itemResId = R.layout.upload_item;
            sMetaInfo.padding = 5;
            sMetaInfo.aspectRatio = 1;
            return sMetaInfo;
        }
    }

    /**
     * When both ids are non-empty they are compared ignoring case, so "AB" equals "ab". If the ids
     * differ, or either is empty, the result comes from `super.equals`.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return super.equals(o);
        } else {
            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(((UploadBean)o).id)) {
                return super.equals(o);
            } else {
                return id.equalsIgnoreCase((((UploadBean) o).id)) ? true : super.equals(o);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (cate, isSelected, isAd, filePath) must match the read order in the
        // Parcel constructor, or fields will be read into the wrong places.
        dest.writeParcelable(this.cate, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAd ? (byte) 1 : (byte) 0);
        dest.writeString(this.filePath);
    }

    public UploadBean() {
    }

    protected UploadBean(Parcel in) {
        this.cate = in.readParcelable(CategoryBean.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isAd = in.readByte() != 0;
        this.filePath = in.readString();
    }
}
