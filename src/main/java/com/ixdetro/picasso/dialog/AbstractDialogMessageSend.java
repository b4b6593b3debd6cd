/*
 * Routes dialog button clicks through Android Messages. setButton stores one Message per button,
 * building it from a listener through ButtonHandler when no Message is given. The shared
 * mButtonHandler view listener copies the stored Message for the clicked button and sends it.
 * ButtonHandler then calls the listener, holding the dialog only weakly. Two extra ids, for
 * loading cancel and progress cancel, map onto the positive slot.
 */
package com.ixdetro.picasso.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

abstract class AbstractDialogMessageSend extends AbstractDialog {
    
    /**
     * Field initializers run after super(context), so this takes the value of ad as
     * AbstractDialog's constructor left it; later reassignments of ad are not seen.
     */
    protected DialogInterface mDialogInterface = ad;

    protected Handler mHandler;
    
    /**
     * Negative values far from DialogInterface's BUTTON constants (-1, -2, -3), so they never
     * collide with them.
     */
    protected static final int LoadingCancelBn = -1448;
    
    protected static final int ProgressCancelBn = -1449;
    
    protected Button positiveButton, negativeButton, neutralButton;
    
    protected Message mButtonPositiveMessage, mButtonNegativeMessage, 
            mButtonNeutralMessage;

    public void setButton(int whichButton, DialogInterface.OnClickListener listener, 
            Message msg) {
        Message message = msg;

        // A supplied msg takes priority over the listener; if both are null the slot is cleared
        // and that button sends nothing.
        if (message == null && listener != null) {
            if (mHandler == null) {
                // Created lazily on the first listener, so the Handler binds to the Looper of the
                // thread calling setButton; a thread without a Looper makes the constructor throw.
                mHandler = new ButtonHandler(mDialogInterface);
            }           
            if (whichButton == LoadingCancelBn || whichButton == ProgressCancelBn) {
                // The cancel ids are sent as BUTTON_POSITIVE because ButtonHandler only dispatches
                // the three standard ids; sent under their own ids, the listener would never run.
                message = mHandler.obtainMessage(DialogInterface.BUTTON_POSITIVE, listener);
            } else {
                message = mHandler.obtainMessage(whichButton, listener);
            }
        }

        switch (whichButton) {

        case DialogInterface.BUTTON_POSITIVE:
        case LoadingCancelBn:
        case ProgressCancelBn:
            mButtonPositiveMessage = message;
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            mButtonNegativeMessage = message;
            break;

        case DialogInterface.BUTTON_NEUTRAL:
            mButtonNeutralMessage = message;
            break;

        default:
            // Any id other than the three standard buttons and the two cancel ids is rejected.
            throw new IllegalArgumentException("Button does not exist");
        }
    }
    
    public AbstractDialogMessageSend(Context context) {
        super(context);
    }
    
    protected static final class ButtonHandler extends Handler {
        // Button clicks have Message.what as the BUTTON{1,2,3} constant
        private WeakReference<DialogInterface> mDialog;

        public ButtonHandler(DialogInterface dialog) {
            // Held weakly so a queued message does not keep the dialog alive; mDialog.get() can
            // then pass null to the listener.
            mDialog = new WeakReference<DialogInterface>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(mDialog.get(), msg.what);
                break;
            }
        }
    }
    
    protected View.OnClickListener mButtonHandler = new View.OnClickListener() {
        
        @Override
        public void onClick (View view) {
            Message msg = null;
            if(view == positiveButton && mButtonPositiveMessage != null) {
                // Each click sends a fresh copy, because a sent Message is recycled; sending the
                // stored one would leave it unusable for the next click.
                msg = Message.obtain(mButtonPositiveMessage);
            } else if(view == negativeButton && mButtonNegativeMessage != null) {
                msg = Message.obtain(mButtonNegativeMessage);
            } else if(view == neutralButton && mButtonNeutralMessage != null) {
                msg = Message.obtain(mButtonNeutralMessage);
            }
            // Clicks on other views, or on a button with no stored Message, do nothing.
            if (msg != null) {
                msg.sendToTarget();
            }
        }
    };
    
}
