/*
 * Keeps two strings from a ten-argument constructor and exposes them under other names:
 * getVehicleName returns first and getCanDataEn returns second.
 */
package app.model;

public class TextPair {
    String first;
    String second;
    /**
     * Only the fourth and tenth arguments are stored; the other eight are accepted and not kept.
     */
    public TextPair(String liveTrackingEn,
                    String vehicleId,
                    String fuelFlag,
                    String first,
                    String imei,
                    String ac,
                    String ignition,
                    String vehicleType,
                    String vehicleStatus,
                    String second
    ) {

        this.first=first;
        this.second=second;
    }
    public String getCanDataEn() {
        return second;
    }

    public String getVehicleName() {
        return first;
    }
    public void setEndOdometer(String endOdometer) {

    }
}
