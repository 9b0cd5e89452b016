/*
 * Holds the error code and message that Gson reads from a subscription reply.
 */
package de.pelrivo.webapp.library.web.retrofit.podcast;

public class SubscribingPodcastResponse {

    public int error;
    public String message;
}
