package app.media.ogg;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for OGG streams.
public final class OggExtractorsFactory implements ExtractorsFactory {
    public OggExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from new Extractor[]{new OggExtractor()} directly.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new OggExtractor()};
    }

    /**
     * Option setters return this factory unchanged instead of storing state on it.
     */
    @Override
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        return this;
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        return this;
    }

    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return this;
    }

    /**
     * URI and headers are not used: createExtractors() answers, with no OGG-specific handling.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
