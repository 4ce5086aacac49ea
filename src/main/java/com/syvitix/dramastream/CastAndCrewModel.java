package com.syvitix.dramastream;

/**
 * One cast member of a drama: photo URL, name and the path of their page under DOMAIN_MAIN.
 */
public class CastAndCrewModel extends CommonListModel {

    public CastAndCrewModel(String imageLink, String title, String link) {
        super(title, link, imageLink);
    }
}
