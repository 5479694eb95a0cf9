/*
 * Waits for a circuit-established signal and then forwards it once to a delegate listener. Mode 0
 * watches for the STATUS_CLIENT event text, and any other mode treats a reply of "1" as success.
 * Otherwise, while the client is connected, it schedules a RetryTask ten seconds later that
 * queries again and reports back to this same listener. On success the stored connection's timer
 * is cancelled and the STATUS_CLIENT handler is replaced with ControlConnection.IGNORE before the
 * delegate is called.
 */
package app.talvirex;

public class ReachabilityListener implements ControlEventListener {
  private final int mode;
  private final ControlConnection connection;
  private final ControlEventListener delegate;

  public ReachabilityListener(ControlConnection connection, ControlEventListener delegate, int mode) {
    this.mode = mode;
    this.connection = connection;
    this.delegate = delegate;
  }

  @Override
  public void onEvent(ControlConnection client, int code, String type, String data) {
    switch(mode) {
      case 0: {
        ControlEventListener delegate = this.delegate;
        if(data.equals("NOTICE CIRCUIT_ESTABLISHED")) {
          connection.timer.cancel();

          // Unregister this listener (STATUS_CLIENT)
          client.eventListeners.remove("STATUS_CLIENT".toUpperCase());
          client.addEventListener("STATUS_CLIENT", ControlConnection.IGNORE);
          delegate.onEvent(client, code, type, data);
        }
        break;
      }
      default: {
        ControlEventListener delegate = this.delegate;
        if(data.equals("1")) {
          connection.timer.cancel();

          // Unregister this listener (STATUS_CLIENT)
          client.eventListeners.remove("STATUS_CLIENT".toUpperCase());
          client.addEventListener("STATUS_CLIENT", ControlConnection.IGNORE);
          delegate.onEvent(client, code, type, data);
        } else if (client.connected) {
          // Not established yet, wait and try again later
          try {
              // Scheduling on a cancelled timer throws IllegalStateException, for instance after
              // success, and it is swallowed so no retry happens.
              connection.timer.schedule(new RetryTask(this, client, this), 10000L);
          } catch (IllegalStateException e) {
              // Timer already cancelled
          }
        }

        break;
      }
    }
  }
}
