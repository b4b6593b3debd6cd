/*
 * Holds a newest-first list of notification messages for a lock screen, with each row a
 * horizontally swipeable item showing an icon, title, text and time. Swiping right reports the
 * message's package through OnSlideListener and then removes the row, while swiping left only
 * removes it. Every removal path ends in checkItemEmpty and every add ends in checkItemHasContent,
 * so OnCountChangeListener hears true when the list drains to empty and false when the first
 * message arrives.
 */
package com.ixdetro.picasso.model.adapter.screenlocker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.screenlocker.MessageBean;
import com.ixdetro.picasso.view.screenlocker.NotifyHorScroll;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class EnhancedListAdapter extends BaseAdapter {

    private LinkedList<MessageBean> mItems = new LinkedList<MessageBean>();
    private Context mContext;
    private LinearLayout.LayoutParams lp;
    private OnCountChangeListener mOnCountChangeListener;
    private OnSlideListener mSlideListener;

    public void setOnCountChangeListener(OnCountChangeListener listener) {
        this.mOnCountChangeListener = listener;
    }

    public EnhancedListAdapter(Context context) {
        this.mContext = context;
        lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.width = DeviceUtil.getDisplayW(mContext);
        // Rows are one eighth of the display width tall, e.g. a display 1080 wide gives 135
        // pixels.
        lp.height = lp.width / 8;
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.mSlideListener = listener;
    }

    public void remove(int index) {
        mItems.remove(index);
        notifyDataSetChanged();
        checkItemEmpty();
    }

    public void removeItem(MessageBean bean) {
        mItems.remove(bean);
        notifyDataSetChanged();
        checkItemEmpty();
    }

    public void add(MessageBean item) {
        // addFirst puts the newest message at position 0.
        mItems.addFirst(item);
        notifyDataSetChanged();
        checkItemHasContent();
    }

    public void removeFirst() {
        // removeFirst throws NoSuchElementException when the list is empty.
        mItems.removeFirst();
        notifyDataSetChanged();
        checkItemEmpty();
    }

    private void checkItemEmpty() {
        if (mItems == null || mItems.size() == 0) {
            if (mOnCountChangeListener != null) {
                mOnCountChangeListener.onCountChange(true);
            }
        }
    }

    private void checkItemHasContent() {
        // A size of exactly 1 right after an add means the list was empty before, so false is sent
        // only on that transition and not on every add.
        if (mItems != null && mItems.size() == 1) {
            if (mOnCountChangeListener != null) {
                mOnCountChangeListener.onCountChange(false);
            }
        }
    }

    public List<MessageBean> getAllMsg() {
        return mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public MessageBean getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        MessageBean messageBean = mItems.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.sl_unlock_notify_list, parent, false);

            holder = new ViewHolder();
            holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            holder.mText = (TextView) convertView.findViewById(R.id.text);
            holder.mTime = (TextView) convertView.findViewById(R.id.list_time);
            holder.mTipLeft = (TextView) convertView
                    .findViewById(R.id.tip_left);
            holder.mTipRight = (TextView) convertView
                    .findViewById(R.id.tip_right);
            holder.mNotifyLayout = (LinearLayout) convertView
                    .findViewById(R.id.notification_item);
            holder.mNotifyLayout.setLayoutParams(lp);
            holder.mNotifyScroll = (NotifyHorScroll) convertView
                    .findViewById(R.id.notification_scroll);
            // The listener is attached once per inflated row, so it reads the row's position from
            // the scroll view's tag at swipe time instead of capturing it, and getView refreshes
            // that tag on every bind.
            holder.mNotifyScroll
                    .setOnSlideListener(new NotifyHorScroll.onSlideListener() {

                        @Override
                        public void onSlidRight(NotifyHorScroll view) {
                            int tagPosition = 0;
                            try {
                                // A missing or non-Integer tag falls back to position 0.
                                tagPosition = (Integer) view.getTag();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The size check skips a position that no longer exists, for example
                            // when the list shrank after the row was bound.
                            if (mSlideListener != null && tagPosition < mItems.size()) {
                                // The package name is read before remove, since removal shifts
                                // later items down one index.
                                mSlideListener.openMessage(mItems.get(tagPosition).getPackageName());
                                remove(tagPosition);
                            }
                        }

                        @Override
                        public void onSlidLeft(NotifyHorScroll view) {
                            int tagPosition = 0;
                            try {
                                tagPosition = (Integer) view.getTag();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (tagPosition < mItems.size()) {
                                remove(tagPosition);
                            }
                        }
                    });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both steps run on every bind, including for recycled rows: the tag keeps the swipe
        // handlers pointing at this position, and reset is applied to the row's scroll view.
        holder.mNotifyScroll.setTag(position);
        holder.mNotifyScroll.reset();

        // Views are filled only for messages with a title; otherwise a recycled row keeps what it
        // showed before.
        if (!TextUtils.isEmpty(messageBean.getTitle())) {
            holder.mIcon.setImageBitmap(messageBean.getIcon());
            holder.mTitle.setText(messageBean.getTitle());
            holder.mText.setText(messageBean.getText());
            // The time shown is the current clock time when the row binds, formatted as hours and
            // minutes in 24-hour form, not a time carried by the message.
            SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
            String time = new String(simple.format(new Date().getTime()));
            holder.mTime.setText(time);
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout mNotifyLayout;
        NotifyHorScroll mNotifyScroll;
        ImageView mIcon;
        TextView mTitle;
        TextView mText;
        TextView mTime;
        TextView mTipLeft;
        TextView mTipRight;
    }

    public interface OnCountChangeListener {
        /**
         * isEmpty is true when the list has just become empty and false when it has just gone from
         * empty to one message.
         */
        public void onCountChange(boolean isEmpty);
    }

    public interface OnSlideListener {
        /**
         * Called with the swiped message's package name before its row is removed.
         */
        public abstract void openMessage(String packageName);
    }
}
