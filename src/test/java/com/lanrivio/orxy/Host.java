package com.lanrivio.orxy;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

import hosts.AnonifyService;
import hosts.PlayBilling;

/**
 * Plays the host's part that Robolectric leaves out: creates OrxyService when it is started or
 * bound and none runs, hands its binder to the binds aimed at it, calls onStartCommand for a start
 * and destroys it once it is stopped and nothing holds it. Binds aimed at Anonify and Google Play
 * get their stand-ins. Used by the tests and by Start through @Config(shadows = Host.class).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class Host extends ShadowContextImpl {
    public static ServiceController<OrxyService> controller;
    public static boolean started;
    /** Connections bound to OrxyService, and those bound to the stand-ins. */
    public static final Set<ServiceConnection> bindings = new HashSet<>(), others = new HashSet<>();
    public static AnonifyService anonify;
    public static IBinder billing;
    private static int startId;

    /** Fresh host state; Google Play is installed, Anonify only when a test says so. */
    public static void reset() {
        controller = null;
        started = false;
        bindings.clear();
        others.clear();
        anonify = new AnonifyService();
        billing = new PlayBilling(RuntimeEnvironment.getApplication());
        PackageInfo play = new PackageInfo();
        play.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(play);
    }

    /** Anonify counts as installed: its VPN screen answers OrxyActivity.VPN_INTENT. */
    public static void installAnonify() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.lanrivio.anonify";
        info.activityInfo.name = "com.lanrivio.anonify.VpnActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(OrxyActivity.VPN_INTENT, info);
    }

    public static OrxyService service() {
        return controller == null ? null : controller.get();
    }

    /** Runs the main looper for ms milliseconds of real time, letting worker threads post to it. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (controller != null && shadowOf(controller.get()).isStoppedBySelf() && started) {
                started = false;
                destroyIfUnused();
            }
            if (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean isOrxy(Intent intent) {
        return intent.getComponent() != null && OrxyService.class.getName().equals(intent.getComponent().getClassName());
    }

    private static boolean isAnonify(Intent intent) {
        return intent.getComponent() != null && "com.lanrivio.anonify".equals(intent.getComponent().getPackageName());
    }

    private static boolean isBilling(Intent intent) {
        return "com.android.vending".equals(intent.getPackage());
    }

    private static OrxyService create() {
        if (controller == null) {
            controller = Robolectric.buildService(OrxyService.class).create();
        }
        return controller.get();
    }

    private static void destroyIfUnused() {
        if (!started && bindings.isEmpty()) {
            kill();
        }
    }

    /** Destroys the running service, if any, as the end of its process would. */
    public static void kill() {
        if (controller != null) {
            ServiceController<OrxyService> c = controller;
            controller = null;
            c.destroy();
        }
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        if (isOrxy(intent)) {
            started = true;
            create().onStartCommand(intent, 0, ++startId);
            return intent.getComponent();
        }
        return isAnonify(intent) ? intent.getComponent() : super.startService(intent);
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        if (isOrxy(intent)) {
            started = false;
            destroyIfUnused();
            return true;
        }
        return isAnonify(intent) || super.stopService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        final IBinder binder;
        if (isOrxy(intent)) {
            binder = create().onBind(intent);
        } else if (isAnonify(intent)) {
            binder = anonify;
        } else if (isBilling(intent)) {
            binder = billing;
        } else {
            return super.bindService(intent, connection, flags);
        }
        (isOrxy(intent) ? bindings : others).add(connection);
        ComponentName name = intent.getComponent();
        // As on a device, the connection is told on the main thread, after bindService returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bindings.contains(connection) || others.contains(connection)) {
                connection.onServiceConnected(name, binder);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        if (bindings.remove(connection)) {
            destroyIfUnused();
        } else if (!others.remove(connection)) {
            super.unbindService(connection);
        }
    }

    /** Robolectric gives a JDK socket no descriptor: a socket's ParcelFileDescriptor is one on /dev/null. */
    @Implements(ParcelFileDescriptor.class)
    public static class Sockets extends ShadowParcelFileDescriptor {
        @Implementation
        protected static ParcelFileDescriptor fromSocket(Socket socket) throws IOException {
            return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
