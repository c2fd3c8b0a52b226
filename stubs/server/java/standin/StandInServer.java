/*
 * Stand-in for the app's own backend: the REST API of TornerexRestApi (jobs.md §4: health, assets, users, slots,
 * bids, alerts, catalogs, lots, search, addresses, payment methods, payments, invoices, reports, pushes, time
 * zones, analytics) with its error headers (X-Error, X-Error-Code, X-Error-Obtrusive, X-Error-Acknowledge,
 * X-Error-Confirm), plus PubNub (see PubNub.java) and Braintree's client API (braintree(): the gateway of the app's
 * Braintree key) on the same port, and tiny generated PNGs for image URLs.
 * In-memory state seeded from stubs/server/seed.json; fields starting with "_" are the stand-in's own and never
 * sent. Control calls under /_control/ (close, open, bid, billing, assets, down, push, reset, state) are for tests and tries.
 * Test and start only: never part of the app's classes. Binds 127.0.0.1 only.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StandInServer implements HttpHandler {

  static final Gson GSON = new Gson();

  private final HttpServer http;
  private final String base;
  private final PubNub pubNub = new PubNub();
  private final long started = System.currentTimeMillis();
  private JsonObject db;
  private boolean billingPaid;
  /** Set by the control call down?on=true: every other call is refused, as by a server that is down. */
  private boolean down;
  private int nextId;
  /** Groups of the last route matched (routes run one at a time). */
  private String[] g;

  private StandInServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    base = "http://127.0.0.1:" + port() + "/";
    reset();
    http.createContext("/", this);
    http.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "standin");
      t.setDaemon(true);
      return t;
    }));
    http.start();
  }

  /** Starts a server on 127.0.0.1; port 0 picks a free port (see port()). */
  public static StandInServer start(int port) throws IOException {
    return new StandInServer(port);
  }

  public int port() {
    return http.getAddress().getPort();
  }

  /** http://127.0.0.1:PORT/ */
  public String baseUrl() {
    return base;
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws IOException {
    System.out.println("Stand-in server on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base);
  }

  private synchronized void reset() throws IOException {
    InputStream in = StandInServer.class.getResourceAsStream("seed.json");
    if (in == null) {
      in = new FileInputStream(System.getProperty("standin.seed", "stubs/server/seed.json"));
    }
    try (Scanner sc = new Scanner(in, "UTF-8")) {
      db = new JsonParser().parse(sc.useDelimiter("\\A").next().replace("{base}", base)).getAsJsonObject();
    }
    for (JsonObject i : all("invoices")) if (!i.has("timestamp")) i.addProperty("timestamp", now());
    for (JsonObject l : all("lots")) {
      arr(l, "variations");
      arr(l, "lot_upsells");
      if (!l.has("time_to_ship")) l.addProperty("time_to_ship", "3-5 business days");
    }
    arr(db, "_nonces");
    billingPaid = false;
    down = false;
    nextId = 9000;
  }

  @Override public void handle(HttpExchange ex) throws IOException {
    String[] headers = {};
    int status = 200;
    String type = "application/json";
    byte[] body;
    try {
      Req q = new Req(ex);
      // PubNub calls that fail get this server's plain-text error answer, where PubNub's service
      // answers errors in JSON.
      if (q.path.startsWith("v2/") || q.path.startsWith("time/")) {
        body = GSON.toJson(pubNub.handle(q)).getBytes(StandardCharsets.UTF_8);
      } else if (q.path.startsWith("img/")) {
        type = "image/png";
        body = png(q.path);
      } else if (q.path.matches("help|orders/\\d+|users/\\w+")) {
        type = "text/html";
        body = ("<html><body><h1>" + q.path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
      } else {
        synchronized (this) {
          q.user = find("users", "secret", ex.getRequestHeaders().getFirst("X-User-Secret"));
          // the device's push channel (X-Device-Token) is kept with the signed-in user it came with
          String device = ex.getRequestHeaders().getFirst("X-Device-Token");
          if (q.user != null && device != null) q.user.addProperty("_device_token", device);
          body = GSON.toJson(route(q)).getBytes(StandardCharsets.UTF_8);
        }
      }
    } catch (Fail f) {
      status = f.status;
      headers = f.headers;
      type = "text/plain";
      body = f.getMessage().getBytes(StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 500;
      headers = new String[] {"X-Error", String.valueOf(e).replaceAll("\\s+", " ")};
      type = "text/plain";
      body = headers[1].getBytes(StandardCharsets.UTF_8);
    }
    ex.getResponseHeaders().set("Content-Type", type.startsWith("image") ? type : type + "; charset=utf-8");
    for (int i = 0; i < headers.length; i += 2) {
      ex.getResponseHeaders().set(headers[i], headers[i + 1]);
    }
    ex.sendResponseHeaders(status, body.length);
    ex.getResponseBody().write(body);
    ex.close();
  }

  private Object route(Req q) throws Exception {
    JsonObject u = q.user;
    if (down && !q.path.startsWith("_control/")) throw fail(503, "Service unavailable");
    if (is(q, "GET health")) return "OK";
    if (is(q, "GET assets\\.json")) {
      return put(db.getAsJsonObject("assets").deepCopy(), "client_config", obj("server_timestamp", date(now())));
    }
    if (is(q, "GET assets/options\\.json")) return drawer(u);
    if (is(q, "POST users/authenticate\\.json")) return out(signIn(q));
    if (is(q, "POST users/sign_up\\.json")) return out(signUp(q));
    if (is(q, "POST users/reset_password\\.json")) {
      need(find("users", "email", lower(q.p("email"))), "Account");
      arr(db, "_password_resets").add(lower(q.p("email")));
      return obj("message", "Password reset instructions were sent to " + q.p("email"));
    }
    if (is(q, "GET timezones")) return db.get("timezones");
    if (is(q, "GET catalogs/navigation\\.json")) return db.get("catalog_groups");
    if (is(q, "GET catalogs/(\\d+)\\.json")) {
      need(catalog(g[1]), "Catalog");
      // pages count from 0: the app asks for page 0 first, then 1 (and after the grouped alerts, page 1 of the rest)
      int page = q.p("page") == null ? 0 : Math.max(0, Integer.parseInt(q.p("page")));
      return obj("lots", lots(open(l -> g[1].equals(s(l, "_catalog"))), page * 10, 10, u));
    }
    if (is(q, "GET lots/(\\d+)\\.json")) return lotJson(lot(g[1]), u);
    if (is(q, "GET similarities/(\\d+)/related_products")) {
      // the other open lots of the lot's catalog group
      JsonObject lot = lot(g[1]);
      List<String> kin = new ArrayList<>();
      for (JsonElement group : db.getAsJsonArray("catalog_groups")) {
        List<String> ids = new ArrayList<>();
        for (JsonElement c : group.getAsJsonObject().getAsJsonArray("catalogs")) ids.add(s(c.getAsJsonObject(), "id"));
        if (ids.contains(s(lot, "_catalog"))) kin = ids;
      }
      List<String> catalogs = kin;
      return obj("related", lots(open(l -> l != lot && catalogs.contains(s(l, "_catalog"))), 0, 6, u));
    }
    if (is(q, "GET users/(\\w+)/storefront\\.json")) return lots(open(l -> g[1].equals(s(l, "user_id"))), 0, 50, u);
    if (is(q, "GET slots/universal\\.json")) return universal(q, u);
    if (is(q, "GET search\\.json")) return search(q, u);
    if (is(q, "GET search/auto_complete\\.json")) return suggestions(q);
    if (is(q, "GET search/popular\\.json")) {
      return obj("recent_popular", db.get("popular"), "recent_user_searches", u == null ? new JsonArray() : arr(u, "_searches"));
    }
    if (is(q, "GET reports/reasons_local\\.json")) return db.get("report_reasons");
    if (is(q, "GET pushes/(\\d+)\\.json")) return out(need(find("pushes", "id", g[1]), "Push"));
    if (is(q, "POST analytics/?")) {
      arr(db, "_analytics").addAll(q.json().getAsJsonArray("events"));
      return obj("received", db.getAsJsonArray("_analytics").size());
    }
    if (is(q, "(GET|POST) _control/(\\w+)")) return control(q);
    if (is(q, "(GET|POST) merchants/(\\w+)/client_api/v1/(.+)")) return braintree(q, g[2], g[3]);
    if (u == null) throw fail(401, "Please sign in");
    // Below: the signed-in user's calls
    if (is(q, "POST users/update_profile\\.json")) return out(updateProfile(u, q.json()));
    if (is(q, "POST bids\\.json")) {
      return bid(u, q.p("bid[lot_id]"), q.p("bid[amount_local]"), "true".equals(q.p("bid[confirmed]")));
    }
    if (is(q, "POST alerts\\.json")) {
      JsonObject lot = lot(q.p("alert[lot_id]"));
      JsonObject a = alert(u, id(lot));
      if (a == null) {
        db.getAsJsonArray("alerts").add(a = obj("id", next(), "user_id", id(u), "lot_id", id(lot)));
        // where it was set from, as sent
        for (String k : new String[] {"view", "source", "catalog_id", "category", "position"}) put(a, k, q.p("alert[" + k + "]"));
      }
      return a;
    }
    if (is(q, "DELETE alerts/(\\d+)\\.json")) {
      JsonObject a = need(alert(u, g[1]), "Alert");
      db.getAsJsonArray("alerts").remove(a);
      return a;
    }
    if (is(q, "GET alerts\\.json")) return alerts(q, u);
    if (is(q, "(GET|POST) lots/(\\d+)/buy_now\\.json")) return out(buyNow(u, lot(g[2]), g[1].equals("POST")));
    if (is(q, "GET invoices\\.json")) return out(unpaid(u));
    if (is(q, "GET mailing_addresses\\.json")) return out(mine("addresses", u));
    if (is(q, "POST mailing_addresses\\.json")) {
      JsonObject a = obj("id", Long.parseLong(next()), "_user", id(u));
      address(u, a, q.json());
      db.getAsJsonArray("addresses").add(a);
      return out(mine("addresses", u));
    }
    if (is(q, "PUT mailing_addresses/(\\d+)\\.json")) {
      return out(address(u, need(mine(u, "addresses", "id", g[1]), "Address"), q.json()));
    }
    if (is(q, "DELETE mailing_addresses/(\\d+)\\.json")) {
      JsonObject a = need(mine(u, "addresses", "id", g[1]), "Address");
      db.getAsJsonArray("addresses").remove(a);
      List<JsonObject> left = mine("addresses", u);
      if (b(a, "default") && !left.isEmpty()) left.get(0).addProperty("default", true);
      return out(left);
    }
    if (is(q, "GET payment_methods/supported\\.json")) return obj("payment_methods", out(mine("cards", u)));
    if (is(q, "POST payment_methods\\.json")) {
      if (empty(q.p("nonce"))) throw fail(422, "The card could not be saved");
      List<JsonObject> cards = mine("cards", u);
      for (JsonObject c : cards) c.addProperty("selected", false);
      JsonObject n = find("_nonces", "nonce", q.p("nonce"));
      JsonObject c = obj("token", "card-" + next(), "description", n != null ? s(n, "description") : "Card " + (cards.size() + 1), "type", "credit_card",
          "card_type", "visa", "selected", true, "_user", id(u));
      db.getAsJsonArray("cards").add(c);
      return out(c);
    }
    if (is(q, "DELETE payment_methods/([\\w-]+)\\.json")) {
      db.getAsJsonArray("cards").remove(need(mine(u, "cards", "token", g[1]), "Payment method"));
      return out(mine("cards", u));
    }
    if (is(q, "GET payments/summary\\.json")) return summary(q, u);
    if (is(q, "POST payments/execute\\.json")) return execute(q, u);
    if (is(q, "POST reports\\.json")) {
      lot(q.p("reportable_id"));
      boolean known = false;
      for (JsonElement r : db.getAsJsonArray("report_reasons")) known |= r.getAsJsonObject().has(String.valueOf(q.p("reason")));
      if (!known) throw fail(422, "Please choose a reason");
      JsonObject r = obj("id", next(), "reportable_id", q.p("reportable_id"), "reportable_type", q.p("reportable_type"),
          "reason", q.p("reason"), "comment", q.p("comment"), "user_id", id(u));
      arr(db, "_reports").add(r);
      return r;
    }
    throw fail(404, "Not found");
  }

  /** Tests' and tries' own calls: /_control/close?lot=ID[&winner=USER], open?lot=ID, bid?lot=ID&user=USER[&amount=N],
   *  billing?paid=true|false, push?id=N[&type=T] (shown once by the next slots/universal), reset, state. */
  private Object control(Req q) throws Exception {
    switch (g[2]) {
      case "close": {
        JsonObject lot = lot(q.p("lot"));
        if (!"live".equals(s(lot, "_state"))) throw fail(422, "Lot " + id(lot) + " is not live");
        String winner = q.p("winner") != null ? q.p("winner") : s(lot, "_bidder");
        JsonObject w = winner == null ? null : need(find("users", "id", winner), "User");
        put(lot, "_state", "closed", "_closed_at", now(), "_bidder", winner, "_buyer", winner);
        JsonObject inv = null;
        if (w != null) {
          put(w, "lots_won_count", n(w, "lots_won_count") + 1);
          inv = invoice(w, lot, n(lot, "_price"), false);
        }
        publish(lot);
        return obj("lot", lotJson(lot, w), "invoice", inv == null ? null : out(inv));
      }
      case "open": {
        JsonObject lot = lot(q.p("lot"));
        if ("closed".equals(s(lot, "_state"))) throw fail(422, "Lot " + id(lot) + " is closed");
        publish(put(lot, "_state", "live"));
        return lotJson(lot, null);
      }
      case "bid": {
        String amount = q.p("amount") != null ? q.p("amount") : String.valueOf(n(lot(q.p("lot")), "_price") + 1);
        return bid(need(find("users", "id", q.p("user")), "User"), q.p("lot"), amount, true);
      }
      case "assets":
        // sets fields of the assets the app loads at start, e.g. assets?upgrades.must_update=true
        for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
          JsonObject o = db.getAsJsonObject("assets");
          String[] k = e.getKey().split("\\.");
          for (int i = 0; i < k.length - 1; i++) {
            if (!o.has(k[i])) o.add(k[i], new JsonObject());
            o = o.getAsJsonObject(k[i]);
          }
          String v = e.getValue().get(0);
          put(o, k[k.length - 1], v.matches("true|false") ? (Object) Boolean.valueOf(v) : v);
        }
        return db.get("assets");
      case "down":
        down = "true".equals(q.p("on"));
        return obj("down", down);
      case "billing":
        billingPaid = "true".equals(q.p("paid"));
        return obj("paid", billingPaid);
      case "push":
        db.add("_push", obj("push_id", Integer.parseInt(q.p("id")), "push_type", q.p("type") == null ? "reminder" : q.p("type")));
        return db.get("_push");
      case "reset":
        reset();
        return obj("reset", true);
      case "state":
        return db;
      case "pubnub":
        return obj("last_poll", pubNub.lastPoll(q.p("channel")));
      default:
        throw fail(404, "Unknown control call");
    }
  }

  // Users

  private JsonObject signIn(Req q) throws Fail {
    if (q.p("user_secret") != null) {
      JsonObject u = find("users", "secret", q.p("user_secret"));
      if (u == null) throw fail(401, "Your session has expired");
      return u;
    }
    if (q.p("email") != null) {
      JsonObject u = find("users", "email", lower(q.p("email")));
      if (u == null || q.p("password") == null || !q.p("password").equals(s(u, "_password"))) {
        throw fail(401, "Invalid email or password");
      }
      return u;
    }
    // Facebook access tokens and Google id tokens are taken as given: one account per token.
    String token = q.p("access_token") != null ? q.p("access_token") : q.p("code");
    if (empty(token)) throw fail(422, "Missing credentials");
    JsonObject u = find("users", "_social", token);
    return u != null ? u : newUser("New member", null, null, q.p("user[time_zone]"), null, token);
  }

  private JsonObject signUp(Req q) throws Fail {
    String email = lower(q.p("user[email]")), pw = q.p("user[password]"), name = q.p("user[name]");
    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(422, "Email is invalid");
    if (find("users", "email", email) != null) throw fail(422, "Email has already been taken");
    // email-only sign-up (the inline popup, the email-only variant) sends no password
    if (!empty(pw) && pw.length() < 6) throw fail(422, "Password is too short (minimum is 6 characters)");
    return newUser(empty(name) ? email.substring(0, email.indexOf('@')) : name, email, empty(pw) ? null : pw, q.p("user[time_zone]"),
        q.p("user[country]"), null);
  }

  private JsonObject newUser(String name, String email, String pw, String tz, String country, String social) {
    String id = next();
    JsonObject u = obj("id", id, "name", name, "email", email == null ? "member" + id + "@example.com" : email, "_password", pw, "_social", social,
        "secret", UUID.randomUUID().toString(), "country", empty(country) ? "United States" : country, "created_at", date(now()),
        "time_zone", tz, "needs_bid_warning", true, "admin", false, "lots_won_count", 0, "bids_count", 0,
        "invitation_code", "INV" + id);
    db.getAsJsonArray("users").add(u);
    return u;
  }

  private JsonObject updateProfile(JsonObject u, JsonObject in) throws Fail {
    String email = lower(s(in, "email")), pw = s(in, "password");
    JsonObject other = find("users", "email", email);
    if (email != null && !email.contains("@")) throw fail(422, "Email is invalid");
    if (other != null && other != u) throw fail(422, "Email has already been taken");
    if (pw != null && pw.length() < 6) throw fail(422, "Password is too short (minimum is 6 characters)");
    return put(u, "name", s(in, "name"), "email", email, "_password", pw, "country", s(in, "country"),
        "time_zone", s(in, "time_zone"));
  }

  private JsonArray drawer(JsonObject u) {
    JsonArray res = new JsonArray();
    if (u != null) res.add(db.get("drawer_greeting"));
    for (JsonElement e : db.getAsJsonArray("drawer")) {
      JsonArray rows = new JsonArray();
      for (JsonElement r : e.getAsJsonObject().getAsJsonArray("rows")) {
        JsonObject row = r.getAsJsonObject().deepCopy();
        if (u != null || !b(row, "_user")) {
          int unpaid = u == null ? 0 : unpaid(u).size();
          rows.add("invoices".equals(s(row, "action")) ? put(row, "count", unpaid, "unseen", unpaid) : row);
        }
      }
      res.add(out(obj("section", s(e.getAsJsonObject(), "section"), "rows", rows)));
    }
    return res;
  }

  // Lots, slots and bids

  private JsonObject lot(String id) throws Fail {
    return need(find("lots", "id", id), "Lot");
  }

  private List<JsonObject> open(Predicate<JsonObject> p) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject l : all("lots")) if (!"closed".equals(s(l, "_state")) && p.test(l)) r.add(l);
    return r;
  }

  private JsonArray lots(List<JsonObject> lots, int from, int count, JsonObject u) {
    JsonArray a = new JsonArray();
    for (int i = from; i < Math.min(lots.size(), from + count); i++) a.add(lotJson(lots.get(i), u));
    return a;
  }

  private JsonObject lotJson(JsonObject lot, JsonObject u) {
    String id = id(lot), img = base + "img/" + id + ".png", state = s(lot, "_state");
    boolean closed = "closed".equals(state), upcoming = "upcoming".equals(state);
    JsonObject seller = find("users", "id", s(lot, "user_id"));
    JsonArray facets = new JsonArray();
    for (JsonObject f : all("facets")) {
      for (JsonElement v : f.getAsJsonArray("values")) {
        if (s(v.getAsJsonObject(), "key").equals(s(lot.getAsJsonObject("_facet"), s(f, "key")))) {
          facets.add(GSON.toJsonTree(Arrays.asList(s(f, "text"), s(v.getAsJsonObject(), "text"))));
        }
      }
    }
    int alerts = 0;
    for (JsonObject a : all("alerts")) if (id.equals(s(a, "lot_id"))) alerts++;
    JsonObject o = put((JsonObject) out(lot), "main_image", img, "main_image_width", 200, "main_image_height", 200,
        "image_urls", Arrays.asList(img, base + "img/" + id + "-2.png"), "seller_name", s(seller, "name"),
        "seller_positive_feedback_count", n(seller, "_feedback"), "seller_lots_sold", n(seller, "_sold"),
        "retail_price_with_symbol", "$" + n(lot, "retail_price"), "starting_bid_amount_with_symbol", "$1",
        "shipping_price_with_symbol", "$" + n(lot, "_shipping"),
        "buy_now_price_with_symbol", n(lot, "buy_now_price") > 0 ? "$" + n(lot, "buy_now_price") : null,
        "alert", u != null && alert(u, id) != null, "alerts_count", alerts, "buyer_id", s(lot, "_buyer"),
        "ships_to_user_country", true, "activated_at", b(lot, "_unscheduled") ? null : date(started), "bidding_started_at", upcoming ? null : date(started),
        "bidding_ended_at", closed ? date(lot.has("_closed_at") ? n(lot, "_closed_at") : started) : null,
        "when_starting_in_words", upcoming ? "in 1 hour" : null, "facets", facets);
    if (closed) {
      o.remove("buy_now_price");
      o.remove("buy_now_price_with_symbol");
    }
    return o;
  }

  /** The live slot of a lot: a bid button for everyone, overridden for the high bidder (winning, or won once closed). */
  private JsonObject slot(JsonObject lot) {
    String id = id(lot), bidder = s(lot, "_bidder");
    long price = n(lot, "_price"), next = price + 1, retail = n(lot, "retail_price"), bids = n(lot, "_bids");
    boolean closed = "closed".equals(s(lot, "_state"));
    JsonObject button = obj("type", "bid-button", "id", "bid-button", "lot_id", Long.parseLong(id),
        "state", closed ? "disabled" : "enabled", "timer", closed ? "closed" : "active",
        "title_key", closed ? "slot.closed" : "slot.bid", "subtitle", "$" + (closed ? price : next),
        "amount", String.valueOf(next), "confirmation_title_key", "slot.confirm", "confirmation_subtitle", "$" + next,
        "wait", 0);
    JsonArray els = new JsonArray(), overrides = new JsonArray();
    els.add(obj("type", "image", "id", "lot-image", "src", base + "img/" + id + ".png"));
    els.add(obj("type", "text", "id", "body", "text", s(lot, "title")));
    els.add(obj("type", "text", "id", "retail", "text", "Retail $" + retail));
    els.add(obj("type", "text", "id", "discount", "text", Math.max(0, 100 - price * 100 / Math.max(1, retail)) + "% off"));
    els.add(obj("type", "text", "id", "bid-count", "text_key", "slot.bids.other", "text_count", String.valueOf(bids),
        "parameters", obj("count", String.valueOf(bids))));
    if (bidder != null) {
      els.add(obj("type", "text", "id", "high-bidder", "text_key", "slot.high_bidder",
          "parameters", obj("name", s(find("users", "id", bidder), "name").split(" ")[0])));
      overrides.add(put(button.deepCopy(), "override_groups", Collections.singletonList(bidder), "priority", 1,
          "state", closed ? "won" : "winning", "title_key", closed ? "slot.won" : "slot.winning", "subtitle", "$" + price));
    }
    els.add(button);
    return obj("id", "lot-" + id, "template", "AuctionSlot", "sequence_number", n(lot, "_seq"),
        "next_message_in", closed ? null : 60, "metadata", obj("lot_id", Long.parseLong(id),
            "product_parent_id", n(lot, "product_parent_id"), "reminders", new JsonArray()),
        "elements", els, "overrides", overrides);
  }

  private JsonObject reminderSlot(JsonObject lot) {
    String img = base + "img/" + id(lot) + ".png";
    long id = Long.parseLong(id(lot)), parent = n(lot, "product_parent_id");
    JsonObject reminder = obj("lot_id", id, "product_parent_id", parent, "text", s(lot, "title"), "state", "upcoming",
        "priority", 1, "images", obj("thumbnail", img, "square", img, "medium", img, "large", img, "original", img));
    return obj("id", "reminder-" + id, "template", "ReminderSlot", "sequence_number", n(lot, "_seq"),
        "metadata", obj("lot_id", id, "product_parent_id", parent, "reminders", Collections.singletonList(reminder)),
        "elements", Arrays.asList(obj("type", "image", "id", "lot-image", "src", img),
            obj("type", "text", "id", "body", "text_key", "slot.starts_soon", "parameters", obj("title", s(lot, "title")))),
        "overrides", new JsonArray());
  }

  private JsonObject universal(Req q, JsonObject u) {
    JsonArray slots = new JsonArray(), lots = new JsonArray();
    for (JsonObject lot : all("lots")) {
      boolean live = "live".equals(s(lot, "_state")), reminder = u != null && alert(u, id(lot)) != null;
      if (live || reminder && "upcoming".equals(s(lot, "_state"))) {
        if (!"false".equals(q.p("slots"))) slots.add(live ? slot(lot) : reminderSlot(lot));
        lots.add(obj("id", Long.parseLong(id(lot)), "reminder", reminder, "analytics", obj("lot_id", id(lot))));
      }
    }
    JsonElement push = db.has("_push") ? db.remove("_push") : obj("push_id", 0);
    return obj("channel", s(db, "channel"), "parameter_key", s(db, "parameter_key"), "translations", db.get("translations"),
        "slots", slots, "lots", lots, "push", push,
        "config", obj("analytics", obj("source", "standin"), "refresh_when_reach_lot_ids", new JsonArray()),
        "override_groups", u == null ? new JsonArray() : Collections.singletonList(id(u)), "banners", db.get("banners"));
  }

  private JsonObject bid(JsonObject u, String lotId, String amount, boolean confirmed) throws Fail {
    JsonObject lot = lot(lotId);
    long price = n(lot, "_price"), value;
    try {
      value = new BigDecimal(amount).longValue();
    } catch (RuntimeException e) {
      throw fail(422, "Invalid bid amount", "X-Error-Code", "3");
    }
    if (!"live".equals(s(lot, "_state"))) {
      throw fail(422, "This lot is not accepting bids", "X-Error-Code", "1", "X-Error-Obtrusive", "This auction is not live");
    }
    // A winner who left an item unpaid for over 3 days must pay first
    for (JsonObject i : unpaid(u)) {
      if (n(i, "timestamp") < now() - 3 * 86400000L) {
        throw fail(422, "Unpaid item", "X-Error-Code", "8", "X-Error-Acknowledge", "Please pay for the items you won before bidding again");
      }
    }
    if (id(u).equals(s(lot, "user_id"))) {
      throw fail(422, "You cannot bid on your own lot", "X-Error-Code", "5", "X-Error-Acknowledge", "You cannot bid on your own lot");
    }
    if (id(u).equals(s(lot, "_bidder"))) throw fail(422, "You are already the high bidder", "X-Error-Code", "4");
    if (value <= price) throw fail(422, "Bid too low: the current bid is $" + price, "X-Error-Code", "2");
    if (!confirmed && b(u, "needs_bid_warning")) {
      throw fail(422, "Please confirm your bid", "X-Error-Confirm", "Bids are binding: if you win, you pay.,,Bid $" + value + "?");
    }
    publish(put(lot, "_price", value, "_bidder", id(u), "_bids", n(lot, "_bids") + 1));
    put(u, "needs_bid_warning", false, "bids_count", n(u, "bids_count") + 1);
    String now = date(now());
    return obj("id", next(), "amount", value, "lot_id", id(lot), "user_id", id(u), "created_at", now, "updated_at", now,
        "recognized", true);
  }

  /** Publishes the lot's slot on the PubNub channel as a slot update. */
  private void publish(JsonObject lot) {
    put(lot, "_seq", n(lot, "_seq") + 1);
    pubNub.publish(s(db, "channel"), obj("slots", Collections.singletonList(slot(lot))));
  }

  private JsonObject alert(JsonObject u, String lotId) {
    for (JsonObject a : all("alerts")) if (id(u).equals(s(a, "user_id")) && lotId.equals(s(a, "lot_id"))) return a;
    return null;
  }

  /** One answer for both GET alerts.json shapes: grouped {groups, total} and paged {lots, total}. */
  private JsonObject alerts(Req q, JsonObject u) throws Fail {
    List<JsonObject> lots = new ArrayList<>();
    for (JsonObject a : all("alerts")) if (id(u).equals(s(a, "user_id"))) lots.add(lot(s(a, "lot_id")));
    JsonArray groups = new JsonArray();
    for (String[] group : new String[][] {{"live", "Live now"}, {"upcoming", "Coming up"}, {"closed", "Ended"}}) {
      JsonArray l = new JsonArray();
      for (JsonObject lot : lots) if (group[0].equals(s(lot, "_state"))) l.add(lotJson(lot, u));
      if (l.size() > 0) groups.add(obj("title", group[1], "lots", l));
    }
    int per = q.p("per_page") == null ? 50 : Integer.parseInt(q.p("per_page"));
    int page = q.p("page") == null ? 0 : Math.max(0, Integer.parseInt(q.p("page")));
    return obj("groups", groups, "lots", lots(lots, page * per, per, u), "total", lots.size());
  }

  // Catalogs and search

  private JsonObject catalog(String id) {
    for (JsonElement group : db.getAsJsonArray("catalog_groups")) {
      for (JsonElement c : group.getAsJsonObject().getAsJsonArray("catalogs")) {
        if (id.equals(s(c.getAsJsonObject(), "id"))) return c.getAsJsonObject();
      }
    }
    return null;
  }

  /** Name of the catalog group (browse tab) holding the lot's catalog: what the app sends as (navigation_)category. */
  private String group(JsonObject lot) {
    for (JsonElement group : db.getAsJsonArray("catalog_groups")) {
      for (JsonElement c : group.getAsJsonObject().getAsJsonArray("catalogs")) {
        if (s(lot, "_catalog").equals(s(c.getAsJsonObject(), "id"))) return s(group.getAsJsonObject(), "name");
      }
    }
    return null;
  }

  private JsonObject search(Req q, JsonObject u) {
    String text = q.p("query"), cat = q.p("catalog_id");
    String category = q.p("category") != null ? q.p("category") : q.p("navigation_category");
    List<JsonObject> hits = open(l -> {
      String all = (s(l, "title") + " " + s(l, "description") + " " + s(l, "product_brand") + " " + s(l, "_category")).toLowerCase();
      for (String w : (text == null ? "" : text.toLowerCase()).split("\\s+")) if (!all.contains(w)) return false;
      for (JsonObject f : all("facets")) {
        String v = q.p(s(f, "key"));
        if (v != null && !v.equalsIgnoreCase(s(l.getAsJsonObject("_facet"), s(f, "key")))) return false;
      }
      return (cat == null || cat.equals(s(l, "_catalog"))) && (category == null || category.equalsIgnoreCase(group(l)));
    });
    if (u != null && !empty(text)) {
      JsonArray recent = new JsonArray();
      recent.add(text.trim());
      for (JsonElement e : arr(u, "_searches")) if (recent.size() < 5 && !e.getAsString().equals(text.trim())) recent.add(e);
      u.add("_searches", recent);
    }
    JsonArray facets = new JsonArray();
    for (JsonObject f : all("facets")) {
      JsonArray values = new JsonArray();
      for (JsonElement v : f.getAsJsonArray("values")) {
        int count = 0;
        for (JsonObject l : hits) if (s(v.getAsJsonObject(), "key").equals(s(l.getAsJsonObject("_facet"), s(f, "key")))) count++;
        if (count > 0) values.add(put(v.getAsJsonObject().deepCopy(), "count", count));
      }
      facets.add(put(f.deepCopy(), "values", values));
    }
    return obj("facets", facets, "lots", lots(hits, 0, 100, u), "total", hits.size(),
        "text", hits.size() + (hits.size() == 1 ? " item" : " items"));
  }

  private JsonArray suggestions(Req q) {
    String t = q.p("q") == null ? "" : q.p("q").toLowerCase();
    Map<String, String> found = new LinkedHashMap<>();
    for (JsonObject l : open(l -> (q.p("catalog_id") == null || q.p("catalog_id").equals(s(l, "_catalog")))
        && (q.p("category") == null || q.p("category").equalsIgnoreCase(group(l))))) {
      if (s(l, "title").toLowerCase().contains(t)) found.putIfAbsent(s(l, "title"), s(catalog(s(l, "_catalog")), "title"));
      if (s(l, "product_brand").toLowerCase().contains(t)) found.putIfAbsent(s(l, "product_brand"), "Brand");
    }
    JsonArray a = new JsonArray();
    for (Map.Entry<String, String> e : found.entrySet()) if (a.size() < 8) a.add(obj("label", e.getKey(), "detail", e.getValue()));
    return a;
  }

  // Invoices, addresses and payments

  private List<JsonObject> unpaid(JsonObject u) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject i : mine("invoices", u)) if (!b(i, "_paid") && !b(i, "_buy_now")) r.add(i);
    return r;
  }

  private JsonObject invoice(JsonObject u, JsonObject lot, long price, boolean buyNow) {
    JsonObject i = obj("id", next(), "lot_id", id(lot), "title", s(lot, "title"), "description", s(lot, "description"),
        "image_url", base + "img/" + id(lot) + ".png", "price", price + ".00", "timestamp", now(), "_user", id(u),
        "_buy_now", buyNow, "_paid", false);
    db.getAsJsonArray("invoices").add(i);
    return i;
  }

  /** The user's open buy-now invoice of the lot; POST makes one when there is none. */
  private JsonObject buyNow(JsonObject u, JsonObject lot, boolean create) throws Fail {
    for (JsonObject i : mine("invoices", u)) {
      if (b(i, "_buy_now") && !b(i, "_paid") && id(lot).equals(s(i, "lot_id"))) return i;
    }
    if (!create) throw fail(404, "No buy-now order for this lot");
    if (n(lot, "buy_now_price") <= 0 || "closed".equals(s(lot, "_state"))) throw fail(422, "This item is no longer available");
    return invoice(u, lot, n(lot, "buy_now_price"), true);
  }

  private JsonObject address(JsonObject u, JsonObject a, JsonObject in) throws Fail {
    for (String k : new String[] {"name", "address1", "city", "zip", "country"}) {
      if (empty(in.has(k) ? s(in, k) : s(a, k))) throw fail(422, "Please fill in " + k);
    }
    for (String k : new String[] {"name", "address1", "address2", "city", "state", "zip", "country", "phone"}) {
      if (in.has(k)) a.add(k, in.get(k));
    }
    boolean otherDefault = false;
    for (JsonObject o : mine("addresses", u)) otherDefault |= o != a && b(o, "default");
    boolean def = b(in, "default") || !otherDefault;
    if (def) for (JsonObject o : mine("addresses", u)) o.addProperty("default", false);
    return put(a, "default", def);
  }

  /** The invoice a payment call is about: invoice_id, else the buy-now invoice of lot_id. */
  private JsonObject payable(Req q, JsonObject u) throws Fail {
    if (q.p("invoice_id") != null) return need(mine(u, "invoices", "id", q.p("invoice_id")), "Invoice");
    return buyNow(u, lot(q.p("lot_id")), false);
  }

  private JsonObject summary(Req q, JsonObject u) throws Fail {
    JsonObject inv = payable(q, u), lot = lot(s(inv, "lot_id")), exp = lot.getAsJsonObject("_expedited");
    long total = n(inv, "price") + n(lot, "_shipping");
    JsonArray pricing = new JsonArray();
    pricing.add(line("item", s(lot, "title"), n(inv, "price")));
    pricing.add(line("shipping", "Shipping", n(lot, "_shipping")));
    for (JsonElement e : arr(lot, "lot_upsells")) {
      if (q.all("upsell_ids").contains(id(e.getAsJsonObject()))) {
        total += n(e.getAsJsonObject(), "_price");
        pricing.add(line("upsell", s(e.getAsJsonObject(), "description"), n(e.getAsJsonObject(), "_price")));
      }
    }
    if (exp != null && id(exp).equals(q.p("expedited_shipping_id"))) {
      total += n(exp, "_price");
      pricing.add(line("expedited_shipping", s(exp, "description"), n(exp, "_price")));
    }
    pricing.add(line("total", "Total", total));
    String addr = q.p("mailing_address_id");
    JsonArray addresses = new JsonArray();
    for (JsonObject a : mine("addresses", u)) {
      addresses.add(put((JsonObject) out(a), "selected", addr == null ? b(a, "default") : addr.equals(id(a))));
    }
    return obj("token", "standin-client-token", "product", obj("name", s(lot, "title"), "image", obj("url", s(inv, "image_url")),
        "seller", s(find("users", "id", s(lot, "user_id")), "name"), "estimated_delivery", s(lot, "time_to_ship"),
        "sizing_ratings", lot.get("sizing_ratings")), "pricing", pricing, "variations", arr(lot, "variations"),
        "upsells", out(arr(lot, "lot_upsells")), "expedited_shipping", exp == null ? null : out(exp),
        "shipping_addresses", addresses, "payment_methods", out(mine("cards", u)), "prompt", s(lot, "_prompt"),
        "lot_id", Long.parseLong(id(lot)), "invoice_id", Long.parseLong(id(inv)),
        "paypal", obj("total", total + ".00", "currency_code", "USD"), "supported_payment_methods", db.get("payment_types"));
  }

  /** Braintree's client API for the app's key (configuration, card and PayPal nonces); charging is execute()'s. */
  private Object braintree(Req q, String merchant, String call) throws Fail {
    String api = base + "merchants/" + merchant + "/client_api";
    // Any merchant id is accepted here, with no authorization at all; Braintree's client API
    // refuses calls that lack a valid tokenization key or client token.
    if (call.equals("configuration")) {
      return obj("clientApiUrl", api, "environment", "sandbox", "merchantId", merchant, "challenges", new JsonArray(),
          "paypalEnabled", db.getAsJsonArray("payment_types").contains(new JsonPrimitive("paypal")),
          "paypal", obj("environment", "offline", "displayName", merchant, "currencyIsoCode", "USD",
              "privacyUrl", base + "help", "userAgreementUrl", base + "help"), "androidPay", obj("enabled", false));
    }
    if (call.equals("payment_methods/credit_cards")) {
      String number = s(q.json().getAsJsonObject("creditCard"), "number");
      if (number == null || !number.matches("\\d{12,19}")) throw gatewayError("Credit card number is invalid");
      String last4 = number.substring(number.length() - 4), nonce = "nonce-" + next();
      db.getAsJsonArray("_nonces").add(obj("nonce", nonce, "description", "Card ending in " + last4));
      return obj("creditCards", Collections.singletonList(obj("nonce", nonce, "description", "ending in " + last4.substring(2),
          "type", "CreditCard", "details", obj("lastTwo", last4.substring(2), "lastFour", last4, "cardType", "Unknown"))));
    }
    if (call.equals("paypal_hermes/create_payment_resource")) {
      return obj("paymentResource", obj("redirectUrl", base + "paypal/checkout?token=EC-" + next() + "&amount=" + s(q.json(), "amount")));
    }
    // Approval rests only on a PayerID found in the returned URL, whereas Braintree's gateway
    // confirms the payment with PayPal.
    if (call.equals("payment_methods/paypal_accounts")) {
      String approval = s(q.json().getAsJsonObject("paypalAccount").getAsJsonObject("response"), "webURL");
      Matcher payer = Pattern.compile("[?&]PayerID=([^&]+)").matcher(approval == null ? "" : approval);
      if (!payer.find()) throw gatewayError("PayPal payment was not approved");
      return obj("paypalAccounts", Collections.singletonList(obj("nonce", "nonce-" + next(), "description", "PayPal",
          "type", "PayPalAccount", "details", obj("payerInfo", obj("payerId", payer.group(1))))));
    }
    throw fail(404, "Unknown gateway call " + call);
  }

  /** The gateway's error answer, as Braintree's client reads it. */
  private static Fail gatewayError(String message) {
    return fail(422, GSON.toJson(obj("error", obj("message", message))));
  }

  private static JsonObject line(String type, String description, long value) {
    return obj("type", type, "description", description, "value", "$" + value + ".00");
  }

  private JsonObject execute(Req q, JsonObject u) throws Fail {
    JsonObject inv = payable(q, u), lot = lot(s(inv, "lot_id"));
    String token = q.p("token"), addr = q.p("mailing_address_id");
    if (b(inv, "_paid")) throw fail(422, "This invoice is already paid");
    if (empty(token) && empty(q.p("nonce"))) throw fail(422, "Please choose a payment method");
    if (!empty(token) && mine(u, "cards", "token", token) == null) throw fail(422, "Unknown payment method");
    if (arr(lot, "variations").size() > 0 && q.p("variation_id") == null) throw fail(422, "Please choose a variation");
    boolean hasAddress = false;
    for (JsonObject a : mine("addresses", u)) hasAddress |= addr == null ? b(a, "default") : addr.equals(id(a));
    if (!hasAddress) throw fail(422, "Please add a shipping address");
    // Billing (card token or nonce, PayPal, Wallet) stays unpaid unless a test sets /_control/billing?paid=true
    if (!billingPaid) throw fail(402, "Your payment was declined");
    String total = s(summary(q, u).getAsJsonObject("paypal"), "total");
    put(inv, "_paid", true, "_note", q.p("note"), "_variation", q.p("variation_id"), "_address", addr, "_total", total, "_token", token, "_nonce", q.p("nonce"));
    if (b(inv, "_buy_now")) {
      boolean live = "live".equals(s(lot, "_state"));
      put(lot, "_state", "closed", "_buyer", id(u), "_closed_at", now());
      if (live) publish(lot);
    }
    if (s(u, "first_lot_paid_at") == null) u.addProperty("first_lot_paid_at", date(now()));
    return obj("invoice_id", Long.parseLong(id(inv)), "total", Double.parseDouble(total), "currency", "USD",
        "lot_ids", Collections.singletonList(Long.parseLong(id(lot))),
        "payment_method_type", empty(token) ? "paypal" : "credit_card", "url", base + "orders/" + id(inv));
  }

  // Helpers

  private boolean is(Req q, String route) {
    Matcher m = Pattern.compile(route).matcher(q.method + " " + q.path);
    if (!m.matches()) return false;
    g = new String[m.groupCount() + 1];
    for (int i = 0; i <= m.groupCount(); i++) g[i] = m.group(i);
    return true;
  }

  static JsonObject obj(Object... kv) {
    return put(new JsonObject(), kv);
  }

  /** Sets the given key/value pairs; null values are left out (and leave an existing value as it is). */
  static JsonObject put(JsonObject o, Object... kv) {
    for (int i = 0; i < kv.length; i += 2) {
      if (kv[i + 1] != null) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
    }
    return o;
  }

  /** A copy without the stand-in's own "_" fields. */
  private static JsonElement out(Object o) {
    JsonElement e = o instanceof JsonElement ? (JsonElement) o : GSON.toJsonTree(o);
    if (e.isJsonObject()) {
      JsonObject r = new JsonObject();
      for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
        if (!x.getKey().startsWith("_")) r.add(x.getKey(), out(x.getValue()));
      }
      return r;
    }
    if (e.isJsonArray()) {
      JsonArray r = new JsonArray();
      for (JsonElement x : e.getAsJsonArray()) r.add(out(x));
      return r;
    }
    return e;
  }

  private List<JsonObject> all(String list) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonElement e : db.getAsJsonArray(list)) r.add(e.getAsJsonObject());
    return r;
  }

  private JsonObject find(String list, String key, String value) {
    for (JsonObject o : all(list)) if (value != null && value.equals(s(o, key))) return o;
    return null;
  }

  private List<JsonObject> mine(String list, JsonObject u) {
    List<JsonObject> r = new ArrayList<>();
    for (JsonObject o : all(list)) if (id(u).equals(s(o, "_user"))) r.add(o);
    return r;
  }

  private JsonObject mine(JsonObject u, String list, String key, String value) {
    for (JsonObject o : mine(list, u)) if (value != null && value.equals(s(o, key))) return o;
    return null;
  }

  private static JsonArray arr(JsonObject o, String key) {
    if (!o.has(key)) o.add(key, new JsonArray());
    return o.getAsJsonArray(key);
  }

  private static String s(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static long n(JsonObject o, String key) {
    String v = s(o, key);
    return empty(v) ? 0 : new BigDecimal(v).longValue();
  }

  private static boolean b(JsonObject o, String key) {
    return "true".equals(s(o, key));
  }

  private static String id(JsonObject o) {
    return s(o, "id");
  }

  private static boolean empty(String v) {
    return v == null || v.trim().isEmpty();
  }

  private static String lower(String v) {
    return v == null ? null : v.trim().toLowerCase(Locale.US);
  }

  private static long now() {
    return System.currentTimeMillis();
  }

  /** The app's date format (GsonUtil): yyyy-MM-dd'T'HH:mm:ssZ, in UTC. */
  private static String date(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(millis));
  }

  private String next() {
    return String.valueOf(++nextId);
  }

  private static <T> T need(T found, String what) throws Fail {
    if (found == null) throw fail(404, what + " not found");
    return found;
  }

  /** A plain 200x200 PNG, its colour taken from the name. */
  private static byte[] png(String name) throws IOException {
    BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < 200 * 200; i++) img.setRGB(i % 200, i / 200, name.hashCode() | 0x404040);
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    ImageIO.write(img, "png", b);
    return b.toByteArray();
  }

  /** An error answer: the status, X-Error and the message as body, plus any other error headers given. */
  private static Fail fail(int status, String message, String... headers) {
    return new Fail(status, message, headers);
  }

  static final class Fail extends Exception {
    final int status;
    final String[] headers;

    Fail(int status, String message, String... more) {
      super(message);
      this.status = status;
      headers = new String[more.length + 2];
      headers[0] = "X-Error";
      headers[1] = message;
      System.arraycopy(more, 0, headers, 2, more.length);
    }
  }

  /** One request: method, path without the leading "/", query and form fields, body and the signed-in user. */
  static final class Req {
    final String method;
    final String path;
    final String body;
    final Map<String, List<String>> params = new HashMap<>();
    JsonObject user;

    Req(HttpExchange ex) throws IOException {
      method = ex.getRequestMethod();
      path = ex.getRequestURI().getPath().substring(1);
      try (Scanner sc = new Scanner(ex.getRequestBody(), "UTF-8")) {
        body = sc.useDelimiter("\\A").hasNext() ? sc.next() : "";
      }
      parse(ex.getRequestURI().getRawQuery());
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
    }

    private void parse(String s) throws UnsupportedEncodingException {
      if (s == null || s.isEmpty()) return;
      for (String kv : s.split("&")) {
        int i = kv.indexOf('=');
        String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
        params.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
      }
    }

    String p(String key) {
      List<String> v = params.get(key);
      return v == null ? null : v.get(0);
    }

    List<String> all(String key) {
      return params.getOrDefault(key, Collections.<String>emptyList());
    }

    JsonObject json() {
      return new JsonParser().parse(body).getAsJsonObject();
    }
  }
}
