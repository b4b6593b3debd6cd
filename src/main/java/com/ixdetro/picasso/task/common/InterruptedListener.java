package com.ixdetro.picasso.task.common;

/** Told when an APK download stops before it is complete (cancelled or failed). */
public interface InterruptedListener {
	void hasInterrupted();
}
