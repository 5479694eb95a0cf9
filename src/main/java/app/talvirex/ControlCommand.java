/*
 * Bundles a command string with its payload, type code, reply listener and completion flag, plus
 * an empty builder for collecting its reply.
 */
package app.talvirex;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Represents a command to be sent over the control connection.
 */
public final class ControlCommand {
  private static final AtomicLong nextId = new AtomicLong(0);

  ControlEventListener listener;
  byte[] payload;
  int type;
  final long id;
  boolean complete;
  String command;
  StringBuilder reply;

  public ControlCommand(ControlEventListener listener, String command, byte[] payload, int type, boolean complete) {
    this.listener = listener;
    this.payload = payload;
    this.type = type;

    reply = new StringBuilder();
    // Ids come from one static atomic counter starting at 0, so each instance gets a distinct,
    // increasing value even when built on different threads.
    this.id = nextId.getAndIncrement();
    this.complete = complete;
    this.command = command;
  }
}
