/*
 * Shows a title-less dialog that sets one ringtone as the call ringtone, the alarm or the message
 * tone. A caller uses lancher or newInstance, which store the RtBean in the fragment arguments.
 * onCreate reads the bean back into ring, and onCreateView wires the three options and the close
 * view to one listener class. A click starts a SetRingTask for the chosen target, sends an
 * analytics event with the ring id and dismisses the dialog.
 */
package com.ixdetro.picasso.view.ringtone;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.task.ring.SetRingTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralDialogFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ij.tuwwu.R;

public class RtSetDialogFragment extends GeneralDialogFragment{

	private static final String tag = RtSetDialogFragment.class.getSimpleName();
	
	private static final String KEY = "key";
	private RtBean ring;
	
	/**
	 * The bean travels in the arguments Bundle, so the framework can restore it when it recreates
	 * the fragment; putSerializable requires RtBean to be Serializable.
	 */
	public static RtSetDialogFragment newInstance(RtBean ring){
		RtSetDialogFragment fragment = new RtSetDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY, ring);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Any exception from building or showing the dialog is printed and swallowed, so a failed show
	 * leaves no dialog and never reaches the caller.
	 */
	public static void lancher(FragmentActivity activity, RtBean ring){
		try {
			RtSetDialogFragment dialogFragment = RtSetDialogFragment.newInstance(ring);
			dialogFragment.show(activity.getSupportFragmentManager(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the fragment was built by newInstance, otherwise there is no arguments
		// bundle to read the bean from.
		this.ring = (RtBean)getArguments().getSerializable(KEY);
		setStyle(STYLE_NO_TITLE, 0);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.rt_set_dialog, container, false);
		View closeView = v.findViewById(R.id.close_dialog);
		TextView setCalling = (TextView)v.findViewById(R.id.set_calling);
		TextView setAlarm = (TextView)v.findViewById(R.id.set_alarm);
		TextView setMsg = (TextView)v.findViewById(R.id.set_msg);
		setCalling.setOnClickListener(new TextViewOnclickListener());
		setAlarm.setOnClickListener(new TextViewOnclickListener());
		setMsg.setOnClickListener(new TextViewOnclickListener());
		closeView.setOnClickListener(new TextViewOnclickListener());
		
		// initViewRes returns false when loading the drawables failed; the loading is then tried
		// once more, its result is ignored, and the view is returned either way.
		boolean initRs = initViewRes(closeView, setCalling, setAlarm, setMsg);
		if(!initRs){
			initViewRes(closeView, setCalling, setAlarm, setMsg);
		}
		return v;
	}
	
	/**
	 * Sets the close background and the top icons of the three options, and returns true only if
	 * every call completed. Exceptions and errors are logged, not thrown. An OutOfMemoryError also
	 * triggers a garbage collection request before it is logged.
	 */
	private boolean initViewRes(View closeView, TextView setCalling,
			TextView setAlarm, TextView setMsg){
		boolean rs = false;
		try {
			Drawable close = getResources().getDrawable(R.drawable.close_rt_dialog);
			closeView.setBackgroundDrawable(close);
			setCalling.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rt_calling, 0, 0);
			setAlarm.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rt_alarm, 0, 0);
			setMsg.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.rt_message, 0, 0);
			rs = true;
		} catch (Exception e) {
    		CrashlyticsUtil.logException(e);
		}catch (Error e) {
			if(e instanceof OutOfMemoryError){
				System.gc();
			}
    		CrashlyticsUtil.logException(e);
		}
		
		return rs;
	}

	private class TextViewOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			String eventName = null;
			// The close view shares this listener but matches no case, so it starts no task and
			// eventName stays null, yet the event is still sent and the dialog dismissed.
			switch (v.getId()) {
			case R.id.set_calling:
				eventName = "call";
				new SetRingTask(getActivity(), SetRingTask.SET.set_calling, ring).execute();
				break;
			case R.id.set_alarm:
				eventName = "alarm";
				new SetRingTask(getActivity(), SetRingTask.SET.set_alarm, ring).execute();
				break;
			case R.id.set_msg:
				eventName = "msg";
				new SetRingTask(getActivity(), SetRingTask.SET.set_msg, ring).execute();
				break;
			default:
				break;
			}
			// ring.id comes from the bean restored in onCreate, so ring must be non-null by the
			// time any option is clicked.
			AnalysisUtil.event(eventName, tag, ring.id);
			// Allowing state loss lets the dismiss go through even if the click arrives after the
			// activity has saved its state.
			dismissAllowingStateLoss();
		}
    	
    }
}
