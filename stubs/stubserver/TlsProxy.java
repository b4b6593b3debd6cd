/*
 * Stand-in for the app's servers (not an SDK): the https side of the local stub server. It is the
 * https proxy the routing setting names: it answers CONNECT for the app's *.example hosts, ends TLS
 * with a self-signed certificate made at start, and pipes the plain requests to the stub's own
 * HTTP port on 127.0.0.1. It never opens a connection to any other address.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TlsProxy {

    /** Names the certificate covers; CONNECT to any other host is refused. */
    static final String[] CERT_HOSTS = {"ads.service-host.example", "videowp.wallpaper-app.example",
            "*.wallpaper-app.example", "*.service-host.example"};
    private static final char[] PASSWORD = "stubserver".toCharArray();

    private final int httpPort;
    private final ExecutorService executor;
    private final ServerSocket serverSocket;
    private final SSLContext serverContext;
    private final SSLContext clientContext;
    private final File trustStore;
    private volatile boolean running = true;

    TlsProxy(int httpPort, ExecutorService executor) throws Exception {
        this.httpPort = httpPort;
        this.executor = executor;
        File dir = Files.createTempDirectory("stubserver-tls").toFile();
        dir.deleteOnExit();
        File keyStoreFile = new File(dir, "key.p12");
        generateKey(keyStoreFile);
        keyStoreFile.deleteOnExit();

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        // the trust store holds only the stub's certificate, so https reaches nothing but the stub
        Certificate cert = keys.getCertificate("stubserver");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stubserver", cert);
        trustStore = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD);
        }
        trustStore.deleteOnExit();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, tmf.getTrustManagers(), null);

        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread acceptor = new Thread(this::acceptLoop, "stubserver-tls-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Makes the key pair and self-signed certificate with the JDK's keytool. */
    private static void generateKey(File keyStoreFile) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < CERT_HOSTS.length; i++) {
            san.append(i == 0 ? "" : ",").append("dns:").append(CERT_HOSTS[i]);
        }
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubserver",
                "-ext", san.toString(), "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-noprompt");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        byte[] output = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0 || !keyStoreFile.isFile()) {
            throw new IOException("keytool failed: " + new String(output, StandardCharsets.UTF_8));
        }
    }

    int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Trusts the stub's certificate only. */
    SSLContext getClientContext() {
        return clientContext;
    }

    File getTrustStore() {
        return trustStore;
    }

    String getTrustStorePassword() {
        return new String(PASSWORD);
    }

    void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    static boolean covered(String host) {
        host = host.toLowerCase(Locale.ROOT);
        for (String name : CERT_HOSTS) {
            if (name.startsWith("*.")) {
                String suffix = name.substring(1);
                if (host.endsWith(suffix) && host.indexOf('.') == host.length() - suffix.length()) {
                    return true;
                }
            } else if (name.equals(host)) {
                return true;
            }
        }
        return false;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket client = serverSocket.accept();
                executor.execute(() -> handle(client));
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void handle(Socket client) {
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            String target = requestLine.length > 1 ? requestLine[1] : "";
            int colon = target.lastIndexOf(':');
            String host = colon > 0 ? target.substring(0, colon) : target;
            if (requestLine.length < 3 || !"CONNECT".equals(requestLine[0]) || !covered(host)) {
                out.write(("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.flush();
                client.close();
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(client, host,
                    client.getPort(), true);
            tls.setUseClientMode(false);
            tls.startHandshake();
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), httpPort);
            executor.execute(() -> pipe(backend, tls));
            pipe(tls, backend);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Reads up to the blank line that ends a request head. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int state = 0;
        while (state < 4) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            buf.write(b);
            state = (b == '\r' && (state == 0 || state == 2)) || (b == '\n' && (state == 1 || state == 3))
                    ? state + 1 : 0;
            if (buf.size() > 16384) {
                break;
            }
        }
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    /** Copies from one socket to the other until either end closes, then closes both. */
    private static void pipe(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
