package com.ixdetro.ad.util;

import android.content.Context;

import com.ixdetro.AdvSDK.util.CtxUtil;

import java.io.Serializable;

/**
 * 序列化对象到应用私有文件, uses the same files as AdvSDK.util.CtxUtil.
 */
public class FileUtil {

	public static void serializableToFile(Context context, String fileName, Serializable serial) {
		CtxUtil.serializableToFile(context, fileName, serial);
	}

	/**
	 * Null when the file is missing or cannot be read.
	 */
	public static Object unSerializableFromFile(Context context, String fileName) {
		return CtxUtil.unSerializableFromFile(context, fileName);
	}
}
