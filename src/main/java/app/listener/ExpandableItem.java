package app.listener;

public interface ExpandableItem {
    /**
     * Implementers accept a JSONObject, expose a JSONArray and keep a selected index.
     */
    void setJson(org.json.JSONObject jsonObject);

    org.json.JSONArray getItem();

    void setSelectedIndex(int index);
}
