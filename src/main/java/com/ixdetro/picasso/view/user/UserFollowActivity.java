/*
 * Hosts UserFollowFragment: launch starts the activity with a plain Intent, and onCreate sets the
 * layout, makes the back control finish the activity and adds the fragment.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixdetro.picasso.view.BaseActivity;
import com.ij.tuwwu.R;

public class UserFollowActivity extends BaseActivity {
    private View mBackView;
    private UserFollowFragment mFollowFragment;

    public static void launch(Context context) {
        Intent intent = new Intent(context, UserFollowActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_follow_activity);

        mBackView = findViewById(R.id.back_layout);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mFollowFragment = new UserFollowFragment();
        // Creates a fresh fragment on every onCreate and hands it to BaseActivity's
        // addFirstFragment.
        addFirstFragment(mFollowFragment);
    }
}
