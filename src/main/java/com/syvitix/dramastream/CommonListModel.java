package com.syvitix.dramastream;

/**
 * Data for one drama cell in the lists: title, link to its details page and cover image URL.
 */
public class CommonListModel {
    String title;
    String link;
    String imageLink;

    public CommonListModel(String title, String link, String imageLink) {
        this.title = title;
        this.link = link;
        this.imageLink = imageLink;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getImageLink() {
        return imageLink;
    }
}
