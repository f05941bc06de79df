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

    private static final class Req {
        String path; Map<String, String> q = new HashMap<>(); JSONObject b = new JSONObject();
        String q(String k) { return q.get(k); }
        /** A field of the JSON body, or else of the query. */
        String s(String k) { Object o = b.opt(k); return o == null || o == JSONObject.NULL ? q.get(k) : String.valueOf(o); }
        int i(String k, int def) { return toInt(s(k), def); }
    }

    private static void handle(HttpExchange ex) {
        int code = 200;
        String type = "application/json; charset=utf-8", out;
        try {
            Req r = new Req();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null)
                for (String kv : raw.split("&")) {
                    int e = kv.indexOf('=');
                    r.q.put(dec(e < 0 ? kv : kv.substring(0, e)), e < 0 ? "" : dec(kv.substring(e + 1)));
                }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) r.b = new JSONObject(body);
            Fleet f = fleet;
            Object res;
            synchronized (f) { res = route(f, r); }
            if (res == null) { code = 404; out = new JSONObject().put("message", "no handler for /" + r.path).toString(); }
            else if (res instanceof String) { out = (String) res; type = out.startsWith("<") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8"; }
            else out = res.toString();
        } catch (Exception e) {
            code = 500;
            out = JSONObject.quote(String.valueOf(e));
            out = "{\"message\":" + out + "}";
        }
        try {
            byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
        } catch (Exception ignored) {
        } finally {
            ex.close();
        }
    }

    private static String dec(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    private static Object route(Fleet f, Req r) throws Exception {
        if (r.path.startsWith("api/report/")) return report(f, r, r.path.substring(11));
        switch (r.path) {
            case "api/login": return login(f, r);
            case "api/logout": return logout(f, r);
            case "api/forgotPassword": return forgot(f, r);
            case "api/orgList": return orgList(f, r);
            case "api/consent": return consent(f, r);
            case "api/consentTerms": return f.data.getString("consentHtml");
            case "api/appVersion": return new JSONObject().put("version", f.data.getString("appVersion"));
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
            case "api/vehicleGeozones": return vehicleZones(f, r);
            case "api/unassignGeozone": return unassign(f, r);
            case "api/checkGeozone": return status(nameFree(f, r.i("orgId", 0), r.s("name")), "exists");
            case "api/saveGeozone": return saveZone(f, r);
            case "api/geozones": return zoneList(f, r);
            case "api/assignGeozone": return assign(f, r);
            case "DashboardReports/getFuelReport": return fuelReport(f, r);
            case "roads/v1/nearestRoads": return roads(r);
            case "_standin/reset": fleet = new Fleet(Fleet.load()); return new JSONObject().put("status", "success");
            default: return null;
        }
    }

    private static JSONObject msg(String m) throws Exception { return new JSONObject().put("message", m); }

    private static JSONObject status(boolean ok, String otherwise) throws Exception {
        return new JSONObject().put("status", ok ? "success" : otherwise);
    }

    private static JSONObject result(JSONArray a) throws Exception { return new JSONObject().put("status", "success").put("result", a); }

    // ---- session ----------------------------------------------------------------------------------

    private static Object login(Fleet f, Req r) throws Exception {
        JSONObject u = f.userByName(r.s("username"));
        if (u == null) return msg("User does not exist");
        if (!u.getString("password").equals(r.s("passwd"))) return msg("Invalid password");
        u.put("regid", r.s("regid"));
        JSONObject org = f.orgs.get(u.getInt("orgid"));
        JSONObject pol = f.data.getJSONObject("passwordPolicy");
        long age = (System.currentTimeMillis() - u.getLong("pwChangedAt")) / (1440 * MIN);
        int left = (int) Math.max(0, pol.getInt("maxAgeDays") - age);
        boolean expiring = left <= pol.getInt("warnDays");
        JSONArray vins = new JSONArray();
        for (Vehicle v : f.vehiclesOf(u.getInt("orgid"))) vins.put(v.vin);
        return msg("success").put("userroleid", u.getString("userroleid")).put("orgid", u.getInt("orgid"))
                .put("orgname", org.getString("orgname")).put("userid", u.getString("userid"))
                .put("relogin", u.optInt("relogin", 24)).put("mapType", u.optInt("mapType", 1)).put("orgType", org.getInt("orgtype"))
                .put("consentFormFlag", u.optBoolean("consentRequired") && !u.optBoolean("consented"))
                .put("vinList", vins).put("expiryFlag", expiring).put("daysToExpire", left)
                .put("expiryMessage", !expiring ? "" : left == 0 ? "Your password has expired. Please set a new password."
                        : "Your password expires in " + left + " day(s).");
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
        return new JSONObject().put("Status", ok ? "Success" : "Failed");
    }

    private static Object expiryPassword(Fleet f, Req r) throws Exception {
        JSONObject u = f.userByName(r.s("userName"));
        String p = r.s("userPassword");
        if (u == null || p == null || p.isEmpty()) return new JSONObject().put("Status", "Failed").put("message", "Unknown user or empty password");
        if (u.getString("password").equals(p)) return new JSONObject().put("Status", "Failed").put("message", "The new password must differ from the current one");
        u.put("password", p).put("pwChangedAt", System.currentTimeMillis());
        return new JSONObject().put("Status", "Success").put("message", "Password updated");
    }

    private static Object orgList(Fleet f, Req r) throws Exception {
        int id = r.i("orgid", -1);
        if (!f.orgs.containsKey(id)) return new JSONObject().put("status", "failed").put("result", new JSONArray());
        List<Integer> ids = new ArrayList<>(f.subtree(id));
        if (ids.size() > 1) ids.remove(0);   // a parent lists the organisations below it
        JSONArray a = new JSONArray();
        for (int o : ids) {
            JSONObject org = f.orgs.get(o), parent = f.orgs.get(org.optInt("parentOrgid"));
            int[] c = new int[4];
            List<Vehicle> vs = f.vehiclesOf(o);
            for (Vehicle v : vs) c[slot(f.status(v))]++;
            a.put(new JSONObject().put("orgid", "" + o).put("orgname", org.getString("orgname")).put("moving", "" + c[0])
                    .put("idle", "" + c[1]).put("notconnected", "" + c[2]).put("stop", "" + c[3]).put("totalvehicles", "" + vs.size())
                    .put("orgtype", "" + org.getInt("orgtype")).put("parentOrgid", "" + org.optInt("parentOrgid"))
                    .put("parentOrgName", parent == null ? "" : parent.getString("orgname")));
        }
        return result(a);
    }

    private static Object menus(Fleet f, Req r) throws Exception {
        JSONObject rm = f.data.getJSONObject("roleMenus");
        String role = r.s("userroleid");
        JSONArray allowed = rm.optJSONArray(role == null ? "default" : role);
        if (allowed == null) allowed = rm.getJSONArray("default");
        Set<String> ok = new HashSet<>();
        for (int i = 0; i < allowed.length(); i++) ok.add(allowed.getString(i));
        JSONArray out = new JSONArray(), all = f.data.getJSONArray("menus");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            JSONArray sub = new JSONArray(), ms = m.optJSONArray("sub");
            for (int j = 0; ms != null && j < ms.length(); j++) if (ok.contains(ms.getJSONObject(j).getString("id"))) sub.put(ms.getJSONObject(j));
            if (ok.contains(m.getString("id")) || sub.length() > 0)
                out.put(new JSONObject().put("id", m.getString("id")).put("name", m.getString("name")).put("sub", sub));
        }
        return new JSONObject().put("menus", out);
    }

    private static Object profile(Fleet f, Req r) throws Exception {
        JSONObject u = f.user(r.s("userId"));
        if (u == null) return new JSONObject().put("status", "failed").put("result", new JSONArray());
        JSONObject p = new JSONObject(u.getJSONObject("profile").toString()).put("userImage", u.optString("userImage"))
                .put("email", u.getString("username")).put("phone", u.getString("mobile"));
        return result(new JSONArray().put(p));
    }

    private static final String[][] SETTING_KEYS = {{"geo", "Geofence"}, {"speed", "Speed"}, {"idleAc", "IdleAC"}, {"idle", "Idle"},
            {"ignition", "Ignition"}, {"mainPowerRemoval", "MainPowerRemoval"}, {"coolantTemperature", "CoolantTemperatureAlert"},
            {"oilPressure", "OilPressureAlert"}, {"engineSpeed", "EngSpeedAlert"}, {"fuelAlert", "Fuel Alert"},
            {"vehicleOffline", "VehicleOfflineAlert"}, {"harsh", "HarshAlert"}};

    private static Object alertSettings(Fleet f, Req r) throws Exception {
        JSONObject u = f.user(r.s("userId"));
        if (u == null) return new JSONObject().put("status", "failed").put("result", new JSONArray());
        JSONArray types = f.data.getJSONArray("alertSettingTypes"), a = new JSONArray();
        for (int i = 0; i < types.length(); i++) {
            String v = u.getJSONObject("alerts").optString(types.getString(i), "000");
            a.put(new JSONObject().put("alertType", types.getString(i)).put("email", v.substring(0, 1))
                    .put("sms", v.substring(1, 2)).put("pushNotification", v.substring(2, 3)));
        }
        return result(a);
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
        JSONArray a = new JSONArray();
        for (Vehicle v : f.vehiclesOf(r.i("orgid", -1))) {
            Pt p = f.last(v);
            a.put(new JSONObject().put("vehicleid", v.id).put("geozonecount", f.zoneCount(v)).put("live_track", 1)
                    .put("gpslocation", p.ll()).put("vehiclename", v.name).put("address", p.ll()).put("vehiclestatus", f.status(v))
                    .put("speed", "" + p.speed).put("imei", v.imei).put("ac", p.onOff(p.ac)).put("ignition", p.onOff(p.ign))
                    .put("recentlytrackeddate", fmt(p.t)).put("fuelLevel", p.fuel).put("odometerReading", String.format(Locale.US, "%.1f", p.odo)));
        }
        return result(a);
    }

    private static Object vehicleList(Fleet f, Req r) throws Exception {
        JSONArray a = new JSONArray();
        for (Vehicle v : f.vehiclesOf(toInt(r.q("orgid"), -1))) {
            Pt p = f.last(v);
            a.put(new JSONObject().put("liveTrackingEn", "1").put("vehicleId", "" + v.id).put("fuelFlag", "" + v.d.optInt("fuelFlag"))
                    .put("vehicleName", v.name).put("imei", v.imei).put("ac", p.onOff(p.ac)).put("ignition", p.onOff(p.ign))
                    .put("vehicleType", v.d.optString("vehicleType")).put("VehicleStatus", f.status(v)).put("canDataEn", v.can ? "1" : "0")
                    .put("endOdometer", String.format(Locale.US, "%.1f", p.odo)));
        }
        return new JSONArray().put(new JSONObject().put("Vehicles", a));
    }

    private static Object speedLimit(Fleet f, Req r) {
        Vehicle v = f.vehicle(toInt(r.q("vehicleId"), -1));
        return "" + (v != null ? v.limit : f.data.optInt("defaultSpeedLimit", 60));
    }

    private static Object drivers(Fleet f, Req r) throws Exception {
        Set<Integer> orgs = f.subtree(toInt(r.q("OrgId"), -1));
        JSONArray ds = f.data.getJSONArray("drivers"), a = new JSONArray();
        for (int i = 0; i < ds.length(); i++) {
            JSONObject d = ds.getJSONObject(i);
            if (!orgs.contains(d.getInt("orgid"))) continue;
            String vn = "";
            for (Vehicle v : f.vehicles) if (d.getString("driverId").equals(v.d.optString("driver"))) vn = v.name;
            a.put(new JSONObject(d.toString()).put("vehicleName", vn));
        }
        return result(a);
    }

    private static String driverName(Fleet f, Vehicle v) throws Exception {
        JSONArray ds = f.data.getJSONArray("drivers");
        for (int i = 0; i < ds.length(); i++)
            if (ds.getJSONObject(i).getString("driverId").equals(v.d.optString("driver"))) return ds.getJSONObject(i).getString("driverName");
        return "";
    }

    private static Object history(Fleet f, Req r) throws Exception {
        Vehicle v = f.byImei(r.s("imei"));
        int step = Math.max(1, r.i("type", 1)), limit = r.i("limit", Integer.MAX_VALUE);
        JSONArray m = new JSONArray();
        if (v != null) {
            long next = Long.MIN_VALUE;
            for (Pt p : f.points(v, parse(r.s("startdate"), 0), parse(r.s("enddate"), System.currentTimeMillis()))) {
                if (p.t < next || m.length() >= limit) continue;
                next = p.t + step * MIN;
                m.put(new JSONObject().put("index", m.length() + 1).put("gpsstatus", p.status())
                        .put("address", p.ll() + "|" + p.ll() + "|" + fmt(p.t)).put("ac", p.onOff(p.ac)).put("ignition", p.onOff(p.ign)));
            }
        }
        if (m.length() == 0) return msg("No Location Found");
        return msg("Location Found").put("markers", new JSONObject().put("marker", m));
    }

    private static Object playback(Fleet f, Req r) throws Exception {
        Vehicle v = f.vehicle(toInt(r.q("truckid"), -1));
        List<Pt> ps = v == null ? new ArrayList<>() : f.points(v, parse(r.q("startdate"), 0), parse(r.q("enddate"), System.currentTimeMillis()));
        if (ps.isEmpty()) return "";
        Pt a = null, b = null;
        int max = 0;
        double fuel = 0;
        for (int i = 0; i < ps.size(); i++) {
            Pt p = ps.get(i);
            if (p.ign) { if (a == null) a = p; b = p; }
            max = Math.max(max, p.speed);
            if (i > 0) fuel += Math.max(0, ps.get(i - 1).fuelL - p.fuelL);
        }
        if (a == null) { a = ps.get(0); b = ps.get(ps.size() - 1); }
        double dist = b.odo - a.odo;
        JSONArray list = new JSONArray();
        for (int i = 0, step = Math.max(1, ps.size() / 500); i < ps.size(); i += step) {
            Pt p = ps.get(i);
            list.put(new JSONObject().put("latlng", p.ll()).put("speed", "" + p.speed).put("startDate", fmt(p.t)).put("vehicleStatus", p.status())
                    .put("fuelLevel", "" + p.fuel).put("engTemp", "" + p.coolant).put("hrlfc", f2(p.hrlfc)));
        }
        return new JSONObject().put("tripStartDate", fmt(a.t)).put("tripEndDate", fmt(b.t)).put("maxSpeed", "" + max)
                .put("fuelConsumption", f2(fuel)).put("distTraveled", f2(dist)).put("tripDuration", hm((b.t - a.t) / MIN))
                .put("startLocation", a.ll()).put("endLocation", b.ll()).put("fuelEff", f2(fuel > 0 ? dist / fuel : 0))
                .put("playBackList", new JSONArray().put(new JSONObject().put("playBackList", list)));
    }

    private static boolean faultActive(Fleet f, JSONObject x, long t) throws Exception {
        return f.t0 - x.getLong("first") * MIN <= t && (x.isNull("closed") || t <= f.t0 - x.getLong("closed") * MIN);
    }

    /** Warning lamps from the vehicle's faults active at t: {amber, red, malfunction}. */
    private static int[] lamps(Fleet f, Vehicle v, long t) throws Exception {
        int[] l = new int[3];
        JSONArray fs = v.d.getJSONArray("faults");
        for (int i = 0; i < fs.length(); i++)
            if (faultActive(f, fs.getJSONObject(i), t)) {
                l["red".equals(fs.getJSONObject(i).optString("severity")) ? 1 : 0] = 1;
                l[2] = 1;
            }
        return l;
    }

    private static Object canData(Fleet f, Req r) throws Exception {
        Vehicle v = f.vehicle(toInt(r.q("vehicleId"), -1));
        JSONArray a = new JSONArray();
        if (v == null || !v.can || !f.subtree(toInt(r.q("OrgId"), -1)).contains(v.org)) return a;
        Pt last = f.last(v);
        for (int i = last.i; i >= 0 && i > last.i - 1440; i -= 30) {
            Pt p = v.pts[i];
            if (p == null) continue;
            int[] l = lamps(f, v, p.t);
            a.put(new JSONObject().put("date", fmt(p.t)).put("vehicleSpeed", "" + p.speed).put("engineCoolantTemp", "" + p.coolant)
                    .put("topGear", p.gear).put("sweetSpot", p.sweet ? 1 : 0).put("engineSpeed", p.rpm).put("fuelLevel", p.fuel)
                    .put("engineOilPressure", p.oil).put("amberWarn", l[0]).put("redStop", l[1]).put("malfunctionLamp", l[2])
                    .put("sweetSpotPercent", p.sweetPct).put("totalDistance", (int) p.odo)
                    .put("engineOpHours", Math.round(p.engHrs * 10) / 10.0).put("hrlfc", Math.round(p.hrlfc * 10) / 10.0));
        }
        return a;
    }

    private static Object fuelReport(Fleet f, Req r) throws Exception {
        Vehicle v = f.vehicle(toInt(r.q("vehicleId"), -1));
        JSONArray out = new JSONArray();
        if (v == null) return out;
        int days = Math.max(1, toInt(r.q("selPeriod"), 7)), step = Math.max(1, toInt(r.q("timeInterval"), 30));
        long day0 = startOfDay(parse(r.q("currentDate"), System.currentTimeMillis()), 0);
        for (int d = days - 1; d >= 0; d--) {
            JSONArray series = new JSONArray();
            long a = startOfDay(day0, -d);
            for (int k = 0; a + k * step * MIN < startOfDay(a, 1); k++) {
                long t = a + k * step * MIN;
                if (t < f.first || t > f.t0) continue;
                Pt p = v.pts[(int) ((t - f.first) / MIN)];
                if (p != null) series.put(new JSONArray().put(k).put(p.fuel).put(p.t));
            }
            if (series.length() > 0) out.put(series);
        }
        return out;
    }

    private static Object roads(Req r) throws Exception {
        String pts = r.q("points");
        if (pts == null || pts.trim().isEmpty())
            return new JSONObject().put("error", new JSONObject().put("code", 400).put("message", "points missing"));
        JSONArray a = new JSONArray();
        String[] ps = pts.split("\\|");
        for (int i = 0; i < ps.length; i++) {
            String[] ll = ps[i].split(",");
            a.put(new JSONObject().put("location", new JSONObject().put("latitude", Double.parseDouble(ll[0].trim()))
                    .put("longitude", Double.parseDouble(ll[1].trim()))).put("originalIndex", i));
        }
        return new JSONObject().put("snappedPoints", a);
    }

    // ---- dashboard and alerts ---------------------------------------------------------------------

    private static Object dashboard(Fleet f, Req r) throws Exception {
        int period = toInt(r.q("selectedPeriod"), 1);
        long now = System.currentTimeMillis(), today = startOfDay(now, 0);
        long a = period <= 0 ? today : startOfDay(now, -period), b = period <= 0 ? now : today - 1;
        List<Vehicle> vs = f.vehiclesOf(toInt(r.q("OrgId"), -1));
        int[] c = new int[4];
        long[] mins = new long[3];
        long offline = 0;
        double dist = 0, fuel = 0;
        for (Vehicle v : vs) {
            c[slot(f.status(v))]++;
            List<Pt> ps = f.points(v, a, b);
            for (int i = 0; i < ps.size(); i++) {
                Pt p = ps.get(i);
                mins[p.state()]++;
                dist += p.speed / 60.0;
                if (i > 0) fuel += Math.max(0, ps.get(i - 1).fuelL - p.fuelL);
            }
            long span = (Math.min(b, now) - Math.max(a, f.first)) / MIN + 1;
            offline += Math.max(0, span - ps.size());
        }
        return new JSONObject().put("totalVehicleCount", vs.size())
                .put("VehicleCurrentStatus", new JSONArray().put(new JSONObject().put("CurrentMovingVehicles", c[0])
                        .put("CurrentStopVehicles", c[3]).put("CurrentIdleVehicles", c[1]).put("CurrentOfflineVehicles", c[2])))
                .put("totalFuelConsumption", f2(fuel)).put("totalDistanceTraveled", f2(dist))
                .put("totalRunningIdleHours", new JSONArray().put(new JSONObject().put("Moving", hdot(mins[1])).put("Stop", hdot(mins[0]))
                        .put("Idle", hdot(mins[2])).put("Offline", (int) (offline / 60))));
    }

    /** Counter slot of a status: moving, idle, offline ("4"), stop. */
    private static int slot(String s) { return s.equals("Moving") ? 0 : s.equals("Idle") ? 1 : s.equals("4") ? 2 : 3; }

    /** Minutes as "h.mm". */
    private static String hdot(long m) { return String.format(Locale.US, "%d.%02d", m / 60, m % 60); }

    private static Object alertTypes(Fleet f, Req r) throws Exception {
        JSONArray a = new JSONArray();
        if (f.orgs.containsKey(toInt(r.q("orgId"), -1))) for (Iterator<String> it = f.data.getJSONObject("alertNames").keys(); it.hasNext(); ) a.put(it.next());
        return new JSONObject().put("AlertList", a);
    }

    /** GetAlerts and GetAlertCountOrg: events of the range, newest first, read from the URL (the form body is ignored). */
    private static Object alerts(Fleet f, Req r) throws Exception {
        int org = toInt(r.q("orgId"), -1), start = Math.max(0, toInt(r.q("start"), 0)), len = toInt(r.q("length"), 10);
        String type = r.q("alertType") == null ? "" : r.q("alertType").trim();
        type = f.data.getJSONObject("alertNames").optString(type, type);
        long a = parse(r.q("startDate"), 0), b = parse(r.q("endDate"), System.currentTimeMillis());
        String vid = r.q("vehicleId") == null ? "" : r.q("vehicleId").trim();
        List<Object[]> rows = new ArrayList<>();
        for (Vehicle v : f.vehiclesOf(org)) {
            if (!vid.isEmpty() && !vid.equals("0") && !vid.equals("" + v.id)) continue;
            for (Ev e : f.events(v))
                if (e.code.equalsIgnoreCase(type) && e.p.t >= a && e.p.t <= b) rows.add(new Object[]{v, e});
        }
        rows.sort((x, y) -> Long.compare(((Ev) y[1]).p.t, ((Ev) x[1]).p.t));
        JSONArray data = new JSONArray();
        for (int i = start; i < rows.size() && i < start + len; i++) {
            Vehicle v = (Vehicle) rows.get(i)[0];
            Ev e = (Ev) rows.get(i)[1];
            data.put(new JSONArray().put(fmt(e.p.t)).put(e.p.ll()).put(v.name).put("" + e.p.speed).put(f.orgs.get(v.org).getString("orgname")).put(e.p.ll())
                    .put(e.name).put(v.imei).put(v.vin).put("" + e.p.fuel).put(e.id));
        }
        return new JSONObject().put("recordsTotal", rows.size()).put("recordsFiltered", rows.size()).put("data", data);
    }

    // ---- geozones ---------------------------------------------------------------------------------

    private static JSONObject zone(Fleet f, JSONObject z) throws Exception {
        JSONArray poly = z.optJSONArray("polygon");
        String ll;
        if (poly == null) ll = String.format(Locale.US, "%.6f,%.6f", z.getJSONArray("center").getDouble(0), z.getJSONArray("center").getDouble(1));
        else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < poly.length(); i++)
                sb.append(i > 0 ? "," : "").append(String.format(Locale.US, "(%.6f,%.6f)", poly.getJSONArray(i).getDouble(0), poly.getJSONArray(i).getDouble(1)));
            ll = sb.toString();
        }
        JSONObject o = new JSONObject();
        if (poly == null) o.put("GeoZoneId", z.getInt("id")); else o.put("GeoZoneId", "" + z.getInt("id"));
        return o.put("Name", z.getString("name")).put("Radius", poly == null ? "" + (int) z.getDouble("radius") : "0").put("LatLng", ll)
                .put("Count", z.getJSONArray("vehicles").length()).put("CreatedDateTime", utc(z.getLong("createdAt")));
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

    private static Object vehicleZones(Fleet f, Req r) throws Exception {
        JSONArray a = new JSONArray();
        int vid = r.i("vehicleId", -1);
        for (JSONObject z : f.zones) if (f.assigned(z, vid)) a.put(zone(f, z));
        return result(a);
    }

    private static Object zoneList(Fleet f, Req r) throws Exception {
        Set<Integer> orgs = f.subtree(r.i("orgId", -1));
        JSONArray a = new JSONArray();
        for (JSONObject z : f.zones) if (orgs.contains(z.getInt("orgId"))) a.put(zone(f, z));
        return result(a);
    }

    private static Object unassign(Fleet f, Req r) throws Exception {
        JSONObject z = zoneById(f, r.i("geoId", -1));
        int vid = r.i("vehicleId", -1);
        if (z == null || !f.assigned(z, vid)) return status(false, "failed");
        JSONArray a = z.getJSONArray("vehicles"), keep = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (a.getInt(i) != vid) keep.put(a.getInt(i));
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

    private static Object saveZone(Fleet f, Req r) throws Exception {
        int org = r.i("orgId", -1);
        String name = r.s("name"), ll = r.s("latLng");
        if (!f.orgs.containsKey(org) || ll == null || !nameFree(f, org, name)) return status(false, "exists");
        JSONObject z = new JSONObject().put("id", f.nextZoneId++).put("orgId", org).put("name", name.trim())
                .put("createdAt", System.currentTimeMillis()).put("vehicles", new JSONArray());
        String[] nums = ll.replaceAll("[()\\s]", "").split("[,#]");
        if (ll.contains("(") || nums.length > 2) {
            JSONArray poly = new JSONArray();
            for (int i = 0; i + 1 < nums.length; i += 2) poly.put(new JSONArray().put(Double.parseDouble(nums[i])).put(Double.parseDouble(nums[i + 1])));
            z.put("polygon", poly);
        } else {
            z.put("center", new JSONArray().put(Double.parseDouble(nums[0])).put(Double.parseDouble(nums[1])))
                    .put("radius", Math.max(1, toInt(r.s("radious"), 100)));
        }
        Vehicle v = f.vehicle(r.i("vehicleId", -1));
        if (v != null) z.getJSONArray("vehicles").put(v.id);
        f.zones.add(z);
        return status(true, "exists").put("geoId", "" + z.getInt("id"));
    }

    // ---- reports ----------------------------------------------------------------------------------

    private static Object reportList(Fleet f, Req r) throws Exception {
        JSONArray a = new JSONArray(), all = f.data.getJSONArray("reports");
        String role = r.q("roleId");
        if (f.orgs.containsKey(toInt(r.q("OrgId"), -1)))
            for (int i = 0; i < all.length(); i++) {
                JSONObject x = all.getJSONObject(i);
                JSONArray roles = x.optJSONArray("roles");
                if (roles != null && !roles.toString().contains("\"" + role + "\"")) continue;
                a.put(new JSONObject().put("reportName", x.getString("reportName")).put("reportURL", x.getString("reportURL")));
            }
        return new JSONObject().put("report_list", a);
    }

    /** Report rows of the range: row key (for order and paging), row. */
    private static Object report(Fleet f, Req r, String kind) throws Exception {
        int org = toInt(r.q("orgId"), -1), vid = toInt(r.q("vehicleId"), 0), size = Math.max(1, toInt(r.q("size"), 30));
        long now = System.currentTimeMillis(), a = parse(r.q("startDate"), startOfDay(now, 0)), b = parse(r.q("endDate"), now);
        int speed = toInt(r.q("speed"), 0), threshold = Math.max(0, toInt(r.q("threshold"), 0));
        List<Vehicle> vs = new ArrayList<>();
        for (Vehicle v : f.vehiclesOf(org)) if (vid <= 0 || v.id == vid) vs.add(v);
        List<Object[]> rows = new ArrayList<>();
        boolean asc = false;
        String list, fields;
        switch (kind.toLowerCase(Locale.US)) {
            case "overspeedreport":
                list = "overSpeedList"; fields = "vehicleno,datetime,speed,gpslocation,orgname";
                for (Vehicle v : vs)
                    for (Pt p : f.points(v, a, b))
                        if (p.speed > (speed > 0 ? speed : v.limit))
                            rows.add(new Object[]{p.t, new JSONObject().put("vehicleno", v.name).put("datetime", fmt(p.t)).put("speed", "" + p.speed)
                                    .put("gpslocation", p.ll()).put("orgname", f.orgs.get(v.org).getString("orgname"))});
                break;
            case "stoppagereport":
            case "idlereport":
            case "idleacreport":
                boolean stop = kind.equalsIgnoreCase("stoppagereport"), ac = !stop && (kind.equalsIgnoreCase("idleacreport") || "1".equals(r.q("status")));
                asc = stop;
                list = stop ? "stoppageList" : "idleList";
                fields = stop ? "VehicleNo,starttime,endtime,StoppageTime,location,gpsintervel" : "createdDate,vehicleno,idletime,startlocation,endlocation";
                for (Vehicle v : vs)
                    for (int[] run : v.runs) {
                        Pt p0 = v.pts[run[1]], p1 = v.pts[run[2]];
                        if (run[0] != (stop ? 0 : 2) || p1.t < a || p0.t > b) continue;
                        boolean allAc = true;
                        for (int i = run[1]; i <= run[2]; i++) allAc &= v.pts[i].ac;
                        if (ac && !allAc) continue;
                        long s = Math.max(p0.t, a), e = p1.t + MIN, mins = (e - s) / MIN;
                        if (mins < threshold) continue;
                        Pt ps = f.at(v, s);
                        rows.add(new Object[]{s, stop
                                ? new JSONObject().put("VehicleNo", v.name).put("starttime", fmt(s)).put("endtime", fmt(e)).put("StoppageTime", hm(mins))
                                .put("location", p0.ll()).put("gpsintervel", "1")
                                : new JSONObject().put("createdDate", fmt(s)).put("vehicleno", v.name).put("idletime", hm(mins))
                               .put("startlocation", ps.ll()).put("endlocation", p1.ll())});
                    }
                break;
            case "faultcodereport":
                list = "faultCodeList"; fields = "VehicleNo,chassisNo,spn,fmi,cm,Occurance_count,first_occurance,last_occurance,faultLocation,faultclosedTime";
                int st = toInt(r.q("status"), 0);
                for (Vehicle v : vs) {
                    JSONArray fs = v.d.getJSONArray("faults");
                    for (int i = 0; i < fs.length(); i++) {
                        JSONObject x = fs.getJSONObject(i);
                        boolean active = x.isNull("closed");
                        long t1 = f.t0 - x.getLong("first") * MIN, t2 = f.t0 - x.getLong("last") * MIN;
                        if ((st == 1 && !active) || (st == 2 && active) || t2 < a || t1 > b) continue;
                        Pt at = f.at(v, t1);
                        rows.add(new Object[]{t2, new JSONObject().put("VehicleNo", v.name).put("chassisNo", v.vin).put("spn", "" + x.getInt("spn"))
                                .put("fmi", "" + x.getInt("fmi")).put("cm", "" + x.getInt("cm")).put("Occurance_count", "" + x.getInt("count"))
                                .put("first_occurance", fmt(t1)).put("last_occurance", fmt(t2)).put("faultLocation", at == null ? "null,null" : at.ll())
                                .put("faultclosedTime", active ? "null" : fmt(f.t0 - x.getLong("closed") * MIN))});
                    }
                }
                break;
            case "candetailreport":
                list = "canDetailList";
                fields = "DateTime,VehicleNo,Speed,EngineSpeed,FuelLevel,EngineOilPressure,EngineCoolantTemp,EngineOpHours,CumulativeFuelConsumption,odometerReading,ignition,gpsStatus,RedStop,MalfunctionLamp,PortalIgnitionStatus,PeriodIgnitionStatus";
                for (Vehicle v : vs) {
                    if (!v.can) continue;
                    for (Pt p : f.points(v, a, b)) {
                        if (p.i % 10 != 0) continue;
                        int[] l = lamps(f, v, p.t);
                        rows.add(new Object[]{p.t, new JSONObject().put("DateTime", fmt(p.t)).put("VehicleNo", v.name).put("Speed", "" + p.speed)
                                .put("EngineSpeed", "" + p.rpm).put("FuelLevel", "" + p.fuel).put("EngineOilPressure", "" + p.oil)
                                .put("EngineCoolantTemp", "" + p.coolant).put("EngineOpHours", String.format(Locale.US, "%.1f", p.engHrs))
                                .put("CumulativeFuelConsumption", f2(p.hrlfc)).put("odometerReading", String.format(Locale.US, "%.1f", p.odo))
                                .put("ignition", p.ign ? "1" : "0").put("gpsStatus", "" + p.state())
                                .put("RedStop", "" + l[1]).put("MalfunctionLamp", "" + l[2]).put("PortalIgnitionStatus", p.onOff(p.ign))
                                .put("PeriodIgnitionStatus", p.onOff(p.ign))});
                    }
                }
                break;
            case "geofencereport":
                asc = true;
                list = "geoFenceList"; fields = "startTime,vehicleno,zoneindate,zoneoutdate,ZoneName,fuellevel";
                for (Vehicle v : vs)
                    for (JSONObject z : f.zones)
                        if (f.assigned(z, v.id))
                            for (Pt[] vis : f.visits(v, z))
                                if (vis[0].t >= a && vis[0].t <= b)
                                    rows.add(new Object[]{vis[0].t, new JSONObject().put("startTime", day(vis[0].t)).put("vehicleno", v.name)
                                            .put("zoneindate", fmt(vis[0].t)).put("zoneoutdate", vis[1] == null ? "null" : fmt(vis[1].t))
                                            .put("ZoneName", z.getString("name")).put("fuellevel", "" + vis[0].fuel)});
                break;
            case "travelreport":
                list = "travelList"; fields = "createdDate,VehicleNo,distanceTraveled,moveTime,idleTime,startOdometer,endOdometer,startLocation,endlocation";
                for (Vehicle v : vs)
                    for (long d = startOfDay(a, 0); d <= b; d = startOfDay(d, 1)) {
                        List<Pt> ps = f.points(v, Math.max(a, d), Math.min(b, startOfDay(d, 1) - 1));
                        long mv = 0, idle = 0;
                        for (Pt p : ps) { if (p.state() == 1) mv++; if (p.state() == 2) idle++; }
                        if (mv == 0) continue;
                        Pt p0 = ps.get(0), p1 = ps.get(ps.size() - 1);
                        rows.add(new Object[]{d, new JSONObject().put("createdDate", day(d)).put("VehicleNo", v.name).put("distanceTraveled", f2(p1.odo - p0.odo))
                                .put("moveTime", hm(mv)).put("idleTime", hm(idle)).put("startOdometer", String.format(Locale.US, "%.1f", p0.odo))
                                .put("endOdometer", String.format(Locale.US, "%.1f", p1.odo)).put("startLocation", p0.ll()).put("endlocation", p1.ll())});
                    }
                break;
            default:   // VehicleRunningReport, Vehicle Summary and any other path: per-vehicle totals of the range
                list = "vehicleRunningList";
                fields = "DriverName,VehicleNo,VinNumber,DistanceTraveled,FuelConsumed,AvgFuelConsumedKmL,TotalEngineHrs,moveEngineHrs,idleEngineHrs,overSpeedCount,Overspeeddurationtime,maxspeed,HarshAccelerationCount,HarshBrakeCount";
                for (Vehicle v : vs) {
                    List<Pt> ps = f.points(v, a, b);
                    if (ps.isEmpty()) continue;
                    int lim = speed > 0 ? speed : v.limit, max = 0, over = 0, acc = 0, brk = 0;
                    long mv = 0, idle = 0, overMin = 0;
                    double fuel = 0;
                    for (int i = 0; i < ps.size(); i++) {
                        Pt p = ps.get(i), q = i > 0 ? ps.get(i - 1) : null;
                        if (p.state() == 1) mv++;
                        if (p.state() == 2) idle++;
                        if (p.speed > lim) { overMin++; if (q == null || q.speed <= lim) over++; }
                        max = Math.max(max, p.speed);
                        if (q != null) {
                            fuel += Math.max(0, q.fuelL - p.fuelL);
                            if (p.speed - q.speed >= 25) acc++;
                            if (q.speed - p.speed >= 25) brk++;
                        }
                    }
                    double dist = ps.get(ps.size() - 1).odo - ps.get(0).odo;
                    rows.add(new Object[]{0L, new JSONObject().put("DriverName", driverName(f, v)).put("VehicleNo", v.name).put("VinNumber", v.vin)
                            .put("DistanceTraveled", f2(dist)).put("FuelConsumed", f2(fuel)).put("AvgFuelConsumedKmL", f2(fuel > 0 ? dist / fuel : 0))
                            .put("TotalEngineHrs", hm(mv + idle)).put("moveEngineHrs", hm(mv)).put("idleEngineHrs", hm(idle))
                            .put("overSpeedCount", "" + over).put("Overspeeddurationtime", hm(overMin)).put("maxspeed", "" + max)
                            .put("HarshAccelerationCount", "" + acc).put("HarshBrakeCount", "" + brk)});
                }
        }
        final boolean up = asc;
        rows.sort((x, y) -> up ? Long.compare((Long) x[0], (Long) y[0]) : Long.compare((Long) y[0], (Long) x[0]));
        JSONArray page = new JSONArray();
        for (int i = 0; i < rows.size() && i < size; i++) page.put(rows.get(i)[1]);
        return new JSONObject().put("resultCode", rows.isEmpty() ? "0" : "1").put("listName", list).put("listNext", rows.size() > size)
                .put("listSize", "" + rows.size()).put("fieldList", fields).put(list, page);
    }
}
