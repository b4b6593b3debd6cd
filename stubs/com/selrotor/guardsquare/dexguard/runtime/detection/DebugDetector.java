// Stand-in for the DexGuard runtime (com.guardsquare.dexguard.runtime.detection), a commercial library
// with no published artifact, in the renamed package the tree's SecurityStateProbe imports. Each check
// returns okValue when nothing is detected and another value (~okValue) when it is.
package com.selrotor.guardsquare.dexguard.runtime.detection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Debug;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DebugDetector {
    /** Subject of the certificate the Android build tools sign debug builds with. */
    private static final String DEBUG_CERT_SUBJECT = "CN=Android Debug";

    private DebugDetector() {
    }

    /** The app is built debuggable (android:debuggable). */
    public static int isDebuggable(Context context, int okValue) {
        ApplicationInfo info = context.getApplicationInfo();
        boolean debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? ~okValue : okValue;
    }

    /** A debugger is attached to, or awaited by, this process. */
    public static int isDebuggerConnected(int okValue) {
        boolean connected = Debug.isDebuggerConnected() || Debug.waitingForDebugger();
        return connected ? ~okValue : okValue;
    }

    /** One of the app's signing certificates is the Android debug certificate. */
    @SuppressWarnings("deprecation")
    public static int isSignedWithDebugKey(Context context, int okValue) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (Signature signature : info.signatures) {
                    X509Certificate cert = (X509Certificate) factory.generateCertificate(
                            new ByteArrayInputStream(signature.toByteArray()));
                    if (cert.getSubjectX500Principal().getName("RFC1779").contains(DEBUG_CERT_SUBJECT)) {
                        return ~okValue;
                    }
                }
            }
        } catch (Exception e) {
            // An unreadable signature counts as not detected.
        }
        return okValue;
    }
}
