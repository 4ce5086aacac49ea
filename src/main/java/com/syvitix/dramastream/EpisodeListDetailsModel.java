package com.syvitix.dramastream;

/**
 * Data for one row of a drama's episode list: episode title, SUB/RAW text, release time and the
 * episode page link.
 */
public class EpisodeListDetailsModel {
    String title;
    String subStatus;
    String time;
    String link;

    public EpisodeListDetailsModel(String title, String subStatus, String time, String link) {
        this.title = title;
        this.subStatus = subStatus;
        this.time = time;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public String getTime() {
        return time;
    }

    public String getLink() {
        return link;
    }
}
