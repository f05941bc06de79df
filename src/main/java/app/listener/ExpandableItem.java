package app.listener;

public interface ExpandableItem {
    /**
     * Implementers accept a c_2, expose an a_2 and keep a selected index.
     */
    void setJson(e.a.c_2 jsonObject);

    e.a.a_2 getItem();

    void setSelectedIndex(int index);
}
