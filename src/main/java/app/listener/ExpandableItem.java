package app.listener;

public interface ExpandableItem {
    /**
     * Implementers accept a c_2, expose an a_2 and keep a selected index.
     */
    void setJson(org.json.JSONObject jsonObject);

    org.json.JSONArray getItem();

    void setSelectedIndex(int index);
}
