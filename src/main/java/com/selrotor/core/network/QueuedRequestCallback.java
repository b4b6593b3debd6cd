/*
 * Handles the result of one queued POST request sent by SendAndForgetManager. On success it
 * deletes the stored item by its cache key, clears the sending flag and triggers another queue
 * pass. On error while still connected it raises the item's retry count, rewrites it under the
 * same key and schedules a resume one second later. While disconnected it only clears the sending
 * flag, leaving the item queued.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.util.SerializeException;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

final class QueuedRequestCallback implements NetworkCallback {
	private static int tableBase = 1194297134;
	private static byte[] table = {};
	private static int lengthBase = 88;
	private static int firstCharBase = -1864671373;

	QueuedRequestCallback(SendAndForgetManager manager, String cacheKey, JsonRequestItem item) {
		this.owner = manager;
		this.cacheKey = cacheKey;
		this.item = item;
	}

	@Override
	public void onError(Object exception) {
		BaseNetworkError ex = (BaseNetworkError) exception;
		SendAndForgetManager.logger.d(decode((short) -26, -89, -1194297089, 1864671478, (byte) 0).intern(), ex.toString());
		try
		{
			// The flag becomes 0 or 1 for the switch, so case 0 means disconnected and default
			// handles the connected case.
			byte connectedState = ((byte) ((owner.connected.get()) ? 1 : 0));
			switch(connectedState)
			{
			default:
				// store the item back for another attempt
				if(owner.queue.contains(cacheKey))
				{
					// The retry count is raised first so the rewritten copy stores it.
					item.increaseNumberOfRetries();
					try
					{
						owner.queue.replace(item, cacheKey);
					}
					catch(FileNotFoundException fileexception)
					{
						CaughtExceptionManager.handleException(fileexception);
						SendAndForgetManager.logger.e(fileexception, SendAndForgetManager.decodeString('\u6f29', 22, 600).intern());
					}
					catch(SerializeException serializeexception)
					{
						CaughtExceptionManager.handleException(serializeexception);
						SendAndForgetManager.logger.e(serializeexception, SendAndForgetManager.decodeString('\ufbb4', 48, 622).intern());
						// An item that fails to serialize is dropped rather than retried.
						owner.queue.remove(cacheKey);
					}
				}
				// pause sending for a second before trying again
				owner.scheduler.schedule(new ResumeSendingRunnable(owner), 1L, TimeUnit.SECONDS);
				break;

			case 0:
				owner.sending.set(false);
				break;
			}
			return;
		}
		catch(Throwable throwable)
		{
			SendAndForgetManager.logger.e(throwable, decode((short) 102, -89, -1194297044, 1864671478, (byte) 0).intern());
		}
	}

	@Override
	public void onFinished(Object data) {
		SendAndForgetManager.logger.d(decode((short) 66, -89, -1194297134, 1864671478, (byte) 0).intern());
		// Removing the item first keeps sendNextItem from peeking it again, and sending must be
		// false or its compareAndSet would skip the pass.
		owner.queue.remove(cacheKey);
		owner.sending.set(false);
		owner.processQueue();
	}

	/**
	 * Decodes a string whose characters are stored as differences in {@code table}.
	 */
	private static String decode(short delta, int lengthOffset, int index, int firstCharOffset, byte mask) {
		StringBuilder builder = new StringBuilder();
		int length = lengthOffset + lengthBase;
		boolean lengthInTable = length == -1;
		if (lengthInTable) {
			length = (byte) (table[tableBase + index] + lengthBase);
		}
		if (length > 0) {
			int position = (lengthInTable ? 1 : 0) + (index + length - 2 + tableBase);
			char c = (char) (firstCharBase + firstCharOffset);
			builder.append(c);
			for (int i = 1; i < length; i++) {
				c = (char) (((byte) (table[position] + delta) ^ mask) + c);
				position--;
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private JsonRequestItem item;
	private String cacheKey;
	private SendAndForgetManager owner;
}
