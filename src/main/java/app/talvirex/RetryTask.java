/*
 * When it fires, asks for status/circuit-established again only if the connection is still
 * connected, and routes the reply to the given listener.
 */
package app.talvirex;

import java.util.TimerTask;

public class RetryTask extends TimerTask {
  private final ControlConnection connection;
  private final ControlEventListener listener;

  public RetryTask(ReachabilityListener outerInstance, ControlConnection connection, ControlEventListener listener) {
    this.connection = connection;
    this.listener = listener;
  }

  @Override
  public synchronized void run() {
    if (connection.connected) {
      connection.getInfo("status/circuit-established", listener);
    }
  }
}
