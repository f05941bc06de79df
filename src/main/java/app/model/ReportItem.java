/*
 * Set once by the constructor and read through getters. getUrl and getUrlPath both return the same
 * url field, so either one gives callers the path.
 */
package app.model;

/**
 * A report as the report list gives it: its name and its URL path (e.g. "/OverSpeedReport").
 */
public class ReportItem {
    String name;
    String url;

    public ReportItem(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlPath() {
        return url;
    }
}
