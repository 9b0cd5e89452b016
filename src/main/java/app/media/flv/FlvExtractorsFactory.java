package app.media.flv;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.f_2;
import androidx.media3.extractor.flv.FlvExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for FLV streams.
public final class FlvExtractorsFactory implements ExtractorsFactory {
    public FlvExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from FlvExtractor.a(), so callers get no shared state
     * from this factory.
     */
    @Override
    public Extractor[] createExtractors() {
        return FlvExtractor.a();
    }

    /**
     * The experimental and subtitle setters all delegate to f_2 with this factory, which keeps the
     * four factories in step.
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
     * URI and response headers are handed on to f_2.a unchanged, with no FLV-specific handling
     * here.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return f_2.a(this, uri, responseHeaders);
    }
}
