package app.media.mp3;

import android.net.Uri;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.mp3.Mp3Extractor;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.Map;

// Creates Extractor instances for MP3 streams.
public final class Mp3ExtractorsFactory implements ExtractorsFactory {
    public Mp3ExtractorsFactory() {
    }

    /**
     * Each call returns the extractor array from new Extractor[]{new Mp3Extractor()} directly.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new Mp3Extractor()};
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
     * URI and headers are not used: createExtractors() answers, with no MP3-specific handling.
     */
    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        return createExtractors();
    }
}
