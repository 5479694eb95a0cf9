package app.talvirex;

import android.os.ParcelFileDescriptor;

import com.lanrivio.orxy.OrxyService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SslTunnelServer implements Runnable {
    /**
     * Set together with errorMessage when the factory cannot be built or a tunnel connection
     * fails; run never clears it.
     */
    public boolean hasError = false;
    public String errorMessage = "";
    public OrxyService vpnService = null;
    public InputStream certStream = null;
    public String host = "p0.tunnel.example";
    public int port = 443;
    /**
     * Keyed by the TLS socket returned from openTunnelSocket; an entry is removed when
     * closeTunnelSocket closes that socket.
     */
    public ConcurrentHashMap<Socket, ParcelFileDescriptor> socketDescriptors = new ConcurrentHashMap();
    /**
     * Starts with zero permits and is released once, right after the listen socket binds. If the
     * factory or the bind fails, no permit is ever released. Fairness gives waiting threads their
     * permits in arrival order.
     */
    public final Semaphore bindLatch = new Semaphore(0, true);



    @Override
    public synchronized void run() {
        ServerSocket listenSock;
        ArrayList<Thread> tunnelThreads = new ArrayList();
        ArrayList<Socket> tunnelSockets = new ArrayList();

        // If the factory cannot be built, for example because certStream is null, run records the
        // error and returns before binding.
        SSLSocketFactory socketFactory = createSslSocketFactory(certStream);
        if (socketFactory == null) {
            hasError = true;
            errorMessage = "Creating SocketFactory Failed";
            return;
        }

        listenSock = null;
        try {
            // Backlog of 15 pending connections, bound to the loopback address only.
            listenSock = new ServerSocket(6152, 15, InetAddress.getByName("127.0.0.1"));
            bindLatch.release();

            // Each local connection gets its own tunnel socket and a relay thread per direction
            while (!Thread.currentThread().isInterrupted()) {
                // A plain ServerSocket accept is not woken by a thread interrupt, so the loop
                // condition is only checked again after a connection arrives.
                Socket appSock = listenSock.accept();
                // A single failed tunnel stops the whole server: the local socket is closed, the
                // error is recorded and the loop ends with the interrupt flag set.
                Socket tunSock = openTunnelSocket(socketFactory);
                if ( tunSock == null) {
                    appSock.close();
                    hasError = true;
                    errorMessage = "Tunnel Connection Failed";
                    Thread.currentThread().interrupt();
                    break;
                }
                // The two relays get the same pair of sockets in swapped order, one for each
                // direction.
                Thread t1 = new Thread(new TunnelRelay(this, appSock, tunSock));
                Thread t2 = new Thread(new TunnelRelay(this, tunSock, appSock));
                t1.start();
                t2.start();
                tunnelThreads.add(t1);
                tunnelThreads.add(t2);
                // Both sockets are kept for cleanup. closeTunnelSocket on the local socket finds
                // no descriptor and only closes the socket.
                tunnelSockets.add(appSock);
                tunnelSockets.add(tunSock);
            }
        } catch (IOException ee) {
            if (listenSock != null) {
                try {listenSock.close();} catch (Exception ignored){}
            }

            for (Socket tunnelSocket : tunnelSockets) {
                try {
                    closeTunnelSocket(tunnelSocket);
                } catch (Exception ex) {
                }
            }

            for ( Thread t : tunnelThreads) {
                t.interrupt();
            }
            return;
        } catch (Throwable throwable) {
            if (listenSock != null) {
                try {listenSock.close();} catch (Exception ignored){}
            }
            for (Socket tunnelSocket : tunnelSockets) {
                try {
                    closeTunnelSocket(tunnelSocket);
                } catch (Exception ignored) {
                }
            }
            for (Thread tunnelThread : tunnelThreads) {
                tunnelThread.interrupt();
            }
            throw throwable;
        }

        // Reached after the break on a failed tunnel or after an interrupt seen at the loop check.
        // It closes everything as the error paths do.
        try {listenSock.close();} catch (Exception ignored){}

        for (Socket tunnelSocket : tunnelSockets) {
            try {
                closeTunnelSocket(tunnelSocket);
            } catch (Exception ignored) {
            }
        }

        for (Thread tunnelThread : tunnelThreads) {
            tunnelThread.interrupt();
        }

    }

    /** Closes a tunnel socket and drops and closes the descriptor kept for it, if any. */
    public final void closeTunnelSocket(Socket socket) throws IOException {
        // The entry is removed before closing, so a second call for the same socket finds no
        // descriptor and closes only the socket.
        ParcelFileDescriptor fd = socketDescriptors.remove(socket);
        socket.close();
        if (fd != null)
            fd.close();
    }

    public final SSLSocketFactory createSslSocketFactory(InputStream stream) {

        try {
            Certificate ca = null;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            try {
                // A parse failure is swallowed and leaves ca null. The finally block closes the
                // stream either way.
                ca = cf.generateCertificate(stream);
            } catch (Exception ignored) {
            } finally {
                stream.close();
            }

            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null arguments creates an empty in-memory keystore, which must happen
            // before any entry can be set.
            trustStore.load(null, null);
            // The one "ca" entry is the only trust anchor, so a server whose chain does not lead
            // to it fails the handshake.
            trustStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmFactory.init(trustStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmFactory.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e1) {
            return null;
        }

    }

    public final SSLSocket openTunnelSocket(SSLSocketFactory socketFactory) {
        SocketChannel selectableChannel = null;
        ParcelFileDescriptor simpleVpn = null;
        try {
            selectableChannel = SocketChannel.open();
            Socket tunnelSock = selectableChannel.socket();
            simpleVpn = ParcelFileDescriptor.fromSocket(tunnelSock);
            // The raw descriptor is handed to protect before connect is called.
            this.vpnService.protect(simpleVpn.getFd());
            tunnelSock.connect(new InetSocketAddress(host, port));
            // Layers TLS over the already connected plain socket. With autoClose set to true,
            // closing the TLS socket also closes the socket underneath.
            SSLSocket tunnelSslSock = (SSLSocket) socketFactory.createSocket(tunnelSock, host, this.port, true);
            tunnelSslSock.setUseClientMode(true);
            // The handshake runs here, so certificate or protocol failures surface as exceptions
            // inside this method and become a null result.
            tunnelSslSock.startHandshake();

            SSLSession sslSession = tunnelSslSock.getSession();

            // The peer certificate subject must carry the expected wildcard name
            if (!sslSession.getPeerPrincipal().toString().contains("CN=*.relay.example,")) {
                tunnelSslSock.close();
                simpleVpn.close();
                return null;
            }
            // Storing the descriptor lets closeTunnelSocket release it together with the socket.
            this.socketDescriptors.put(tunnelSslSock, simpleVpn);
            return tunnelSslSock;

        } catch (Exception ex) {
            // Closes the descriptor and channel opened so far and reports the failure as null.
            try {
                if (simpleVpn != null)
                    simpleVpn.close();
                if (selectableChannel != null)
                    selectableChannel.close();
            } catch (IOException ignored) {
            }
            return null;
        }
    }
}
