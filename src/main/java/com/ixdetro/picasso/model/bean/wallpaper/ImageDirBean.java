/*
 * Holds one local image folder for a folder-picker list and supplies the row view holder through a
 * metadata object that is built once and then shared. When a row view is created, the holder looks
 * up its four child views a single time. Each updateView call then loads the folder's first image
 * through GlideUtil, sets the folder name, sets the image count followed by a string resource, and
 * shows or hides the selection mark.
 */
package com.ixdetro.picasso.model.bean.wallpaper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.util.GlideUtil;
import com.ij.tuwwu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageDirBean extends EntityItemBean{

    private static final long serialVersionUID = -6412586477529878810L;
    public String dirPath;
    public String firstImagePath;
    public String name;
    public int imageCount;
    public boolean isSelected;

    /**
     * Empty body, so any JSON passed in leaves every field unchanged; the public fields must be
     * set directly.
     */
    @Override
    public void readJson(JSONObject jsonObject) throws JSONException { }

    private static ItemMetaInfo<ImageDirBean> sMetaInfo;
    public static ItemMetaInfo<ImageDirBean> getMetaInfo() {
        // The metadata is built on the first call and the same object is returned afterwards.
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<ImageDirBean>(ImageDirBean.class,  0,
                    "localImage", "localImage", 0, R.layout.image_dir_list_item
                    , 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 1, 0f,0){

                @Override
                public ItemViewHolder<ImageDirBean> createItemViewHolder(View view, int tag,ImageDirBean bean) {
                    // The views are found once per row view and captured by the holder, so
                    // repeated updateView calls for recycled rows skip findViewById.
                    final ImageView imageView = (ImageView) view.findViewById(R.id.dir_image_iv);
                    final TextView name = (TextView) view.findViewById(R.id.dir_name_tv);
                    final TextView count = (TextView) view.findViewById(R.id.dir_count_tv);
                    final ImageView selected = (ImageView) view.findViewById(R.id.dir_selected_iv);
                    return new ItemViewHolder<ImageDirBean>() {
                        @Override
                        public void updateView(Context context, int position, ImageDirBean item) {
                            GlideUtil.loadImage(view.getContext(), item.firstImagePath, imageView);
                            name.setText(item.name);
                            // The number comes before the resource text, e.g. 12 with a resource
                            // text S gives "12S".
                            count.setText(item.imageCount + view.getContext().getResources().getString(R.string.count_dir_image));
                            // GONE rather than INVISIBLE, so an unselected row does not keep space
                            // for the mark.
                            selected.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
                        }
                    };
                }
            };
        }
        return sMetaInfo;
    }
}
