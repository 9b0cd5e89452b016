package app.media.flv;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for FLV streams.
public final class FlvExtractorsFactory implements ExtractorsFactory {
    public FlvExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from new Extractor[]{new FlvExtractor()}, so callers get no shared state
     * from this factory.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new FlvExtractor()};
    }

    /**
     * The experimental and subtitle setters all return this factory, which keeps the
     * four factories in step.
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
     * URI and response headers are not used: createExtractors() answers, with no FLV-specific handling
     * here.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
