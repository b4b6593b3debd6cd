/*
 * Keeps one shared instance of each navigation fragment, so every caller asking for, say, the home
 * tab gets the same object until the set is torn down. The static methods are the public entry
 * point, and each forwards to the single manager instance. That instance's getter creates its
 * fragment on the first call and returns the cached one afterwards. Getters that take a URL pass
 * it to the fragment's factory only on that first creation. destoryFragment removes every created
 * fragment from the fragment manager it is attached to and clears the cache, so the next request
 * builds fresh fragments.
 */
package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.view.nav.NavAppFragment;
import com.ixdetro.picasso.view.nav.NavCPFragment;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.nav.NavHomeFragment;
import com.ixdetro.picasso.view.nav.NavLiveShowWebFragment;
import com.ixdetro.picasso.view.nav.NavOneBuyWebFragment;
import com.ixdetro.picasso.view.nav.NavUserFragment2;
import com.ixdetro.picasso.view.nav.NavVideoWpFragment;
import com.ixdetro.picasso.view.nav.NavWebFragment;
import com.ixdetro.picasso.view.nav.NavWpFragment;
import com.ixdetro.picasso.view.nav.portrait.NavPortraitFragment;
import com.ixdetro.util.CrashlyticsUtil;

public class NavFragmentManager {

	/**
	 * Cache slots, one per fragment type; each stays null until its getter first runs and is set
	 * back to null by destoryFragments.
	 */
	private NavWebFragment mSquareFragment;
	private NavHomeFragment mNavHomeFragment;
	private NavVideoWpFragment mNavVideoWpFragment;
	private NavDiscoverWebFragment mNavDiscoverFragment;
	private NavAppFragment mNavAppFragment;
	private NavCPFragment mNavCPFragment;
	private NavUserFragment2 mUserFragment;
	private NavOneBuyWebFragment mOneBuyFragment;
	private NavPortraitFragment mPortraitFragment;
	private NavLiveShowWebFragment mGameFragment;
	private NavWpFragment mWpFragment;

	/**
	 * 静态内部类实现单例.
	 */
	private static class NavFragmentManagerHolder {
		/**
		 * The JVM initialises the holder class only when getInstance first reads this field, which
		 * makes creation of the single manager lazy without explicit locking.
		 */
		public static final NavFragmentManager INSTANCE = new NavFragmentManager();
	}

	/**
	 * Private, so outside code reaches the cached fragments only through the static wrappers
	 * below.
	 */
	private static NavFragmentManager getInstance() {
		return NavFragmentManagerHolder.INSTANCE;
	}

	public static NavHomeFragment getHomeFragment() {
		return getInstance().getNavHomeFragment();
	}

	public static NavVideoWpFragment getVideoWpFragment() {
		return getInstance().getNavVideoWpFragment();
	}

	/**
	 * The URL only matters if no discover fragment exists yet; once one is cached, later URLs are
	 * ignored and the existing fragment is returned.
	 */
	public static NavDiscoverWebFragment getDiscoverFragment(String url) {
		return getInstance().getNavDiscoverFragment(url);
	}

	/**
	 * Unlike the other getters this never creates a fragment, so it returns null until the URL
	 * variant has run, and again after destoryFragment.
	 */
	public static NavDiscoverWebFragment getDiscoverFragment() {
		return getInstance().getNavDiscoverFragment();
	}

	public static NavAppFragment getAppFragment() {
		return getInstance().getNavAppFragment();
	}

	public static NavCPFragment getCPFragment(String url) {
		return getInstance().getNavCPFragment(url);
	}

	public static NavUserFragment2 getUserFragment() {
		return getInstance().getNavUserFragment();
	}

	public static NavOneBuyWebFragment getOneBuyFragment(String url) {
		return getInstance().getNavOneBuyFragment(url);
	}

	public static NavWebFragment getSquareFragment(String url) {
		return getInstance().getNavSquareFragment(url);
	}

	public static NavLiveShowWebFragment getGameFragment(String url) {
		return getInstance().getNavGameFragment(url);
	}

	public static NavPortraitFragment getPortraitFragment() {
		return getInstance().getNavPortraitFragment();
	}

	public static NavWpFragment getWpFragment() {
		return getInstance().getNavWpFragment();
	}

	public static void destoryFragment() {
		getInstance().destoryFragments();
	}

	/**
	 * The first call constructs the fragment, and every later call returns that same object until
	 * destoryFragments clears it.
	 */
	public NavHomeFragment getNavHomeFragment() {
		if (null == mNavHomeFragment) {
			mNavHomeFragment = new NavHomeFragment();
		}
		return mNavHomeFragment;
	}

	public NavVideoWpFragment getNavVideoWpFragment() {
		if (null == mNavVideoWpFragment) {
			mNavVideoWpFragment = new NavVideoWpFragment();
		}
		return mNavVideoWpFragment;
	}

	/**
	 * Built through the fragment's own instanceFragment factory rather than a constructor; with a
	 * fragment already cached, a different url passed here has no effect.
	 */
	public NavDiscoverWebFragment getNavDiscoverFragment(String url) {
		if (null == mNavDiscoverFragment) {
			mNavDiscoverFragment = NavDiscoverWebFragment.instanceFragment(url);
		}
		return mNavDiscoverFragment;
	}

	public NavDiscoverWebFragment getNavDiscoverFragment() {
		return mNavDiscoverFragment;
	}

	public NavAppFragment getNavAppFragment() {
		if (mNavAppFragment == null) {
			mNavAppFragment = new NavAppFragment();
		}
		return mNavAppFragment;
	}

	public NavCPFragment getNavCPFragment(String url) {
		if (mNavCPFragment == null) {
			mNavCPFragment = NavCPFragment.instanceFragment(url);
		}
		return mNavCPFragment;
	}

	public NavUserFragment2 getNavUserFragment() {
		if (mUserFragment == null) {
			mUserFragment = new NavUserFragment2();
		}
		return mUserFragment;
	}

	public NavOneBuyWebFragment getNavOneBuyFragment(String url) {
		if (mOneBuyFragment == null) {
			mOneBuyFragment = NavOneBuyWebFragment.instanceFragment(url);
		}
		return mOneBuyFragment;
	}

	public NavWebFragment getNavSquareFragment(String url) {
		if (mSquareFragment == null) {
			mSquareFragment = NavWebFragment.instanceFragment(url);
		}
		return mSquareFragment;
	}

	public NavLiveShowWebFragment getNavGameFragment(String url) {
		if (mGameFragment == null) {
			mGameFragment = NavLiveShowWebFragment.instanceFragment(url);
		}
		return mGameFragment;
	}

	public NavPortraitFragment getNavPortraitFragment() {
		if (null == mPortraitFragment) {
			mPortraitFragment = new NavPortraitFragment();
		}
		return mPortraitFragment;
	}

	public NavWpFragment getNavWpFragment() {
		if (null == mWpFragment) {
			mWpFragment = new NavWpFragment();
		}
		return mWpFragment;
	}

	/**
	 * Each fragment is removed with commitAllowingStateLoss, so the removal is committed rather
	 * than throwing even if the host has already saved its state.
	 */
	public void destoryFragments() {
		try {
			// Only fragments that were created are touched; getFragmentManager returns null for a
			// fragment not attached to any manager, and the resulting exception ends this block.
			if (mNavHomeFragment != null) {
				mNavHomeFragment.getFragmentManager().beginTransaction().remove(mNavHomeFragment).commitAllowingStateLoss();
			}
			if (mNavVideoWpFragment != null) {
				mNavVideoWpFragment.getFragmentManager().beginTransaction().remove(mNavVideoWpFragment).commitAllowingStateLoss();
			}
			if (mNavDiscoverFragment != null) {
				mNavDiscoverFragment.getFragmentManager().beginTransaction().remove(mNavDiscoverFragment).commitAllowingStateLoss();
			}
			if (mNavAppFragment != null) {
				mNavAppFragment.getFragmentManager().beginTransaction().remove(mNavAppFragment).commitAllowingStateLoss();
			}
			if (mNavCPFragment != null) {
				mNavCPFragment.getFragmentManager().beginTransaction().remove(mNavCPFragment).commitAllowingStateLoss();
			}
			if (mUserFragment != null) {
				mUserFragment.getFragmentManager().beginTransaction().remove(mUserFragment).commitAllowingStateLoss();
			}
			if (mOneBuyFragment != null) {
				mOneBuyFragment.getFragmentManager().beginTransaction().remove(mOneBuyFragment).commitAllowingStateLoss();
			}
			if (mSquareFragment != null) {
				mSquareFragment.getFragmentManager().beginTransaction().remove(mSquareFragment).commitAllowingStateLoss();
			}
			if (mGameFragment != null) {
				mGameFragment.getFragmentManager().beginTransaction().remove(mGameFragment).commitAllowingStateLoss();
			}
			if (mPortraitFragment != null) {
				mPortraitFragment.getFragmentManager().beginTransaction().remove(mPortraitFragment).commitAllowingStateLoss();
			}
			if (mWpFragment != null) {
				mWpFragment.getFragmentManager().beginTransaction().remove(mWpFragment).commitAllowingStateLoss();
			}

			// Clearing the slots after the removals makes the getters build new fragments on their
			// next call; if any removal above throws, these resets are skipped and the old
			// fragments stay cached.
			mNavHomeFragment = null;
			mNavVideoWpFragment = null;
			mNavDiscoverFragment = null;
			mNavAppFragment = null;
			mNavCPFragment = null;
			mUserFragment = null;
			mOneBuyFragment = null;
			mSquareFragment = null;
			mGameFragment = null;
			mPortraitFragment = null;
			mWpFragment = null;
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}
}
