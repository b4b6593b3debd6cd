/*
 * Shows a list of push messages fetched from the push "message" URL, one view per message, inside
 * a LinearLayout. onCreate starts the request, and a successful response is appended to mUnits and
 * the whole list is rebuilt through resetView and addUnit. The back button and the system back key
 * both run backAction, which opens MainActivity and finishes the host activity.
 */
package com.ixdetro.picasso.view.push;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.PushMessageBean;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.BaseFragment;
import com.ixdetro.picasso.view.MainActivity;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class PushFragment extends BaseFragment implements View.OnClickListener{
    
    
    private static final String TAG = PushFragment.class.getSimpleName();
    
    private LayoutInflater mInflater;
    private View mBackView;
    private TextView mTitle;
    
    private LinearLayout mUnitList;
    /**
     * Messages received so far. Once it is non-empty, requestUnits sends no further requests.
     */
    private List<PushMessageBean> mUnits = new ArrayList<PushMessageBean>();
    
    /**
     * True while a request is in flight. It is cleared in onFinish, which runs after both success
     * and failure.
     */
    private boolean mRequesting = false;
    
    /**
     * Pops every back stack entry first, so with three entries the loop pops three times. Then it
     * replaces the R.id.fragment container with a new PushFragment. commitAllowingStateLoss lets
     * the commit go through even after the activity has saved its state.
     */
    public static void launch(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        while (count-- > 0) {
            fm.popBackStack();
        }
        PushFragment fragment = new PushFragment();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment, fragment, TAG);
        ft.commitAllowingStateLoss();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for addUnit, which inflates one view per message.
        this.mInflater = LayoutInflater.from(this.getActivity());
        requestUnits();
    }
    
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.push_fragment, container, false);
        initView(view);
        return view;
    }
    
    private void initView(View view) {
        LogUtil.i(this, " view == " + view );
        mBackView = view.findViewById(R.id.back_layout);
        mBackView.setOnClickListener(this);
        
        mTitle = (TextView)view.findViewById(R.id.title);
        mTitle.setText(this.getResources().getString(R.string.push_title));
        
        mUnitList = (LinearLayout) view.findViewById(R.id.unit_list);
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Clears the old rows before adding the new ones, and numbers the positions from 0 so they
     * match the list index.
     */
    private void resetView(List<PushMessageBean> units) {
        mUnitList.removeAllViews();
        int position = 0;
        for(PushMessageBean unit : units) {
            addUnit(unit, position++);
        }
    }
    
    private void requestUnits() {
        LogUtil.i(this, "requestUnits", "mRequesting=" + mRequesting + ", units=" + mUnits.size());
        // Skips the request if one is already running or if messages are already loaded.
        if( mRequesting || !mUnits.isEmpty() ) {
            return;
        }
        
        mRequesting = true;
        String url = UrlUtil.getPushURL("message");
        HttpClientSingleton.getInstance().get(getActivity(), url, new JsonHttpResponseHandler<List<PushMessageBean>>() {
            @Override
            public void onFinish() {
                super.onFinish();
                mRequesting = false;
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse,
                    List<PushMessageBean> response) {
                // Ignores the result once the fragment is no longer attached to an activity.
                if( PushFragment.this.getActivity() == null ) {
                    return;
                }
                LogUtil.i(TAG, "onSuccess", "response.size()=" + response.size());
                PushFragment.this.mUnits.addAll(response);
                resetView(PushFragment.this.mUnits);
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    Throwable e, String rawData, List<PushMessageBean> errorResponse) {
                if( PushFragment.this.getActivity() == null ) {
                    return;
                }
                e.printStackTrace();
            }
            @Override
            protected List<PushMessageBean> parseResponse(String responseBody)
                    throws Throwable {
                LogUtil.i(TAG, "parseResponse -- ");
                return PushMessageBean.getMetaInfo().getItemListFromJson(responseBody);
            }
            @Override
            public boolean isCache() {
                return true;
            }
        });
    }
    
    /**
     * The message type's meta info creates both the view and its holder. updateView binds the
     * message data before the view is appended, so rows appear in list order.
     */
    private void addUnit(PushMessageBean unit, int position) {
        View unitView = PushMessageBean.getMetaInfo().createItemView(
                mInflater, position, unit);
        ItemViewHolder<PushMessageBean> viewHolder = PushMessageBean.getMetaInfo().createItemViewHolder(
                unitView, position, unit);
        viewHolder.updateView(getActivity(), position, unit);
        mUnitList.addView(unitView);
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.back_layout ) {
            backAction();
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Returns true after running the same action as the back button.
        backAction();
        return true;
    }
       
    /**
     * Pops the back stack, then starts MainActivity and finishes the current activity.
     */
    private void backAction() {
        this.getActivity().getSupportFragmentManager().popBackStack();
        Intent intent = new Intent(this.getActivity(), MainActivity.class);
        this.startActivity(intent);
        this.getActivity().finish();
    }

}
