package com.syvitix.dramastream;

/**
 * One server row: its label and its link.
 */
public class MoreServersModel {
    String title;
    String link;

    public MoreServersModel(String title, String link) {
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
