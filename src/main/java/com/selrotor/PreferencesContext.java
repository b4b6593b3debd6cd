/*
 * Adds to IContext a getter for a SecuredPreferences store.
 */
package com.selrotor;

import com.selrotor.core.storage.SecuredPreferences;
import com.selrotor.core.util.IContext;

interface PreferencesContext extends IContext {

     SecuredPreferences getPreferences();
}
