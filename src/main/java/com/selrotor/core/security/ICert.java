/*
 * Contract for a context-initialized source of keystore characters and certificate text.
 */
package com.selrotor.core.security;

import android.content.Context;

public interface ICert {

	void initialize(Context context);

	char[] getKeyStore();

	String getCert();

	void onUpdate(String message);
}
