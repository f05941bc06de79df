package app.model;

public class TextPair {
    String first;
    String second;
    /**
     * Only the fourth argument (first) and the tenth (second) are kept; the other eight are
     * ignored.
     */
    public TextPair(String data,
                    String data1,
                    String data2,
                    String first,
                    String data3,
                    String data4,
                    String data5,
                    String data6,
                    String data7,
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
    public void setEndOdometer(String first) {

    }
}
