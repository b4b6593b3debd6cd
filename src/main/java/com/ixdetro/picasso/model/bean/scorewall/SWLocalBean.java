package com.ixdetro.picasso.model.bean.scorewall;

import java.io.Serializable;

/**
 * The score-wall totals kept on the device: the score earned and the number of apps installed.
 * SWScoreManager saves it to a file.
 */
public class SWLocalBean implements Serializable {

	private static final long serialVersionUID = -2153930519380839474L;

	public int totalScore;
	public int totalInstallNum;

	@Override
	public String toString() {
		return "SWLocalBean [totalScore=" + totalScore + ", totalInstallNum=" + totalInstallNum + "]";
	}
}
