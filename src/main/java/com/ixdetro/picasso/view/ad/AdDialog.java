/*
 * Shows a full-screen popup whose image, link and bookkeeping all come from the application's
 * dialog config. If the image fails to load, the popup dismisses itself. If it loads, the close
 * button appears and the config's rewriteTime is called. Tapping the content opens the config's
 * next link in WebActivity, reports a click event and dismisses. The close button reports a close
 * event and dismisses.
 */
package com.ixdetro.picasso.view.ad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ij.tuwwu.R;
import com.umeng.analytics.MobclickAgent;

public class AdDialog extends Dialog {
	public AdDialog(Context context) {
		super(context, R.style.ActionDialogStyle);
		// With both flags off, the back key and outside taps cannot close the dialog, so only a
		// failed load or the two click handlers end it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = getLayoutInflater().inflate(R.layout.dialog_ad, null);
		setContentView(view);
		if (getWindow() != null) {
			// -1 is MATCH_PARENT, so the window fills the screen in both directions.
			getWindow().setLayout(-1, -1);
		}
		ImageView ivAd = (ImageView) findViewById(R.id.ivAd);
		Glide.with(getContext()).load(IxdetroApplication.getDialogConfig(getContext()).getImg()).listener(new RequestListener<String, GlideDrawable>() {
			@Override
			public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
				// Dismissing on a load error means an empty popup is never left on screen.
				// Returning false keeps Glide's default error handling.
				dismiss();
				return false;
			}

			@Override
			public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
				// The close button is made visible only after a successful load.
				findViewById(R.id.ivClose).setVisibility(View.VISIBLE);
				// rewriteTime runs only on success, so a failed load leaves the config unchanged.
				IxdetroApplication.getDialogConfig(getContext()).rewriteTime(getContext());
				return false;
			}
		}).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(ivAd);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link is read at click time, not when the dialog is created.
				WebActivity.launch(getContext(), IxdetroApplication.getDialogConfig(getContext()).getNextLink(getContext()));
				MobclickAgent.onEvent(getContext(), "click_adpopup");
				dismiss();
			}
		});
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(), "close_adpopup");
				dismiss();
			}
		});
	}
}
