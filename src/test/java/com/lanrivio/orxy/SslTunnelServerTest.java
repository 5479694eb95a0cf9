package com.lanrivio.orxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import app.talvirex.SslTunnelServer;

/** The private mode's tunnel: 127.0.0.1:6152 relayed over TLS to a relay host trusted through ca_crt. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = Host.Sockets.class)
public class SslTunnelServerTest {
    /** The relay's accepting thread; once it has ended, the relay's port refuses connections. */
    static Thread accepting;

    /** A TLS relay on loopback that echoes each line of each connection. */
    static SSLServerSocket relay(String keystore) throws Exception {
        // The keystore is loaded from the test classpath, with the same password as for its
        // private key below.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(SslTunnelServerTest.class.getResourceAsStream("/" + keystore), "relay".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "relay".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers: the relay only presents its own key and does not check clients.
        context.init(factory.getKeyManagers(), null, null);
        // Port 0 gives a free ephemeral port, with a backlog of 5, bound to loopback only.
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        // The loop runs until close makes accept throw. Each connection echoes on its own thread,
        // and the autoflushing writer sends each reply as soon as it is printed.
        accepting = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                            for (String line; (line = in.readLine()) != null; ) {
                                out.println("echo:" + line);
                            }
                        } catch (Exception e) {
                        }
                    }).start();
                }
            } catch (Exception e) {
            }
        });
        // A daemon thread cannot keep the test JVM alive.
        accepting.setDaemon(true);
        accepting.start();
        return server;
    }

    static SslTunnelServer tunnel(SSLServerSocket relay) throws Exception {
        SslTunnelServer tunnel = new SslTunnelServer();
        // Fields are set directly before the tunnel runs, and the port is the relay's ephemeral
        // one.
        tunnel.vpnService = new OrxyService();
        tunnel.certStream = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ca_crt);
        tunnel.host = "127.0.0.1";
        tunnel.port = relay.getLocalPort();
        new Thread(tunnel).start();
        // bindLatch grants a permit once the tunnel is listening; the test waits up to 10 s for
        // it.
        assertTrue("the tunnel listens on 6152", tunnel.bindLatch.tryAcquire(10, TimeUnit.SECONDS));
        return tunnel;
    }

    /** Sockets and /dev/null descriptors (a tunnel socket's here) that this process holds. */
    static long descriptors() throws Exception {
        // Reads each descriptor's link target; one that cannot be read becomes "", which matches
        // neither filter.
        try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (Exception e) {
                    return "";
                }
            }).filter(to -> to.startsWith("socket:") || to.equals("/dev/null")).count();
        }
    }

    @Test
    public void relaysEachConnectionOverTls() throws Exception {
        // Baseline taken before the relay and tunnel exist, so everything they open counts as
        // extra.
        long before = descriptors();
        SSLServerSocket relay = relay("relay.p12");
        SslTunnelServer tunnel = tunnel(relay);
        for (String word : new String[] {"one", "two"}) {
            // Each connection is closed after one echoed line, so the two rounds show that each
            // new connection gets its own relay.
            try (Socket app = new Socket("127.0.0.1", 6152)) {
                app.setSoTimeout(10000);
                new PrintWriter(app.getOutputStream(), true).println(word);
                assertEquals("echo:" + word, new BufferedReader(new InputStreamReader(app.getInputStream())).readLine());
            }
        }
        assertFalse(tunnel.hasError);
        // This connection is left open across the relay's shutdown, to check that its descriptors
        // are also released later.
        Socket open = new Socket("127.0.0.1", 6152);
        open.setSoTimeout(10000);
        new PrintWriter(open.getOutputStream(), true).println("open");
        assertEquals("echo:open", new BufferedReader(new InputStreamReader(open.getInputStream())).readLine());
        // Once the relay is gone, the next connection fails the tunnel and ends the server.
        relay.close();
        // Joining the accept thread guarantees the relay has stopped accepting before the next
        // connection.
        accepting.join();
        // This connection cannot reach the relay, which must fail the tunnel.
        new Socket("127.0.0.1", 6152).close();
        assertFailed(tunnel);
        open.close();
        // The failed connection's sockets and descriptor are closed, and so are the open one's.
        for (int i = 0; i < 100 && descriptors() > before; i++) {
            Thread.sleep(100);
        }
        assertTrue("descriptors left open", descriptors() <= before);
    }

    static void assertFailed(SslTunnelServer tunnel) throws InterruptedException {
        // Polls up to 100 times every 100 ms, 10 s in all, since the error is set on the tunnel's
        // own thread.
        for (int i = 0; i < 100 && !tunnel.hasError; i++) {
            Thread.sleep(100);
        }
        assertTrue(tunnel.hasError);
    }

    @Test
    public void aRelayNotSignedByTheCaFailsTheTunnel() throws Exception {
        // The other.p12 key is not signed by ca_crt, so the tunnel's TLS handshake must fail.
        SSLServerSocket relay = relay("other.p12");
        SslTunnelServer tunnel = tunnel(relay);
        new Socket("127.0.0.1", 6152).close();
        assertFailed(tunnel);
        assertEquals("Tunnel Connection Failed", tunnel.errorMessage);
        relay.close();
    }
}
