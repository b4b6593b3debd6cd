/*
 * Activity that reuses HomeActivity to show push messages. Its initActivity places PushFragment in
 * the fragment container, initView only logs, and after the base onCreate it hides the bottom menu
 * bar.
 */
package com.ixdetro.picasso.view.push;

import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class PushActivity extends HomeActivity{
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(this, "onCreate");
        // The null check covers layouts that have no bottom menu view.
        if (findViewById(R.id.menu_bottom_ll) != null) {
            findViewById(R.id.menu_bottom_ll).setVisibility(View.GONE);
        }
        
    }
    
    @Override
    protected void initActivity() {
        LogUtil.i(this, "initActivity");
        PushFragment.launch(this);
    }
    
    @Override
    protected void initView() {
        LogUtil.i(this, "init view");
    }
    
    @Override
    protected void onDestroySomething() {
        LogUtil.i(this, "onDestroySomething");
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(this, "onDestroy");
        super.onDestroy();
    }
    
}
