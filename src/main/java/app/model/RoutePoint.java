/*
 * A mutable holder whose fields all start null and are filled one by one through setters. Nothing
 * here converts or checks the text, so a caller that draws a point must parse latitude and
 * longitude itself and handle any field left unset.
 */
package app.model;

/**
 * One point of a vehicle's route history as VehicleRouteHistory reads it from a history marker:
 * index, gps status, address, position, date, time, AC and ignition, all as text.
 */
public class RoutePoint {
    String index;
    String gpsStatus;
    String address;
    /**
     * Kept as text, not as a number; a value that was never set stays null and fails when parsed.
     */
    String latitude;
    String longitude;
    String date;
    String time;
    String ac;
    String ignition;

    public void setIndex(String index) {
        this.index = index;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAc() {
        return ac;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getIgnition() {
        return ignition;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }
}
