/*
 * Holds the fields of one episode card as plain strings, set through the constructor and changed
 * through setters. EpisodeListAdapter reads them when it binds a row and when a card is tapped.
 */
package com.syvitix.dramastream;

public class EpisodeListModel {
    String imageLink;
    String title;
    String timeReleased;
    String episodeTitle;
    String EpisodeLink;
    /**
     * EpisodeListAdapter calls contains on this value to look for "SUB" and "RAW", so it must not
     * be null.
     */
    String subStatus;

    /**
     * All six parameters are strings, so swapping two arguments still compiles and shows the wrong
     * data. The order is image link, title, release time, episode title, episode link, sub status.
     */
    public EpisodeListModel(String imageLink, String title, String timeReleased, String episodeTitle, String EpisodeLink, String subStatus) {
        this.imageLink = imageLink;
        this.title = title;
        this.timeReleased = timeReleased;
        this.episodeTitle =episodeTitle;
        this.EpisodeLink=EpisodeLink;
        this.subStatus=subStatus;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getTimeReleased() {
        return timeReleased;
    }

    public void setTimeReleased(String timeReleased) {
        this.timeReleased = timeReleased;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getEpisodeLink() {
        return EpisodeLink;
    }

    public void setEpisodeLink(String episodeLink) {
        EpisodeLink = episodeLink;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }
}
