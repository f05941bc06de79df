package api.model;

public class TripRecord {

    String id;
    String name;
    String type;
    String status;
    String origin;
    String destination;
    String notes;



    public TripRecord() {
    }
    /**
     * Destination comes before origin here, though the fields are declared origin first. Passing
     * them in field order would swap the two.
     */
    public TripRecord(String id, String name, String type, String status, String destination, String origin,String notes) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.status = status;
        this.origin = origin;
        this.destination = destination;
        this.notes=notes;
    }

    /**
     * Neither constructor sets these; only their setters change them.
     */
    String extra1=null;
    String extra2=null;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    public String getDestination() {
        return destination;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getOrigin() {
        return origin;
    }


    public String getExtra1() {
        return extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }
}
