package app.talvirex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.lanrivio.orxy.OrxyActivity;
import com.lanrivio.orxy.OrxyService;
import com.lanrivio.orxy.R;

import bindings.OverflowMenuBinding;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * Shows the connection status for a tor control port and runs a background task that stays
 * connected while the fragment is started.
 */
public class ControlFragment extends Fragment implements View.OnClickListener {
  /**
   * Shared across every instance of the fragment, so a recreated view keeps the last status text
   * that was published.
   */
  static final StatusTexts textBindings = new StatusTexts();
  private ControlFragment.ControllerTask task;
  private LogBuffer logBuffer;
  private OverflowMenuBinding binding;
  private OrxyActivity activity;
  private int statusRes = R.string.off;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_info, container, false);
            
    // Get view bindings
    binding = OverflowMenuBinding.bind(v);
    v.findViewById(R.id.menu_overflow).setOnClickListener(this);
            
    // Bind the shared status text fields to the layout
    binding.setTextBindings(textBindings);

    // The cast assumes the host activity is always an OrxyActivity; any other host throws
    // ClassCastException here.
    activity = (OrxyActivity) getActivity();
    logBuffer = activity.logBuffer;

    // Initialize background task which will keep trying to connect to the control port
    // until we stop it.
    task = new ControlFragment.ControllerTask();

    // Initialize the status text
    textBindings.status.set(getString(statusRes));

    // Restores the status saved by onSaveInstanceState, so a recreated fragment starts or stops
    // the task the same way as before.
    if(savedInstanceState != null) {
        updateStatus(savedInstanceState.getInt("state"));
    }

    return v;
  }

  @Override
  public void onStart() {
    super.onStart();
    startTask();
  }

  @Override
  public void onStop() {
    super.onStop();
    stopTask();
  }

  /**
   * Callers must pass a string resource ID; only off, on and connecting change the colour or the
   * task state, and any other value just updates the text.
   */
  public void updateStatus(int newStatusRes) {
    // Set it to the new status
    textBindings.status.set(getResources().getString(newStatusRes));
    // Returning here is what keeps a repeated "on" from restarting the task or resetting the
    // colour.
    if(newStatusRes == statusRes)
        return; // this is a no-op except for changing the text

    statusRes = newStatusRes;

    switch(newStatusRes) {
      case R.string.off:
      {
          // Change text color
          int color = getResources().getColor(R.color.secondary_text_default_material_dark);
          binding.titleText.setTextColor(color);
            
          // Clear the bootstrap text
          task.updateStatusText("", "");
          // Cancelling the task closes the connection once its poll loop ends.
          stopTask();
            
          break;
      }
      case R.string.on:
      {
          // Start updating bandwidth values
          startTask();

          // Change text color to accent
          int color = getResources().getColor(R.color.accent);
          binding.titleText.setTextColor(color);

          break;
      }
      // The connecting state leaves the colour as it was and starts the task without cancelling
      // anything first.
      case R.string.connecting:
          task.updateStatusText("0/100", "Configuring Controller");
          startTask(); // Connect to the controller
          break;
    }
  }

  @Override
  public void onClick(View v) {
    PopupMenu popupHelper = new PopupMenu(activity, v);
    popupHelper.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        return false;
      }
    });

    popupHelper.getMenuInflater().inflate(R.menu.main, popupHelper.getMenu());
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_text));
    
    // Depends on the main menu defining a share item with a ShareActionProvider; without one, the
    // cast fails or the lookup throws.
    MenuItem share = popupHelper.getMenu().findItem(R.id.share);
    ((ShareActionProvider)MenuItemCompat.getActionProvider(share)).setShareIntent(shareIntent);
    
    popupHelper.show();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
      savedInstanceState.putInt("state", statusRes);
  }

  /**
   * An AsyncTask can run only once, so a finished or cancelled task is swapped for a new instance,
   * and a running one that is not cancelled is left alone.
   */
  private void startTask() {
    switch(task.getStatus()) {
      case PENDING:
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        break;
      case RUNNING:
        // A cancelled task stays RUNNING until its poll loop ends
        if (!task.isCancelled())
          break;
      default:
        // Tasks can only run once so we are reinstantiating if needed
        task = new ControlFragment.ControllerTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * A FINISHED task is skipped, since there is nothing left to cancel.
   */
  private void stopTask() {
    switch(task.getStatus()) {
      case PENDING:
      case RUNNING:
        task.cancel(true); // Stop background task
        break;
    }
  }
    
  /**
   * Background task that keeps the control connection open and publishes its events to the UI.
   */
  class ControllerTask extends AsyncTask<Void, String, Void> {
    private ControlConnection connection;
    /**
     * Copied when the task is created, so each new task starts from the fragment's status at that
     * moment.
     */
    private int pendingStatus = statusRes;
    HashMap exitNodes = new HashMap<>();
    String country = "";
    String ipAddress = "";

    /**
     * Creates the control connection and registers the event listeners.
     */
    ControllerTask() {
      // Initialize connection and register event listeners
      connection = OrxyService.createConfig(activity, 0);
      // Listeners are registered in the constructor, before execute, so no events are lost once
      // the poll loop starts.
      connection.addEventListener("CIRC", circuitListener);
      connection.addEventListener("WARN", statusListener);
      connection.addEventListener("ERR", statusListener);
      connection.addEventListener("NOTICE", statusListener);
      connection.addEventListener("STATUS_GENERAL", statusListener);
    }

    private ControlEventListener reachabilityListener = new ControlEventHandler(this, 0);
    ControlEventListener bootstrapListener = new ControlEventHandler(this, 1);
    ControlEventListener countryListener = new ControlEventHandler(this, 3);
    private ControlEventListener statusListener = new ControlEventHandler(this, 4);
    private ControlEventListener bandwidthListener = new ControlEventHandler(this, 5);
    ControlEventListener nodeListener = new ControlEventHandler(this, 6);
    private ControlEventListener circuitListener = new ControlEventHandler(this, 7);

    void publishBandwidth(long outKbps, long inKbps) {
      this.publishProgress("", "", "", outKbps + " / " + inKbps + " kbps");
    }

    void publishExits() {
      StringBuilder builder = new StringBuilder();
      // A HashMap gives no fixed order, so the order of the exit list can change from one update
      // to the next.
      for (String key : (Set<String>) exitNodes.keySet()) {
        builder.append((String) exitNodes.get(key));
        builder.append(" / ");
      }
      // The number of arguments selects the handler in onProgressUpdate; three means the exit
      // list, in the last slot.
      this.publishProgress("", "", builder.append("EXITS").toString());
    }

    void setPendingStatus(int status) {
      pendingStatus = status;
      // An empty publish means "apply pendingStatus" on the UI thread.
      this.publishProgress();
    }

    void publishBootstrap(String progress, String summary) {
      this.publishProgress(progress + "/100", summary);
    }

    void publishLog(String message) {
      this.publishProgress(message);
    }

    void publishValues(String[] values) {
      this.publishProgress(values);
    }

    /**
     * Can run twice for one bootstrap, once from the 100% progress line and once from the
     * established notice, which registers the listeners again.
     */
    void onCircuitEstablished(ControlConnection connection) {
      pendingStatus = R.string.on;
      this.publishProgress(); // finish the bootstrap process
      connection.addEventListener("STATUS_CLIENT", statusListener);
      connection.getInfo("circuit-status", circuitListener);
      connection.addEventListener("BW", bandwidthListener);
      connection.getInfo("address", new ControlEventHandler(this, 2));
    }
            
    @Override
    protected void onPreExecute() {
      // When already on, skips bootstrapping and only subscribes to circuit and bandwidth updates.
      if(R.string.on == statusRes) {
        connection.addEventListener("STATUS_CLIENT", statusListener);

        // If we're on, register for updates about the circuit
        connection.getInfo("circuit-status", circuitListener);
        connection.addEventListener("BW", bandwidthListener);
      } else {
        if(R.string.off != statusRes) {
          // Set text to "Configuring ..."
          updateStatusText("0/100", "Configuring Controller");
        }
        // Checking directory reachability starts the bootstrap process
        connection.getInfo("status/reachability-succeeded/dir", reachabilityListener);
      }
    }
            
    @Override
    protected Void doInBackground(Void... params) {
      boolean keepRunning;
      do {
        // Holds the connection lock for each connect and poll, so other threads that take this
        // lock wait until the 5 s poll returns.
        synchronized (connection) {
          try {
            if(!connection.connected) {
              connection.connect();
            }
            keepRunning = connection.poll(5000);
          } catch(IOException ex) {
            // Any I/O failure ends the loop; after the connection closes, onPostExecute sets the
            // status to off.
            keepRunning = false;
          }
        }
      } while(keepRunning && !isCancelled());
      connection.close();
      return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {

      // Routes each update by the number of values published: 0 status, 1 log, 2 status lines, 3
      // exits, 4 bandwidth.
      switch(values.length) {
        // Status change
        case 0:
          activity.updateStatus(pendingStatus);
          break;
        case 1:
          logBuffer.lines.add(values[0]);
          logBuffer.notifyChanged();
          break;
        case 2: // update both status lines
          updateStatusText(values[0], values[1]);
          break;
        case 3: // update exit node status
          // Make sure we're still on
          if(R.string.on == statusRes) {
            textBindings.summary.set(values[2]);
          }
          break;
        case 4: // update bandwidth
          textBindings.progress.set(values[3]);
          break;
      }
    }

    private void updateStatusText(String progressText, String summaryText) {
        textBindings.progress.set(progressText);
        textBindings.summary.set(summaryText);
    }

    @Override
    protected void onPostExecute(Void result) {
      // Runs only when the loop ended without cancellation, e.g. after an I/O error.
      releaseResources();
    }

    @Override
    protected void onCancelled(Void result) {
      updateStatusText("", "");
      logBuffer.notifyChanged();
    }

    @Override
    protected void onCancelled() {
      // Clear the bootstrap text
      updateStatusText("", "");

      logBuffer.notifyChanged();
    }

    private void releaseResources() {
      logBuffer.notifyChanged();

      // Set status as off
      activity.updateStatus(R.string.off);
    }
  }
}
