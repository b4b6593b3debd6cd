package com.ixdetro.picasso.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * Hosts a stack of fragments in the view R.id.fragment of its layout. Every fragment is tagged
 * with its class's simple name, which the fragments' getInstance methods look up.
 * <ul>
 * <li>addFirstFragment puts the root page, which back does not remove.</li>
 * <li>launchFragment(fragment) puts a page on top and on the back stack, so back removes it.</li>
 * <li>launchFragment(old, new) switches between root pages (the tabs of the home screen): new is
 * shown, old hidden.</li>
 * </ul>
 * Back goes first to the top fragment's BaseFragment.onBackPressed; only if that returns false does
 * the activity pop its back stack, or finish when the stack is empty.
 */
public class BaseActivity extends FragmentActivity {

	private static final String tag = BaseActivity.class.getSimpleName();

	private static String tagOf(Fragment fragment) {
		return fragment.getClass().getSimpleName();
	}

	public void addFirstFragment(Fragment fragment) {
		LogUtil.i(tag, "addFirstFragment " + fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment, fragment, tagOf(fragment));
		// Allows the commit after the state is saved; the fragment is then lost on restore.
		ft.commitAllowingStateLoss();
	}

	public void launchFragment(BaseFragment fragment) {
		LogUtil.i(tag, "launchFragment " + fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added over the current page, which stays as it is below and shows again on back.
		ft.add(R.id.fragment, fragment, tagOf(fragment));
		ft.addToBackStack(tagOf(fragment));
		ft.commitAllowingStateLoss();
	}

	/**
	 * Shows newFragment, adding it the first time, and hides oldFragment. oldFragment may be null.
	 * Nothing goes on the back stack.
	 */
	public void launchFragment(BaseFragment oldFragment, BaseFragment newFragment) {
		LogUtil.i(tag, "launchFragment old = " + oldFragment + " new = " + newFragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment has its manager from the commit of its add on, so an add that is still
		// pending counts as added too.
		if (oldFragment != null && oldFragment != newFragment && oldFragment.getFragmentManager() != null) {
			ft.hide(oldFragment);
		}
		if (newFragment.getFragmentManager() != null) {
			ft.show(newFragment);
		} else {
			ft.add(R.id.fragment, newFragment, tagOf(newFragment));
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * The BaseFragment on top: the last added one that is not hidden, or null.
	 */
	protected BaseFragment getTopFragment() {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment instanceof BaseFragment && fragment.isAdded() && !fragment.isHidden()) {
				return (BaseFragment) fragment;
			}
		}
		return null;
	}

	@Override
	public void onBackPressed() {
		BaseFragment top = getTopFragment();
		if (top != null && top.onBackPressed()) {
			LogUtil.i(tag, "onBackPressed handled by " + top);
			return;
		}
		super.onBackPressed();
	}
}
