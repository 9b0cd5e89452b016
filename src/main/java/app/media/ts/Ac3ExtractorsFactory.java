package app.media.ts;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.f_2;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.ts.Ac3Extractor;

import java.util.Map;

/**
 * Creates Extractor instances for AC-3 streams; it holds no state.
 */
public final class Ac3ExtractorsFactory implements ExtractorsFactory {
    public Ac3ExtractorsFactory() {
    }

    @Override
    public Extractor[] createExtractors() {
        // Each call returns the array from Ac3Extractor.a() directly.
        return Ac3Extractor.a();
    }

    /**
     * Option setters delegate to f_2 with this factory instead of storing state.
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

    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return f_2.a(this, uri, responseHeaders);
    }
}
