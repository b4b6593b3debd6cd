/*
 * A dialog with two choices that records which gender view was tapped and closes itself on any
 * click. The caller reads getSelectedGender after it is dismissed; the value is -1 when nothing
 * was chosen, 0 for boy and 1 for girl, and resetSelectedGender clears it before the dialog is
 * reused.
 */
package com.ixdetro.picasso.view.user;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ij.tuwwu.R;

public class GenderSelectDialog extends Dialog implements View.OnClickListener {

    private static final int UNSELECT = -1;
	private static final int SELECTED_BOY = 0;
    private static final int SELECTED_GIRL = 1;

    private TextView mBoyView;
    private TextView mGirlView;
    
    private int mSelectedGender = UNSELECT;
	
	public GenderSelectDialog(Context context, int theme) {
		super(context, theme);
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_gender_select);
		
		initView();
		initViewListener();
	}



	private void initView() {
		mBoyView = (TextView) findViewById(R.id.gender_select_boy);
		mGirlView = (TextView) findViewById(R.id.gender_select_girl);

	}
	
	private void initViewListener() {
		mBoyView.setOnClickListener(this);
		mGirlView.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		// Any click dismisses the dialog, but only the two gender views change the stored choice.
		switch (v.getId()) {
		case R.id.gender_select_boy:
			mSelectedGender = SELECTED_BOY;
			break;
        case R.id.gender_select_girl:
        	mSelectedGender = SELECTED_GIRL;
            break;
		}
		dismiss();
		
	}
	
	public int getSelectedGender() {
		return mSelectedGender;
	}
	
	public void resetSelectedGender() {
		mSelectedGender = UNSELECT;
	}
	
}
