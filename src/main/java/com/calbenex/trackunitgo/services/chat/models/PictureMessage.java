package com.calbenex.trackunitgo.services.chat.models;

/**
 * A "picturelink" body: {"link": "https://..."}.
 */
public class PictureMessage {
    private String link;

    public String getLink() {
        return link;
    }
}
