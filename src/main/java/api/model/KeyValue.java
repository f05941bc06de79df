/*
 * An immutable string key and value pair that Android can pass between components as a Parcelable.
 * It is written to the parcel and read back in a fixed key-then-value order.
 */
package api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {

    private String key;


    /**
     * Reads in the same order writeToParcel writes, key then value. Swapping either side would
     * exchange the two strings.
     */
    protected KeyValue(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel in) {
            return new KeyValue(in);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };

    public String getKey()
    {
        return key;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Declared below the members that use it. Java allows this for fields.
     */
    private String value;
    public KeyValue(String key,String value)
    {
        this.key=key;
        this.value=value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the pair holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }
}
