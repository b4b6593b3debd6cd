/*
 * Lets the user edit the description on their profile and saves it to the server. launchForResult
 * starts the screen with MODIFYDESCCODE, and the field is prefilled from the cached user. The
 * finish button hides the keyboard and posts the text. A reply whose JSON code is 0 updates the
 * cached user, returns the text under DESC_KEY and closes the screen; other codes and network
 * failures keep it open with a toast.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.StrUtil;
import com.ij.tuwwu.R;

public class ModifyDescActivity extends GeneralActivity implements View.OnClickListener {
    
    /**
     * Used as both the request code and the result code; 0x1111 is 4369.
     */
    public final static int MODIFYDESCCODE  = 0x1111;
    public final static String DESC_KEY= "desc_key";
    private RelativeLayout mBackLayout;
    private RelativeLayout mProgressLayout;
    private EditText mDescEt;
    private TextView title;
    private Button ok;
    
    public static void launchForResult(Activity activity){
        Intent intent = new Intent(activity,ModifyDescActivity.class);
        activity.startActivityForResult(intent, MODIFYDESCCODE);
    }
    public AsyncHttpClient getHttpClient() {
        return HttpClientSingleton.getInstance();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_desc_modify_activity);
        initView();
    }
    
    private void initView(){
        mDescEt = (EditText) findViewById(R.id.desc_et);
        mBackLayout = (RelativeLayout) findViewById(R.id.back_layout);
        ok = (Button)findViewById(R.id.button_right_one);
        mProgressLayout = (RelativeLayout) findViewById(R.id.loading_progress_rl);
        title = (TextView)findViewById(R.id.title);
        ok.setVisibility(View.VISIBLE);
        ok.setText(R.string.finish);
        title.setText(R.string.back);
        // getUser() must be non-null here, so the screen needs a logged-in user.
        if (!TextUtils.isEmpty(UserUtil.getInstance().getUser().desc)) {
            mDescEt.setText(UserUtil.getInstance().getUser().desc);
        }
        mBackLayout.setOnClickListener(this);
        ok.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks on any other id are ignored.
        switch(v.getId()){
        case R.id.back_layout:
            finish();
            break;
        case R.id.button_right_one:
            closeKeyboard(v);
            modifyDesc();
            break;
        }
    }
    
    private void modifyDesc(){
        // Shown while the request runs; both the success and failure callbacks hide it again.
        mProgressLayout.setVisibility(View.VISIBLE);
        // Final so the callbacks use exactly the submitted text, even if the field is edited while
        // the request runs.
        final String descString = mDescEt.getText().toString();
        RequestParams params = new RequestParams();
        params.put("desc", descString);
        getHttpClient().post(this,
                UrlUtil.getUserModifyInfo(UserUtil.getInstance().getUid()), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        super.onSuccess(statusCode, content);
                        mProgressLayout.setVisibility(View.GONE);
                        // Code 0 saves and closes, code 15 reports illegal characters, and any
                        // other code, including one that cannot be read, shows the general failure
                        // toast.
                        int code = StrUtil.getCodeFromJSON(content);
                        if(code == 0){
                            Toast.makeText(ModifyDescActivity.this, "签名修改成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.putExtra(DESC_KEY, descString);
                            // The caller receives MODIFYDESCCODE as the result code and reads the
                            // new text from the DESC_KEY extra.
                            ModifyDescActivity.this.setResult(MODIFYDESCCODE, intent);
                            // Updates the in-memory user so that later reads of desc see the new
                            // text without another fetch.
                            UserUtil.getInstance().getUser().desc = descString;
                            finish();
                        }else if(code == 15){
                            Toast.makeText(ModifyDescActivity.this, "签名含非法字符", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ModifyDescActivity.this, "修改签名失败! ", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Throwable error) {
                        super.onFailure(statusCode, error);
                        mProgressLayout.setVisibility(View.GONE);
                        // The toast includes the HTTP status code of the failed request.
                        Toast.makeText(ModifyDescActivity.this,"签名修改失败，" + " 网络请求出错" + statusCode, Toast.LENGTH_SHORT).show();
                        error.printStackTrace();
                    }
                });
    }
    /**
     * Returns whether the keyboard was hidden; if the call throws, the stack trace is printed and
     * false is returned.
     */
    private boolean closeKeyboard(View view) {
        boolean close = false;
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            close = inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return close;
    }
}
