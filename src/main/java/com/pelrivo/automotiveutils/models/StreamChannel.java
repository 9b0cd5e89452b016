package com.pelrivo.automotiveutils.models;

/**
 * One entry of the "data" array of the channels JSON: {"k1": key, "d": {"name", "kurz", "mp3hq", "picplayer"}}.
 */
public class StreamChannel {

    /**
     * The field names are the JSON keys named in the doc comment above; keep them equal.
     */
    public String k1;
    public D d;

    public static class D {
        public String name;
        public String kurz;
        public String mp3hq;
        public String picplayer;
    }
}
