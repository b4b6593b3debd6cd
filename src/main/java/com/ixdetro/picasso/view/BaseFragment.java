package com.ixdetro.picasso.view;

import android.support.v4.app.Fragment;

/**
 * A fragment hosted in the fragment stack of a BaseActivity.
 */
public class BaseFragment extends Fragment {

	/**
	 * The host activity, or null while the fragment is not attached.
	 */
	public BaseActivity getBaseActivity() {
		return (BaseActivity) getActivity();
	}

	/**
	 * Called by BaseActivity when back is pressed while this fragment is on top.
	 *
	 * @return true if the fragment handled back; false lets the activity pop its stack or finish
	 */
	public boolean onBackPressed() {
		return false;
	}
}
