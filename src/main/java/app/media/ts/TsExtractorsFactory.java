/*
 * Gives media3 an extractor factory whose array always holds exactly one new TsExtractor, built
 * with fixed options that no setter on this factory can change.
 */
package app.media.ts;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

public final class TsExtractorsFactory implements ExtractorsFactory {
    public TsExtractorsFactory() {
    }

    /**
     * The extractor gets FLAG_EMIT_RAW_SUBTITLE_DATA and the UNSUPPORTED parser factory, so
     * subtitle data leaves it raw rather than parsed; a parser passed to setSubtitleParserFactory
     * is dropped.
     */
    @Override
    public Extractor[] createExtractors() {
        // Each call returns the array from new Extractor[]{new TsExtractor(TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA, SubtitleParser.Factory.UNSUPPORTED)} directly.
        return new Extractor[]{new TsExtractor(TsExtractor.FLAG_EMIT_RAW_SUBTITLE_DATA, SubtitleParser.Factory.UNSUPPORTED)};
    }

    /**
     * Option setters return this factory unchanged instead of storing state.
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
     * Ignores the URI and the response headers and delegates to the no-argument overload, so every
     * source gets the same configured TsExtractor.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
