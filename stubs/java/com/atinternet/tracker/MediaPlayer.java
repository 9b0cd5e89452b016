/*
 * Stand-in for AT Internet's tracker SDK (com.atinternet:Tracker, not served by the registry):
 * own code with only the members the app calls; hits go over HTTP (OkHttp) to the collector that
 * the tracker configuration names.
 */
package com.atinternet.tracker;

/** One media player: the audio and video items that it plays, on demand and live. */
public class MediaPlayer {

    private final RichMedias<Audio> audios;
    private final RichMedias<LiveAudio> liveAudios;
    private final RichMedias<Video> videos;
    private final RichMedias<LiveVideo> liveVideos;

    MediaPlayer(Tracker tracker, int playerId) {
        audios = new RichMedias<>(name -> new Audio(tracker, playerId, name));
        liveAudios = new RichMedias<>(name -> new LiveAudio(tracker, playerId, name));
        videos = new RichMedias<>(name -> new Video(tracker, playerId, name));
        liveVideos = new RichMedias<>(name -> new LiveVideo(tracker, playerId, name));
    }

    public RichMedias<Audio> Audios() {
        return audios;
    }

    public RichMedias<LiveAudio> LiveAudios() {
        return liveAudios;
    }

    public RichMedias<Video> Videos() {
        return videos;
    }

    public RichMedias<LiveVideo> LiveVideos() {
        return liveVideos;
    }
}
