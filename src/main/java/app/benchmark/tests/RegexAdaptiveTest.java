/*
 * Runner whose manifest parsing is driven by three regular expressions set on the outer object.
 * The entry pattern cuts the manifest into entries, and the quality and URL patterns pull values
 * out of each entry. Every pattern needs a capturing group 1, and all three must be set before the
 * runner parses a manifest.
 */
package app.benchmark.tests;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.log.AppLog;

public abstract class RegexAdaptiveTest<IT extends RegexAdaptiveTest.RegexAdaptiveParams> extends AdaptiveStreamTest<RegexAdaptiveTest.RegexAdaptiveParams> {
	private static final String logTag = RegexAdaptiveTest.class.getSimpleName();
	private Pattern qualityPattern;
	private Pattern entryPattern;
	private Pattern urlPattern;

	/**
	 * Takes the place of any pattern that fails to compile, so setters never throw; it matches
	 * only the literal text "_unknown_pattern_".
	 */
	private final static Pattern fallbackPattern = Pattern.compile("_unknown_pattern_");

	private Pattern compilePattern(String expQuality) {
		try {
			return Pattern.compile(expQuality);
		} catch (PatternSyntaxException e) {
			return fallbackPattern;
		}
	}

	public void setQualityPattern(String pattern) {
		this.qualityPattern = compilePattern(pattern);
	}

	public void setEntryPattern(String pattern) {
		this.entryPattern = compilePattern(pattern);
	}

	public void setUrlPattern(String pattern) {
		this.urlPattern = compilePattern(pattern);
	}

	/**
	 * Inner (non-static) class, so it reads the pattern fields of the enclosing test each time it
	 * parses.
	 */
	public class RegexAdaptiveParams<T> extends AdaptiveParams {
		protected RegexAdaptiveParams(String expURL) {
			super(expURL);
		}

		@Override
		protected StreamInfo parseStreamInfo(String next) {
			java.util.regex.Matcher qualityMatcher = qualityPattern.matcher(next);
			java.util.regex.Matcher urlMatcher = urlPattern.matcher(next);

			// Both patterns must match the entry or it is rejected.
			if (qualityMatcher.find() && urlMatcher.find()) {
				// Group "720" becomes "720p", the label that urlsForQuality passes to
				// VideoQuality.parse.
				String quality = qualityMatcher.group(1) + "p";
				// Percent-escapes are decoded, e.g. "%2F" becomes "/".
				String url = Uri.decode(urlMatcher.group(1));

				AppLog.debug(logTag, "quality: " + quality + ", url: " + url);
				return new StreamInfo(quality, url);
			} else {
				return null;
			}
		}

		@Override
		protected List<String> extractEntries(String text) {
			java.util.regex.Matcher entryMatcher = entryPattern.matcher(text);
			List<String> entries = new ArrayList<>();

			// Each find resumes after the previous match, so entries come out in manifest order
			// without overlap.
			while (entryMatcher.find()) {
				String valueString = entryMatcher.group(1);
				entries.add(normalizeEntry(valueString));
			}

			return entries;
		}

		/**
		 * Identity by default; subclasses can override it to rewrite each raw entry before
		 * parsing.
		 */
		protected String normalizeEntry(String entry) {
			return entry;
		}
	}
}
