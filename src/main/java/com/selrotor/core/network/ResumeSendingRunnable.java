/*
 * Clears the manager's sending flag, then directly tries sending the next queued item.
 */
package com.selrotor.core.network;

final class ResumeSendingRunnable implements Runnable {

	ResumeSendingRunnable(SendAndForgetManager manager) {
		this.owner = manager;
	}

	@Override
	public void run() {
		owner.sending.set(false);
		owner.sendNextItem();
	}

	private SendAndForgetManager owner;
}
