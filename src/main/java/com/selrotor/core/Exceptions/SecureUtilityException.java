/*
 * Unchecked exception that wraps another throwable, keeping it as the cause.
 */
package com.selrotor.core.Exceptions;

public class SecureUtilityException extends RuntimeException {

    public SecureUtilityException(Throwable t) {
        super(t);
    }

}
