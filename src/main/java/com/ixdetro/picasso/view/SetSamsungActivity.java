/*
 * Settings screen for one boolean preference, samsung_single, shown by a checkbox and a message.
 * initUI reads the preference once and sets both views. Tapping the scroll row flips the
 * preference, the checkbox and the text together, and the back row closes the screen.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class SetSamsungActivity extends GeneralActivity implements View.OnClickListener{
	private static final String tag = SetSamsungActivity.class.getSimpleName();
	private LinearLayout mBackLayout;
	private CheckBox mCheckBox;
	private LinearLayout mScrolllLayout;
	private TextView mTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_samsung);
		
		initUI();
		
		mBackLayout.setOnClickListener(this);
		mScrolllLayout.setOnClickListener(this);
	}
	
	private void initUI(){
		mBackLayout = (LinearLayout)findViewById(R.id.back_layout);
		mCheckBox = (CheckBox)findViewById(R.id.samsung_checkbox);
		mScrolllLayout = (LinearLayout)findViewById(R.id.samsung_scroll);
		mTextView = (TextView)findViewById(R.id.samsung_msg1);
		 
		// A preference that was never saved counts as on.
		boolean isSingle = PrefUtil.getBoolean(SetSamsungActivity.this, "samsung_single", true);
		if( isSingle ){
			mCheckBox.setChecked(true);
			mTextView.setText(R.string.on_feature_aleady);
		}else{
			mCheckBox.setChecked(false);
			mTextView.setText(R.string.off_feature_aleady);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			SetSamsungActivity.this.finish();
			break;
		
		case R.id.samsung_scroll:
			// The checkbox's current state, not the stored preference, decides the new value, so
			// each branch updates the preference, the checkbox and the text together to keep them
			// in step.
			if( mCheckBox.isChecked() ){
				PrefUtil.putBoolean(SetSamsungActivity.this, "samsung_single", false);
				mCheckBox.setChecked(false);
				mTextView.setText(R.string.off_feature_aleady);
			}else{
				PrefUtil.putBoolean(SetSamsungActivity.this, "samsung_single", true);
				mCheckBox.setChecked(true);
				mTextView.setText(R.string.on_feature_aleady);
			}
			break;

		default:
			break;
		}
	}
	
}
