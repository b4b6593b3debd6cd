package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.util.AnalysisUtil;

/**
 * Base fragment that reports its page event on create, like GeneralActivity does for activities.
 */
public class GeneralFragment extends Fragment implements AnalysisNameInterface {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses that return false from autoAnalysisPage report the page themselves.
		if (autoAnalysisPage()) {
			AnalysisUtil.eventPage(getActivity(), getURLs());
		}
	}

	public boolean autoAnalysisPage() {
		return true;
	}

	@Override
	public String[] getURLs() {
		return new String[] {getClass().getSimpleName()};
	}
}
