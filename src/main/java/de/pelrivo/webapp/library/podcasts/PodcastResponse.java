/*
 * Plain holder for a podcast response: payload, error code and message, plus descriptive fields.
 */
package de.pelrivo.webapp.library.podcasts;

public class PodcastResponse {

    public Object data;
    public int error;
    public String errorMsg;
    public String id;
    public String title;
    public String description;
    public String img;
    public String shareUrl;
}
