package app.media.mp3;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.f_2;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for MP3 streams.
public final class Mp3ExtractorsFactory implements ExtractorsFactory {
    public Mp3ExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from Mp3Extractor.a() directly.
     */
    @Override
    public Extractor[] createExtractors() {
        return Mp3Extractor.a();
    }

    /**
     * Option setters delegate to f_2 with this factory instead of storing state on it.
     */
    @Override
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        return f_2.b(this, codecFlags);
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        return f_2.c(this, enabled);
    }

    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return f_2.d(this, factory);
    }

    /**
     * URI and headers are forwarded unchanged to f_2.a, with no MP3-specific handling.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return f_2.a(this, uri, responseHeaders);
    }
}
