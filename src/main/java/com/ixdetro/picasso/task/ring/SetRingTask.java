/*
 * Runs the same copy steps as DownRingTask. When the copy succeeds or the file is already present,
 * it then sets the ring as the call, notification or alarm sound chosen by the SET value, with a
 * success or failure toast. Other codes only show the matching error or in-progress toast.
 */
package com.ixdetro.picasso.task.ring;

import android.app.Activity;
import android.widget.Toast;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.util.RingsUtil;
import com.ij.tuwwu.R;

public class SetRingTask extends DownRingTask {

	/**
	 * The activity and ring are kept in their own fields here because the parent's fields are
	 * private.
	 */
	private Activity activity;
	private SET set;
	private RtBean ring;

	public SetRingTask(Activity activity, SET set, RtBean ring) {
		super(activity, ring);

		this.activity = activity;
		this.set = set;
		this.ring = ring;
	}
	
	/**
	 * Replaces the parent's handling rather than adding to it: super.onPostExecute is not called,
	 * so the parent's toasts never appear.
	 */
	@Override
	protected void onPostExecute(Integer result) {
	    if (this.activity != null && !this.activity.isFinishing()) {
	        if (result == null) {
	            return;
	        }
	        switch (result) {
    	        case 257:
    	        	Toast.makeText(this.activity, R.string.not_found_sdcard, Toast.LENGTH_SHORT).show();
    	            break;
    	        case 261:
    	        	Toast.makeText(this.activity, R.string.down_fail, Toast.LENGTH_SHORT).show();
    	            break;
    	        case 262:
    	        // Both a fresh copy (262) and an existing target (290) leave the file in place, so
    	        // both go on to set the ring.
    	        case 290:
    	            // 设置铃声
    	            switch (this.set) {
    	                case set_calling:
    	                    if (RingsUtil.setCalling(this.activity, this.ring)) {
    	                        Toast.makeText(this.activity, R.string.calling_ring_succ, Toast.LENGTH_SHORT).show();
    	                    } else {
    	                        Toast.makeText(this.activity, R.string.calling_ring_fail, Toast.LENGTH_SHORT).show();
    	                    }
    	                    break;
    	                case set_msg:
    	                    if (RingsUtil.setNotification(this.activity, this.ring)) {
    	                        Toast.makeText(this.activity, R.string.msg_ring_succ, Toast.LENGTH_SHORT).show();
    	                    } else {
    	                        Toast.makeText(this.activity, R.string.msg_ring_fail, Toast.LENGTH_SHORT).show();
    	                    }
    	                    break;
    	                case set_alarm:
    	                    if (RingsUtil.setAlarm(this.activity, this.ring)) {
    	                        Toast.makeText(this.activity, R.string.alarm_ring_succ, Toast.LENGTH_SHORT).show();
    	                    } else {
    	                        Toast.makeText(this.activity, R.string.alarm_ring_fail, Toast.LENGTH_SHORT).show();
    	                    }
    	                    break;
    	            }
    	            break;
    	        case 292:
    	        	Toast.makeText(this.activity, R.string.file_downing, Toast.LENGTH_SHORT).show();
    	            break;
	        }
	    }
	}

	/**
	 * Chooses which system sound the ring is applied to; set_msg goes through
	 * RingsUtil.setNotification.
	 */
	public enum SET {
		set_calling, // 来电
		set_alarm, // 闹钟
		set_msg; // 信息
	 }

}
