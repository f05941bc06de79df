/*
 * Holds one vehicle's latest tracking snapshot: ids and counters, status, speed, AC and ignition
 * state, time, coordinates, addresses, fuel and odometer. It implements Parcelable so Android can
 * pass it between components. writeToParcel and readFromParcel must handle all sixteen fields in
 * the same order, three ints then thirteen strings, because a parcel has no field names. CREATOR
 * rebuilds instances through the Parcel constructor, and toString lists every field for logging.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleInfo implements Parcelable {

    private int vehicleId;
    private int geoZoneCount;
    private int liveTrack;
    private String name;
    private String status;
    private String speed;
    private String ime;
    private String ac;
    private String ignition;
    private String trackDate;
    private String latitude;
    private String longitude;
    private String address;
    private String addressFromGoogle;
    /**
     * The only fields given a starting value: fuel and odometer begin as empty strings, while the
     * other strings begin as null.
     */
    private String fuelLevel = "";
    private String odometerReading = "";

    public VehicleInfo() {
    }

    /**
     * Used by CREATOR to rebuild an object from a parcel written by writeToParcel.
     */
    public VehicleInfo(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must match writeToParcel exactly. For example, reading name before the three
     * ints would take the vehicleId bytes as a string. If a read throws, the stack trace is
     * printed and the fields not yet read keep their defaults.
     */
    private void readFromParcel(Parcel in) {
        try {
            vehicleId = in.readInt();
            geoZoneCount = in.readInt();
            liveTrack = in.readInt();
            name = in.readString();
            status = in.readString();
            speed = in.readString();
            ime = in.readString();
            ac = in.readString();
            ignition = in.readString();
            trackDate = in.readString();
            latitude = in.readString();
            longitude = in.readString();
            address = in.readString();
            addressFromGoogle = in.readString();
            // A null written here comes back as null, replacing the empty-string default.
            fuelLevel = in.readString();
            odometerReading = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTrackDate(String trackDate) {
        this.trackDate = trackDate;
    }

    public void setAc(String ac) {
        this.ac = ac;
    }

    public String getOdometerReading() {
        return odometerReading;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getAddress() {
        return address;
    }

    /**
     * The getter and setter names differ from the field name addressFromGoogle, which holds the
     * address resolved from the coordinates.
     */
    public String getAddressFromGoogleLatLng() {
        return addressFromGoogle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getFuelLevel() {

        return fuelLevel;
    }

    public int getGeoZoneCount() {
        return geoZoneCount;
    }

    public String getIgnition() {
        return ignition;
    }

    /**
     * Returns the field named ime. Its setter is setIme.
     */
    public String getImei() {

        return ime;
    }

    public String getLatitude() {

        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getSpeed() {
        return speed;
    }

    public String getStatus() {
        return status;
    }

    public String getTrackDate() {
        return trackDate;
    }

    public String getAc() {
        return ac;
    }

    public void setOdometerReading(String odometerReading) {
        this.odometerReading = odometerReading;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddressFromGoogleLatLng(String addressFromGoogle) {
        this.addressFromGoogle = addressFromGoogle;
    }

    public void setFuelLevel(String fuelLevel) {
        this.fuelLevel = fuelLevel;
    }

    public void setGeoZoneCount(int geoZoneCount) {
        this.geoZoneCount = geoZoneCount;
    }

    public void setIgnition(String ignition) {
        this.ignition = ignition;
    }

    public void setIme(String ime) {
        this.ime = ime;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * liveTrack has no getter. Its value is only parcelled and printed by toString.
     */
    public void setLiveTrack(int liveTrack) {
        this.liveTrack = liveTrack;
    }

    @Override
    public String toString() {
        // Prints all sixteen fields in the same order they are parcelled.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\n VehicleId :: " + vehicleId);
        stringBuffer.append("\n VehicleGeoZoneCount :: " + geoZoneCount);
        stringBuffer.append("\n VehicleLiveTrack :: " + liveTrack);
        stringBuffer.append("\n VehicleName :: " + name);
        stringBuffer.append("\n VehicleStatus :: " + status);
        stringBuffer.append("\n VehicleSpeed :: " + speed);
        stringBuffer.append("\n VehicleIME:: " + ime);
        stringBuffer.append("\n VehicleAC :: " + ac);
        stringBuffer.append("\n VehicleIgnition :: " + ignition);
        stringBuffer.append("\n VehicleTrackDate :: " + trackDate);
        stringBuffer.append("\n VehicleLatitude :: " + latitude);
        stringBuffer.append("\n VehicleLongitude :: " + longitude);
        stringBuffer.append("\n VehicleAddress :: " + address);
        stringBuffer.append("\n VehicleAddressFromGoogleLatLng :: " + addressFromGoogle);
        stringBuffer.append("\n VehicleFuelLevel :: " + fuelLevel);
        stringBuffer.append("\n VehicleOdometerReading :: " + odometerReading);
        return stringBuffer.toString();
    }

    /**
     * A raw Creator, so createFromParcel and newArray are typed as Object. newArray still builds a
     * VehicleInfo array so typed casts work.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new VehicleInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new VehicleInfo[size];
        }
    };

    /**
     * Writes three ints and then thirteen strings. Adding, removing or reordering a field here
     * needs the same change in readFromParcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(vehicleId);
            dest.writeInt(geoZoneCount);
            dest.writeInt(liveTrack);
            dest.writeString(name);
            dest.writeString(status);
            dest.writeString(speed);
            dest.writeString(ime);
            dest.writeString(ac);
            dest.writeString(ignition);
            dest.writeString(trackDate);
            dest.writeString(latitude);
            dest.writeString(longitude);
            dest.writeString(address);
            dest.writeString(addressFromGoogle);
            dest.writeString(fuelLevel);
            dest.writeString(odometerReading);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
