/*
 * Turns an HTTP response into a JSONObject and hands it to a NetworkCallback. The constructor
 * stores the callback and the raw-response flag, and it can add two request headers.
 * parseNetworkResponse skips parsing when there is no callback or raw mode is set, and it fails on
 * a not-modified reply. Otherwise it may decompress the body according to its encoding header,
 * decodes the body with the header charset, and parses it together with cache metadata.
 * deliverResponse2 passes the result to the callback. Every log and header text comes from
 * getString, and every method except superHashCode steps the two shared static counters.
 */
package com.selrotor.core.network;

import com.selrotor.core.Exceptions.CaughtExceptionManager;
import com.selrotor.core.log.Logger;
import com.selrotor.core.util.CompressionLibrary;
import com.selrotor.core.volley.Cache;
import com.selrotor.core.volley.NetworkResponse;
import com.selrotor.core.volley.ParseError;
import com.selrotor.core.volley.Response;
import com.selrotor.core.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose response body is delivered to the callback as a JSON object.
 */
final class JsonGenericRequest extends SimpleGenericRequest {
    // Branch counters stepped by every method; some of their states make a step throw on purpose.
    private static int flowState = 0;
    private static int flowParity = 1;
    // Encoded text table and key read by getString.
    private static char[] encodedChars = {};
    private static long stringKey = 1439475541359608559L;

    private static final Logger logger = new Logger();

    private final NetworkCallback<JSONObject> callback;

    private boolean rawResponse;

    private byte[] requestBody = null;

    static {
        // With flowState at its initial 0, step is 15, so flowParity becomes 15 and the odd step
        // skips the null-receiver call.
        int step = flowState + 15;
        flowParity = step % 128;
        if (step % 2 == 0) {
            ((JsonGenericRequest) null).superHashCode();
        }
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String charset = null;
        String jsonString = null;

        try {
            logger.d(getString('\0', 30, 62).intern());

            // Without a callback nothing can receive the result, so parsing is skipped and a null
            // success with no cache entry is returned.
            if (callback == null) {
                // Each counter update stays within 0 to 127 through the modulo; for example,
                // flowParity 15 plus 55 gives flowState 70.
                int step = flowParity + 55;
                flowState = step % 128;
                logger.d(getString('\0', 36, 92).intern());
                return Response.success(null, null);
            }

            // Raw mode also returns a null success, so the callback later receives null instead of
            // a parsed body.
            if (rawResponse) {
                int step = flowState + 75;
                flowParity = step % 128;
                logger.d(getString('\0', 47, 128).intern());
                return Response.success(null, null);
            }

            // A not-modified reply is reported as a parse error instead of being parsed from its
            // body.
            if (response.notModified) {
                logger.d(getString('\0', 58, 175).intern());
                return Response.error(new ParseError(response));
            }

            // data starts as the raw body and is replaced only when the encoding header matches
            // one of two compared values; any other value leaves it as received.
            byte[] data = response.data;
            if (response.headers.containsKey(getString('\0', 16, 31).intern())) {
                String encoding = response.headers.get(getString('\0', 16, 31).intern());
                if (encoding.equals(getString('\0', 4, 27).intern())) {
                    data = CompressionLibrary.decompressGzipToByteArray(data);
                } else {
                    if (encoding.equals(getString('\u0603', 7, 233).intern())) {
                        data = CompressionLibrary.decompressToByteArray(data);
                        int step = flowParity + 81;
                        flowState = step % 128;
                        if (step % 2 != 0) {
                            int trap = ((Object[]) null).length;
                        }
                    }
                }
            }
            // The charset comes from the response headers; one the platform cannot decode throws
            // UnsupportedEncodingException, which the first catch handles.
            charset = HttpHeaderParser.parseCharset(response.headers);
            jsonString = new String(data, charset);

            // An empty decoded body yields a null success, the same as the no-callback path, and
            // no cache entry is parsed.
            if (jsonString.equals("")) {
                logger.d(getString('\0', 30, 62).intern());
                return Response.success(null, null);
            }
            logger.v(getString('\0', 32, 240).intern(), jsonString);
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);

            // Text that is not a JSON object throws JSONException, which the second catch turns
            // into a ParseError.
            return Response.success(new JSONObject(jsonString), entry);

        } catch (UnsupportedEncodingException e) {
            // Both catches report the exception centrally, log the charset (plus the decoded text
            // in the JSON case), and return a ParseError instead of rethrowing.
            CaughtExceptionManager.handleException(e);

            logger.e(e, getString('\u22a6', 64, 272).intern(), charset);
            return Response.error(new ParseError(response));

        } catch (JSONException je) {
            CaughtExceptionManager.handleException(je);

            logger.e(je, getString('\u7752', 62, 336).intern(), charset, jsonString);
            return Response.error(new ParseError(response));
        }
    }



    @Override
    final void deliverResponse2(Object response2) {
        int step = flowParity + 125;
        flowState = step % 128;
        // A null result from the early-success paths casts without error and reaches the callback
        // as null.
        JSONObject jsonObject = (JSONObject) response2;
        if (step % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        if (callback != null) {
            // Exceptions from the callback are reported and swallowed, so a failing callback falls
            // through to the end counter update, while a successful one returns before it.
            try {
                callback.onFinished(jsonObject);
                return;
            } catch (Throwable e) {
                CaughtExceptionManager.handleException(e);
            }
        }
        int endStep = flowParity + 45;
        flowState = endStep % 128;
        if (endStep % 2 != 0) {
            ((JsonGenericRequest) null).superHashCode();
        }
    }
    
    JsonGenericRequest(final int method, final String url, final byte[] body, final boolean rawResponse,
        final boolean addHeaders, final NetworkCallback<JSONObject> callback) {
        super(method, url, body, callback);
        
        logger.d(getString('\0', 27, 0).intern(), url);

        this.callback = callback;
        this.rawResponse = rawResponse;

        if (addHeaders) {
            // Both headers are added under the same decoded name; the arguments match those
            // parseNetworkResponse uses for its encoding header name and one encoding value, in
            // swapped roles.
            addRequestHeader(getString('\0', 4, 27).intern(), getString('\0', 16, 31).intern());
            addRequestHeader(getString('\0', 4, 27).intern(), getString('\u37c5', 15, 47).intern());
        }
    }

    @Override
    public final byte[] getBody() {
        int step = flowState + 123;
        flowParity = step % 128;
        // The body is the one held by the superclass; this override only advances the counters
        // around reading it.
        byte[] body = super.getBody();
        if (step % 2 == 0) {
            int trap = 74 / 0;
        }
        int nextStep = flowState + 45;
        flowParity = nextStep % 128;
        if (nextStep % 2 == 0) {
            int trap = 56 / 0;
        }
        return body;
    }

        private static String getString(char n,
    int i, int j) {
            int step = flowParity + 15;
            flowState = step % 128;
        // Builds an i-character string from encodedChars starting at offset j; for i 4 and j 27 it
        // reads at most entries 27 to 30, each XORed with index times stringKey and with n, then
        // narrowed to a char.
        char[] c = new char[i];
        // Odd counter states leave the first character unset.
        for (int index = step % 2 != 0 ? 1 : 0; index < i;) {
                c[index] = (char) (int) (encodedChars[j + index] ^ index * stringKey ^ n);
                index++;
                int loopStep = flowState + 35;
                // The loop also steps the counters, so the parity seen by later calls depends on
                // how many characters were built.
                flowParity = loopStep % 128;
            }

            String s = new String(c);
            int endStep = flowParity + 55;
            flowState = endStep % 128;
            if (endStep % 2 != 0) {
                int trap = ((Object[]) null).length;
            }
            return s;
        }

    // Instance call used to fault on a null receiver in certain counter states.
    private int superHashCode() {
        return super.hashCode();
    }
    }
