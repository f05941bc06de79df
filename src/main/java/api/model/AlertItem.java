/*
 * Holds one alert's four text values. The constructor sets them once and getters read them.
 * Nothing parses or checks them, so latLng stays the raw "lat,lng" text and a null passed in comes
 * back as null.
 */
package api.model;

/**
 * One row of the alert list: when it happened, its id, its type and where ("lat,lng").
 */
public class AlertItem {

    private String date;
    private String alertId;
    private String alertType;
    private String latLng;

    public AlertItem(String date, String alertId, String alertType, String latLng) {
        this.date = date;
        this.alertId = alertId;
        this.alertType = alertType;
        this.latLng = latLng;
    }

    public String getDate() {
        return date;
    }

    public String getAlertId() {
        return alertId;
    }

    public String getAlertType() {
        return alertType;
    }

    public String getLatLng() {
        return latLng;
    }
}
