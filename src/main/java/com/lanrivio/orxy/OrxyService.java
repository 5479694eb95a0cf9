/*
 * Runs a foreground Android service that starts Tor through native code and configures it over a
 * control connection, optionally behind a local HTTPS tunnel and an external tunnel app. A client
 * binds and hands over a Messenger through start or queryStatus. startForegroundNotification then
 * waits for billing when the Play Store is installed. loadSettingsAndStart reads preferences and
 * purchase data, and connectService either binds the remote tunnel service or starts the worker
 * thread directly. The worker's run launches the native thread, the control thread and, in private
 * mode, the tunnel thread, joins them and finally stops the service, while handleMessage relays
 * codes posted by those threads to the client.
 */
package com.lanrivio.orxy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.Deflater;

import billing.BillingHelper;
import ipc.OrxifyService;
import ipc.OrxifyServiceProxy;

import app.talvirex.ControlEventListener;
import app.talvirex.ReachabilityListener;
import app.talvirex.SslTunnelServer;
import app.talvirex.ControlConnection;

public class OrxyService extends Service implements Runnable, Handler.Callback {

    /**
     * Status codes sent as Message.what to replyMessenger; TorListener also posts status_restart
     * and status_kill to handler, and the native thread posts status_kill when start_tor returns
     * nonzero.
     */
    public final static int status_starting = 6, status_restart = 7, status_failed = 3, status_kill = 4, status_stopped = 5;
    private final static String ANON_PKG = "com.lanrivio.anonify";

    /**
     * Native entry points from the library loaded in the static block; start_tor runs on the
     * worker's native thread, and stop_tor is called from onDestroy.
     */
    private native int start_tor();
    private native void stop_tor();


    /**
     * Builds the control settings used by the control thread: fixed control port, the given key,
     * the app cache directory as data directory and verbosity 2; run passes 0 as the key.
     */
    public static ControlConnection createConfig(Context ctx, int uniqueKey){

        ControlConnection config = new ControlConnection();
        config.controlPort = 6151; // port number
        config.uniqueKey = uniqueKey;
        config.dataDirectory = ctx.getCacheDir().getAbsolutePath();
        config.verbosity = 2; // verbose level

        return config;
    }


    static {
        // Runs once when the class initialises, before any native method can be called.
        System.loadLibrary("orxy");
    }


    /**
     * Returned by onBind; the methods that take a Message keep its replyTo, so later sendMessage
     * calls reach that client.
     */
    public final IOrxyService.Stub binder = new IOrxyService.Stub() {

        @Override
        public int queryStatus(Message info) {
            replyMessenger = info.replyTo;
            // arg1 is 1 when a tunnel is in use or the worker is alive, and arg2 is the connecting
            // string id unless a restart is under way. Example: no tunnel, worker not started, not
            // restarting gives what 6, arg1 0, arg2 R.string.connecting.
            sendMessage(status_starting, (useTunnel || torThread.isAlive() ? 1 : 0), ( ! restarting ? R.string.connecting : 0));
            return torThread.isAlive() ? 1 : 0;
        }

        @Override
        public void stop() {
            // Only the worker is interrupted; if it is waiting in acquire or join, run's finally
            // block then interrupts the child threads, sends status_stopped and calls stopSelf.
            torThread.interrupt();
        }

        @Override
        public void start(Message info) {
            replyMessenger = info.replyTo;
            startForegroundNotification();
        }

    };

    /**
     * Passed as replyTo in the first message to the remote tunnel service, so that service's
     * replies are handled here on the main thread.
     */
    public final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is accepted and ignored.
                case 1:
                    break;
                // Message 8 starts the worker unless it is already alive; on the tunnel path this
                // is the only place shown that starts it after connectService has bound the remote
                // service.
                case 8:
                    if (!torThread.isAlive())
                        startTorThread();
                    break;
                // Failure and stop codes from the remote service are forwarded to the client
                // unchanged, with both args 0.
                case status_failed:
                case status_kill:
                case status_stopped:
                    OrxyService.this.sendMessage(msg.what, 0, 0);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    });

    /**
     * Set by the binder's start or queryStatus; while it is null, sendMessage sends nothing.
     */
    public Messenger replyMessenger;
    /**
     * Worker that executes run; startTorThread replaces it once terminated, so isAlive checks
     * refer to the current run.
     */
    public Thread torThread;
    /**
     * Set in loadSettingsAndStart and read by the worker's child threads; after that method
     * privateMode is true only when the tunnel purchase is present.
     */
    public boolean useTunnel, torDns, privateMode;
    /**
     * Starts as the resource host list; with tunnel and private mode it is replaced by resolved
     * address strings before connectService runs.
     */
    public String[] tunnelHosts;
    public String tunnelAuth;
    /**
     * Loaded settings, also sent as the data bundle of the first message to the remote tunnel
     * service.
     */
    public Bundle prefs;
    /**
     * restarting is set when status_restart is handled and cleared in onDestroy; bound follows the
     * remote service connection and gates protect and the remote teardown in onDestroy.
     */
    public boolean restarting, bound;
    public Handler handler;
    public Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        billingHelper.bind();
        // The worker is created but not started here; handler is built on the main thread with
        // this service as callback, so the worker's threads post codes to handleMessage.
        this.torThread = new Thread(this, "OrxyThread");
        this.handler = new Handler(this);
    }


    /**
     * status_restart only marks a restart and tells the client; any other code is relayed with
     * both args 0 and also interrupts the worker, which ends a run waiting in join.
     */
    public boolean handleMessage(Message msg) {

        if (msg != null) {
            switch (msg.what) {
                case OrxyService.status_restart:
                    // A pending interrupt means the worker is being stopped, so no restart is
                    // reported then.
                    if (torThread != null &&
                            !torThread.isInterrupted()) {
                        restarting = true;
                        sendMessage(OrxyService.status_restart, 0, 0);
                    }
                    break;
                default:
                    sendMessage(msg.what, 0, 0);
                    torThread.interrupt();
                    break;
            }
        }

        return true;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Teardown order: the notification goes first, then the billing binding, then the remote
        // tunnel service, then the worker thread and native Tor.
        stopForeground(true);
        billingHelper.unbind();
        // The remote service is told to stop, then stopped and unbound; a RemoteException from
        // stop is swallowed so teardown continues.
        if (bound) {
            Intent service = new Intent()
                    .setComponent(new ComponentName(ANON_PKG, ANON_PKG + ".OrxifyService"));
            try {
                ((OrxifyServiceProxy) remoteService).stop();
            } catch (RemoteException e) {}

            stopService(service);
            unbindService(serviceConnection);
            bound = false;
            useTunnel = false;
        }
        // Interrupting the worker lets run's finally send status_stopped; stop_tor is then called
        // for the native side.
        torThread.interrupt();
        restarting = false;
        stop_tor();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent with the boolean extra orxy.service.START set starts work;
        // START_NOT_STICKY keeps the system from recreating the service with a null intent after
        // killing it.
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null &&
                    extra.getBoolean("orxy.service.START", false)) {
                startForegroundNotification();
            }
        }

        return START_NOT_STICKY;
    }

    /**
     * Returns the socket unchanged; when the remote service is bound it is first passed to
     * checkState, and any exception there is ignored.
     */
    public int protect(int socket) {
        try {
            if (bound) {
                ((OrxifyServiceProxy) remoteService).checkState(socket);
            }
        } catch (Exception e) {
        }

        return socket;
    }

    /**
     * Shows the notification with id 1 through startForeground, then loads settings and starts
     * work, deferred until billing connects when the Play Store is installed.
     */
    public final void startForegroundNotification() {

        String notificationChannelId = "";

        Intent intent = new Intent(getApplicationContext(), OrxyActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Notification channel for Android 8.0+
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is fixed, so repeat calls refer to the same channel; below Android
            // 8.0 the empty id is what reaches the builder.
            String id = "OrxyService.Channel.ID."+0;
            String name = "OrxyService.Channel.Name";
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            if(notificationManager!=null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationChannelId = id;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each call.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        getApplicationContext(),
                        0,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        int icon;

        // Lollipop and later use the notification icon; older versions fall back to the launcher
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            icon = R.drawable.ic_notification;
        } else {
            icon = R.mipmap.ic_launcher;
        }

        final NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelId)
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Service is running")
                .setContentIntent(pendingIntent);

        final Notification notification = notBuilder.build();

        startForeground(1, notification);

        // Wait for the billing service if the Play Store is installed.
        boolean hasPlayStore = true;
        // Play Store presence is tested by looking up its package; NameNotFoundException means
        // billing is not awaited.
        PackageManager packageManager = billingHelper.context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            hasPlayStore = false;
        }
        // When the Play Store is installed, startup waits for billing. The runnable is stored in
        // billingHelper.onConnected and run at once if billingHelper.service is already set. It
        // clears billingHelper.onConnected before loading, so it is not kept after it has run.
        if (hasPlayStore) {
            Runnable onBillingReady = new Runnable() {
                @Override
                public synchronized void run() {
                    billingHelper.onConnected = null;

                    loadSettingsAndStart();
                }
            };
            billingHelper.onConnected = onBillingReady;
            if (billingHelper.service != null) {
                onBillingReady.run();
            }
        } else {
            loadSettingsAndStart();
        }
    }

    /**
     * Derives useTunnel, torDns, privateMode, tunnelHosts and tunnelAuth from settings and the
     * purchase bundle, then connects; it returns before connecting if the worker is alive, so a
     * repeated start does not launch a second run.
     */
    public final void loadSettingsAndStart() {
        Bundle billing = billingHelper.getTunnelPurchase();
        prefs = Settings.load(this);
        boolean authed = billing.getBoolean("has_tunnel", false);

        // The tunnel app is used only when its preference is on and getOrxifyCount is positive.
        useTunnel = (prefs.getBoolean(getString(R.string.pref_key_orxify)) && Settings.getOrxifyCount(this) > 0);
        torDns = prefs.getBoolean(getString(R.string.pref_key_tor_dns), true);

        privateMode = prefs.getBoolean(getString(R.string.pref_key_private));
        // Get Tunnel host data.
        this.tunnelHosts = getResources().getStringArray(R.array.tunnel_hosts);
        String tunnelJson = billing.getString("tunnel_json"), tunnelSig = billing.getString("tunnel_sig");
        tunnelAuth = "";
        try {
            final Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            // The buffer is twice the input length; deflate returns how many bytes it wrote, and
            // only that many are Base64-encoded without line breaks.
            final byte[] compressed = new byte[tunnelJson.length() * 2];
            deflater.setInput(tunnelJson.getBytes("ISO-8859-1"));
            deflater.finish();
            final String base64Encoded = Base64.encodeToString(compressed, 0, deflater.deflate(compressed), Base64.NO_WRAP);

            deflater.end();
            // A colon goes after the first Base64 character to form the user:password value used
            // as HTTPSProxyAuthenticator. Example: abcd becomes a:bcd; text shorter than 2
            // characters leaves tunnelAuth empty.
            if (base64Encoded.length() >= 2) {
                tunnelAuth = base64Encoded.substring(0, 1) + ":" + base64Encoded.substring(1);
            }
        } catch (UnsupportedEncodingException e) {
        }
        // Private mode needs a tunnel.
        if (privateMode &&
                ! authed) {
            sendMessage(11, 0, 0);
            stopSelf();
            return;
        }
        this.privateMode = (authed && privateMode);
        // Check for run.
        if (torThread.isAlive()) return;
        // Get Host IP Addresses.
        if (useTunnel && privateMode) {
            new AsyncTask<Void, Void, String[]>() {
                public String[] doInBackground(Void... params) {
                    String[] hosts = getResources().getStringArray(R.array.tunnel_hosts), result = null;
                    ArrayList<InetAddress> addresses = new ArrayList<InetAddress>();
                    ArrayList<String> names = new ArrayList<String>();

                    // One failed lookup ends the loop but keeps addresses found so far. Example:
                    // two hosts, the first resolving to 2 addresses and the second failing, gives
                    // those 2 address strings; if none resolve, the names are returned.
                    try {
                        for (String host : hosts) {
                            addresses.addAll(Arrays.asList(InetAddress.getAllByName(host)));
                        }
                    } catch (IOException e) {
                    }
                    for (InetAddress host : addresses) {
                        names.add(host.getHostAddress());
                    }

                    result = (names.size() > 0 ? names.toArray(new String[names.size()]) : hosts);

                    return result;
                }

                public void onPostExecute(String[] hosts) {
                    tunnelHosts = hosts;
                    connectService();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        // Connect service.
        else  {
            connectService();
        }
    }

    public final BillingHelper billingHelper = new BillingHelper(this);

    public OrxifyService remoteService;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A same-process OrxifyService is used directly, otherwise the binder is wrapped in
            // OrxifyServiceProxy; null until connected and after disconnection.
            remoteService = (service == null ? null : ((service.queryLocalInterface("com.lanrivio.anonify.IOrxifyService") != null && service.queryLocalInterface("com.lanrivio.anonify.IOrxifyService") instanceof OrxifyService) ? (OrxifyService) service.queryLocalInterface("com.lanrivio.anonify.IOrxifyService") : new OrxifyServiceProxy(service)));
            bound = true;
            try {
                // The first message carries this service's messenger for replies and the loaded
                // prefs; a RemoteException is ignored.
                Message message = Message.obtain();

                message.replyTo = messenger;
                message.setData(prefs);

                ((OrxifyServiceProxy) remoteService).sendMessage(message);
            } catch (RemoteException e) {}
        }
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            remoteService = null;
        }
    };

    /**
     * With the tunnel app the remote service is started and bound, and the worker starts later on
     * message 8; otherwise the worker starts here.
     */
    public final void connectService() {
        if (torThread.isAlive()) return;

        if (useTunnel) {
            Intent service = new Intent()
                    .setComponent(new ComponentName(ANON_PKG, ANON_PKG + ".OrxifyService"));
            startService(service);
            bindService(service, serviceConnection, BIND_AUTO_CREATE);
        }
        else if(!torThread.isAlive()) {
            startTorThread();
        }
    }

    /** A thread whose run has ended can't start again, so a new run gets a new thread. */
    final void startTorThread() {
        if (torThread.getState() == Thread.State.TERMINATED)
            torThread = new Thread(this, "OrxyThread");
        torThread.start();
    }

    /**
     * Sends status as what, ready as arg1 and res as arg2; a RemoteException from a dead client is
     * ignored.
     */
    public final void sendMessage(int status, int ready, int res) {
        try {
            if (replyMessenger != null) {
                Message message = Message.obtain(null, status, ready, res);
                replyMessenger.send(message);
            }
        } catch (RemoteException e) {}
    }

    /**
     * Starts the child threads, waits for them and, however it exits, reports status_stopped and
     * stops the service.
     */
    public synchronized void run() {

        Thread socksThread = new Thread(new Runnable() {// Socks Proxy
            public synchronized void run() {

                int status = start_tor();
                if (status != 0){
                    handler.sendEmptyMessage(OrxyService.status_kill);
                }
            }
        });

        // This local torThread shadows the field, so the interrupt in finally reaches the control
        // thread, not the worker.
        Thread torThread = new Thread(new Runnable() {// Socks Proxy
            public synchronized void run() {

                // STATUS_CLIENT events and the circuit-established query use ReachabilityListener
                // around TorListener kind 0; the DisableNetwork reply goes to kind 1.
                ControlConnection config = createConfig(OrxyService.this, 0);
                final ControlEventListener handler = new TorListener(0);

                config.addEventListener("STATUS_CLIENT", new ReachabilityListener(config, handler, 0));

                config.getInfo("status/circuit-established", new ReachabilityListener(config, handler, 1));

                if (privateMode) {
                    config.setConf("HTTPSProxy", "127.0.0.1:6152", ControlConnection.DEFAULT_LISTENER);
                    config.setConf("HTTPSProxyAuthenticator", tunnelAuth, ControlConnection.DEFAULT_LISTENER);
                }
                if (useTunnel &&
                        torDns) {
                    config.setConf("WarnUnsafeSocks", "0", ControlConnection.DEFAULT_LISTENER);
                }

                // The network is enabled after the proxy settings are set, then SOCKS listens on
                // 6150 and 9050; config.run occupies this thread until it returns, and close
                // follows.
                config.setConf("DisableNetwork", "0", new TorListener(1));
                config.setConfList("SOCKSPort", new String[]{ "6150", "9050" }, ControlConnection.DEFAULT_LISTENER);
                config.run();
                config.close();
            }
        });

        final SslTunnelServer tunnel = new SslTunnelServer();

        Thread tunnelThread = new Thread(new Runnable() {// Tunnel through https ssl proxy
            public synchronized void run() {
                // The service itself becomes vpnService and its CA certificate resource the
                // certStream; one host is picked at random on port 443. Example: three hosts give
                // nextInt(3), an index from 0 to 2.
                tunnel.certStream = (tunnel.vpnService = OrxyService.this).getResources().openRawResource(R.raw.ca_crt);
                tunnel.host = tunnelHosts[random.nextInt(tunnelHosts.length)];
                tunnel.port = 443;
                tunnel.run();
                // A tunnel error posts code 10 to handler, which relays it to the client and
                // interrupts the worker.
                if (tunnel.hasError) {
                    handler.sendEmptyMessage(10);
                }
            }
        });

        try {

            // In private mode the tunnel must be bound before Tor starts, so the worker waits on
            // bindLatch first.
            if (privateMode) {
                tunnelThread.start();
                tunnel.bindLatch.acquire();
            }
            socksThread.start();
            torThread.start();
            // The control thread is joined first, then the native one; interrupting the worker
            // aborts these waits with InterruptedException, which is swallowed.
            torThread.join();
            socksThread.join();

            if (privateMode)
                tunnelThread.join();
        } catch (InterruptedException e) {
        } catch (IllegalStateException e) {
            // IllegalStateException is reported as status_failed and other exceptions as
            // status_kill, both through handler.
            Log.e("OrxyService", getText(R.string.dev_ns).toString(), e);
            handler.sendEmptyMessage(OrxyService.status_failed);
        } catch (Exception e) {
            Log.e("OrxyService", getText(R.string.anon_failed).toString(), e);
            handler.sendEmptyMessage(OrxyService.status_kill);
        }
        finally {
            // Runs on every exit: stops all three child threads, tells the client status_stopped
            // and stops the service.
            torThread.interrupt();
            socksThread.interrupt();
            tunnelThread.interrupt();

            sendMessage(OrxyService.status_stopped, 0, 0);

            stopSelf();
        }


    }

    /**
     * Kind 0 (circuit established) reports a restart; kind 1 (reply to SETCONF DisableNetwork)
     * kills the service unless Tor answered 2xx.
     */
    class TorListener implements ControlEventListener {
        private final int kind;

        TorListener(int kind) {
            this.kind = kind;
        }

        @Override
        public void onEvent(ControlConnection conn, int code, String api, String msg) {
            // Example: a reply code of 250 gives 250 / 100 = 2 and nothing is sent; 552 gives 5
            // and status_kill is posted.
            if (kind == 0)
                handler.sendEmptyMessage(status_restart);
            else if (code / 100 != 2)
                handler.sendEmptyMessage(status_kill);
        }
    }
}
