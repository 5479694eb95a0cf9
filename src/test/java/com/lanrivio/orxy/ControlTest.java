/*
 * Runs a small control server in Tor's reply format on loopback port 6151 and checks that a
 * freshly built OrxyActivity finds it, turns its status on and fills the info panel from the
 * replies. Each accepted socket gets its own thread running controlPort, which answers GETINFO
 * lines from INFO and any other command with 250 OK. Two latches hold back the country reply and a
 * later BW event until the test has seen the panel's earlier text, so each step can be checked.
 */
package com.lanrivio.orxy;

import static com.lanrivio.orxy.Screen.info;
import static com.lanrivio.orxy.Screen.status;
import static com.lanrivio.orxy.Screen.waitFor;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Job 3, which needs the Tor network: a control port on loopback answers the info panel in Tor's
 * own reply format, as a connected Tor would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.class)
public class ControlTest {
    /**
     * Keys are GETINFO arguments; a value that contains CRLF goes out as a multi-line data reply.
     */
    static final Map<String, String> INFO = Map.of(
            "status/reachability-succeeded/dir", "1",
            "status/bootstrap-phase", "NOTICE BOOTSTRAP PROGRESS=100 TAG=done SUMMARY=\"Done\"",
            "circuit-status", "1 BUILT $AAAA~guard,$BBBB~exit PURPOSE=GENERAL\r\n2 EXTENDED $CCCC~middle PURPOSE=GENERAL",
            "ns/id/BBBB", "r exit q83vqw yrdE 2026-12-18 00:00:00 192.0.2.7 9001 0\r\ns Exit Fast Running Valid",
            "address", "192.0.2.9",
            "ip-to-country/192.0.2.9", "de");

    /** Lets the country reply, then a BW event, go out. */
    static final CountDownLatch country = new CountDownLatch(1), bandwidth = new CountDownLatch(1);

    /** Answers each command in order; the country and then a BW event wait for the test. */
    static void controlPort(Socket socket) throws Exception {
        try (socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = socket.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                // "GETINFO address" gives the key "address" once its 8-character prefix is cut; a
                // line with any other command gets a null key and a plain 250 OK.
                String key = line.startsWith("GETINFO ") ? line.substring(8) : null;
                String value = key == null ? null : INFO.get(key);
                String reply = value == null ? "250 OK\r\n" : value.contains("\r\n")
                        ? "250+" + key + "=\r\n" + value + "\r\n.\r\n250 OK\r\n" : "250-" + key + "=" + value + "\r\n250 OK\r\n";
                // The ip-to-country reply is held until the test counts down country, so the exits
                // text stays up long enough to be checked.
                boolean last = key != null && key.startsWith("ip-to-country");
                if (last) {
                    country.await();
                }
                out.write(reply.getBytes(StandardCharsets.UTF_8));
                if (last) {
                    // After that reply, the BW and NOTICE events wait for bandwidth and then go
                    // out unasked as 650 lines.
                    bandwidth.await();
                    out.write("650 BW 1024 2048\r\n650 NOTICE Have tried resolving\r\n".getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    @Test
    public void aConnectedTorShowsOnExitsAddressCountryAndBandwidth() throws Exception {
        Host.reset();
        // Port 6151 on loopback, with a backlog of 1, is where the screen finds a running Tor with
        // no service started.
        ServerSocket server = new ServerSocket(6151, 1, InetAddress.getByName("127.0.0.1"));
        AtomicInteger connections = new AtomicInteger();
        // Accepts until the server is closed at the end; each connection is counted and served on
        // its own thread, so a later reconnect is answered while an older handler still waits on a
        // latch.
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    connections.incrementAndGet();
                    new Thread(() -> {
                        try {
                            controlPort(socket);
                        } catch (Exception e) {
                        }
                    }).start();
                } catch (Exception e) {
                }
            }
        }).start();
        // The info panel finds the running Tor by itself.
        ActivityController<OrxyActivity> controller = Robolectric.buildActivity(OrxyActivity.class).setup();
        OrxyActivity activity = controller.get();

        waitFor("on", () -> status(activity).equals("on"));
        waitFor("exits", () -> info(activity).durationText.getText().toString().equals("192.0.2.7 / EXITS"));
        country.countDown();
        waitFor("address and country", () -> info(activity).subtitleText.getText().toString().equals("192.0.2.9")
                && info(activity).durationText.getText().toString().equals("de"));
        bandwidth.countDown();
        // The BW event's 2048 and 1024 bytes show as 16 and 8 kbps, at eight bits a byte.
        waitFor("bandwidth", () -> info(activity).subtitleText.getText().toString().equals("16 / 8 kbps"));
        // The NOTICE event reaches the log without its "650 " prefix.
        assertTrue(activity.logBuffer.lines.contains("NOTICE Have tried resolving"));
        // Stopped and started again before its task has ended, the panel opens a new connection.
        int before = connections.get();
        controller.pause().stop().start().resume();
        // The count of accepted connections shows that the restarted screen opened a connection of
        // its own.
        waitFor("a new control connection", () -> connections.get() > before);
        server.close();
        Host.kill();
    }
}
