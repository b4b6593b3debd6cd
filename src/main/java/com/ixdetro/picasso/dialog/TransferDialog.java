/*
 * Builds a confirmation dialog with a title, message, checkbox and commit and cancel buttons, and
 * reports the checkbox state to whichever callback the user triggers. Each setter records a string
 * resource id and applies it at once only if onCreate has already found the views; otherwise the
 * id waits in a field. buildTransfer calls show(), which runs onCreate on the first show, and then
 * applies every recorded id, so setters work before or after the dialog is created. Neither click
 * handler dismisses the dialog; callbacks receive the dialog so they can close it.
 */
package com.ixdetro.picasso.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ij.tuwwu.R;

public class TransferDialog extends Dialog{

    private TextView tvTitle;
    private TextView btnCancel;
    private Button btnCommit;
    private TextView tvContent;
    private CheckBox checkBox;

    /**
     * -1 means no id was given; buildTransfer skips such fields and leaves the layout's own text.
     */
    private int titleResId = -1;
    private int commitResId = -1;
    private int cancelResId = -1;
    private int contentResId = -1;

    /**
     * Either callback may stay null, in which case its button's click does nothing.
     */
    private OnTransferCommit transferCommit;
    private OnTransferCancel transferCancel;

    public interface OnTransferCommit{
        void onClick(@NonNull TransferDialog dialog, boolean isChecked);
    }

    public interface OnTransferCancel{
        void onClick(@NonNull TransferDialog dialog, boolean isChecked);
    }

    /**
     * The dialog can be closed with the back key or a touch outside it.
     */
    public TransferDialog(@NonNull Context context, int themeResId) {
        super(context,themeResId);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public TransferDialog(@NonNull Context context) {
        // Uses the ActionDialogStyle_NOAnim theme by default.
        this(context, R.style.ActionDialogStyle_NOAnim);
    }


    @NonNull
    public TransferDialog setTransferTitle(@StringRes int resId){
        titleResId = resId;
        // The views are found only in onCreate, so before the first show only the id is recorded.
        if (tvTitle!=null){
            tvTitle.setText(resId);
        }
        return this;
    }


    @NonNull
    public TransferDialog setTransferContent(@StringRes int resId){
        contentResId = resId;
        if (tvContent!=null){
            tvContent.setText(resId);
        }
        return this;
    }

    @NonNull
    public TransferDialog setTransferCommit(@StringRes int resId, @NonNull OnTransferCommit onTransferCommit){
        commitResId = resId;
        if (btnCommit!=null){
            btnCommit.setText(resId);
        }
        // The listener is read at click time, so setting a new one later takes effect without
        // rebuilding the dialog.
        this.transferCommit = onTransferCommit;
        return this;
    }


    @NonNull
    public TransferDialog setTransferCancel(@StringRes int resId, @NonNull OnTransferCancel onTransferCancel){
        cancelResId = resId;
        if (btnCancel!=null){
            btnCancel.setText(resId);
        }
        this.transferCancel = onTransferCancel;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.transfer_live_msg_layout_new, null);
        setContentView(view);
        Window window = getWindow();
        if (window!=null){
            WindowManager m = window.getWindowManager();
            Display d = m.getDefaultDisplay();//获取屏幕宽、高度
            WindowManager.LayoutParams p = window.getAttributes();//获取对话框当前的参数值
            // The dialog width is 80 percent of the display width, for example 864 px on a 1080 px
            // display.
            p.width = (int) (d.getWidth() * 0.8); //宽度设置为屏幕的0.8
            window.setAttributes(p);//设置生效
        }
        tvTitle = (TextView) view.findViewById(R.id.id_dialog_title);
        btnCommit = (Button) view.findViewById(R.id.id_dialog_commit);
        btnCancel = (TextView) view.findViewById(R.id.id_dialog_cancel);
        checkBox = (CheckBox) view.findViewById(R.id.transfer_live_cb);
        tvContent = (TextView) view.findViewById(R.id.id_dialog_content);
        // The checkbox state is read at the moment of the click, not when the dialog was built.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferCancel!=null){
                    transferCancel.onClick(TransferDialog.this,checkBox.isChecked());
                }
            }
        });

        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transferCommit!=null){
                    transferCommit.onClick(TransferDialog.this,checkBox.isChecked());
                }
            }
        });
    }

    /**
     * show() must come first so onCreate has found the views; applying the texts before it would
     * find them still null on the first call.
     */
    public void buildTransfer(){
        show();
        if (cancelResId!=-1){
            btnCancel.setText(cancelResId);
        }
        if (titleResId!=-1){
            tvTitle.setText(titleResId);
        }
        if (commitResId!=-1){
            btnCommit.setText(commitResId);
        }

        if (contentResId!=-1){
            tvContent.setText(contentResId);
        }
    }
}
