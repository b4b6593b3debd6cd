package com.selrotor.core.network;

import android.content.Context;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.SuccessCallback;
import com.selrotor.core.io.BaseRestrictedFolder;
import com.selrotor.core.io.JsonRequestItem;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.GenericEventType;
import com.selrotor.core.util.NetworkEventsReceiver;
import com.selrotor.core.util.SerializeException;
import com.selrotor.core.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The manager handles sending a json request to a url.<br/>
 * This manager has a queue of the messages and it's retries<br/>
 *
 */
public class SendAndForgetManager {

	/** character table read by {@link #decodeString(char, int, int)} */
	private static char[] encodedChars = new char[]{};
	private static long charMask = 7699286340990160030L;

	private final Context context;
	
	private final String uniqueKey;
	
	/** internal queue of messages */
	final BaseRestrictedFolder queue;
	final INetworkManager networkManager;
	final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	final static Logger logger = new Logger();
	AtomicBoolean connected;
	AtomicBoolean running;
	AtomicBoolean sending;
	
	private final NetworkEventsReceiver networkReceiver;
	
	private static final HashMap instances = new HashMap();
	
	/**
	 * Creates the manager.<br/>
	 * @param uniqueKey - key to seperate between requests for multiple managers
	 * @param ctx - the application context that will be used for registering the receivers
	 * @param networkManager - the network manager used to send the request.
	 * @throws IOException 
	 */
	private SendAndForgetManager(String uniqueKey, Context ctx,INetworkManager networkManager) throws IOException {
		logger.d(decodeString('\0', 22, 0).intern());
		connected = new AtomicBoolean(false);
		running = new AtomicBoolean(false);
		sending = new AtomicBoolean(false);
		this.context = ctx;
		this.uniqueKey = uniqueKey;
		queue = new BaseRestrictedFolder(new File(this.context.getFilesDir(),Utility.md5(uniqueKey)),10485760L);
		this.networkManager = networkManager;
		networkReceiver = new NetworkEventsReceiver(this.context);
	}

	/**
	 * The connected callback<br/>
	 */
	private SuccessCallback connectedCallback = new SuccessCallback() {
		private final int tableBase = 438405534;
		private final byte[] table = {};
		private final int lengthBase = 92;
		private final int firstCharBase = -1882865048;

		@Override
		public void onFinished(Object result) {
			logger.d(decode((short) 0, -66, -438405534, 1882865158, (byte) 0).intern());
			connected.set(true);
			processQueue();
		}

		/**
		 * Decodes a string whose characters are stored as differences in {@code table}.
		 */
		private String decode(short delta, int lengthOffset, int index, int firstCharOffset, byte mask) {
			StringBuilder builder = new StringBuilder();
			int length = lengthBase + lengthOffset;
			boolean lengthInTable = length == -1;
			if (lengthInTable) {
				length = (byte) (table[tableBase + index] + lengthBase);
			}
			if (length > 0) {
				int position = (lengthInTable ? 1 : 0) + (tableBase + (index + length - 2));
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
	};

	/**
	 * The disconnected callback<br/>
	 */
	private SuccessCallback disconnectedCallback = new DisconnectedCallback(this);

	/**
	 * Start the manager<br/>
	 */
	public void start() {
		logger.d(decodeString('\u00b7', 7, 22).intern());
		networkManager.start(context);
		networkReceiver.registerReceiver(context);
		networkReceiver.registerCallback(GenericEventType.ConnectedByWiFi, decodeString('\u9c76', 20, 29).intern(), connectedCallback);
		networkReceiver.registerCallback(GenericEventType.ConnectedByMobile, decodeString('\u9c76', 20, 29).intern(), connectedCallback);
		networkReceiver.registerCallback(GenericEventType.NotConnected, decodeString('\u9c76', 20, 29).intern(), disconnectedCallback);
		running.set(true);
		processQueue();
	}

	/**
	 * Stop the manager.
	 */
	public void stop() {
		logger.d(decodeString('\0', 6, 49).intern());
		networkManager.stop();
		running.set(false);
		networkReceiver.unregisterCallback(GenericEventType.ConnectedByWiFi, decodeString('\u9c76', 20, 29).intern());
		networkReceiver.unregisterCallback(GenericEventType.ConnectedByMobile, decodeString('\u9c76', 20, 29).intern());
		networkReceiver.unregisterCallback(GenericEventType.NotConnected, decodeString('\u9c76', 20, 29).intern());
		networkReceiver.unregisterReceiver(context);
	}

	public static synchronized SendAndForgetManager createInstance(String uniqueKey,Context ctx,INetworkManager networkManager) throws IOException {
		logger.d(decodeString('\u374c', 16, 55).intern());
		uniqueKey = (uniqueKey != null) ? uniqueKey : decodeString('\uf972', 7, 71).intern();
		logger.d(decodeString('\0', 23, 78).intern());
		SendAndForgetManager instance = null;
		if(instances.containsKey(uniqueKey)) {
			instance = getInstance(uniqueKey);
		} else {
			instance = new SendAndForgetManager(uniqueKey,ctx,networkManager);
			instances.put(uniqueKey, instance);
		}
		return instance;
	}
	
	public static synchronized SendAndForgetManager getInstance(String key) {
		logger.d(decodeString('\u8c34', 13, 101).intern());
		key = (key != null) ? key : decodeString('\uf972', 7, 71).intern();
		return (SendAndForgetManager) instances.get(key);
	}
	/**
	 * 
	 * 
	 * @param payload the json frame to be sent 
	 * @param url an http end point
	 */
	@SuppressWarnings("unchecked")
	public void postJsonStringToUrl(String payload,String url) {
		logger.d(decodeString('\ude10', 29, 114).intern());
		// create the request item, valid for one week
		JsonRequestItem requestMessage = new JsonRequestItem(url, payload, System.currentTimeMillis() + 604800000L);
		// adding to queue for storing it
		queue.put(requestMessage);
		processQueue();		
	}

	/**
	 * Process items on the queue.
	 */
	void processQueue() {
		logger.d(decodeString('\0', 32, 143).intern());
		scheduler.execute(new Runnable() {
			@Override
			public void run() {
				sendNextItem();
			}
		});
	}

	/**
	 * Sends the next queued item if the manager is running, connected and not already sending.
	 */
	void sendNextItem() {
		if(running.get()) {
			if(connected.get()) {
				if(sending.compareAndSet(false, true)) {
					logger.d(decodeString('\0', 34, 175).intern());
					JsonRequestItem item = null;
					boolean queueEmpty = false;
					logger.d(decodeString('\0', 26, 319).intern());
					// items that can't be read are removed and the next one is tried
					while(item == null && !queueEmpty) {
						try {
							item = (JsonRequestItem)queue.peek();
							if (item == null) {
								queueEmpty = true;
							}
						} catch (SerializeException e) {
							CaughtExceptionManager.handleException(e);
							logger.e(e, decodeString('\0', 73, 345).intern());
							queue.remove();
						}
					}
					if (item != null) {
						logger.d(decodeString('\0', 34, 418).intern());
						final String cacheKey = String.valueOf(item.getItemTimestamp());
						logger.d(decodeString('\uba69', 19, 506).intern());
						PostRequestWithJsonResponse itemToQueue = null;
						final String jsonData = item.getJsonData();
						final byte[] jsonBytes = (jsonData != null) ? jsonData.getBytes() : null;
						String url = item.getUrl();
						logger.d(decodeString('\u789b', 43, 557).intern());
						NetworkCallback callback = new QueuedRequestCallback(this, cacheKey, item);
						itemToQueue = new PostRequestWithJsonResponse(url, jsonBytes, true, false, callback);
						networkManager.addToRequestQueue(itemToQueue,decodeString('\0', 32, 525).intern());
					}else {
						logger.d(decodeString('\0', 54, 452).intern());
						sending.set(false);
					}
				}else {
					logger.d(decodeString('\0', 35, 209).intern());
				}
			}else {
				logger.d(decodeString('\0', 37, 244).intern());
			}
		}else {
			logger.d(decodeString('\u1d25', 38, 281).intern());
		}
	}

	/**
	 * Decodes a string of the given length starting at the given offset of the character table.
	 */
	static String decodeString(char key, int length, int offset) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * charMask ^ key);
		}
		return new String(chars);
	}
}
