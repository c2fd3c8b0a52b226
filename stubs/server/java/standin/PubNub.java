/*
 * Stand-in for PubNub's network service, as far as the app's PubNubService (pubnub-gson 4.21.0, subscribe key
 * only) uses it: the subscribe long poll (v2/subscribe/{subKey}/{channels}/0, time-token handshake with tt=0),
 * presence heartbeat and leave (v2/presence/sub-key/{subKey}/channel/{channels}/heartbeat|leave) and the time
 * call (time/0) the reconnection manager makes. Messages come only from the stand-in server's own publish().
 * Test and start only: never part of the app's classes.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PubNub {

  /** Published messages in order: {tt, channel, message}. */
  private final List<Object[]> log = new ArrayList<>();
  /** When a subscribe call last came in, per channel (ms), so a test can wait for the client to listen. */
  private final Map<String, Long> lastPoll = new HashMap<>();
  /** The last time token given out (17 digits: milliseconds x 10000, strictly increasing). */
  private long last = System.currentTimeMillis() * 10000;

  synchronized void publish(String channel, JsonElement message) {
    last = Math.max(last + 1, System.currentTimeMillis() * 10000);
    log.add(new Object[] {last, channel, message});
    notifyAll();
  }

  /** Answers one PubNub call; the path has no leading slash. */
  JsonElement handle(StandInServer.Req q) throws InterruptedException {
    String[] p = q.path.split("/");
    if (p[0].equals("time")) {
      JsonArray a = new JsonArray();
      synchronized (this) {
        a.add(last);
      }
      return a;
    }
    if (p[1].equals("subscribe")) {
      // The subscribe key is not checked; PubNub's service rejects an unknown key.
      return subscribe(p[2], Arrays.asList(p[3].split(",")), q.p("tt"));
    }
    // Presence is only acknowledged: no occupancy is kept and no join or leave events go out, as
    // PubNub would send.
    return StandInServer.obj("status", 200, "message", "OK", "service", "Presence",
        "action", q.path.endsWith("/leave") ? "leave" : null);
  }

  /**
   * tt=0 answers the current time token at once; otherwise waits up to 5 s (the app's subscribe timeout is 10 s)
   * for messages on the channels published after tt, and answers them in PubNub's envelope.
   */
  private JsonObject subscribe(String subKey, List<String> channels, String tt) throws InterruptedException {
    long since = tt == null ? 0 : Long.parseLong(tt);
    JsonArray m = new JsonArray();
    long t = since;
    synchronized (this) {
      for (String c : channels) {
        lastPoll.put(c, System.currentTimeMillis());
      }
      if (since == 0) {
        t = last;
      }
      // A bounded number of short waits, so a paused clock cannot make the poll endless.
      for (int i = 0; since != 0 && m.size() == 0 && i < 50; i++) {
        for (Object[] e : log) {
          if ((Long) e[0] > since && channels.contains(e[1])) {
            t = (Long) e[0];
            m.add(StandInServer.obj("a", "1", "f", 0, "i", "standin", "p", token(t), "k", subKey,
                "c", e[1], "d", e[2], "b", e[1]));
          }
        }
        if (m.size() == 0) {
          wait(100);
        }
      }
    }
    return StandInServer.obj("t", token(t), "m", m);
  }

  synchronized long lastPoll(String channel) {
    Long t = lastPoll.get(channel);
    return t == null ? 0 : t;
  }

  private static JsonObject token(long t) {
    return StandInServer.obj("t", String.valueOf(t), "r", 1);
  }
}
