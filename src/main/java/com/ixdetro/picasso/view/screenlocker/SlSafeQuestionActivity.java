/*
 * Lets the user enter or pick a safety question and answer, kept through SlPrefs as the
 * pattern-password question and answer. onCreate loads the saved pair into the two text fields,
 * shows the checkbox only when started with the action "pattern", and sends arrow, OK and skip
 * clicks to one shared listener. The arrow opens a popup list of preset questions; picking one
 * copies it into the question field and closes the popup. OK checks that both fields are
 * non-empty, then saves and finishes.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.util.screenlocker.SlScreenDensity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class SlSafeQuestionActivity extends SlBaseActivity {
	private Button okBtn, noSetBtn;
	private CheckBox checkBox;
	
	/**
	 * Popup list height in pixels: 144 times the device density, e.g. 288 at density 2.0. It is
	 * set at the end of onCreate, before any click can open the popup.
	 */
	private int mListViewHeight;
	private PopupWindow mPopupWindow;
	/**
	 * Preset questions, reloaded each time the popup opens. The adapter and the item listener both
	 * index into this array, so it must be filled before the adapter is built.
	 */
	private String[] mQuestions;
	private EditText questionEditText;
	private EditText answerEditText;
	private ImageView mDownArrow;
	private TextView titleText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sl_safe_question);
		
		titleText = (TextView) findViewById(R.id.titleText);
		// The "not set" title is used only when both the stored question and answer are empty. If
		// just one of them is stored, the "input" title is shown.
		if(TextUtils.isEmpty(SlPrefs.getPatternPasswordQuestion(this)) && TextUtils.isEmpty(SlPrefs.getPatternPasswordAnswer(this))){
			titleText.setText(getString(R.string.not_input_safe_question));
		}else{
			titleText.setText(getString(R.string.input_safe_question));
		}
		
		mDownArrow = (ImageView) findViewById(R.id.down_arrow);
		
		answerEditText = (EditText) findViewById(R.id.answer);
		questionEditText = (EditText) findViewById(R.id.editText);
		okBtn = (Button) findViewById(R.id.okBtn);
		noSetBtn = (Button) findViewById(R.id.nosetBtn);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		// Hidden by default. It is shown only for the "pattern" action below; any other or missing
		// action keeps it hidden.
		checkBox.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		if(intent != null && intent.getAction()!= null){
			if(intent.getAction().equals("pattern")){
				checkBox.setVisibility(View.VISIBLE);
				// checkBoxState sets the initial check before it attaches its listener, so loading
				// the state does not flip the stored flag.
				checkBoxState();
			}
		}
		
		findViewById(R.id.safe_question_top).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		setQuestionAndPassword();
		
		mDownArrow.setOnClickListener(new MyOnclickListerner());
		okBtn.setOnClickListener(new MyOnclickListerner());
		noSetBtn.setOnClickListener(new MyOnclickListerner());
		mListViewHeight = (int) (144 * SlScreenDensity.getDeviceDensity(this));
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@SuppressWarnings("deprecation")
	private void showSelectQuestionDialog(){
		
		mQuestions = getResources().getStringArray(R.array.sl_safequestion);
		
		ListView lv = new ListView(this);
		lv.setPadding(2, 2, 2, 2);
        lv.setCacheColorHint(getResources().getColor(R.color.transparent));
        lv.setBackgroundResource(R.drawable.sl_icon_spinner_listview_background);
        
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(getResources().getDrawable(R.color.line_deep));
        lv.setDividerHeight(2);
        
        lv.setOnItemClickListener(new MyOnItemClickListener());

        QuestionAdapter adapter = new QuestionAdapter(this);
        lv.setAdapter(adapter);

        // Four pixels narrower than the question field. The field's width is read when the arrow
        // is clicked, after layout, so it is not zero here.
        mPopupWindow = new PopupWindow(lv, questionEditText.getWidth() - 2 - 2,
                mListViewHeight);
        mPopupWindow.setOutsideTouchable(true);
        // 重要:必须设置一个背景才能获得焦点
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);
        
        // Anchored under the question field, shifted 2 px right and 5 px up so it lines up with
        // the field.
        mPopupWindow.showAsDropDown(questionEditText, 2, -5);
	}
	
	private class MyOnclickListerner implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.okBtn:
				// TextUtils.isEmpty only rejects null or zero length, so text made only of spaces
				// passes both checks and is saved.
				if(TextUtils.isEmpty(questionEditText.getText().toString())){
					Toast.makeText(SlSafeQuestionActivity.this, "问题不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				if(TextUtils.isEmpty(answerEditText.getText().toString())){
					Toast.makeText(SlSafeQuestionActivity.this, "答案不能为空", Toast.LENGTH_LONG).show();
					return;
				}
				saveQuestionAndPassword();
				finish();
				break;
				
			case R.id.nosetBtn:
				finish();
				break;

			case R.id.down_arrow:
				showSelectQuestionDialog();
			
				break;
			}
		}
	}
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	// The position matches an index into mQuestions because the adapter's count and items
        	// come from the same array.
        	questionEditText.setText(mQuestions[position]);
            mPopupWindow.dismiss();
        }
    }
	
	/**
	 * Adapter over mQuestions that fills each row's single TextView with one preset question.
	 */
	class QuestionAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public QuestionAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {

            return mQuestions.length;
        }

        @Override
        public Object getItem(int position) {

            return mQuestions[position];
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NumberViewHolder mHolder = null;
            // Recycled rows keep their holder in the view tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                mHolder = new NumberViewHolder();
                convertView = inflater.inflate(R.layout.sl_question_item_spinner, null);
                mHolder.questionTv = (TextView) convertView
                        .findViewById(R.id.questionTv);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NumberViewHolder) convertView.getTag();
            }
            
            mHolder.questionTv.setText(mQuestions[position]);
            return convertView;
        }

        class NumberViewHolder {
            public TextView questionTv;
        }
    }

	
	private void checkBoxState(){
		
		
		// The box is checked when the stored show flag is false, so checked means the safety
		// question is not shown.
		checkBox.setChecked(!SlPrefs.getSafeQuestionShow(this));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the stored flag on each change instead of reading isChecked. The box stays
				// the inverse of the flag as long as this listener is the only writer.
				if(SlPrefs.getSafeQuestionShow(SlSafeQuestionActivity.this)){
					SlPrefs.setSafeQuestionShow(SlSafeQuestionActivity.this, false);
				}else{
					SlPrefs.setSafeQuestionShow(SlSafeQuestionActivity.this, true);
				}
			}
		});
	}
	
	private void setQuestionAndPassword(){
		String question = SlPrefs.getPatternPasswordQuestion(this);
		String answer = SlPrefs.getPatternPasswordAnswer(this);
		LogUtil.i(this, "setQuestionAndPassword", "question = "+question);
		
		// If either stored value is missing, the question field is cleared. The answer field is
		// still set to whatever answer is stored.
		if(TextUtils.isEmpty(question) || TextUtils.isEmpty(answer)){
			questionEditText.setText("");
		}else{
			questionEditText.setText(question);
		}
		answerEditText.setText(answer);
	}
	
	private void saveQuestionAndPassword(){
		String question = questionEditText.getText().toString();
		String answer = answerEditText.getText().toString();
		LogUtil.i(this, "saveQuestionAndPassword", "question = "+question);
		
		// Both values are written as typed, with no trimming, overwriting the previous pair.
		SlPrefs.setPatternPasswordQuestion(this, question);
		SlPrefs.setPatternPasswordAnswer(this, answer);
	}

}
