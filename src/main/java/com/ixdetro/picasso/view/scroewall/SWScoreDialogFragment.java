/*
 * Shows a dialog that tells the user how many more points a live wallpaper needs and lets them
 * pick score-wall apps to earn them. While the static reference is set, launch returns the
 * existing instance instead of showing a second one; onDismiss clears it again. initView builds
 * the embedded score page, and the page's change callback rewrites the one-key button label with
 * the selected apps' total score. Pressing that button either starts the downloads at once or, on
 * a mobile connection with the warning still enabled, leaves them to a confirmation dialog.
 */
package com.ixdetro.picasso.view.scroewall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.scorewall.SWGirdBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class SWScoreDialogFragment extends
        GeneralDialogFragment implements View.OnClickListener {

    private final static String TAG = SWScoreDialogFragment.class
            .getSimpleName();

    /**
     * Set by launch and cleared in onDismiss; while it is non-null, launch shows nothing new and
     * just returns this instance.
     */
    private static SWScoreDialogFragment swScoreDialogFragment;
    
    /**
     * Passes the wallpaper bean through the fragment arguments under "score_lwbean" so onCreate
     * can read it back, also after the fragment is recreated.
     */
    public static SWScoreDialogFragment launch(FragmentActivity activity,
            LwBean lwBean) {
        if (swScoreDialogFragment == null) {
            FragmentManager ft = activity.getSupportFragmentManager();
            swScoreDialogFragment = new SWScoreDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("score_lwbean", lwBean);
            swScoreDialogFragment.setArguments(bundle);
            swScoreDialogFragment.show(ft, TAG);
        }
        return swScoreDialogFragment;
    }

    private TextView mNeedScoreView;

    private LinearLayout mScorePageView;
    private Button mGetMoreScoreBtn;
    private Button mGetAllScoreBtn;

    /**
     * Created in initView; getOneKeyScore and getOneKeySize fall back to 0 while it is still null.
     */
    private SWMoreScorePage scorePage;
    
    private LwBean mLwBean;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 0);
        // Relies on the arguments set in launch; mLwBean feeds getNeedScore and is handed on to
        // SWMoreScoreActivity.
        mLwBean = (LwBean) getArguments().getSerializable("score_lwbean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sw_score_dialog, container, false);
        initView(view);
        // initView must run first, because initData writes into the views found there and reads
        // scorePage through getOneKeyScore.
        initData();
        return view;
    }

    private void initView(View rootView) {
        mNeedScoreView = (TextView) rootView.findViewById(R.id.score_need_tip);
        mScorePageView = (LinearLayout) rootView.findViewById(R.id.score_page);
        mGetMoreScoreBtn = (Button) rootView
                .findViewById(R.id.get_more_score_btn);
        mGetAllScoreBtn = (Button) rootView.findViewById(R.id.get_all_score);

        scorePage = (SWMoreScorePage) SWMoreScorePage
                .getFactory(
                        SWGirdBean.getMetaInfo(),
                        UrlUtil.getScoreWallUrl(
                                CtxUtil.getUmengChannel(rootView.getContext()),
                                CtxUtil.getVersionCode(rootView.getContext())),
                        30, "new").createPage(getActivity(),
                        null);
        
        // Whenever the selection on the page changes, only the button label is refreshed; the need
        // text keeps the value set in initData.
        scorePage.setNotifyScoreChangeListener(new SWLocalScoreActivity.NotifyScoreChangeListener() {

            @Override
            public void onChange() {
                updateData();
            }
        });

        LinearLayout.LayoutParams scorePageLayoutparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scorePage.setLayoutParams(scorePageLayoutparams);
        scorePage.setPadding(0, DeviceUtil.dip2px(getActivity(), 6), 0, 0);
        mScorePageView.addView(scorePage);
        scorePage.requestItems();

        mGetAllScoreBtn.setOnClickListener(this);
        mGetMoreScoreBtn.setOnClickListener(this);
    }

    private void initData() {
        // The remaining score sits inside a font tag, so Html.fromHtml colours just the number
        // within the fixed surrounding text.
        mNeedScoreView.setText(Html.fromHtml("还需要" + "<font color=\"#f96565"
                + "\">" + getNeedScore() + "</font>" + "积分"));
        updateData();
    }

    private void updateData() {
        // The string resource is a format pattern that takes the selected apps' total score as its
        // argument.
        String text = String.format(
                getResources().getString(R.string.sw_one_key_get_score),
                getOneKeyScore());
        mGetAllScoreBtn.setText(text);
    }

    private int getNeedScore() {
        // Subtracts both the stored score and the currently selected score, then clamps at zero: a
        // wallpaper costing 100 with 30 stored and 50 selected gives 20, while 80 selected gives
        // -10 and so 0.
        int score = mLwBean.score
                - SWScoreManager.getLocalScore().totalScore
                - getOneKeyScore();
        if (score <= 0) {
            score = 0;
        }
        return score;
    }

    private int getOneKeyScore() {
        return scorePage != null ? scorePage.getSelectItemScore() : 0;
    }
    
    private float getOneKeySize() {
        return scorePage != null ? scorePage.getSelectItemSize() : 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window to five sixths of the display width and three quarters of its
        // height, e.g. 900 by 1440 on a 1080 by 1920 display, reapplied on each resume.
        int w = (int) (DeviceUtil.getDisplayW(getActivity()) / 6 * 5);
        int h = (int) (DeviceUtil.getDisplayH(getActivity()) / 4 * 3);
        getDialog().getWindow().setLayout(w, h);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.get_more_score_btn:
            // Dismisses before starting the activity; the state-loss variant lets the dismissal go
            // ahead even after the activity state has been saved.
            dismissAllowingStateLoss();
            SWMoreScoreActivity.launch(getActivity(), mLwBean);
            AnalysisUtil.event("score_wall_onekey");
            break;
        case R.id.get_all_score:
            // With nothing selected, only a toast is shown; the analytics event is logged either
            // way.
            if (getOneKeyScore() > 0) {
                // When checkNetType shows the mobile-data warning, this dialog stays open and the
                // download waits for that warning's download button.
                if (!checkNetType()) {
                    dismissAllowingStateLoss();
                    scorePage.startDownloadSelectedApp();
                }
            } else {
                ToastUtil.showToast(getActivity(), R.string.sw_please_select_app);
            }
            AnalysisUtil.event("score_wall_onekey");
            break;
        }
    }

    // Returns true when a mobile-data warning is shown and the download is left to that dialog.
    private boolean checkNetType() {
        // Defaults to true, so the warning keeps appearing until the user ticks the no-tip box and
        // confirms a download.
        final boolean isShowSw3GTip = PrefUtil.getBoolean(getActivity(), "show_sw_mobile_net_tip", true);
        if (NetUtil.isMobileConnected(getActivity()) && isShowSw3GTip) {
            View messageView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.score_download_tip, null);
            TextView messageText = (TextView) messageView
                    .findViewById(R.id.message);
            
            final CheckBox noTipCheckBox = (CheckBox) messageView
                    .findViewById(R.id.no_tip);
            
            // Fills the size pattern with the selected apps' total size, passed as a float.
            String msg = String
                    .format(getResources().getString(
                            R.string.sw_downoad_size_notice), getOneKeySize());
            messageText.setText(msg);

            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                    getActivity());
            builder.setTitle(R.string.tip);
            builder.setView(messageView);
            builder.setCancelable(true);
            builder.setPositiveButtonSelected(true);
            builder.setPositiveButton(R.string.download,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the warning and this dialog and stores the opt-out only when
                            // the box is ticked. It then starts the downloads, the same call
                            // onClick makes when no warning is needed.
                            dialog.dismiss();
                            dismissAllowingStateLoss();
                            if (noTipCheckBox.isChecked()) {
                                PrefUtil.putBoolean(getActivity(), "show_sw_mobile_net_tip", false);
                            }
                            scorePage.startDownloadSelectedApp();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes only the warning; the score dialog stays open and
                            // nothing is downloaded.
                            dialog.dismiss();
                        }
                    });
            builder.show();
            return true;
        } else {
            return false;
        }
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the static reference lets the next launch create and show a fresh dialog.
        if (swScoreDialogFragment != null) {            
            swScoreDialogFragment = null;
        }
    }
    
}
