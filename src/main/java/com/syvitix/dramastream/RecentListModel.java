package com.syvitix.dramastream;

/**
 * Data for one recently watched drama: a list cell plus the watched percent, kept as text.
 */
public class RecentListModel extends CommonListModel {
    String time;

    public RecentListModel(String title, String link, String imageLink, String time) {
        super(title, link, imageLink);
        this.time = time;
    }

    public String getTime() {
        return time;
    }
}
