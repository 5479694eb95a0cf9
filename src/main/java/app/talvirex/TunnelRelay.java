package app.talvirex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Copies bytes from one socket to the other until either closes, then closes both and drops them
 * from the server's socketDescriptors.
 */
public class TunnelRelay implements Runnable {
  private final SslTunnelServer server;
  private final Socket from;
  private final Socket to;

  public TunnelRelay(SslTunnelServer server, Socket from, Socket to) {
    this.server = server;
    this.from = from;
    this.to = to;
  }

  @Override
  public void run() {
    byte[] buffer = new byte[16384];
    try {
      InputStream in = from.getInputStream();
      OutputStream out = to.getOutputStream();
      int n = in.read(buffer);
      while (n >= 0) {
        out.write(buffer, 0, n);
        out.flush();
        n = in.read(buffer);
      }
    } catch (IOException e) {
    } finally {
      for (Socket s : new Socket[]{ from, to }) {
        try {
          server.closeTunnelSocket(s);
        } catch (IOException e) {
        }
      }
    }
  }
}
