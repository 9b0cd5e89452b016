/*
 * Gives media3 an extractor factory whose array always holds exactly one element, a new
 * PsExtractor, so no choosing among formats happens here.
 */
package app.media.ts;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.PsExtractor;

import java.util.Map;

public final class PsExtractorsFactory implements ExtractorsFactory {
    public PsExtractorsFactory() {
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns the array from new Extractor[]{new PsExtractor()} directly.
        return new Extractor[]{new PsExtractor()};
    }

    /**
     * Option setters return this factory unchanged instead of storing state.
     */
    @Override
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        return this;
    }

    /**
     * The three setters store nothing, so a chain such as
     * setSubtitleParserFactory(f).createExtractors() gives the same result as createExtractors()
     * alone.
     */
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
     * source gets the same single fresh PsExtractor.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
