package app.media.ogg;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.f_2;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for OGG streams.
public final class OggExtractorsFactory implements ExtractorsFactory {
    public OggExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from OggExtractor.a() directly.
     */
    @Override
    public Extractor[] createExtractors() {
        return OggExtractor.a();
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
     * URI and headers are forwarded unchanged to f_2.a, with no OGG-specific handling.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return f_2.a(this, uri, responseHeaders);
    }
}
