package com.syvitix.dramastream;

/**
 * One cast member of a drama: photo URL, name and the path of their page under DOMAIN_MAIN.
 */
public class CastAndCrewModel {
    String imageLink;
    String title;
    String link;

    public CastAndCrewModel(String imageLink, String title, String link) {
        this.imageLink = imageLink;
        this.title = title;
        this.link = link;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
