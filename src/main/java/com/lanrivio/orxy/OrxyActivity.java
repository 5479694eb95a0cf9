/*
 * Main screen that drives a VPN service through an IOrxyService binder and shows the current
 * status by swapping fragments. The activity binds to OrxyService in onCreate and onStart and
 * unbinds in onStop and onDestroy. startVpn either sends a start message, or, while unbound, sets
 * pendingStart so that onServiceConnected issues the start once the binder arrives. The service
 * reports back through replyMessenger, whose handler turns message codes into toasts and stops.
 * statusRes holds the status being shown and is saved across recreation along with the log lines;
 * updateStatus compares against it to decide which fragment to show.
 */
package com.lanrivio.orxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import appcompat.ActionBar;
import appcompat.AppCompatActivity;
import appcompat.AppCompatDelegateImpl;
import appcompat.ToolbarActionBar;
import appcompat.WindowDecorActionBar;

import billing.BillingHelper;

import java.util.List;

import snackbar.SnackbarCallback;
import snackbar.SnackbarManager;
import snackbar.SnackbarRecord;

import app.talvirex.AboutDialog;
import app.talvirex.ActiveFragment;
import app.talvirex.IdleFragment;
import app.talvirex.ControlFragment;
import app.talvirex.LogAdapter;
import app.talvirex.LogBuffer;
import app.talvirex.OrxifyPromptListener;
import app.talvirex.OrxyServiceProxy;

public class OrxyActivity extends AppCompatActivity {
    public static final Intent VPN_INTENT = new Intent().setComponent(new ComponentName("com.lanrivio.anonify", "com.lanrivio.anonify.VpnActivity"));
    public final BillingHelper billingHelper = new BillingHelper(this);
    public LogBuffer logBuffer = new LogBuffer();
    /**
     * Set by startVpn when no binder is held; onServiceConnected clears it and calls startVpn
     * again.
     */
    public boolean pendingStart = false;
    /**
     * Binder interface to OrxyService; it is null until onServiceConnected runs, and stopVpn and
     * unbindServices clear it before unbinding.
     */
    public IOrxyService service;
    /**
     * String resource of the status last shown; R.string.none means no status is known yet, which
     * makes onServiceConnected query the service.
     */
    public int statusRes = R.string.none;

    /**
     * Receives the binder from bindService. When no start is pending and no status is known, it
     * asks the service for its state: a positive answer shows connecting, and anything else shows
     * off.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            IOrxyService orxyService;
            int queryStatus = 0;
            if (service == null) {
                orxyService = null;
            } else {
                // An in-process interface is used directly when it already is an IOrxyService. Any
                // other binder is wrapped in a proxy.
                IInterface iface = service.queryLocalInterface("com.lanrivio.orxy.IOrxyService");
                if (iface == null || !(iface instanceof IOrxyService)) {
                    orxyService = new OrxyServiceProxy(service);
                } else {
                    orxyService = (IOrxyService) iface;
                }
            }
            OrxyActivity.this.service = orxyService;
            // A start requested while unbound takes priority over the status query.
            if (OrxyActivity.this.pendingStart) {
                OrxyActivity.this.pendingStart = false;
                OrxyActivity.this.startVpn();
            } else if (R.string.none == OrxyActivity.this.statusRes) {
                try {
                    if (OrxyActivity.this.service != null) {
                        Message message = Message.obtain();
                        message.replyTo = OrxyActivity.this.replyMessenger;
                        // Only the return value decides connecting versus off here; a
                        // RemoteException leaves it at 0, which shows off.
                        queryStatus = OrxyActivity.this.service.queryStatus(message);
                    }
                } catch (RemoteException e) {
                }
                OrxyActivity.this.updateStatus(queryStatus > 0 ? R.string.connecting : R.string.off);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // A dropped connection is treated as the VPN stopping. The field is cleared first so
            // that stopVpn neither calls the dead binder nor unbinds again.
            OrxyActivity.this.service = null;
            OrxyActivity.this.stopVpn();
        }
    };
    /**
     * Handles replies from the service on a Handler bound to the looper of the thread constructing
     * the activity. Codes 3, 4, 10 and 11 show dev_ns, anon_failed, tunnel_failed and
     * tunnel_failed_subscription and then stop the VPN. Code 5 stops it without a toast, code 7
     * only shows anon_connected, and other codes are ignored.
     */
    public final Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i != 3) {
                if (i == 4) {
                    OrxyActivity.this.showToast(R.string.anon_failed);
                } else if (i != 5) {
                    if (i != 7) {
                        if (i != 10) {
                            if (i != 11) {
                                return;
                            }
                            OrxyActivity.this.showToast(R.string.tunnel_failed_subscription);
                            OrxyActivity.this.stopVpn();
                            return;
                        }
                        OrxyActivity.this.showToast(R.string.tunnel_failed);
                        OrxyActivity.this.stopVpn();
                        return;
                    }
                    OrxyActivity.this.showToast(R.string.anon_connected);
                    return;
                }
                OrxyActivity.this.stopVpn();
                return;
            }
            OrxyActivity.this.showToast(R.string.dev_ns);
            OrxyActivity.this.stopVpn();
        }
    });

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        bindToService();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Installs the toolbar as the support action bar
        AppCompatDelegateImpl delegate = (AppCompatDelegateImpl) getDelegate();
        if (delegate.host instanceof Activity) {
            delegate.initWindowDecorActionBar();
            ActionBar actionBar = delegate.actionBar;
            // A window-decor action bar cannot be replaced by the toolbar, so a theme that
            // supplies one fails here.
            if (actionBar instanceof WindowDecorActionBar) {
                throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
            }
            // The old bar is torn down and the cached menu inflater is cleared before the
            // toolbar-based bar is installed.
            delegate.menuInflater = null;
            if (actionBar != null) {
                actionBar.onDestroy();
            }
            Window window;
            Window.Callback callback;
            if (toolbar != null) {
                Object host = delegate.host;
                ToolbarActionBar toolbarActionBar = new ToolbarActionBar(toolbar,
                        host instanceof Activity ? ((Activity) host).getTitle() : delegate.title,
                        delegate.windowCallback);
                delegate.actionBar = toolbarActionBar;
                window = delegate.window;
                // The window callback is swapped for the toolbar bar's wrapper so that menu and
                // panel events pass through it; with no toolbar, the delegate's own callback is
                // restored.
                callback = toolbarActionBar.wrappedWindowCallback;
            } else {
                delegate.actionBar = null;
                window = delegate.window;
                callback = delegate.windowCallback;
            }
            window.setCallback(callback);
            delegate.invalidateOptionsMenu();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation, statusRes is assigned before updateStatus, so that call finds no change
        // and returns without touching the fragments the manager already restored.
        if (bundle != null) {
            statusRes = bundle.getInt("state");
            String[] log = bundle.getStringArray("log");
            for (String line : log) {
                logBuffer.lines.add(line);
            }
            updateStatus(statusRes);
            return;
        }
        // Runs on first creation only. Adds a ControlFragment into R.id.info_fragment.
        Fragment infoFragment = new ControlFragment();
        infoFragment.setArguments(getIntent().getExtras());
        BackStackRecord transaction = new BackStackRecord(fragmentManager);
        transaction.doAddOp(R.id.info_fragment, infoFragment, null, 1);
        transaction.commit();
        // The transaction is executed at once so that the ControlFragment is in info_fragment
        // before updateStatus looks it up there.
        fragmentManager.execPendingActions(true);
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The keys state and log are the ones onCreate reads back.
        bundle.putInt("state", statusRes);
        List entries = logBuffer.lines;
        bundle.putStringArray("log", (String[]) entries.toArray(new String[entries.size()]));
    }

    /**
     * Shows a text-only snackbar on the primary_dark background. It finds a parent, inflates a
     * content layout matching the theme, and then hands a record to SnackbarManager.
     */
    public void showSnackbar(int textRes) {
        View view = findViewById(R.id.fragment_container);
        CharSequence text = view.getResources().getText(textRes);
        ViewGroup parent = null;
        // Prefer a CoordinatorLayout, else the content frame, else the outermost FrameLayout
        while (true) {
            if (view instanceof CoordinatorLayout) {
                parent = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    parent = (ViewGroup) view;
                    break;
                }
                parent = (ViewGroup) view;
            }
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof View) {
                view = (View) viewParent;
            } else {
                view = null;
            }
            if (view == null) {
                break;
            }
        }
        if (parent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        TypedArray array = context.obtainStyledAttributes(Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS);
        // The mtrl layout is used only when both content style attributes resolve; if either is
        // missing (-1), the design layout is inflated.
        int firstStyle = array.getResourceId(0, -1);
        int secondStyle = array.getResourceId(1, -1);
        array.recycle();
        SnackbarContentLayout layout = (SnackbarContentLayout) inflater.inflate(firstStyle != -1 && secondStyle != -1
                ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, parent, false);
        Snackbar snackbar = new Snackbar(context, parent, layout, layout);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(text);
        snackbar.duration = 0;
        TextView actionView = ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getActionView();
        actionView.setVisibility(View.GONE);
        actionView.setOnClickListener(null);
        // Clearing hasAction also keeps FLAG_CONTENT_CONTROLS out of the timeout request below.
        snackbar.hasAction = false;
        snackbar.view.setBackgroundColor(getResources().getColor(R.color.primary_dark));
        SnackbarManager manager = SnackbarManager.getInstance();
        int duration = snackbar.duration;
        // A duration of -2 is kept as is. From API 29, the accessibility manager may lengthen the
        // duration for users who need more time. Below that, only a snackbar with an action under
        // touch exploration gets -2; any other keeps its duration.
        int timeout = -2;
        if (duration != -2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int flags = snackbar.hasAction ? AccessibilityManager.FLAG_CONTENT_CONTROLS : 0;
                timeout = snackbar.accessibilityManager.getRecommendedTimeoutMillis(duration,
                        flags | AccessibilityManager.FLAG_CONTENT_ICONS | AccessibilityManager.FLAG_CONTENT_TEXT);
            } else {
                timeout = snackbar.hasAction && snackbar.accessibilityManager.isTouchExplorationEnabled() ? -2 : duration;
            }
        }
        SnackbarCallback callback = snackbar.managerCallback;
        // A snackbar that is already showing only has its timeout rescheduled. Otherwise it
        // becomes the next record, replacing any other waiting one, and is shown now only when
        // there is no current snackbar or cancelSnackbarLocked returns false.
        synchronized (manager.lock) {
            if (manager.isCurrentSnackbar(callback)) {
                SnackbarRecord current = manager.currentSnackbar;
                current.duration = timeout;
                manager.handler.removeCallbacksAndMessages(current);
                manager.scheduleTimeoutLocked(manager.currentSnackbar);
            } else {
                if (manager.isNextSnackbar(callback)) {
                    manager.nextSnackbar.duration = timeout;
                } else {
                    manager.nextSnackbar = new SnackbarRecord(timeout, callback);
                }
                SnackbarRecord current = manager.currentSnackbar;
                if (current == null || !manager.cancelSnackbarLocked(current, 4)) {
                    manager.currentSnackbar = null;
                    manager.showNextSnackbarLocked();
                }
            }
        }
    }

    public void showToast(int textRes) {
        Toast.makeText(this, textRes, Toast.LENGTH_LONG).show();
    }

    /**
     * Starts OrxyService so that it runs apart from the binding, then sends a start message
     * carrying replyMessenger. With no binder yet, it records pendingStart and binds, and the
     * retry from onServiceConnected calls startService a second time.
     */
    public void startVpn() {
        startService(new Intent(this, OrxyService.class));
        try {
            IOrxyService service = this.service;
            if (service == null) {
                pendingStart = true;
                bindService(new Intent(this, OrxyService.class), serviceConnection, BIND_AUTO_CREATE);
            } else {
                Message message = Message.obtain();
                message.replyTo = replyMessenger;
                this.service.start(message);
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Asks a bound service to stop, then stops OrxyService. It unbinds only while a binder is
     * held, and clears the field first so that a second call does not unbind again.
     */
    public void stopVpn() {
        try {
            IOrxyService service = this.service;
            if (service != null) {
                service.stop();
            }
        } catch (RemoteException e) {
        }
        stopService(new Intent(this, OrxyService.class));
        if (this.service != null) {
            this.service = null;
            unbindService(serviceConnection);
        }
    }

    public void showOrxifyPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        OrxifyPromptListener listener = new OrxifyPromptListener(this, null);
        builder.setMessage(R.string.orxify_prompt_desc).setTitle(R.string.orxify_prompt_title)
                .setPositiveButton("Yes", listener).setNegativeButton("No", listener).show();
    }

    /**
     * The service check sees a binder only after onServiceConnected has run.
     */
    public final void bindToService() {
        this.billingHelper.bind();
        if (this.service == null) {
            bindService(new Intent(this, OrxyService.class), this.serviceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Returns the button with the given id, or a new detached one, and sets a click handler that
     * disables the button and switches to the given status.
     */
    public FloatingActionButton findOrCreateFab(final int id, final int status) {
        FloatingActionButton fab = (FloatingActionButton) findViewById(id);
        if (fab == null) {
            fab = new FloatingActionButton(this, null);
        }
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
        // A newly created button has no layout params yet and stays unanchored. Otherwise the
        // cached anchor views are cleared so that anchorId, now fragment_container, is resolved
        // afresh.
        if (lp != null) {
            lp.anchorDirectChild = null;
            lp.anchorView = null;
            lp.anchorId = R.id.fragment_container;
            fab.setLayoutParams(lp);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FloatingActionButton) v).setClickable(false);
                OrxyActivity.this.updateStatus(status);
            }
        });
        return fab;
    }

    /**
     * Does nothing when status equals statusRes. Statuses other than connecting, enabling_vpn and
     * on clear the log, stop the VPN and slide in an IdleFragment. Those three either fade in an
     * ActiveFragment or, when one is already present, just pass it the new status.
     */
    public void updateStatus(int status) {
        Bundle bundle = new Bundle();
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (status != this.statusRes) {
            BackStackRecord transaction = new BackStackRecord(fragmentManager);
            transaction.setReorderingAllowed(true);
            ControlFragment info = (ControlFragment) fragmentManager.findFragmentById(R.id.info_fragment);
            if (info != null) {
                // The info fragment is told first, even when the ActiveFragment path below returns
                // early.
                info.updateStatus(status);
            }
            Fragment fragment;
            int enterAnim;
            int exitAnim;
            if (status != R.string.connecting && status != R.string.enabling_vpn && status != R.string.on) {
                LogAdapter logStore = logBuffer.adapter;
                // Lines are removed from the end one at a time, each signalled at its own
                // position, e.g. 3 lines are removed at positions 2, 1, 0.
                while (logStore.lines.size() > 0) {
                    int last = logStore.lines.size() - 1;
                    logStore.lines.remove(last);
                    logStore.notifyItemRangeRemoved(last, 1);
                }
                stopVpn();
                fragment = new IdleFragment();
                enterAnim = R.anim.slide_in_up;
                exitAnim = android.R.anim.fade_out;
            } else {
                if (status == R.string.enabling_vpn) {
                    this.statusRes = status;
                }
                Fragment current = fragmentManager.findFragmentById(R.id.fragment_container);
                // An ActiveFragment already on screen is updated in place, so no transaction runs
                // and the fragment keeps its state.
                if (current instanceof ActiveFragment) {
                    this.statusRes = status;
                    ((ActiveFragment) current).applyState(status);
                    return;
                }
                fragment = new ActiveFragment();
                enterAnim = android.R.anim.fade_in;
                exitAnim = R.anim.slide_out_down;
            }
            transaction.setCustomAnimations(enterAnim, exitAnim);
            this.statusRes = status;
            fragment.setArguments(bundle);
            transaction.replace(R.id.fragment_container, fragment);
            // commitInternal(true) allows state loss, so the switch can be committed after
            // onSaveInstanceState; an IllegalStateException from the manager is discarded.
            try {
                transaction.commitInternal(true);
            } catch (IllegalStateException e) {
            }
        }
    }

    /**
     * Run from both onStop and onDestroy; because service is cleared first, the second call skips
     * unbindService.
     */
    public final void unbindServices() {
        billingHelper.unbind();
        if (this.service != null) {
            this.service = null;
            unbindService(this.serviceConnection);
        }
    }

    /**
     * For request 0, an extra result of -1 moves to connecting, and any other value, including no
     * data (read as 0), shows vpn_permission_denied and goes back to off. Request 1002 is the
     * settings screen, and it toasts preferences_changed when the screen reports a change while
     * the status is not off.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 0) {
            if (requestCode != 1001) {
                if (requestCode == 1002 && data != null && data.getBooleanExtra("pref_changed", false) && R.string.off != statusRes) {
                    showToast(R.string.preferences_changed);
                }
            } else {
                if (data == null) {
                    return;
                }
                data.getIntExtra("RESPONSE_CODE", -1);
            }
        } else {
            if ((data != null ? data.getIntExtra("result", 0) : 0) != -1) {
                showSnackbar(R.string.vpn_permission_denied);
                updateStatus(R.string.off);
                return;
            }
            updateStatus(R.string.connecting);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindServices();
    }

    /**
     * Settings opens with request code 1002 so that onActivityResult can read its pref_changed
     * extra. About shows an AboutDialog, and both return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.about) {
            if (itemId != R.id.settings) {
                return super.onOptionsItemSelected(item);
            }
            startActivityForResult(new Intent(this, Settings.class), 1002);
        } else {
            Dialog dialog = new AboutDialog(this);
            dialog.setTitle("About");
            dialog.show();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds after onStop has unbound.
        bindToService();
    }

    @Override
    public void onStop() {
        super.onStop();
        // A service started through startVpn keeps running after this unbind, because started
        // services outlive their bindings.
        unbindServices();
    }
}
