/*
 * Drives OrxyActivity and OrxyService together under Robolectric, with Host doing the system's
 * part of starting, binding and destroying the service. Each test clicks the screen's buttons or
 * sends replies, then lets real time pass with Host.idle so the Tor thread and other workers can
 * post back to the main looper. It then checks status text, panels, toasts and whether
 * Host.service() still exists. The activity, its controller and the status, info and waitFor
 * helpers come from Screen.
 */
package com.lanrivio.orxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import app.talvirex.ActiveFragment;
import app.talvirex.ControlConnection;
import app.talvirex.IdleFragment;

/** Play and stop with Debian's Tor behind the JNI stand-in, and the service's other paths. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {Host.class, Host.Sockets.class})
public class ConnectTest extends Screen {
    @After
    public void end() {
        // Destroys any service a test left behind, so its Tor thread and bindings cannot reach
        // into the next test; with no service running it does nothing.
        Host.kill();
    }

    // Reads the buffer of whichever activity is current, so after recreate() it follows the new
    // screen rather than a list taken from the old one.
    List<String> log() {
        return activity.logBuffer.lines;
    }



    @Test
    public void playConnectsToTorShowsProgressAndLogAndStopEndsIt() {
        // Host.idle(300) runs the main looper through 300 ms of real time, which lets the service
        // start, the bind callback arrive and the first status reach the screen before the
        // asserts.
        activity.findViewById(R.id.play_fab).performClick();
        Host.idle(300);
        assertEquals("connecting", status(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ActiveFragment);
        assertNotNull(shadowOf(Host.service()).getLastForegroundNotification());
        // The bootstrap notice comes from the running Tor after no fixed delay, so this polls with
        // waitFor instead of idling a set time.
        waitFor("Tor's bootstrap notice", () -> log().stream().anyMatch(line -> line.startsWith("status/bootstrap-phase NOTICE BOOTSTRAP")));
        assertTrue(log().contains("Enabling TOR Network"));
        assertEquals("0/100", info(activity).subtitleText.getText().toString());
        assertEquals("Starting", info(activity).durationText.getText().toString());
        RecyclerView list = activity.findViewById(R.id.log);
        // The list can be visible before its adapter has bound any rows, so this also waits until
        // the first row has child views.
        waitFor("the log list", () -> list.getVisibility() == View.VISIBLE && ((ViewGroup) list.getChildAt(0)).getChildCount() > 0);

        // Recreation keeps the status, the log and the panels; the new screen binds again.
        int lines = log().size();
        // recreate() destroys this activity and builds a new one, so the field is taken again from
        // the controller; otherwise later lookups would hit the destroyed screen.
        controller.recreate();
        activity = controller.get();
        Host.idle(300);
        assertEquals("connecting", status(activity));
        // At least as many lines, not exactly as many, because Tor may log more while the screen
        // is rebuilt; fewer would mean the log was lost with the old activity.
        assertTrue(log().size() >= lines);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof ActiveFragment);

        // Stopping clears the log and lets Host destroy the service, so Host.service() is null and
        // the idle fragment is back.
        activity.findViewById(R.id.stop_fab).performClick();
        Host.idle(300);
        assertEquals("off", status(activity));
        assertTrue(log().isEmpty());
        assertNull(Host.service());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof IdleFragment);

        Host.idle(1000);
        activity.findViewById(R.id.play_fab).performClick();
        Host.idle(300);
        assertEquals("connecting", status(activity));
        waitFor("Tor again", () -> log().stream().anyMatch(line -> line.startsWith("status/bootstrap-phase NOTICE BOOTSTRAP")));
    }

    @Test
    public void aStatusQueryOnBindingShowsConnectingWhileTorRuns() {
        activity.findViewById(R.id.play_fab).performClick();
        waitFor("Tor running", () -> Host.service() != null && Host.service().torThread.isAlive());
        // This screen never pressed play, so connecting can only come from the status it gets on
        // binding; the play button is hidden while that run is on.
        OrxyActivity second = Robolectric.buildActivity(OrxyActivity.class).setup().get();
        Host.idle(300);
        assertEquals("connecting", status(second));
        assertEquals(View.GONE, second.findViewById(R.id.play_fab).getVisibility());
    }

    @Test
    public void playAfterAStopWhileAnotherScreenStaysBoundStartsANewRun() {
        activity.findViewById(R.id.play_fab).performClick();
        waitFor("Tor running", () -> Host.service() != null && Host.service().torThread.isAlive());
        OrxyActivity second = Robolectric.buildActivity(OrxyActivity.class).setup().get();
        Host.idle(300);
        Thread run = Host.service().torThread;
        // The second screen's stop ends the run; the service lives on, bound by the first.
        second.findViewById(R.id.stop_fab).performClick();
        Host.idle(300);
        // Waits for the old thread to die before play, so the checks below cannot see the same
        // thread still winding down.
        waitFor("the run's end", () -> !run.isAlive());
        second.findViewById(R.id.play_fab).performClick();
        Host.idle(300);
        // A different Thread object that has left the NEW state shows the service built and
        // started a fresh run, rather than reusing the old thread or only constructing a new one.
        assertNotSame(run, Host.service().torThread);
        assertNotEquals(Thread.State.NEW, Host.service().torThread.getState());
    }

    @Test
    public void serviceRepliesToastAndStop() throws Exception {
        activity.startVpn();
        Host.idle(100);
        activity.replyMessenger.send(Message.obtain(null, 7));
        Host.idle(100);
        assertEquals(activity.getString(R.string.anon_connected), ShadowToast.getTextOfLatestToast());
        assertNotNull(Host.service());
        // Pairs of reply code and the string its toast must show, with 0 meaning no toast, as for
        // code 5; each of these codes must also end the service, e.g. {4, anon_failed} needs that
        // toast and Host.service() null.
        int[][] replies = {{3, R.string.dev_ns}, {4, R.string.anon_failed}, {10, R.string.tunnel_failed}, {11, R.string.tunnel_failed_subscription}, {5, 0}};
        for (int[] reply : replies) {
            // After the reset, getTextOfLatestToast is null unless this round showed a toast,
            // which the code 5 row relies on.
            ShadowToast.reset();
            activity.startVpn();
            Host.idle(100);
            activity.replyMessenger.send(Message.obtain(null, reply[0]));
            Host.idle(100);
            assertEquals(reply[1] == 0 ? null : activity.getString(reply[1]), ShadowToast.getTextOfLatestToast());
            assertNull(Host.service());
        }
    }

    @Test
    public void orxifyAsksAnonifysPermissionAndStartsTorOnItsAnswer() {
        // Makes VPN_INTENT resolve to an activity, so checking the box and pressing play starts
        // that activity for a result, matched here by its component.
        Host.installAnonify();
        activity.findViewById(R.id.orxify_checkbox).performClick();
        activity.findViewById(R.id.play_fab).performClick();
        Host.idle(300);
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OrxyActivity.VPN_INTENT.getComponent(), ask.getComponent());

        // A cancelled answer leaves the status off and puts a view with android.R.id.message on
        // screen.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        Host.idle(300);
        assertEquals("off", status(activity));
        assertNotNull(activity.findViewById(android.R.id.message));

        activity.findViewById(R.id.play_fab).performClick();
        Host.idle(300);
        ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With RESULT_OK and the extra result set to -1, the screen moves to connecting and the
        // service's Tor thread runs.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("result", -1));
        Host.idle(300);
        assertEquals("connecting", status(activity));
        waitFor("Tor started on Anonify's 8", () -> Host.service() != null && Host.service().torThread.isAlive());
        // The service is bound, Host.anonify's settings got orxify as true, and the stop below
        // must reach Host.anonify as well.
        assertTrue(Host.service().bound);
        assertTrue(Host.anonify.settings.getBoolean("orxify"));

        activity.findViewById(R.id.stop_fab).performClick();
        Host.idle(300);
        assertTrue(Host.anonify.stopped);
    }

    @Test
    public void bootStartsTheServiceInTheForegroundWhenAsked() {
        Application app = activity.getApplication();
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(Host.service());
        // commit() writes synchronously, so the receiver called next already reads start_on_boot
        // as true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("start_on_boot", true).commit();
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(Host.service()).getLastForegroundNotification());
        waitFor("Tor running", () -> Host.service().torThread.isAlive());
        // Killing the service lets the third case start from nothing, so what it checks comes from
        // the receiver alone.
        Host.kill();

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("orxify", true).commit();
        new OnBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With orxify also set, boot starts the VPN_INTENT activity, read from the application's
        // started activities.
        assertEquals(OrxyActivity.VPN_INTENT.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void privateModeWithoutTheSubscriptionEndsWithCode11AndTheScreenTurnsOff() {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("private", true).commit();
        controller.pause().resume();
        activity.findViewById(R.id.play_fab).performClick();
        Host.idle(500);
        // Without a purchase the run ends with the subscription toast and the service is
        // destroyed; the status reaches off only later, hence the polling below.
        assertEquals(activity.getString(R.string.tunnel_failed_subscription), ShadowToast.getTextOfLatestToast());
        assertNull(Host.service());
        waitFor("off once the control port stays closed", () -> status(activity).equals("off"));
    }

    /** Google Play with the tunnel subscription bought; only tests make billing paid. */
    static class Paid extends Binder {
        /**
         * Answers every transaction code alike: response code 0 and one purchase of tunnel_3 with
         * its data and signature. writeNoException and then writeInt(1) give the AIDL layout of a
         * non-null Parcelable result, which the bundle then fills.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            Bundle result = new Bundle();
            result.putInt("RESPONSE_CODE", 0);
            result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(List.of("tunnel_3")));
            result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(List.of("{\"productId\":\"tunnel_3\"}")));
            result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(List.of("signature")));
            reply.writeNoException();
            reply.writeInt(1);
            result.writeToParcel(reply, 0);
            return true;
        }
    }

    @Test
    public void privateModeWithTheSubscriptionPointsTorAtTheTunnel() throws IOException {
        // Host.billing is read when a screen binds for billing, so the old activity is torn down
        // and the new one is built only after Paid is in place.
        controller.pause().stop().destroy();
        Host.billing = new Paid();
        controller = Robolectric.buildActivity(OrxyActivity.class).setup();
        activity = controller.get();
        Host.idle(300);
        activity.findViewById(R.id.private_checkbox).performClick();
        assertTrue(((CompoundButton) activity.findViewById(R.id.private_checkbox)).isChecked());
        activity.findViewById(R.id.play_fab).performClick();
        waitFor("the tunnel", () -> Host.service() != null && Host.service().privateMode);
        String auth = Host.service().tunnelAuth;
        // One character, a colon and at least one more, e.g. "x:abc".
        assertTrue(auth.matches(".:.+"));
        // Tor starts only once the tunnel listens on 127.0.0.1:6152, and gets it as its HTTPS
        // proxy with the purchase as authenticator (SslTunnelServerTest relays through it).
        String[] config = {""};
        waitFor("Tor's proxy settings", () -> {
            // A plain socket to 6151 fails at once while nothing listens there.
            try (Socket probe = new Socket("127.0.0.1", 6151)) {
            } catch (IOException e) {
                return false; // connect() would retry for 10 s
            }
            // Each attempt opens a fresh control connection, asks for config-text, polls up to a
            // second for the answer and closes it, so no connection outlives the attempt.
            ControlConnection tor = OrxyService.createConfig(activity, 1);
            tor.getInfo("config-text", (connection, code, key, text) -> config[0] = text);
            try {
                tor.connect();
                tor.poll(1000);
            } catch (IOException e) {
            }
            tor.close();
            // Both settings must be present: the proxy at the tunnel's port, and an authenticator
            // equal to the service's tunnelAuth.
            return config[0].contains("HTTPSProxy 127.0.0.1:6152") && config[0].contains("HTTPSProxyAuthenticator " + auth);
        });
        // A connection the tunnel can't carry (its relay hosts don't resolve here) fails it with 10.
        new Socket("127.0.0.1", 6152).close();
        waitFor("the tunnel's failure", () -> activity.getString(R.string.tunnel_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
