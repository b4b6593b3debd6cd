package com.ixdetro.picasso.model.bean.screenlocker;

/**
 * A launcher entry of an installed app that can be picked for the lock screen. Selected apps
 * carry their pick order as weight; unselected ones carry Integer.MAX_VALUE, so sorting puts the
 * selected apps first in pick order.
 */
public class AppBean implements Comparable<AppBean> {

	private String pckName;
	private String actName;
	private int weight;
	private boolean selected;

	public String getPckName() {
		return pckName;
	}

	public void setPckName(String pckName) {
		this.pckName = pckName;
	}

	public String getActName() {
		return actName;
	}

	public void setActName(String actName) {
		this.actName = actName;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int compareTo(AppBean another) {
		return weight < another.weight ? -1 : (weight == another.weight ? 0 : 1);
	}
}
