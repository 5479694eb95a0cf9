/*
 * Accepts any reply or event and discards it, changing nothing.
 */
package app.talvirex;

public class IgnoringEventListener implements ControlEventListener {
  @Override
  public void onEvent(ControlConnection connection, int replyCode, String type, String lines) {}
}
