/*
 * Keeps up to three native ads fetched through IxdetroAdRequest and hands them out in rotation.
 * init asks for three ads and requestAd for one. Each success merges the batch into the pool:
 * first it fills free slots, then it writes leftovers over an existing slot. getAd returns null
 * for an ad flagged shown or clicked, but still advances the counter, so the next call moves to
 * the next slot.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;

import com.ixdetro.ad.IxdetroAdRequest;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdIxdetroGenerator{
	private static final String tag = AdIxdetroGenerator.class.getSimpleName();
	public static AdIxdetroGenerator getInstance(String posid){
		AdIxdetroGenerator adIxdetroGenerator = new AdIxdetroGenerator(posid);
		return adIxdetroGenerator;
	}

	/**
	 * Per-instance capacity of the pool and modulus for rotation.
	 */
	private final int sAdLength = 3;
	private String mPosid;
	private List<IxdetroNativeAd> mNativeAds = new ArrayList<IxdetroNativeAd>();
	private int mAdIndex = 0;

	private AdIxdetroGenerator(String posid){
		this.mPosid = posid;
	}

	private void requestAds(Context context, int needCount){
		LogUtil.i(tag, "posid = " + mPosid);
		IxdetroAdRequest.requestNativeAds(context, mPosid, needCount, new OnHttpResponseListener() {
			@Override
			public void onSuccessed(List refs) {
				if(refs != null && !refs.isEmpty()){
					// end is the number of free slots. A batch that fits is appended whole.
					// Otherwise leftovers overwrite the slot at mAdIndex % sAdLength.
					int end = sAdLength - mNativeAds.size();
					LogUtil.i(tag, "end = " + end);
					if(end < 0){
						return;
					}
					if(end >= refs.size()){
						mNativeAds.addAll(refs);
						LogUtil.i(tag, "ixdetro add all size = " + mNativeAds.size());
					} else {
						List<IxdetroNativeAd> subList = refs.subList(0, end);
						mNativeAds.addAll(subList);
						LogUtil.i(tag, "subList size = " + subList.size());
						List<IxdetroNativeAd> restList = refs.subList(end, refs.size());
						LogUtil.i(tag, "restList size = " + restList.size());
						int restIndex = 0;
						for(int index = 0; index < mNativeAds.size(); index++){
							if(restIndex >= restList.size()){
								break;
							}
							// mAdIndex is constant here, so every leftover writes the same slot
							// and the last one remains.
							int temp = mAdIndex % sAdLength;
							if(temp < mNativeAds.size()){
								mNativeAds.set(temp, restList.get(restIndex));
								LogUtil.i(tag, "ixdetro set index = " + temp + " restIndex = " + restIndex);
							}

							restIndex++;
						}
					}
				}
			}

			@Override
			public void onFailed() {

			}
		});
	}

	public void init(Context context){
		this.requestAds(context, sAdLength);
	}

	public void requestAd(Context context){
		this.requestAds(context, 1);
	}

	public IxdetroNativeAd getAd(){
		IxdetroNativeAd temp = null;
		if(this.mNativeAds == null || this.mNativeAds.isEmpty()){
			return temp;
		}

		int tempIndex = mAdIndex % sAdLength;
		LogUtil.i(tag, "get ixdetro ad index = " + tempIndex);
		// When the pool is shorter than three, an index past its end falls back to slot 0.
		if(tempIndex >= this.mNativeAds.size()){
			tempIndex = 0;
		}
		mAdIndex++;
		temp = this.mNativeAds.get(tempIndex);
		// Flagged ads stay in the pool and keep taking their turn, which returns null until a
		// merge overwrites them or clear empties the pool.
		if(temp.isShow || temp.isClick){
			temp = null;
		}
		return temp;
	}

	public void clear(){
		if(this.mNativeAds != null){
			this.mNativeAds.clear();
		}
	}

	public boolean hasAd(){
		return mNativeAds != null && !mNativeAds.isEmpty();
	}
}
