package app.media.flac;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.f_2;
import androidx.media3.extractor.flac.FlacExtractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

/**
 * Factory that only produces FLAC extractors; every other member delegates to f_2.
 */
public final class FlacExtractorsFactory implements ExtractorsFactory {
    @Override
    public final Extractor[] createExtractors() {
        // Delegates to FlacExtractor.a().
        return FlacExtractor.a();
    }

    @Override
    public ExtractorsFactory experimentalSetCodecsToParseWithinGopSampleDependencies(int codecsOfInterest) {
        return f_2.b(this, codecsOfInterest);
    }

    @Override
    public ExtractorsFactory experimentalSetTextTrackTranscodingEnabled(boolean textTrackTranscodingEnabled) {
        return f_2.c(this, textTrackTranscodingEnabled);
    }

    @Override
    public ExtractorsFactory setSubtitleParserFactory(SubtitleParser.Factory subtitleParserFactory) {
        return f_2.d(this, subtitleParserFactory);
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        // Delegates to f_2.a with this factory, so the URI and headers are not inspected here.
        return f_2.a(this, uri, responseHeaders);
    }
}
