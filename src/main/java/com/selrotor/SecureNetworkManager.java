package com.selrotor;

import android.content.Context;

import com.cipher.util.PlayfairGrid;
import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.ILogger;
import com.selrotor.core.network.INetworkManager;
import com.selrotor.core.network.IRequest;
import com.selrotor.core.network.NetworkManager;
import com.selrotor.core.network.SimpleGenericRequest;
import com.selrotor.core.security.SecureUtility;
import com.selrotor.core.volley.Request;
import com.selrotor.core.volley.toolbox.HttpStack;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

final class SecureNetworkManager extends NetworkManager {

    interface SslErrorHandler {
        void handleError(Context ctx);
    }

    static SslErrorListener errorHandler = null;

    private static JobInitializer config;
    // Opaque branch counters driving the injected control flow
    static int controlFlowState = 0;
    static int controlFlowKey = 1;
    static {
        int step = controlFlowKey + 71;
        controlFlowState = step % 128;
    }

    static ILogger callbackLogger() {
        int step = controlFlowState + 35;
        controlFlowKey = step % 128;
        ILogger result;
        if (step % 2 == 0) {
            result = logger;
            int trap = 35 / 0;
        } else {
            result = logger;
        }
        int next = controlFlowState + 25;
        controlFlowKey = next % 128;
        return result;
    }

    static ILogger errorLogger() {
        int step = controlFlowKey + 1;
        controlFlowState = step % 128;
        ILogger result = logger;
        int next = controlFlowState + 1;
        controlFlowKey = next % 128;
        if (next % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }

    static SslErrorListener currentErrorHandler() {
        int step = controlFlowState + 109;
        controlFlowKey = step % 128;
        SslErrorListener result = errorHandler;
        if (step % 2 == 0) {
            int trap = 53 / 0;
        }
        return result;
    }

    static Context contextOf(SecureNetworkManager owner) {
        int step = controlFlowKey + 61;
        controlFlowState = step % 128;
        Context result = owner.ctx;
        if (step % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return result;
    }

    static void setErrorHandler(SslErrorListener eh) {
        int step = controlFlowKey + 91;
        controlFlowState = step % 128;
        errorHandler = eh;
        if (step % 2 != 0) {
            ((SecureNetworkManager) null).superHashCode();
        }
        int next = controlFlowKey + 39;
        controlFlowState = next % 128;
        if (next % 2 != 0) {
            int trap = 37 / 0;
        }
    }

    private SecureNetworkManager(String nAlias, JobInitializer initializer) {
        super(nAlias, initializer);
        if (initializer == null) {
            throw new SecurityException(decryptString((byte) 88, 27, "").intern());
        }
        SecureNetworkManager.config = initializer;
    }

    public static synchronized INetworkManager getManager(String nAlias, JobInitializer initializer) {
        int step = controlFlowKey + 55;
        controlFlowState = step % 128;
        if (step % 2 != 0) {
            logger.d(decryptString((byte) 61, 16, "").intern());
        } else {
            logger.d(decryptString((byte) 51, 16, "").intern());
        }
        nAlias = nAlias == null ? decryptString((byte) 79, 7, "").intern() : nAlias;
        logger.d(decryptString((byte) 59, 23, "").intern());
        INetworkManager manager;
        switch (managers.containsKey(nAlias) ? 1 : 0) {
            case 0: manager = new SecureNetworkManager(nAlias, initializer);
                managers.put(nAlias, manager);
                break;
            default:
                int next = controlFlowState + 61;
                controlFlowKey = next % 128;
                if (next % 2 == 0) {
                    manager = getCachedInstance(nAlias);
                    int trap = ((Object[]) null).length;
                } else {
                    manager = getCachedInstance(nAlias);
                }
        }
        return manager;
    }

    private static synchronized INetworkManager getCachedInstance(String nAlias) {
        int step = controlFlowState + 111;
        controlFlowKey = step % 128;
        if (step % 2 == 0) {
            int trap = ((Object[]) null).length;
        }
        if (nAlias == null) {
            nAlias = decryptString((byte) 79, 7, "").intern();
            int next = controlFlowKey + 61;
            controlFlowState = next % 128;
        }
        INetworkManager ret = (INetworkManager) managers.get(nAlias);
        int last = controlFlowKey + 69;
        controlFlowState = last % 128;
        if (last % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return ret;
    }

    @Override
    protected final HttpStack createHttpStack(Context context) {
        int step = controlFlowKey + 123;
        controlFlowState = step % 128;
        SSLSocketFactory sslSocketFactory = sslSocketFactoryInstance();
        if (step % 2 != 0) {
            ((SecureNetworkManager) null).superHashCode();
        }
        if (sslSocketFactory != null) {
            return createHurlStack(sslSocketFactory);
        }
        if (errorHandler != null) {
            int next = controlFlowKey + 99;
            controlFlowState = next % 128;
            errorHandler.handleError(ctx);
            if (next % 2 != 0) {
                int trap = 42 / 0;
            }
        } else {
            logger.error(decryptString((byte) 55, 31, "").intern());
        }
        return null;
    }

    private NetworkErrorCallback errorCallback = new NetworkErrorCallback(this);

    @Override
    protected final ICallback<Exception> getNetworkErrorCallback() {
        int step = controlFlowKey + 63;
        controlFlowState = step % 128;
        if (step % 2 != 0) {
            int trap = ((Object[]) null).length;
        }
        return errorCallback;
    }

    @Override
    protected final SSLSocketFactory sslSocketFactoryInstance() {
        int step = controlFlowState + 7;
        controlFlowKey = step % 128;
        String message = decryptString((byte) 26, 24, "").intern();
        SSLSocketFactory sslSocketFactory;
        try {
            sslSocketFactory = SecureUtility.sslSocketFactory(config.getCert(), config.getKeyStore());
            if (sslSocketFactory == null) {
                return null;
            }
        } catch (IOException e) {
            logger.e(e, message);
            return null;
        } catch (CertificateException e) {
            logger.e(e, message);
            return null;
        } catch (NoSuchAlgorithmException e) {
            logger.e(e, message);
            return null;
        } catch (KeyStoreException e) {
            logger.e(e, message);
            return null;
        } catch (KeyManagementException e) {
            logger.e(e, message);
            return null;
        }
        int next = controlFlowKey + 75;
        controlFlowState = next % 128;
        int last = controlFlowKey + 15;
        controlFlowState = last % 128;
        return sslSocketFactory;
    }

    @Override
    public final <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req, String tag) {
        int step = controlFlowState + 93;
        controlFlowKey = step % 128;
        try {
            Request request = req.getRequest();
            boolean isGeneric = request instanceof SimpleGenericRequest;
            if (step % 2 == 0) {
                int trap = 42 / 0;
            }
            if (isGeneric) {
                SimpleGenericRequest sgReq = (SimpleGenericRequest) request;
                sgReq.setRequestHeaders(AppContext.getInstance().getRequestHeaders());
            }
        } catch (IllegalAccessException e) {
            logger.e(e, decryptString((byte) 37, 17, "").intern());
            super.addToRequestQueue(req, tag);
            return;
        }
        int next = controlFlowState + 49;
        controlFlowKey = next % 128;
        super.addToRequestQueue(req, tag);
    }

    private static char[] decodeTable = new char[]{};
    private static char decodeKey = '\u0006';
    private static final HashMap managers = new HashMap<>();

    // Decodes a string with a digraph grid cipher over decodeTable
    private static String decryptString(byte offset, int length, String encoded) {
        int step = controlFlowKey + 51;
        controlFlowState = step % 128;
        char[] input = encoded != null ? encoded.toCharArray() : null;
        char[] table = decodeTable;
        char key = decodeKey;
        char[] output = new char[length];
        if (length % 2 != 0) {
            int next = controlFlowKey + 65;
            controlFlowState = next % 128;
            length--;
            output[length] = (char) (input[length] - offset);
        }
        if (length > 1) {
            for (int pos = 0; pos < length; pos += 2) {
                char first = input[pos];
                char second = input[pos + 1];
                if (first == second) {
                    output[pos] = (char) (first - offset);
                    output[pos + 1] = (char) (second - offset);
                    int next = controlFlowKey + 39;
                    controlFlowState = next % 128;
                    if (next % 2 != 0) {
                        int trap = 15 / 0;
                    }
                } else {
                    int firstRow = PlayfairGrid.rowOf(first, key);
                    int firstColumn = PlayfairGrid.columnOf(first, key);
                    int secondRow = PlayfairGrid.rowOf(second, key);
                    int secondColumn = PlayfairGrid.columnOf(second, key);
                    if (firstColumn == secondColumn) {
                        int firstShifted = PlayfairGrid.wrap(firstRow, key);
                        int secondShifted = PlayfairGrid.wrap(secondRow, key);
                        int firstIndex = PlayfairGrid.indexOf(firstShifted, firstColumn, key);
                        int secondIndex = PlayfairGrid.indexOf(secondShifted, secondColumn, key);
                        output[pos] = table[firstIndex];
                        output[pos + 1] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        int next = controlFlowState + 29;
                        controlFlowKey = next % 128;
                        int firstShifted = PlayfairGrid.wrap(firstColumn, key);
                        int secondShifted = PlayfairGrid.wrap(secondColumn, key);
                        int firstIndex = PlayfairGrid.indexOf(firstRow, firstShifted, key);
                        int secondIndex = PlayfairGrid.indexOf(secondRow, secondShifted, key);
                        output[pos] = table[firstIndex];
                        output[pos + 1] = table[secondIndex];
                    } else {
                        int firstIndex = PlayfairGrid.indexOf(firstRow, secondColumn, key);
                        int secondIndex = PlayfairGrid.indexOf(secondRow, firstColumn, key);
                        output[pos] = table[firstIndex];
                        output[pos + 1] = table[secondIndex];
                    }
                }
            }
        }
        String result = new String(output);
        int last = controlFlowState + 47;
        controlFlowKey = last % 128;
        return result;
    }

    private int superHashCode() {
        return super.hashCode();
    }

}
