/*
 * Builds a share menu from an inflated layout, fills up to eight item slots with share channels
 * chosen by a bitmask, and shows it in a PopupWindow at the bottom of the host Activity's content.
 * createMenuLayout sets a static mask and inflates the layout. Inflation calls onFinishInflate,
 * which wires the views, places the enabled channels in slot order, and then resets the mask to
 * show everything. A click on a channel item reads the integer tag set on it, calls the matching
 * ShareListener method, and then calls onClickFinish. The cancel row dismisses the popup that
 * show() stored.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class ShareMenuLayout extends RelativeLayout {

    // Tags set on the share items and dispatched in the click listener
    public static final int SINA_SHARE = 1;
    public static final int WX_SESSION_SHARE = 2;
    public static final int WX_TIMELINE_SHARE = 3;
    public static final int QQ_SHARE = 4;
    public static final int QZONE_SHARE = 5;
    public static final int OTHERS_SHARE = 7;

    /**
     * Default mask, restored at the end of every initShareItem call; initShareItem tests it one
     * bit at a time against the masks there.
     */
    public static final int SHOW_ALL_SHARE = 17895697;
    /**
     * 除了百度贴吧,显示其他的
     */
    public static final int SHOW_DISABLE_BAIDU = 16847121;

    /**
     * Static, so all instances share it. It must hold the wanted mask before inflation, because
     * initShareItem reads it once and then resets it to SHOW_ALL_SHARE.
     */
    private static int SHOW_TYPE = SHOW_ALL_SHARE;


    /**
     * The listener may be null or set after show(); every callback site checks for null at click
     * time.
     */
    public void setonShareListener(ShareListener listener) {
        mListener = listener;
    }

    private ShareListener mListener;

    /**
     * Assigned only by show() and null before that, so the cancel row does nothing until the menu
     * has been shown.
     */
    private PopupWindow popupImageOpWindow;

    /**
     * Holds the slots in the fixed order share_item1..share_item8. initShareItem fills them from
     * index 0 with only the enabled channels, so a channel's slot depends on which others are
     * enabled.
     */
    private List<TextView> shareItemList = new ArrayList<>();

    private TextView mShareItem1;
    private TextView mShareItem2;
    private TextView mShareItem3;
    private TextView mShareItem4;
    private TextView mShareItem5;
    private TextView mShareItem6;
    private TextView mShareItem7;
    private TextView mShareItem8;

    public interface ShareListener {
        public void onSinaWb();

        public void onWxSession();

        public void onWxTimeline();

        public void onQQ();

        public void onQzone();

        public void onOther();

        /**
         * Called after every click handled by the listener below except one on menu_layout,
         * including cancel and clicks on views without a channel tag.
         */
        public void onClickFinish();
    }

    private OnClickListener shareItemOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Clicks on the menu body are swallowed: the early return skips both channel
                // dispatch and onClickFinish.
                case R.id.menu_layout:
                    return;
                case R.id.share_cancel: {
                    // The cancel view can be clicked before show() or after the popup has closed;
                    // the toast appears only when a dismiss actually happens.
                    if (popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
                        popupImageOpWindow.dismiss();
                        Toast.makeText(getContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default: {
                    // -1 matches none of the channel cases below.
                    int id = -1;
                    try {
                        // setShareItem boxes the channel constant into the tag. A null tag or a
                        // tag of another type makes the cast throw; the catch then leaves id at
                        // -1, so no channel callback fires, but onClickFinish still runs.
                        id = (int) v.getTag();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    switch (id) {
                        case SINA_SHARE: {
                            if (mListener != null) {
                                mListener.onSinaWb();
                            }
                        }
                        break;
                        case WX_SESSION_SHARE: {
                            if (mListener != null) {
                                mListener.onWxSession();
                            }
                        }
                        break;
                        case WX_TIMELINE_SHARE: {
                            if (mListener != null) {
                                mListener.onWxTimeline();
                            }
                        }
                        break;
                        case QQ_SHARE: {
                            if (mListener != null) {
                                mListener.onQQ();
                            }
                        }
                        break;
                        case QZONE_SHARE: {
                            if (mListener != null) {
                                mListener.onQzone();
                            }
                        }
                        break;
                        case OTHERS_SHARE: {
                            if (mListener != null) {
                                mListener.onOther();
                            }
                        }
                        break;
                    }
                }
            }
            if (mListener != null) {
                mListener.onClickFinish();
            }
        }
    };

    /**
     * This is the only constructor, and it takes an AttributeSet, so the view comes from XML
     * inflation; createMenuLayout is the path that does this.
     */
    public ShareMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation finishes, so all findViewById wiring happens here
        // rather than in the constructor.
        init(getContext());
    }

    public static ShareMenuLayout createMenuLayout(Context context) {
        // Resets the mask before inflating, because onFinishInflate runs inside inflate() and
        // reads SHOW_TYPE.
        SHOW_TYPE = SHOW_ALL_SHARE;
        ShareMenuLayout menuLayout = (ShareMenuLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_op_menu, null);
        return menuLayout;
    }


    /**
     * @param show_share_type 根据需求只需要的分享类型的显示
     *                1.新浪微博：0x1
     *                2.微信好友：0x10
     *                3.微信朋友圈：0x100
     *                4.QQ：0x1000
     *                5.QQ空间：0x10000
     *                6.其他：0x1000000
     */
    public static ShareMenuLayout createMenuLayout(Context context, int show_share_type) {
        //支持按位或是,如:新浪微博和微信好友：0x1|0x10
        SHOW_TYPE = show_share_type;
        // The mask must be stored before inflate(). For example, 0x1|0x10 puts SINA_SHARE in
        // share_item1 and WX_SESSION_SHARE in share_item2, and this code leaves share_item3..8
        // untouched.
        ShareMenuLayout menuLayout = (ShareMenuLayout) ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.image_op_menu, null);
        return menuLayout;
    }


    private void setShareItem(Context context, TextView shareTextItem, String hintStr, int drawableId, int widthAndheight, int shareTag) {
        // setCompoundDrawables draws with the drawable's own bounds, so setBounds to a
        // widthAndheight-pixel square is required; a freshly loaded drawable has empty bounds.
        Drawable shareItem_drawable = context.getResources().getDrawable(drawableId);
        shareItem_drawable.setBounds(0, 0, widthAndheight, widthAndheight);
        shareTextItem.setCompoundDrawables(null, shareItem_drawable, null, null);
        // The click listener switches on this channel constant.
        shareTextItem.setTag(shareTag);
        shareTextItem.setText(hintStr);
        shareTextItem.setOnClickListener(shareItemOnClickListener);
    }

    private void init(Context ctx) {
        View op_parent = findViewById(R.id.op_parent);
        // No tag is set on op_parent here, so unless the layout gives it an Integer tag, its
        // clicks only fire onClickFinish.
        op_parent.setOnClickListener(shareItemOnClickListener);

        View menu_layout = findViewById(R.id.menu_layout);
        menu_layout.setOnClickListener(shareItemOnClickListener);

        // The order of these adds fixes the slot order that initShareItem fills.
        mShareItem1 = (TextView) findViewById(R.id.share_item1);
        shareItemList.add(mShareItem1);

        mShareItem2 = (TextView) findViewById(R.id.share_item2);
        shareItemList.add(mShareItem2);

        mShareItem3 = (TextView) findViewById(R.id.share_item3);
        shareItemList.add(mShareItem3);

        mShareItem4 = (TextView) findViewById(R.id.share_item4);
        shareItemList.add(mShareItem4);

        mShareItem5 = (TextView) findViewById(R.id.share_item5);
        shareItemList.add(mShareItem5);

        mShareItem6 = (TextView) findViewById(R.id.share_item6);
        shareItemList.add(mShareItem6);

        mShareItem7 = (TextView) findViewById(R.id.share_item7);
        shareItemList.add(mShareItem7);

        mShareItem8 = (TextView) findViewById(R.id.share_item8);
        shareItemList.add(mShareItem8);

        // Must come after the eight adds, because it indexes shareItemList.
        initShareItem(ctx);

        LinearLayout share_cancelLayout = (LinearLayout) findViewById(R.id.share_cancel);
        share_cancelLayout.setOnClickListener(shareItemOnClickListener);
    }

    private void initShareItem(Context ctx) {

        // Converts 48dp to pixels for the icon's square bounds.
        int item_icon_width_height = DeviceUtil.dip2px(ctx, 48);
        // Index of the next free slot. Only six flags are tested, so it never passes 6 and the
        // eight-element list is never overrun.
        int i = 0;

        // Each bit is tested on its own; for example, 0x100|0x1000 enables only timeline and QQ,
        // which land in slots 0 and 1.
        if ((SHOW_TYPE & 0x1) == 0x1) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_sina), R.drawable.share_sinaweibo, item_icon_width_height, SINA_SHARE);
        }
        if ((SHOW_TYPE & 0x10) == 0x10) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_session), R.drawable.share_session, item_icon_width_height, WX_SESSION_SHARE);
        }
        if ((SHOW_TYPE & 0x100) == 0x100) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_timeline), R.drawable.share_timeline, item_icon_width_height, WX_TIMELINE_SHARE);
        }
        if ((SHOW_TYPE & 0x1000) == 0x1000) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_qq), R.drawable.share_qq, item_icon_width_height, QQ_SHARE);
        }
        if ((SHOW_TYPE & 0x10000) == 0x10000) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_qzone), R.drawable.share_qzone, item_icon_width_height, QZONE_SHARE);
        }
        if ((SHOW_TYPE & 0x1000000) == 0x1000000) {
            setShareItem(ctx, shareItemList.get(i++), ctx.getString(R.string.share_to_others), R.drawable.share_more, item_icon_width_height, OTHERS_SHARE);
        }
        //恢复成默认的显示界面
        SHOW_TYPE = SHOW_ALL_SHARE;
    }

    public PopupWindow show() {
        // The cast needs the layout's context to be an Activity, so createMenuLayout must be given
        // an Activity context.
        Activity ctx = (Activity) getContext();
        // Full screen width, height wrapped to the menu; the final true makes the window
        // focusable.
        popupImageOpWindow = new PopupWindow(this, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        popupImageOpWindow.setFocusable(true);
        popupImageOpWindow.setOutsideTouchable(true);
        // Pairs with setOutsideTouchable; on older Android versions a PopupWindow without a
        // background does not dismiss on an outside touch.
        popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());
        // Anchors the popup to the content view at the bottom edge with no offset. The window is
        // kept for the cancel handler and also returned to the caller.
        popupImageOpWindow.showAtLocation(ctx.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        return popupImageOpWindow;
    }
}
