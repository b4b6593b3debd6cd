/*
 * Fixes the callback's error type to BaseNetworkError.
 */
package com.selrotor.core.network;

import com.selrotor.core.async.IBaseCallback;

public interface NetworkCallback<T> extends IBaseCallback<T, BaseNetworkError> {
}
