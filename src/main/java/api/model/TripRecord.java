/*
 * Summarises one organisation's fleet: its id, name, vehicle counts by state and total vehicles,
 * plus an optional parent organisation. The counts and ids are set once through the constructor
 * and are read-only after that. Only the parent id and name have setters.
 */
package api.model;

public class TripRecord {

    /**
     * Fields are package-private, so classes in api.model can read or change them directly. The
     * counts are kept as strings, not numbers.
     */
    String id;
    String name;
    String movingCount;
    String idleCount;
    String stopCount;
    String notConnectedCount;
    String totalVehicles;



    /**
     * Leaves every field null, and since the counts have no setters, they stay null.
     */
    public TripRecord() {
    }
    /**
     * The not-connected count comes before the stop count here, though the fields are declared
     * stop first. Passing them in field order would swap the two.
     */
    public TripRecord(String id, String name, String movingCount, String idleCount, String notConnectedCount, String stopCount,String totalVehicles) {
        this.id = id;
        this.name = name;
        this.movingCount = movingCount;
        this.idleCount = idleCount;
        this.stopCount = stopCount;
        this.notConnectedCount = notConnectedCount;
        this.totalVehicles=totalVehicles;
    }

    /**
     * Neither constructor sets these, so they stay null until the setters are called.
     */
    String parentOrgId=null;
    String parentOrgName=null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTotalVehicles() {
        return totalVehicles;
    }

    public String getNotConnectedCount() {
        return notConnectedCount;
    }

    public String getIdleCount() {
        return idleCount;
    }

    public String getMovingCount() {
        return movingCount;
    }

    public String getStopCount() {
        return stopCount;
    }


    public String getParentOrgId() {
        return parentOrgId;
    }

    public String getParentOrgName() {
        return parentOrgName;
    }

    public void setParentOrgId(String parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public void setParentOrgName(String parentOrgName) {
        this.parentOrgName = parentOrgName;
    }
}
