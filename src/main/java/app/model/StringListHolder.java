/*
 * Wraps a string list so it can be passed as one object; the list is stored and returned by
 * reference, not copied.
 */
package app.model;

import java.util.ArrayList;

public class StringListHolder {
    ArrayList<String> items;

    public StringListHolder(ArrayList<String> items){
        this.items=items;
    }

    public ArrayList<String> getItems() {
        return items;
    }
}
