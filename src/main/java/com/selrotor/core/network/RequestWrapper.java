/*
 * Adapts a JsonGenericRequest to the IRequest interface by forwarding each call to the wrapped
 * request. The constructor rejects a request whose URL is null or empty, building the exception
 * messages with the private decode helper. An AuthFailureError from a body or header lookup is
 * passed to CaughtExceptionManager and becomes a null result. Setters return the wrapper itself so
 * calls can be chained.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.volley.AuthFailureError;
import com.selrotor.core.volley.Request;

import java.util.Map;

class RequestWrapper<T> implements IRequest {

    private static int dataOffset = -792572025;
    private static byte[] encodedData = {};
    /**
     * Added to decode's lengthBase to get the output length; a sum of -1 means the length is read
     * from the data instead.
     */
    private static int lengthOffset = 120;
    private static int charOffset = 47910979;

    /**
     * The one wrapped request; tag, sequence, cache flag and cancellation state all live there,
     * not in the wrapper.
     */
    private final JsonGenericRequest request;
    
    RequestWrapper(final JsonGenericRequest request) throws NullPointerException {
        this.request = request;

        // Null is tested before length so the length check cannot itself throw; either exception
        // aborts construction.
        if (request.getUrl() == null) {
            throw new NullPointerException(decode((short) 0, -121, 792572025, -47910894, (byte) 0).intern());
        } else if (request.getUrl().length() == 0) {
            throw new IllegalArgumentException(decode((short) 0, -121, 792572042, -47910894, (byte) 0).intern());
        }
    }

    @Override
    public Request<T> getRequest() {
        // Unchecked cast: T is never checked against what the request really produces.
        return (Request<T>) request;
    }
    
    @Override
    public byte[] getRequestBody() {
        try {
            return request.getBody();
        } catch (AuthFailureError e) {
            // The failure is reported, not rethrown, and control falls through to return null, so
            // callers must accept a null body.
            CaughtExceptionManager.handleException(e);
        }
        return null;
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // A new adapter is built on each call, so repeated calls return different objects around
        // the same underlying policy.
        return new RetryPolicyAdapter<>(request.getRetryPolicy());
    }

    @Override
    public String getRequestBodyContentType() {
        return request.getBodyContentType();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        try {
            return request.getHeaders();
        } catch (AuthFailureError e) {
            CaughtExceptionManager.handleException(e);
        }
        
        // Reached only after an AuthFailureError, so callers must handle null headers.
        return null;
    }

    /**
     * Returns true if this request has been canceled.
     */
    @Override
    public boolean isRequestCanceled() {
        return request.isCanceled();
    }

    /**
     * Marks this request as canceled.
     */
    @Override
    public void cancelRequest() {
        request.cancel();
    }

    /**
     * Returns a cache key for this request.
     */
    @Override
    public String getRequestCacheKey() {
        return request.getCacheKey();
    }

    /**
     * Returns the sequence number of this request.
     */
    @Override
    public int getRequestSequence() {
        return request.getSequence();
    }

    /**
     * @param sequence the sequence number of this request.
     */
    @Override
    public IRequest<?, ?> setRequestSequence(int sequence) {
        request.setSequence(sequence);
        return this;
    }

    @Override
    public int getRequestTrafficStatsTag() {
        return request.getTrafficStatsTag();
    }

    @Override
    public Object getRequestTag() {
        return request.getTag();
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object tag) {
        request.setTag(tag);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy) {
        // Unwraps the adapter to the policy the request accepts; a null argument throws
        // NullPointerException here.
        request.setRetryPolicy(policy.getPolicy());
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        request.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public boolean shouldCache() {
        return request.shouldCache();
    }

    @Override
    public void setErrorCallback(ICallback errorCallback) {
        // Only a SimpleGenericRequest takes an error callback; for any other request the callback
        // is silently dropped.
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setErrorCallback(errorCallback);
        }
    }

    @Override
    public int getTimeoutMs() {
        return request.getTimeoutMs();
    }

    /**
     * Rebuilds an encoded string: each character is the previous one plus a
     * masked delta read backwards from the encoded data.
     */
    private static String decode(short shift, int lengthBase, int start, int firstChar, byte mask) {
        StringBuilder builder = new StringBuilder();
        int length = lengthBase + lengthOffset;
        boolean lengthFromData = length == -1;
        if (lengthFromData) {
            if (encodedData != null) {
                length = (byte) (encodedData[dataOffset + start] + lengthOffset);
            } else {
                length = (short) (((short[]) null)[dataOffset + start] + lengthOffset);
            }
        }
        if (length > 0) {
            // Bytes are read from the end of the string's data backwards; the added one skips the
            // leading length byte when the length came from the data.
            int index = (lengthFromData ? 1 : 0) + (dataOffset + (start + length - 2));
            char c = (char) (charOffset + firstChar);
            builder.append(c);
            for (int n = 1; n < length; n++) {
                if (encodedData != null) {
                    // Each byte is shifted, XORed with the mask and added to the previous
                    // character, so every character depends on all earlier ones.
                    c = (char) (((byte) (encodedData[index] + shift) ^ mask) + c);
                } else {
                    c = (char) (((short) (((short[]) null)[index] + shift) ^ mask) + c);
                }
                index--;
                builder.append(c);
            }
        }
        // A length of zero or less yields an empty string.
        return builder.toString();
    }

}
