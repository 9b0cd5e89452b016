/*
 * Gives media3 an extractor factory whose array always holds one new TsExtractor built around the
 * subtitle parser factory fixed at construction; that final field is its only state.
 */
package app.media.ts;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.TsExtractor;

import java.util.Map;

public final class TsSubtitleExtractorsFactory implements ExtractorsFactory {
    /**
     * Read on every createExtractors call; since setSubtitleParserFactory does not replace it,
     * another parser needs a new factory instance.
     */
    public final SubtitleParser.Factory subtitleParserFactory;
    public TsSubtitleExtractorsFactory(SubtitleParser.Factory
                                               subtitleParserFactory) {
        this.subtitleParserFactory = subtitleParserFactory;
    }

    /**
     * Passes no flags, only the stored parser factory, so each extractor parses subtitles with it.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new TsExtractor(this.subtitleParserFactory)};
    }

    @Override
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecFlags) {
        return this;
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean enabled) {
        return this;
    }

    /**
     * Returns this factory; the stored field is left unchanged.
     */
    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory factory) {
        return this;
    }

    /**
     * Ignores the URI and the response headers and delegates to the no-argument overload.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
