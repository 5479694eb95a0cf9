/*
 * Turns each control-connection reply or event into calls on its ControllerTask, using one parsing
 * branch picked by the fixed kind number: log lines, bootstrap progress, status changes, bandwidth
 * and exit-node updates. Several branches send follow-up requests on the same connection with the
 * task's other listeners, so one reply drives the next step. Reachability leads to bootstrap
 * tracking, and built circuits lead to per-relay node lookups. The task's shared exitNodes map is
 * filled by kind 6 and pruned by the default branch.
 */
package app.talvirex;

import com.lanrivio.orxy.R;

import java.util.HashSet;
import java.util.Scanner;
import java.util.regex.MatchResult;

public class ControlEventHandler implements ControlEventListener {
  private final ControlFragment.ControllerTask task;
  private final int kind;

  public ControlEventHandler(ControlFragment.ControllerTask task, int kind) {
    this.task = task;
    this.kind = kind;
  }

  @Override
  public void onEvent(ControlConnection connection, int replyCode, String type, String lines) {
    switch(kind) {
      case 0:
        task.setPendingStatus(R.string.connecting);
        task.publishBootstrap("0", "Controller Configured");
        task.publishLog("Enabling TOR Network");
        task.publishLog("Checking Reachability: " + lines);
        // A reply of "1" triggers the bootstrap-phase query, and STATUS_CLIENT is subscribed in
        // either case so bootstrap events still arrive.
        if(lines.equals("1")) {
          task.publishBootstrap("0", "Directory Reachable");
          connection.getInfo("status/bootstrap-phase", task.bootstrapListener);
        } else {
          task.publishBootstrap("0", "Directory Unreachable - " + lines);
        }
        connection.addEventListener("STATUS_CLIENT", task.bootstrapListener);
        break;
      case 1: {
        task.publishLog(type + " " + lines);
        if(lines.equals("NOTICE CIRCUIT_ESTABLISHED")) {
          task.onCircuitEstablished(connection);
        } else {
          Scanner scanner = new Scanner(lines);
          // The lazy groups take the progress digits and the quoted summary. For example, "NOTICE
          // BOOTSTRAP PROGRESS=85 TAG=x SUMMARY=\"Loading\"" gives "85" and "Loading", and a
          // progress of "100" also completes the circuit.
          if(scanner.findInLine("BOOTSTRAP.*?PROGRESS=(\\d+).*?SUMMARY=\"([^\"]+)\"") != null) {
            MatchResult result = scanner.match();
            String progress = result.group(1);
            String summary = result.group(2);
            if(progress.equals("100"))
              task.onCircuitEstablished(connection);
            // This search starts after the summary match, so a WARNING placed before SUMMARY is
            // missed. With WARNING="y" the summary becomes "Loading - y".
            if(scanner.findInLine("WARNING=\"([^\"]+)\"") != null) {
              result = scanner.match();
              summary += " - " + result.group(1);
            }
            scanner.close();
            task.publishBootstrap(progress, summary);
          }
        }
        break;
      }
      case 2: // ip-to-country
        // Skipped for 5xx codes; otherwise the reply text becomes task.country and feeds an
        // ip-to-country query answered by kind 3.
        if (replyCode / 100 != 5) {
            task.country = lines;
            connection.getInfo("ip-to-country/" + task.country, task.countryListener);
        }
        break;
      case 3: // ip-address
        if (replyCode / 100 == 2 ) {
            task.ipAddress = lines; // based on replyCode to avoid spurious data
        }
        // Published even on non-2xx replies, using whatever the two fields already hold.
        task.publishValues(new String[]{task.country, task.ipAddress});

        break;
      case 4: // status events
        if(lines.length() > 0) {
            task.publishLog(type + " " + lines);
        }
        break;
      case 5: { // setEvents BW
        // Parse the BW event (bytes read and bytes written)
        Scanner scanner = new Scanner(lines);
        long bytesIn = 0, bytesOut = 0;
        // For a BW line "2048 1024", in is 2048 and out is 1024, which are published as 8 out and
        // 16 in. With no match both stay 0.
        if(scanner.findInLine("^(\\d+) (\\d+)") != null) {
          MatchResult result = scanner.match();
          bytesIn = Long.parseLong(result.group(1));
          bytesOut = Long.parseLong(result.group(2));
        }
        scanner.close();

        // The formula below converts bytes to kilobits
        task.publishBandwidth((bytesOut * 8) / 1024, (bytesIn * 8) / 1024);
        break;
      }
      case 6: { // NS details
        // Log the node details, then record the address of exit nodes
        task.publishLog(lines);
        // Only entries whose text contains "s Exit" are recorded. The first dotted IPv4 address is
        // stored under the third slash-separated part of the request type.
        if(lines.indexOf("s Exit") >= 0) {
          Scanner scanner = new Scanner(lines);
          if(scanner.findInLine("(\\d+\\.\\d+\\.\\d+\\.\\d+)") != null) {
            String requestString = type; // "ns/id/<fingerprint>"
            String[] splitString = requestString.split("/", 3);
            if(splitString.length == 3) { // sanity check
              String nickname = splitString[2];
              String address = scanner.match().group(1); // grab the match
              task.exitNodes.put(nickname, address);
            }
          }
          scanner.close();
        }
        // Exits are republished even when nothing was added.
        task.publishExits();
        break;
      }
      default: { // circuit-status reply and CIRC events
        // Build a list of relays in built circuits so that we can display
        // information about the exit nodes.
        HashSet<String> circuitsBuilt = new HashSet<String>();
        // Each CRLF-separated line is matched for circuit id, status and comma-separated path, and
        // lines with other statuses are ignored.
        Scanner scanner = (new Scanner(lines)).useDelimiter("\r\n");
        task.publishLog(type + " " + lines);
        while(scanner.hasNext()) {
          lines = scanner.next();
          Scanner firstLine = new Scanner(lines);
          if(firstLine.findInLine("^\\d+ (BUILT|CLOSED) ([^ ]+)") != null) {
            MatchResult result = firstLine.match();
            String circuitStatus = result.group(1);
            String chainedRouters = result.group(2);
            boolean built = circuitStatus.equals("BUILT");
            firstLine.close();
            Scanner circuit = new Scanner(chainedRouters).useDelimiter(",");
            while(circuit.hasNext()) {
              // Get the fingerprint
              // Fingerprint~Nickname
              String routerData = circuit.next();
              int tildeIndex = routerData.indexOf("~");
              // The entry "$AB12~relay" gives tilde index 5 and id "AB12". The first character is
              // dropped, and entries whose tilde sits at index 0 or 1 are skipped.
              if(tildeIndex > 1) {
                String routerId =
                    routerData.substring(1, tildeIndex);
                // We don't use the nicknames for anything
                String nickName = routerData.substring(tildeIndex,
                                                       routerData.length());
                // Relays on BUILT circuits are collected, with the set removing duplicates, while
                // relays on CLOSED circuits leave exitNodes under the same id key.
                if(built)
                  circuitsBuilt.add(routerId);
                else
                  task.exitNodes.remove(routerId);
              }
            }
            circuit.close();
          }
        }
        scanner.close();

        // Request node details for each relay in a built circuit
        for (String router : circuitsBuilt)
          connection.getInfo("ns/id/" + router, task.nodeListener);
        task.publishExits();
        break;
      }
    }
  }
}
