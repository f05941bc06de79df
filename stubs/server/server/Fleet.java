// Stand-in for the real fleet-tracking backend, which can't be had here: the data of data.json, the
// track points generated from each vehicle's description (times relative to server start), the
// events derived from them, and what clients changed since (kept in memory until reset).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the whole fleet in memory: the constructor reads orgs, users, zones and vehicles from the
 * JSON, then fills each vehicle's points with generate and its runs and stored events with derive.
 * The look-ups below only read those arrays, except events, which adds zone events from the
 * current zone list on every call.
 */
final class Fleet {
  /**
   * 8 days of minutes (11520), so pts holds 11521 entries: one per minute from first up to and
   * including t0.
   */
  static final int SPAN = 8 * 1440;            // minutes of history before server start
  static final long MIN = 60000L;
  /**
   * Cut down to a whole minute, so every point time is exactly first + i * MIN (a start at
   * 12:34:56.789 gives t0 = 12:34:00.000).
   */
  final long t0 = System.currentTimeMillis() / MIN * MIN;
  final long first = t0 - SPAN * MIN;
  final JSONObject data;
  final Map<Integer, JSONObject> orgs = new LinkedHashMap<>();
  final List<JSONObject> users = new ArrayList<>();
  final List<Vehicle> vehicles = new ArrayList<>();
  final List<JSONObject> zones = new ArrayList<>();
  /**
   * In milliseconds; the default of 180 minutes gives 10,800,000.
   */
  final long offlineAfter;
  /**
   * Ends one past the largest zone id read from the data, or stays 1 when there are no zones.
   */
  int nextZoneId = 1;

  /** One track point: one minute of a vehicle's life. */
  static final class Pt {
    int i; long t; double lat, lng, fuelL, odo, engHrs, hrlfc; int speed, fuel, rpm, coolant, oil, gear, sweetPct;
    boolean ign, ac, sweet;
    String ll() { return String.format(Locale.US, "%.5f,%.5f", lat, lng); }
    /**
     * 1 while moving, 2 while standing with ignition on (idle), 0 when stopped; derive compares
     * these codes to split runs.
     */
    int state() { return speed > 0 ? 1 : ign ? 2 : 0; }
    String status() { return speed > 0 ? "Moving" : ign ? "Idle" : "Stop"; }
    String onOff(boolean b) { return b ? "ON" : "OFF"; }
  }

  /** An event derived from the points: code (alert type as the app sends it), display name. */
  static final class Ev {
    final Pt p; final String code, name; final int id;
    /**
     * Kind k (0 to 7) keeps events of the same point apart. Since p.i * 8 + k is at most 92167, it
     * stays below the 100000 step per vehicle: vehicle 12, point 100, k 2 gives 1200000 + 802 =
     * 1200802.
     */
    Ev(Vehicle v, Pt p, String code, String name, int k) { this.p = p; this.code = code; this.name = name; id = (v.id % 10000) * 100000 + p.i * 8 + k; }
  }

  static final class Vehicle {
    JSONObject d; int id, org, limit; String name, imei, vin; boolean can;
    /**
     * Null entries exist only where generate skipped a minute.
     */
    final Pt[] pts = new Pt[SPAN + 1];       // index i is minute t0 - (SPAN - i); null while silent
    /**
     * Each run is a stretch of consecutive points with the same state() code; a gap always starts
     * a new run.
     */
    final List<int[]> runs = new ArrayList<>();  // {state, firstIndex, lastIndex}
    final List<Ev> events = new ArrayList<>();
  }

  static JSONObject load() throws Exception {
    // Looks on the classpath first, then falls back to a path relative to the working directory.
    InputStream in = Fleet.class.getResourceAsStream("/data.json");
    if (in == null) in = new FileInputStream("stubs/server/data.json");
    try (InputStream s = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
      return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }
  }

  Fleet(JSONObject data) throws Exception {
    this.data = data;
    offlineAfter = data.optInt("offlineAfterMinutes", 180) * MIN;
    JSONArray a = data.getJSONArray("orgs");
    for (int i = 0; i < a.length(); i++) orgs.put(a.getJSONObject(i).getInt("orgid"), a.getJSONObject(i));
    a = data.getJSONArray("users");
    for (int i = 0; i < a.length(); i++) {
      JSONObject u = a.getJSONObject(i);
      // passwordAgeDays before t0; a missing value counts as 0, so the password counts as changed
      // at t0.
      u.put("pwChangedAt", t0 - u.optInt("passwordAgeDays") * 1440L * MIN);
      users.add(u);
    }
    a = data.getJSONArray("geozones");
    for (int i = 0; i < a.length(); i++) {
      JSONObject z = a.getJSONObject(i);
      // The zone's created value is in minutes before t0.
      z.put("createdAt", t0 - z.optLong("created") * MIN);
      zones.add(z);
      nextZoneId = Math.max(nextZoneId, z.getInt("id") + 1);
    }
    a = data.getJSONArray("vehicles");
    for (int i = 0; i < a.length(); i++) {
      Vehicle v = new Vehicle();
      v.d = a.getJSONObject(i);
      v.id = v.d.getInt("vehicleid"); v.org = v.d.getInt("orgid"); v.name = v.d.getString("vehiclename");
      v.imei = v.d.getString("imei"); v.vin = v.d.getString("vin"); v.can = v.d.optInt("canDataEn") == 1;
      // Uses the vehicle's own limit, else the data's defaultSpeedLimit, else 60 km/h.
      v.limit = v.d.optInt("speedLimit", data.optInt("defaultSpeedLimit", 60));
      // Must run before derive, which reads the points it fills in.
      generate(v);
      derive(v);
      vehicles.add(v);
    }
  }

  /** Builds a vehicle's points from its route, daily trips (repeated every 24 h) and tank. */
  private void generate(Vehicle v) throws Exception {
    JSONObject tr = v.d.getJSONObject("track");
    JSONArray r = tr.getJSONArray("route");
    int n = r.length();
    // cum[i] is the road distance in km from the first route point to point i; positions are
    // interpolated on it below.
    double[] la = new double[n], lo = new double[n], cum = new double[n];
    for (int i = 0; i < n; i++) {
      la[i] = r.getJSONArray(i).getDouble(0); lo[i] = r.getJSONArray(i).getDouble(1);
      if (i > 0) cum[i] = cum[i - 1] + km(la[i - 1], lo[i - 1], la[i], lo[i]);
    }
    // The floor of 0.001 km keeps the modulo and fold below from working on a zero length.
    double len = Math.max(cum[n - 1], 0.001);
    int[] tj = new int[SPAN + 1], td = new int[SPAN + 1], te = new int[SPAN + 1];
    Arrays.fill(tj, -1);
    JSONArray trips = tr.getJSONArray("trips");
    for (int k = 0; k < trips.length(); k++) {
      JSONArray t = trips.getJSONArray(k);
      // s is the trip start in minutes before t0, d its length and e the idle minutes at its end
      // (6 when not given). Trips written later overwrite earlier ones where they overlap.
      int s = t.getInt(0), d = t.getInt(1), e = t.length() > 2 ? t.getInt(2) : 6;
      for (int day = 0; day <= 8; day++)
        for (int j = 0; j < d; j++) {
          // j counts minutes since the trip start. The same trip is laid down again for each of
          // the 8 days before, and m is that minute's distance before t0.
          int m = s + 1440 * day - j;
          if (m >= 0 && m <= SPAN) { tj[SPAN - m] = j; td[SPAN - m] = d; te[SPAN - m] = e; }
        }
    }
    int cruise = tr.getInt("cruise"), peak = tr.getInt("peak"), offline = tr.optInt("offline");
    double cap = tr.getDouble("fuelCap"), kmpl = tr.getDouble("kmpl"), odo = tr.getDouble("odometer"), odo0 = odo;
    double fuel = 0.7 * cap, hrs = tr.optDouble("engineHours", 0), hrlfc = hrs * 9, coolant = 30;
    boolean acOn = tr.optBoolean("ac");
    int movN = 0, sweetN = 0;
    for (int i = 0; i <= SPAN; i++) {
      int j = tj[i], sp = 0;
      boolean on = j >= 0;
      if (on) {
        // The first 3 trip minutes idle with ignition on, the next mv minutes move, and the last e
        // minutes idle again. For d = 30 and e = 6, mv = 21: j 0 to 2 idle, j 3 to 23 move, j 24
        // to 29 idle.
        int mv = td[i] - 3 - te[i], k = j - 3;
        if (k >= 0 && k < mv)
          sp = k < 3 ? cruise * (k + 1) / 4 : k >= mv - 2 ? cruise / 2
              : (k >= mv / 2 && k < mv / 2 + 5) ? peak : cruise + (int) Math.round(6 * Math.sin(k / 3.0));
      }
      // dist is km covered in this minute. used is litres: dist / kmpl while moving, 0.04 per idle
      // minute, none with ignition off.
      double dist = sp / 60.0, used = on ? (sp > 0 ? dist / kmpl : 0.04) : 0;
      // A stopped tank below 25% jumps to 95%. That jump is what derive reports as a Fuel Refill.
      // The tank starts at 70%.
      if (!on && fuel < 0.25 * cap) fuel = 0.95 * cap;
      odo += dist; fuel -= used; hrlfc += used;
      if (on) hrs += 1 / 60.0;
      // Coolant warms by 4 per minute up to 88 and cools by 2 down to 30.
      coolant = on ? Math.min(88, coolant + 4) : Math.max(30, coolant - 2);
      // 40 km/h gives 700 + 880 = 1580 rpm, inside the 1200 to 1800 sweet band.
      int rpm = on ? (sp > 0 ? 700 + sp * 22 : 650) : 0;
      boolean sweet = rpm >= 1200 && rpm <= 1800;
      if (sp > 0) { movN++; if (sweet) sweetN++; }
      // The last `offline` minutes before t0 get no point, yet the counters above still advance
      // through them. For offline = 200, every minute less than 200 before t0 stays null.
      if (SPAN - i < offline) continue;
      Pt p = new Pt();
      p.i = i; p.t = first + i * MIN; p.speed = sp; p.ign = on; p.ac = on && acOn;
      // Distance since start runs back and forth along the route. With len 10, 23 km folds to 3
      // and 14 km to 20 - 14 = 6.
      double s = (odo - odo0) % (2 * len);
      if (s > len) s = 2 * len - s;
      int seg = 1;
      while (seg < n - 1 && cum[seg] < s) seg++;
      double f = n < 2 ? 0 : (s - cum[seg - 1]) / Math.max(cum[seg] - cum[seg - 1], 1e-9);
      p.lat = n < 2 ? la[0] : la[seg - 1] + f * (la[seg] - la[seg - 1]);
      p.lng = n < 2 ? lo[0] : lo[seg - 1] + f * (lo[seg] - lo[seg - 1]);
      p.fuelL = fuel; p.fuel = (int) Math.round(100 * fuel / cap); p.odo = odo; p.engHrs = hrs; p.hrlfc = hrlfc;
      p.rpm = rpm; p.coolant = (int) coolant; p.oil = on ? 30 + rpm / 100 : 0;
      // 40 km/h gives gear 1 + 40 / 12 = 4, capped at 6.
      p.gear = sp == 0 ? 0 : Math.min(6, 1 + sp / 12); p.sweet = sweet;
      // Integer share of all moving minutes so far, counted from the start of the history, that
      // were in the sweet band.
      p.sweetPct = movN == 0 ? 0 : 100 * sweetN / movN;
      v.pts[i] = p;
    }
  }

  /** Runs of equal state and the events of the points (all but zone events, which follow assignments). */
  private void derive(Vehicle v) {
    Pt prev = null;
    int[] run = null;
    for (int i = 0; i <= SPAN; i++) {
      Pt p = v.pts[i];
      if (p == null) { run = null; continue; }
      // Placed at the last point before a silence of at least offlineAfter between two present
      // points.
      if (prev != null && p.t - prev.t >= offlineAfter) v.events.add(new Ev(v, prev, "offline", "Vehicle Offline", 6));
      // A new run starts on a state change or when the point does not directly follow the previous
      // one.
      if (run == null || run[0] != p.state() || prev == null || prev.i != i - 1) v.runs.add(run = new int[]{p.state(), i, i});
      else run[2] = i;
      // The checks below compare adjacent minutes only.
      if (prev != null && prev.i == i - 1) {
        // Fires only when the limit is first crossed, so one stretch above it gives one event.
        if (p.speed > v.limit && prev.speed <= v.limit) v.events.add(new Ev(v, p, "speed", "Over Speed", 0));
        // A change of 25 km/h or more within one minute counts as harsh.
        if (Math.abs(p.speed - prev.speed) >= 25)
          v.events.add(new Ev(v, p, "harsh", p.speed > prev.speed ? "Harsh Acceleration" : "Harsh Braking", 1));
        if (p.ign != prev.ign) v.events.add(new Ev(v, p, "ign", p.ign ? "Ignition ON" : "Ignition OFF", 2));
        // A rise of 10 or more percentage points in one minute counts as a refill.
        if (p.fuel - prev.fuel >= 10) v.events.add(new Ev(v, p, "fuel", "Fuel Refill", 3));
      }
      prev = p;
    }
    // A trailing silence is measured against t0, not the current time.
    if (prev != null && t0 - prev.t >= offlineAfter) v.events.add(new Ev(v, prev, "offline", "Vehicle Offline", 6));
    for (int[] r : v.runs)
      if (r[0] == 2 && r[2] - r[1] + 1 >= 10) {
        v.events.add(new Ev(v, v.pts[r[1]], "idle", "Idle", 4));
        boolean ac = true;
        // Idle AC needs AC on at every minute of the run.
        for (int i = r[1]; i <= r[2]; i++) ac &= v.pts[i].ac;
        if (ac) v.events.add(new Ev(v, v.pts[r[1]], "idleac", "Idle AC", 5));
      }
    // List.sort is stable, so events at the same minute keep the order they were added in.
    v.events.sort(Comparator.comparingLong(e -> e.p.t));
  }

  // ---- look-ups -------------------------------------------------------------------------------

  JSONObject user(String id) throws Exception {
    for (JSONObject u : users) if (u.getString("userid").equals(id)) return u;
    return null;
  }

  JSONObject userByName(String name) throws Exception {
    // Compares case-insensitively after trimming the given name.
    for (JSONObject u : users) if (u.getString("username").equalsIgnoreCase(name == null ? "" : name.trim())) return u;
    return null;
  }

  /** The organisation and all organisations below it. */
  Set<Integer> subtree(int org) throws Exception {
    // An unknown org gives an empty set.
    Set<Integer> s = new LinkedHashSet<>();
    if (!orgs.containsKey(org)) return s;
    s.add(org);
    // Repeats full passes, adding any org whose parentOrgid is already in the set, until a pass
    // adds nothing. Set.add returning false keeps loops among parents from running forever.
    for (boolean grew = true; grew; ) {
      grew = false;
      for (JSONObject o : orgs.values()) if (s.contains(o.optInt("parentOrgid")) && s.add(o.getInt("orgid"))) grew = true;
    }
    return s;
  }

  List<Vehicle> vehiclesOf(int org) throws Exception {
    Set<Integer> s = subtree(org);
    List<Vehicle> l = new ArrayList<>();
    // Keeps the data order of vehicles.
    for (Vehicle v : vehicles) if (s.contains(v.org)) l.add(v);
    return l;
  }

  Vehicle vehicle(int id) {
    for (Vehicle v : vehicles) if (v.id == id) return v;
    return null;
  }

  Vehicle byImei(String imei) {
    for (Vehicle v : vehicles) if (v.imei.equals(imei)) return v;
    return null;
  }

  Pt last(Vehicle v) {
    for (int i = SPAN; i >= 0; i--) if (v.pts[i] != null) return v.pts[i];
    return null;
  }

  /** "4" when silent for longer than offlineAfter, else the last point's state. */
  String status(Vehicle v) {
    Pt p = last(v);
    // Compared with the current clock, not t0, so every vehicle turns "4" once the server has run
    // long enough. Otherwise returns the words Moving, Idle or Stop.
    return p == null || System.currentTimeMillis() - p.t > offlineAfter ? "4" : p.status();
  }

  /** The points of [a, b] (epoch ms, inclusive) in time order. */
  List<Pt> points(Vehicle v, long a, long b) {
    List<Pt> l = new ArrayList<>();
    // i0 rounds a up to a whole minute and i1 rounds b down, both clamped to the array. a = first
    // + 90 s gives i0 = 2 and b = first + 150 s gives i1 = 2. If a is after b, the result is
    // empty.
    int i0 = (int) Math.max(0, (a - first + MIN - 1) / MIN), i1 = (int) Math.min(SPAN, Math.floorDiv(b - first, MIN));
    for (int i = Math.max(0, i0); i <= i1; i++) if (v.pts[i] != null) l.add(v.pts[i]);
    return l;
  }

  /** The point at (or the nearest before) time t, or null. */
  Pt at(Vehicle v, long t) {
    // Before first the start index is negative, so the loop never runs and null comes back. After
    // t0 the search starts at the newest minute.
    for (int i = (int) Math.min(SPAN, Math.floorDiv(t - first, MIN)); i >= 0; i--) if (v.pts[i] != null) return v.pts[i];
    return null;
  }

  boolean inside(JSONObject z, double lat, double lng) throws Exception {
    JSONArray poly = z.optJSONArray("polygon");
    if (poly == null) {
      JSONArray c = z.getJSONArray("center");
      // The radius is in metres, compared with the great-circle distance.
      return km(lat, lng, c.getDouble(0), c.getDouble(1)) * 1000 <= z.getDouble("radius");
    }
    boolean in = false;
    for (int i = 0, j = poly.length() - 1; i < poly.length(); j = i++) {
      double yi = poly.getJSONArray(i).getDouble(0), xi = poly.getJSONArray(i).getDouble(1);
      double yj = poly.getJSONArray(j).getDouble(0), xj = poly.getJSONArray(j).getDouble(1);
      // Even-odd ray test on [lat, lng] vertices: it flips for each edge that crosses the point's
      // latitude east of the point. The first half of the test ensures yj and yi differ before the
      // division.
      if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
    }
    return in;
  }

  boolean assigned(JSONObject z, int vehicleId) throws Exception {
    JSONArray a = z.getJSONArray("vehicles");
    for (int i = 0; i < a.length(); i++) if (a.getInt(i) == vehicleId) return true;
    return false;
  }

  int zoneCount(Vehicle v) throws Exception {
    int n = 0;
    for (JSONObject z : zones) if (assigned(z, v.id)) n++;
    return n;
  }

  /** Visits of a vehicle to a zone: {entry point, exit point or null while still inside}. */
  List<Pt[]> visits(Vehicle v, JSONObject z) throws Exception {
    List<Pt[]> l = new ArrayList<>();
    Pt[] open = null;
    // Scans in time order. A visit opens at the first point inside and closes at the first point
    // outside after it; skipped nulls let a visit span a silence.
    for (Pt p : v.pts) {
      if (p == null) continue;
      boolean in = inside(z, p.lat, p.lng);
      if (in && open == null) l.add(open = new Pt[]{p, null});
      else if (!in && open != null) { open[1] = p; open = null; }
    }
    return l;
  }

  /** Point events plus zone entries and exits of the zones the vehicle is assigned to, in time order. */
  List<Ev> events(Vehicle v) throws Exception {
    // Works on a copy, so zone events are never stored. They follow the zones and assignments as
    // they are at each call.
    List<Ev> l = new ArrayList<>(v.events);
    for (JSONObject z : zones)
      if (assigned(z, v.id))
        for (Pt[] vis : visits(v, z)) {
          l.add(new Ev(v, vis[0], "geo", "Zone In: " + z.getString("name"), 7));
          if (vis[1] != null) l.add(new Ev(v, vis[1], "geo", "Zone Out: " + z.getString("name"), 7));
        }
    l.sort(Comparator.comparingLong(e -> e.p.t));
    return l;
  }

  // ---- formats --------------------------------------------------------------------------------

  static double km(double la1, double lo1, double la2, double lo2) {
    double dla = Math.toRadians(la2 - la1), dlo = Math.toRadians(lo2 - lo1);
    double h = Math.sin(dla / 2) * Math.sin(dla / 2)
        + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
    // Haversine formula; 12742 is twice the Earth's mean radius of 6371 km.
    return 12742 * Math.asin(Math.sqrt(h));
  }

  /**
   * Formats in the JVM's default time zone, with a new formatter on each call.
   */
  static String fmt(long t) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t)); }

  static String day(long t) { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(t)); }

  static String utc(long t) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date(t));
  }

  static String f2(double d) { return String.format(Locale.US, "%.2f", d); }

  /** Minutes as "HH:mm". */
  static String hm(long minutes) { return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60); }

  static long startOfDay(long t, int plusDays) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(t);
    c.set(Calendar.HOUR_OF_DAY, 0); c.set(Calendar.MINUTE, 0); c.set(Calendar.SECOND, 0); c.set(Calendar.MILLISECOND, 0);
    // Goes to local midnight of t's day first, then adds whole calendar days.
    c.add(Calendar.DAY_OF_MONTH, plusDays);
    return c.getTimeInMillis();
  }

  private static final Pattern DT = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T]+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?");

  /** Lenient "y-M-d[ H:m[:s]]" (unpadded parts allowed; trailing extra text ignored); def if none. */
  static long parse(String s, long def) {
    Matcher m = s == null ? null : DT.matcher(s);
    // find rather than matches, so text before the date is skipped too.
    if (m == null || !m.find()) return def;
    Calendar c = Calendar.getInstance();
    // Clears every field so seconds and milliseconds start at zero. Calendar is lenient, so an
    // out-of-range month or day rolls over into the next one.
    c.clear();
    c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
        m.group(4) == null ? 0 : Integer.parseInt(m.group(4)), m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
        m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
    return c.getTimeInMillis();
  }

  static int toInt(Object o, int def) {
    // Parses as a double and truncates, so "12.9" gives 12 and "-3.7" gives -3. Null or unparsable
    // text gives def.
    try { return (int) Double.parseDouble(String.valueOf(o).trim()); } catch (Exception e) { return def; }
  }
}
