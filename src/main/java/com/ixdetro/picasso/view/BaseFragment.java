package com.ixdetro.picasso.view;

import android.support.v4.app.Fragment;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.util.LogUtil;

/**
 * A fragment hosted in the fragment stack of a BaseActivity.
 */
public class BaseFragment extends Fragment implements AnalysisNameInterface {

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

	/**
	 * Manual visibility toggle, as in GeneralDialogFragment: it only sets the user-visible hint and
	 * logs; subclasses reload their data on top of it.
	 */
	public void resume() {
		LogUtil.i(this, "resume");
		setUserVisibleHint(true);
	}
}
