// Stand-in for the real fleet-tracking backend, which can't be had here: a small HTTP server on
// 127.0.0.1:8089 with one handler per res/raw/serverconfig key (plus the fuel-report and Roads
// addresses), answering from data.json (see Fleet) and from what clients sent before.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import static server.Fleet.*;

public final class BackendStandIn {
  public static final String HOST = "127.0.0.1";
  public static final int PORT = 8089;
  private static volatile boolean started;
  private static HttpServer server;
  private static volatile Fleet fleet;

  private BackendStandIn() { }

  /** Starts the server once per JVM; a port already bound (another class loader's or process's instance) counts as started. */
  public static synchronized void start() {
    if (started) return;
    try {
      fleet = new Fleet(Fleet.load());
      HttpServer s = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
      s.createContext("/", BackendStandIn::handle);
      s.setExecutor(Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; }));
      Thread th = new Thread(s::start);   // the dispatcher thread inherits daemon status from this one
      th.setDaemon(true);
      th.start();
      th.join();
      server = s;
    } catch (BindException e) {
      // already served on this port
    } catch (Exception e) {
      throw new IllegalStateException("backend stand-in failed to start", e);
    }
    started = true;
  }

  /** Reloads data.json in whichever instance serves the port (forgets passwords, consent, zones, settings sent since). */
  public static void reset() {
    start();
    try {
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PORT + "/_standin/reset").openConnection();
      c.setRequestMethod("POST");
      c.getResponseCode();
      c.disconnect();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static void main(String[] args) throws Exception {
    start();
    if (server == null) { System.err.println("port " + PORT + " is already in use"); System.exit(1); }
    System.out.println("backend stand-in on http://" + HOST + ":" + PORT + "/");
    new CountDownLatch(1).await();
  }

  // ---- transport --------------------------------------------------------------------------------

  /** One request: decoded query, JSON body (if any). */
  private static final class Req {
    final Map<String, String> q = new HashMap<>();
    JSONObject b = new JSONObject();
    String q(String k) { return q.get(k); }
    int qi(String k, int def) { return toInt(q.get(k), def); }
    /** A field of the JSON body, else of the query. */
    String s(String k) { Object o = b.opt(k); return o == null || o == JSONObject.NULL ? q.get(k) : String.valueOf(o); }
    int i(String k, int def) { return toInt(s(k), def); }
  }

  private static void handle(HttpExchange ex) {
    int code = 200;
    String type = "application/json; charset=utf-8", out;
    try {
      Req r = new Req();
      String path = ex.getRequestURI().getPath().replaceAll("^/+", ""), raw = ex.getRequestURI().getRawQuery();
      if (raw != null)
        for (String kv : raw.split("&")) {
          int e = kv.indexOf('=');
          r.q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
        }
      String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
      if (body.startsWith("{")) r.b = new JSONObject(body);
      Fleet f = fleet;
      Object res;
      synchronized (f) { res = route(f, path, r); }
      if (res == null) { code = 404; out = "{\"message\":\"no handler\"}"; }
      else if (res instanceof String) { out = (String) res; type = out.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8"; }
      else out = res.toString();
    } catch (Exception e) {
      code = 500;
      out = "{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
    }
    try (OutputStream os = ex.getResponseBody()) {
      byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", type);
      ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
      os.write(bytes);
    } catch (Exception ignored) {
    } finally {
      ex.close();
    }
  }

  private static String dec(String s) {
    try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
  }

  private static Object route(Fleet f, String path, Req r) throws Exception {
    if (path.startsWith("api/report/")) return report(f, r, path.substring(11).toLowerCase(Locale.US));
    switch (path) {
      case "api/login": return login(f, r);
      case "api/logout": return logout(f, r);
      case "api/forgotPassword": return forgot(f, r);
      case "api/orgList": return orgList(f, r);
      case "api/consent": return consent(f, r);
      case "api/consentTerms": return f.data.getString("consentHtml");
      case "api/appVersion": return o("version", f.data.getString("appVersion"));
      case "api/checkPassword": return password(f, r, false);
      case "api/changePassword": return password(f, r, true);
      case "api/expiryPassword": return expiryPassword(f, r);
      case "api/menus": return menus(f, r);
      case "api/profile": return profile(f, r);
      case "api/alertSettings": return alertSettings(f, r);
      case "api/saveAlertSettings": return saveAlertSettings(f, r);
      case "api/dashboard": return dashboard(f, r);
      case "api/alertCount":
      case "api/alerts": return alerts(f, r);
      case "api/alertTypes": return alertTypes(f, r);
      case "api/vehicles": return vehicles(f, r);
      case "api/vehicleList": return vehicleList(f, r);
      case "api/reports": return reportList(f, r);
      case "api/speedLimit": return speedLimit(f, r);
      case "api/history": return history(f, r);
      case "api/playback": return playback(f, r);
      case "api/canData": return canData(f, r);
      case "api/drivers": return drivers(f, r);
      case "api/vehicleGeozones": return zones(f, z -> f.assigned(z, r.i("vehicleId", -1)));
      case "api/geozones": return zones(f, z -> f.subtree(r.i("orgId", -1)).contains(z.getInt("orgId")));
      case "api/unassignGeozone": return unassign(f, r);
      case "api/checkGeozone": return status(nameFree(f, r.i("orgId", 0), r.s("name")), "exists");
      case "api/saveGeozone": return saveZone(f, r);
      case "api/assignGeozone": return assign(f, r);
      case "DashboardReports/getFuelReport": return fuelReport(f, r);
      case "roads/v1/nearestRoads": return roads(r);
      case "_standin/reset": fleet = new Fleet(Fleet.load()); return o("status", "success");
      default: return null;
    }
  }

  // ---- JSON helpers -----------------------------------------------------------------------------

  static JSONObject o(Object... kv) throws Exception {
    JSONObject j = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
    return j;
  }

  static JSONArray a(Object... v) {
    JSONArray j = new JSONArray();
    for (Object x : v) j.put(x);
    return j;
  }

  private static JSONObject msg(String m) throws Exception { return o("message", m); }

  private static JSONObject status(boolean ok, String otherwise) throws Exception { return o("status", ok ? "success" : otherwise); }

  private static JSONObject result(JSONArray list) throws Exception { return o("status", "success", "result", list); }

  private static JSONObject failed() throws Exception { return o("status", "failed", "result", a()); }

  private static String f1(double d) { return String.format(Locale.US, "%.1f", d); }

  // ---- session ----------------------------------------------------------------------------------

  private static Object login(Fleet f, Req r) throws Exception {
    JSONObject u = f.userByName(r.s("username"));
    if (u == null) return msg("User does not exist");
    if (!u.getString("password").equals(r.s("passwd"))) return msg("Invalid password");
    u.put("regid", r.s("regid"));
    JSONObject org = f.orgs.get(u.getInt("orgid")), pol = f.data.getJSONObject("passwordPolicy");
    long age = (System.currentTimeMillis() - u.getLong("pwChangedAt")) / (1440 * MIN);
    int left = (int) Math.max(0, pol.getInt("maxAgeDays") - age);
    boolean expiring = left <= pol.getInt("warnDays");
    JSONArray vins = a();
    for (Vehicle v : f.vehiclesOf(u.getInt("orgid"))) vins.put(v.vin);
    return o("message", "success", "userroleid", u.getString("userroleid"), "orgid", u.getInt("orgid"), "orgname", org.getString("orgname"),
        "userid", u.getString("userid"), "relogin", u.optInt("relogin", 24), "mapType", u.optInt("mapType", 1), "orgType", org.getInt("orgtype"),
        "consentFormFlag", u.optBoolean("consentRequired") && !u.optBoolean("consented"), "vinList", vins,
        "expiryFlag", expiring, "daysToExpire", left, "expiryMessage", !expiring ? ""
            : left == 0 ? "Your password has expired. Please set a new password." : "Your password expires in " + left + " day(s).");
  }

  private static Object logout(Fleet f, Req r) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    if (u == null) u = f.userByName(r.s("username"));
    if (u == null) return msg("failed");
    u.remove("regid");
    return msg("success");
  }

  private static Object forgot(Fleet f, Req r) throws Exception {
    String name = r.s("username"), mob = r.s("mobno");
    for (JSONObject u : f.users)
      if (name != null && !name.isEmpty() ? u.getString("username").equalsIgnoreCase(name.trim()) : u.getString("mobile").equals(mob)) {
        u.put("resetRequests", u.optInt("resetRequests") + 1);
        return msg("success");
      }
    return msg("failed");
  }

  private static Object consent(Fleet f, Req r) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    if (u == null) return msg("failed");
    u.put("consented", true);
    return msg("success");
  }

  private static Object password(Fleet f, Req r, boolean change) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    String p = r.s("password");
    boolean ok = u != null && p != null && !p.isEmpty() && (change || u.getString("password").equals(p));
    if (ok && change) u.put("password", p).put("pwChangedAt", System.currentTimeMillis());
    return o("Status", ok ? "Success" : "Failed");
  }

  private static Object expiryPassword(Fleet f, Req r) throws Exception {
    JSONObject u = f.userByName(r.s("userName"));
    String p = r.s("userPassword");
    if (u == null || p == null || p.isEmpty()) return o("Status", "Failed", "message", "Unknown user or empty password");
    if (u.getString("password").equals(p)) return o("Status", "Failed", "message", "The new password must differ from the current one");
    u.put("password", p).put("pwChangedAt", System.currentTimeMillis());
    return o("Status", "Success", "message", "Password updated");
  }

  private static Object orgList(Fleet f, Req r) throws Exception {
    int id = r.i("orgid", -1);
    if (!f.orgs.containsKey(id)) return failed();
    List<Integer> ids = new ArrayList<>(f.subtree(id));
    if (ids.size() > 1) ids.remove(0);   // a parent lists the organisations below it
    JSONArray l = a();
    for (int oid : ids) {
      JSONObject org = f.orgs.get(oid), parent = f.orgs.get(org.optInt("parentOrgid"));
      int[] c = new int[4];
      List<Vehicle> vs = f.vehiclesOf(oid);
      for (Vehicle v : vs) c[slot(f.status(v))]++;
      l.put(o("orgid", "" + oid, "orgname", org.getString("orgname"), "moving", "" + c[0], "idle", "" + c[1], "notconnected", "" + c[2],
          "stop", "" + c[3], "totalvehicles", "" + vs.size(), "orgtype", "" + org.getInt("orgtype"),
          "parentOrgid", "" + org.optInt("parentOrgid"), "parentOrgName", parent == null ? "" : parent.getString("orgname")));
    }
    return result(l);
  }

  /** Counter slot of a status: moving, idle, offline ("4"), stop. */
  private static int slot(String s) { return s.equals("Moving") ? 0 : s.equals("Idle") ? 1 : s.equals("4") ? 2 : 3; }

  private static Object menus(Fleet f, Req r) throws Exception {
    JSONObject rm = f.data.getJSONObject("roleMenus");
    JSONArray allowed = rm.optJSONArray(r.s("userroleid") == null ? "default" : r.s("userroleid")), out = a(), all = f.data.getJSONArray("menus");
    String ok = (allowed == null ? rm.getJSONArray("default") : allowed).toString();
    for (int i = 0; i < all.length(); i++) {
      JSONObject m = all.getJSONObject(i);
      JSONArray sub = a(), ms = m.optJSONArray("sub");
      for (int j = 0; ms != null && j < ms.length(); j++) if (ok.contains("\"" + ms.getJSONObject(j).getString("id") + "\"")) sub.put(ms.getJSONObject(j));
      if (ok.contains("\"" + m.getString("id") + "\"") || sub.length() > 0) out.put(o("id", m.getString("id"), "name", m.getString("name"), "sub", sub));
    }
    return o("menus", out);
  }

  private static Object profile(Fleet f, Req r) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    if (u == null) return failed();
    return result(a(new JSONObject(u.getJSONObject("profile").toString()).put("userImage", u.optString("userImage"))
        .put("email", u.getString("username")).put("phone", u.getString("mobile"))));
  }

  private static final String[][] SETTING_KEYS = {{"geo", "Geofence"}, {"speed", "Speed"}, {"idleAc", "IdleAC"}, {"idle", "Idle"},
      {"ignition", "Ignition"}, {"mainPowerRemoval", "MainPowerRemoval"}, {"coolantTemperature", "CoolantTemperatureAlert"},
      {"oilPressure", "OilPressureAlert"}, {"engineSpeed", "EngSpeedAlert"}, {"fuelAlert", "Fuel Alert"},
      {"vehicleOffline", "VehicleOfflineAlert"}, {"harsh", "HarshAlert"}};

  /** Per alert type three digits: e-mail, SMS, push. */
  private static Object alertSettings(Fleet f, Req r) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    if (u == null) return failed();
    JSONArray types = f.data.getJSONArray("alertSettingTypes"), l = a();
    for (int i = 0; i < types.length(); i++) {
      String v = u.getJSONObject("alerts").optString(types.getString(i), "000");
      l.put(o("alertType", types.getString(i), "email", v.substring(0, 1), "sms", v.substring(1, 2), "pushNotification", v.substring(2, 3)));
    }
    return result(l);
  }

  private static Object saveAlertSettings(Fleet f, Req r) throws Exception {
    JSONObject u = f.user(r.s("userId"));
    if (u == null) return status(false, "failed");
    JSONObject al = u.getJSONObject("alerts");
    String[] ch = {"Email", "Sms", "Push"};
    for (String[] k : SETTING_KEYS) {
      char[] v = al.optString(k[1], "000").toCharArray();
      for (int c = 0; c < 3; c++) {
        String s = r.s(k[0] + "Alert" + ch[c]);
        if (s != null) v[c] = "1".equals(s.trim()) ? '1' : '0';
      }
      al.put(k[1], new String(v));
    }
    return status(true, "failed");
  }

  // ---- vehicles ---------------------------------------------------------------------------------

  private static Object vehicles(Fleet f, Req r) throws Exception {
    JSONArray l = a();
    for (Vehicle v : f.vehiclesOf(r.i("orgid", -1))) {
      Pt p = f.last(v);
      l.put(o("vehicleid", v.id, "geozonecount", f.zoneCount(v), "live_track", 1, "gpslocation", p.ll(), "vehiclename", v.name,
          "address", p.ll(), "vehiclestatus", f.status(v), "speed", "" + p.speed, "imei", v.imei, "ac", p.onOff(p.ac),
          "ignition", p.onOff(p.ign), "recentlytrackeddate", fmt(p.t), "fuelLevel", p.fuel, "odometerReading", f1(p.odo)));
    }
    return result(l);
  }

  private static Object vehicleList(Fleet f, Req r) throws Exception {
    JSONArray l = a();
    for (Vehicle v : f.vehiclesOf(r.qi("orgid", -1))) {
      Pt p = f.last(v);
      l.put(o("liveTrackingEn", "1", "vehicleId", "" + v.id, "fuelFlag", "" + v.d.optInt("fuelFlag"), "vehicleName", v.name, "imei", v.imei,
          "ac", p.onOff(p.ac), "ignition", p.onOff(p.ign), "vehicleType", v.d.optString("vehicleType"), "VehicleStatus", f.status(v),
          "canDataEn", v.can ? "1" : "0", "endOdometer", f1(p.odo)));
    }
    return a(o("Vehicles", l));
  }

  private static Object speedLimit(Fleet f, Req r) {
    Vehicle v = f.vehicle(r.qi("vehicleId", -1));
    return "" + (v != null ? v.limit : f.data.optInt("defaultSpeedLimit", 60));
  }

  private static String driverName(Fleet f, Vehicle v) throws Exception {
    JSONArray ds = f.data.getJSONArray("drivers");
    for (int i = 0; i < ds.length(); i++)
      if (ds.getJSONObject(i).getString("driverId").equals(v.d.optString("driver"))) return ds.getJSONObject(i).getString("driverName");
    return "";
  }

  private static Object drivers(Fleet f, Req r) throws Exception {
    Set<Integer> orgs = f.subtree(r.qi("OrgId", -1));
    JSONArray ds = f.data.getJSONArray("drivers"), l = a();
    for (int i = 0; i < ds.length(); i++) {
      JSONObject d = ds.getJSONObject(i);
      String vn = "";
      for (Vehicle v : f.vehicles) if (d.getString("driverId").equals(v.d.optString("driver"))) vn = v.name;
      if (orgs.contains(d.getInt("orgid"))) l.put(new JSONObject(d.toString()).put("vehicleName", vn));
    }
    return result(l);
  }

  /** One marker per `type` minutes of the range. */
  private static Object history(Fleet f, Req r) throws Exception {
    Vehicle v = f.byImei(r.s("imei"));
    int step = Math.max(1, r.i("type", 1)), limit = r.i("limit", Integer.MAX_VALUE);
    JSONArray m = a();
    long next = Long.MIN_VALUE;
    if (v != null)
      for (Pt p : f.points(v, parse(r.s("startdate"), 0), parse(r.s("enddate"), System.currentTimeMillis()))) {
        if (p.t < next || m.length() >= limit) continue;
        next = p.t + step * MIN;
        m.put(o("index", m.length() + 1, "gpsstatus", p.status(), "address", p.ll() + "|" + p.ll() + "|" + fmt(p.t),
            "ac", p.onOff(p.ac), "ignition", p.onOff(p.ign)));
      }
    return m.length() == 0 ? msg("No Location Found") : msg("Location Found").put("markers", o("marker", m));
  }

  /** Trip summary of the range (first to last point with ignition on) and its points; no points: empty body. */
  private static Object playback(Fleet f, Req r) throws Exception {
    Vehicle v = f.vehicle(r.qi("truckid", -1));
    List<Pt> ps = v == null ? new ArrayList<>() : f.points(v, parse(r.q("startdate"), 0), parse(r.q("enddate"), System.currentTimeMillis()));
    if (ps.isEmpty()) return "";
    Pt s = null, e = null;
    int max = 0;
    double fuel = 0;
    for (int i = 0; i < ps.size(); i++) {
      Pt p = ps.get(i);
      if (p.ign) { if (s == null) s = p; e = p; }
      max = Math.max(max, p.speed);
      if (i > 0) fuel += Math.max(0, ps.get(i - 1).fuelL - p.fuelL);
    }
    if (s == null) { s = ps.get(0); e = ps.get(ps.size() - 1); }
    double dist = e.odo - s.odo;
    JSONArray l = a();
    for (int i = 0, step = Math.max(1, ps.size() / 500); i < ps.size(); i += step) {
      Pt p = ps.get(i);
      l.put(o("latlng", p.ll(), "speed", "" + p.speed, "startDate", fmt(p.t), "vehicleStatus", p.status(), "fuelLevel", "" + p.fuel,
          "engTemp", "" + p.coolant, "hrlfc", f2(p.hrlfc)));
    }
    return o("tripStartDate", fmt(s.t), "tripEndDate", fmt(e.t), "maxSpeed", "" + max, "fuelConsumption", f2(fuel), "distTraveled", f2(dist),
        "tripDuration", hm((e.t - s.t) / MIN), "startLocation", s.ll(), "endLocation", e.ll(), "fuelEff", f2(fuel > 0 ? dist / fuel : 0),
        "playBackList", a(o("playBackList", l)));
  }

  /** Warning lamps from the vehicle's faults active at t: {amber, red, malfunction}. */
  private static int[] lamps(Fleet f, Vehicle v, long t) throws Exception {
    int[] l = new int[3];
    JSONArray fs = v.d.getJSONArray("faults");
    for (int i = 0; i < fs.length(); i++) {
      JSONObject x = fs.getJSONObject(i);
      if (f.t0 - x.getLong("first") * MIN <= t && (x.isNull("closed") || t <= f.t0 - x.getLong("closed") * MIN)) {
        l["red".equals(x.optString("severity")) ? 1 : 0] = 1;
        l[2] = 1;
      }
    }
    return l;
  }

  /** The last 24 h of CAN records (one per 30 min), newest first, as a top-level array. */
  private static Object canData(Fleet f, Req r) throws Exception {
    Vehicle v = f.vehicle(r.qi("vehicleId", -1));
    JSONArray l = a();
    if (v == null || !v.can || !f.subtree(r.qi("OrgId", -1)).contains(v.org)) return l;
    Pt last = f.last(v);
    for (int i = last.i; i >= 0 && i > last.i - 1440; i -= 30) {
      Pt p = v.pts[i];
      if (p == null) continue;
      int[] w = lamps(f, v, p.t);
      l.put(o("date", fmt(p.t), "vehicleSpeed", "" + p.speed, "engineCoolantTemp", "" + p.coolant, "topGear", p.gear, "sweetSpot", p.sweet ? 1 : 0,
          "engineSpeed", p.rpm, "fuelLevel", p.fuel, "engineOilPressure", p.oil, "amberWarn", w[0], "redStop", w[1], "malfunctionLamp", w[2],
          "sweetSpotPercent", p.sweetPct, "totalDistance", (int) p.odo, "engineOpHours", Math.round(p.engHrs * 10) / 10.0,
          "hrlfc", Math.round(p.hrlfc * 10) / 10.0));
    }
    return l;
  }

  /** Per day of the period ending currentDate: [[slot, fuel level %, epoch ms], ...] every timeInterval minutes. */
  private static Object fuelReport(Fleet f, Req r) throws Exception {
    Vehicle v = f.vehicle(r.qi("vehicleId", -1));
    JSONArray out = a();
    if (v == null) return out;
    int days = Math.max(1, r.qi("selPeriod", 7)), step = Math.max(1, r.qi("timeInterval", 30));
    long day0 = startOfDay(parse(r.q("currentDate"), System.currentTimeMillis()), 0);
    for (int d = days - 1; d >= 0; d--) {
      JSONArray series = a();
      long s = startOfDay(day0, -d);
      for (int k = 0; s + k * step * MIN < startOfDay(s, 1); k++) {
        long t = s + k * step * MIN;
        Pt p = t < f.first || t > f.t0 ? null : v.pts[(int) ((t - f.first) / MIN)];
        if (p != null) series.put(a(k, p.fuel, p.t));
      }
      if (series.length() > 0) out.put(series);
    }
    return out;
  }

  /** nearestRoads: each sent point is its own snapped location. */
  private static Object roads(Req r) throws Exception {
    String pts = r.q("points");
    // This error body goes out with HTTP status 200 here, while Google's Roads API sends its error
    // body with status 400.
    if (pts == null || pts.trim().isEmpty()) return o("error", o("code", 400, "message", "points missing"));
    JSONArray l = a();
    String[] ps = pts.split("\\|");
    for (int i = 0; i < ps.length; i++) {
      String[] ll = ps[i].split(",");
      // No placeId is added here and no API key is checked, while the Roads API refuses requests
      // without a valid key and gives each snapped point a placeId.
      l.put(o("location", o("latitude", Double.parseDouble(ll[0].trim()), "longitude", Double.parseDouble(ll[1].trim())), "originalIndex", i));
    }
    return o("snappedPoints", l);
  }

  // ---- dashboard and alerts ---------------------------------------------------------------------

  /** selectedPeriod N: the N days before today (0: today so far); statuses are the current ones. */
  private static Object dashboard(Fleet f, Req r) throws Exception {
    int period = r.qi("selectedPeriod", 1);
    long now = System.currentTimeMillis(), today = startOfDay(now, 0);
    long from = period <= 0 ? today : startOfDay(now, -period), to = period <= 0 ? now : today - 1;
    List<Vehicle> vs = f.vehiclesOf(r.qi("OrgId", -1));
    int[] c = new int[4];
    long[] mins = new long[3];
    long offline = 0;
    double dist = 0, fuel = 0;
    for (Vehicle v : vs) {
      c[slot(f.status(v))]++;
      List<Pt> ps = f.points(v, from, to);
      for (int i = 0; i < ps.size(); i++) {
        Pt p = ps.get(i);
        mins[p.state()]++;
        dist += p.speed / 60.0;
        if (i > 0) fuel += Math.max(0, ps.get(i - 1).fuelL - p.fuelL);
      }
      offline += Math.max(0, (Math.min(to, now) - Math.max(from, f.first)) / MIN + 1 - ps.size());
    }
    return o("totalVehicleCount", vs.size(), "VehicleCurrentStatus", a(o("CurrentMovingVehicles", c[0], "CurrentStopVehicles", c[3],
            "CurrentIdleVehicles", c[1], "CurrentOfflineVehicles", c[2])),
        "totalFuelConsumption", f2(fuel), "totalDistanceTraveled", f2(dist),
        "totalRunningIdleHours", a(o("Moving", hdot(mins[1]), "Stop", hdot(mins[0]), "Idle", hdot(mins[2]), "Offline", (int) (offline / 60))));
  }

  /** Minutes as "h.mm". */
  private static String hdot(long m) { return String.format(Locale.US, "%d.%02d", m / 60, m % 60); }

  private static Object alertTypes(Fleet f, Req r) throws Exception {
    JSONArray l = a();
    if (f.orgs.containsKey(r.qi("orgId", -1)))
      for (Iterator<String> it = f.data.getJSONObject("alertNames").keys(); it.hasNext(); ) l.put(it.next());
    return o("AlertList", l);
  }

  /** GetAlerts and GetAlertCountOrg: events of the range, newest first, read from the URL (a form body is ignored). */
  private static Object alerts(Fleet f, Req r) throws Exception {
    int start = Math.max(0, r.qi("start", 0)), len = r.qi("length", 10);
    String type = r.q("alertType") == null ? "" : r.q("alertType").trim(), vid = r.q("vehicleId") == null ? "" : r.q("vehicleId").trim();
    type = f.data.getJSONObject("alertNames").optString(type, type);
    long from = parse(r.q("startDate"), 0), to = parse(r.q("endDate"), System.currentTimeMillis());
    List<Object[]> rows = new ArrayList<>();
    for (Vehicle v : f.vehiclesOf(r.qi("orgId", -1)))
      if (vid.isEmpty() || vid.equals("0") || vid.equals("" + v.id))
        for (Ev e : f.events(v)) if (e.code.equalsIgnoreCase(type) && e.p.t >= from && e.p.t <= to) rows.add(new Object[]{v, e});
    rows.sort((x, y) -> Long.compare(((Ev) y[1]).p.t, ((Ev) x[1]).p.t));
    JSONArray data = a();
    for (int i = start; i < rows.size() && i < start + len; i++) {
      Vehicle v = (Vehicle) rows.get(i)[0];
      Ev e = (Ev) rows.get(i)[1];
      data.put(a(fmt(e.p.t), e.p.ll(), v.name, "" + e.p.speed, f.orgs.get(v.org).getString("orgname"), e.p.ll(), e.name, v.imei, v.vin, "" + e.p.fuel, e.id));
    }
    return o("recordsTotal", rows.size(), "recordsFiltered", rows.size(), "data", data);
  }

  // ---- geozones ---------------------------------------------------------------------------------

  interface ZoneFilter { boolean test(JSONObject z) throws Exception; }

  /** The zones passing the filter, as ViewGeoZoneActivity reads them (circle ids int, polygon ids string). */
  private static Object zones(Fleet f, ZoneFilter keep) throws Exception {
    JSONArray l = a();
    for (JSONObject z : f.zones) {
      if (!keep.test(z)) continue;
      JSONArray poly = z.optJSONArray("polygon");
      StringBuilder ll = new StringBuilder();
      if (poly == null) ll.append(String.format(Locale.US, "%.6f,%.6f", z.getJSONArray("center").getDouble(0), z.getJSONArray("center").getDouble(1)));
      else for (int i = 0; i < poly.length(); i++)
        ll.append(i > 0 ? "," : "").append(String.format(Locale.US, "(%.6f,%.6f)", poly.getJSONArray(i).getDouble(0), poly.getJSONArray(i).getDouble(1)));
      l.put(o("GeoZoneId", poly == null ? (Object) z.getInt("id") : "" + z.getInt("id"), "Name", z.getString("name"),
          "Radius", poly == null ? "" + (int) z.getDouble("radius") : "0", "LatLng", ll.toString(),
          "Count", z.getJSONArray("vehicles").length(), "CreatedDateTime", utc(z.getLong("createdAt"))));
    }
    return result(l);
  }

  private static JSONObject zoneById(Fleet f, int id) throws Exception {
    for (JSONObject z : f.zones) if (z.getInt("id") == id) return z;
    return null;
  }

  private static boolean nameFree(Fleet f, int org, String name) throws Exception {
    if (name == null || name.trim().isEmpty()) return false;
    for (JSONObject z : f.zones) if (z.getInt("orgId") == org && z.getString("name").equalsIgnoreCase(name.trim())) return false;
    return true;
  }

  private static Object unassign(Fleet f, Req r) throws Exception {
    JSONObject z = zoneById(f, r.i("geoId", -1));
    int vid = r.i("vehicleId", -1);
    if (z == null || !f.assigned(z, vid)) return status(false, "failed");
    JSONArray was = z.getJSONArray("vehicles"), keep = a();
    for (int i = 0; i < was.length(); i++) if (was.getInt(i) != vid) keep.put(was.getInt(i));
    z.put("vehicles", keep);
    return status(true, "failed");
  }

  private static Object assign(Fleet f, Req r) throws Exception {
    Vehicle v = f.vehicle(r.i("vehicleId", -1));
    String list = r.s("geoZoneList");
    if (v == null || list == null) return status(false, "failed");
    List<JSONObject> zs = new ArrayList<>();
    for (String id : list.replaceAll("[\\[\\]\"]", "").split(",")) {
      JSONObject z = zoneById(f, toInt(id, -1));
      if (z == null) return status(false, "failed");
      zs.add(z);
    }
    for (JSONObject z : zs) if (!f.assigned(z, v.id)) z.getJSONArray("vehicles").put(v.id);
    return status(true, "failed");
  }

  /** latLng "lat,lng" with radious: a circle; "(lat,lng),(lat,lng),.." (or '#'-separated pairs): a polygon. */
  private static Object saveZone(Fleet f, Req r) throws Exception {
    int org = r.i("orgId", -1);
    String name = r.s("name"), ll = r.s("latLng");
    if (!f.orgs.containsKey(org) || ll == null || !nameFree(f, org, name)) return status(false, "exists");
    JSONObject z = o("id", f.nextZoneId++, "orgId", org, "name", name.trim(), "createdAt", System.currentTimeMillis(), "vehicles", a());
    String[] n = ll.replaceAll("[()\\s]", "").split("[,#]");
    if (n.length > 2) {
      JSONArray poly = a();
      for (int i = 0; i + 1 < n.length; i += 2) poly.put(a(Double.parseDouble(n[i]), Double.parseDouble(n[i + 1])));
      z.put("polygon", poly);
    } else z.put("center", a(Double.parseDouble(n[0]), Double.parseDouble(n[1]))).put("radius", Math.max(1, r.i("radious", 100)));
    Vehicle v = f.vehicle(r.i("vehicleId", -1));
    if (v != null) z.getJSONArray("vehicles").put(v.id);
    f.zones.add(z);
    return status(true, "exists").put("geoId", "" + z.getInt("id"));
  }

  // ---- reports ----------------------------------------------------------------------------------

  private static Object reportList(Fleet f, Req r) throws Exception {
    JSONArray l = a(), all = f.data.getJSONArray("reports");
    if (f.orgs.containsKey(r.qi("OrgId", -1)))
      for (int i = 0; i < all.length(); i++) {
        JSONObject x = all.getJSONObject(i);
        JSONArray roles = x.optJSONArray("roles");
        if (roles == null || roles.toString().contains("\"" + r.q("roleId") + "\""))
          l.put(o("reportName", x.getString("reportName"), "reportURL", x.getString("reportURL")));
      }
    return o("report_list", l);
  }

  private static final String[][] REPORTS = {
      {"overspeedreport", "overSpeedList", "vehicleno,datetime,speed,gpslocation,orgname"},
      {"stoppagereport", "stoppageList", "VehicleNo,starttime,endtime,StoppageTime,location,gpsintervel"},
      {"idlereport", "idleList", "createdDate,vehicleno,idletime,startlocation,endlocation"},
      {"idleacreport", "idleList", "createdDate,vehicleno,idletime,startlocation,endlocation"},
      {"faultcodereport", "faultCodeList", "VehicleNo,chassisNo,spn,fmi,cm,Occurance_count,first_occurance,last_occurance,faultLocation,faultclosedTime"},
      {"candetailreport", "canDetailList", "DateTime,VehicleNo,Speed,EngineSpeed,FuelLevel,EngineOilPressure,EngineCoolantTemp,EngineOpHours,"
          + "CumulativeFuelConsumption,odometerReading,ignition,gpsStatus,RedStop,MalfunctionLamp,PortalIgnitionStatus"},
      {"geofencereport", "geoFenceList", "startTime,vehicleno,zoneindate,zoneoutdate,ZoneName,fuellevel"},
      {"travelreport", "travelList", "createdDate,VehicleNo,distanceTraveled,moveTime,idleTime,startOdometer,endOdometer,startLocation,endlocation"},
      {"", "vehicleRunningList", "DriverName,VehicleNo,VinNumber,DistanceTraveled,FuelConsumed,AvgFuelConsumedKmL,TotalEngineHrs,moveEngineHrs,"
          + "idleEngineHrs,overSpeedCount,Overspeeddurationtime,maxspeed,HarshAccelerationCount,HarshBrakeCount"}};

  /**
  * One page (size rows) of a report over [startDate, endDate] for vehicleId (0: all of orgId). Rows are keyed by time: newest
  * first, except stoppage and geofence (oldest first), as the app cuts the next page's range at the last row's date.
  */
  private static Object report(Fleet f, Req r, String kind) throws Exception {
    int vid = r.qi("vehicleId", 0), size = Math.max(1, r.qi("size", 30)), speed = r.qi("speed", 0), threshold = Math.max(0, r.qi("threshold", 0));
    long now = System.currentTimeMillis(), from = parse(r.q("startDate"), startOfDay(now, 0)), to = parse(r.q("endDate"), now);
    List<Vehicle> vs = new ArrayList<>();
    for (Vehicle v : f.vehiclesOf(r.qi("orgId", -1))) if (vid <= 0 || v.id == vid) vs.add(v);
    String[] def = REPORTS[REPORTS.length - 1];
    for (String[] d : REPORTS) if (d[0].equals(kind)) { def = d; break; }
    List<Object[]> rows = new ArrayList<>();
    switch (def[0]) {
      case "overspeedreport":
        for (Vehicle v : vs)
          for (Pt p : f.points(v, from, to))
            if (p.speed > (speed > 0 ? speed : v.limit))
              rows.add(new Object[]{p.t, o("vehicleno", v.name, "datetime", fmt(p.t), "speed", "" + p.speed, "gpslocation", p.ll(),
                  "orgname", f.orgs.get(v.org).getString("orgname"))});
        break;
      case "stoppagereport":
      case "idlereport":
      case "idleacreport":
        boolean stop = kind.equals("stoppagereport"), ac = kind.equals("idleacreport") || (!stop && "1".equals(r.q("status")));
        for (Vehicle v : vs)
          for (int[] run : v.runs) {
            Pt p0 = v.pts[run[1]], p1 = v.pts[run[2]];
            if (run[0] != (stop ? 0 : 2) || p1.t < from || p0.t > to) continue;
            boolean allAc = true;
            for (int i = run[1]; i <= run[2]; i++) allAc &= v.pts[i].ac;
            long s = Math.max(p0.t, from), e = p1.t + MIN, mins = (e - s) / MIN;
            if ((ac && !allAc) || mins < threshold) continue;
            rows.add(new Object[]{s, stop
                ? o("VehicleNo", v.name, "starttime", fmt(s), "endtime", fmt(e), "StoppageTime", hm(mins), "location", p0.ll(), "gpsintervel", "1")
                : o("createdDate", fmt(s), "vehicleno", v.name, "idletime", hm(mins), "startlocation", f.at(v, s).ll(), "endlocation", p1.ll())});
          }
        break;
      case "faultcodereport":
        int st = r.qi("status", 0);
        for (Vehicle v : vs) {
          JSONArray fs = v.d.getJSONArray("faults");
          for (int i = 0; i < fs.length(); i++) {
            JSONObject x = fs.getJSONObject(i);
            boolean active = x.isNull("closed");
            long t1 = f.t0 - x.getLong("first") * MIN, t2 = f.t0 - x.getLong("last") * MIN;
            if ((st == 1 && !active) || (st == 2 && active) || t2 < from || t1 > to) continue;
            Pt at = f.at(v, t1);
            rows.add(new Object[]{t2, o("VehicleNo", v.name, "chassisNo", v.vin, "spn", "" + x.getInt("spn"), "fmi", "" + x.getInt("fmi"),
                "cm", "" + x.getInt("cm"), "Occurance_count", "" + x.getInt("count"), "first_occurance", fmt(t1), "last_occurance", fmt(t2),
                "faultLocation", at == null ? "null,null" : at.ll(), "faultclosedTime", active ? "null" : fmt(f.t0 - x.getLong("closed") * MIN))});
          }
        }
        break;
      case "candetailreport":
        for (Vehicle v : vs)
          for (Pt p : v.can ? f.points(v, from, to) : new ArrayList<Pt>()) {
            if (p.i % 10 != 0) continue;
            int[] w = lamps(f, v, p.t);
            rows.add(new Object[]{p.t, o("DateTime", fmt(p.t), "VehicleNo", v.name, "Speed", "" + p.speed, "EngineSpeed", "" + p.rpm,
                "FuelLevel", "" + p.fuel, "EngineOilPressure", "" + p.oil, "EngineCoolantTemp", "" + p.coolant, "EngineOpHours", f1(p.engHrs),
                "CumulativeFuelConsumption", f2(p.hrlfc), "odometerReading", f1(p.odo), "ignition", p.ign ? "1" : "0",
                "gpsStatus", "" + p.state(), "RedStop", "" + w[1], "MalfunctionLamp", "" + w[2], "PortalIgnitionStatus", p.onOff(p.ign))});
          }
        break;
      case "geofencereport":
        for (Vehicle v : vs)
          for (JSONObject z : f.zones)
            if (f.assigned(z, v.id))
              for (Pt[] vis : f.visits(v, z))
                if (vis[0].t >= from && vis[0].t <= to)
                  rows.add(new Object[]{vis[0].t, o("startTime", day(vis[0].t), "vehicleno", v.name, "zoneindate", fmt(vis[0].t),
                      "zoneoutdate", vis[1] == null ? "null" : fmt(vis[1].t), "ZoneName", z.getString("name"), "fuellevel", "" + vis[0].fuel)});
        break;
      case "travelreport":
        for (Vehicle v : vs)
          for (long d = startOfDay(from, 0); d <= to; d = startOfDay(d, 1)) {
            List<Pt> ps = f.points(v, Math.max(from, d), Math.min(to, startOfDay(d, 1) - 1));
            long mv = 0, idle = 0;
            for (Pt p : ps) { if (p.state() == 1) mv++; if (p.state() == 2) idle++; }
            if (mv == 0) continue;
            Pt p0 = ps.get(0), p1 = ps.get(ps.size() - 1);
            rows.add(new Object[]{d, o("createdDate", day(d), "VehicleNo", v.name, "distanceTraveled", f2(p1.odo - p0.odo), "moveTime", hm(mv),
                "idleTime", hm(idle), "startOdometer", f1(p0.odo), "endOdometer", f1(p1.odo), "startLocation", p0.ll(), "endlocation", p1.ll())});
          }
        break;
      default:   // VehicleRunningReport, Vehicle Summary and any other path: per-vehicle totals of the range
        for (Vehicle v : vs) {
          List<Pt> ps = f.points(v, from, to);
          if (ps.isEmpty()) continue;
          int lim = speed > 0 ? speed : v.limit, max = 0, over = 0, acc = 0, brk = 0;
          long mv = 0, idle = 0, overMin = 0;
          double fuel = 0, dist = ps.get(ps.size() - 1).odo - ps.get(0).odo;
          for (int i = 0; i < ps.size(); i++) {
            Pt p = ps.get(i), q = i > 0 ? ps.get(i - 1) : null;
            if (p.state() == 1) mv++;
            if (p.state() == 2) idle++;
            if (p.speed > lim) { overMin++; if (q == null || q.speed <= lim) over++; }
            max = Math.max(max, p.speed);
            if (q == null) continue;
            fuel += Math.max(0, q.fuelL - p.fuelL);
            if (p.speed - q.speed >= 25) acc++;
            if (q.speed - p.speed >= 25) brk++;
          }
          rows.add(new Object[]{0L, o("DriverName", driverName(f, v), "VehicleNo", v.name, "VinNumber", v.vin, "DistanceTraveled", f2(dist),
              "FuelConsumed", f2(fuel), "AvgFuelConsumedKmL", f2(fuel > 0 ? dist / fuel : 0), "TotalEngineHrs", hm(mv + idle),
              "moveEngineHrs", hm(mv), "idleEngineHrs", hm(idle), "overSpeedCount", "" + over, "Overspeeddurationtime", hm(overMin),
              "maxspeed", "" + max, "HarshAccelerationCount", "" + acc, "HarshBrakeCount", "" + brk)});
        }
    }
    boolean asc = def[0].equals("stoppagereport") || def[0].equals("geofencereport");
    rows.sort((x, y) -> asc ? Long.compare((Long) x[0], (Long) y[0]) : Long.compare((Long) y[0], (Long) x[0]));
    JSONArray page = a();
    for (int i = 0; i < rows.size() && i < size; i++) page.put(rows.get(i)[1]);
    return o("resultCode", rows.isEmpty() ? "0" : "1", "listName", def[1], "listNext", rows.size() > size, "listSize", "" + rows.size(),
        "fieldList", def[2], def[1], page);
  }
}
