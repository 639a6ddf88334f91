/*
 * Runs a streaming check against the stream variants listed in a remote manifest. The outer object
 * stores the URL, the play-time limit and the list of wanted qualities, and onPrepare pushes the
 * qualities and the limit into the runner. AdaptiveParams downloads the manifest and lets
 * subclasses split it into entries (extractEntries) and turn each entry into a StreamInfo
 * (parseStreamInfo). getSourceFactory then groups the stream URLs by wanted quality and feeds them
 * to a StreamingIterator. Headers set through applyHeaders only affect fetches made after the
 * call.
 */
package app.benchmark.tests;

import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.log.AppLog;
import app.model.CachedField;

import pl.rendator.rfcore.parse.check.template.creator.Creator;

import template.iterator.ProgressIterator;
import template.iterator.StreamingIterator;

public abstract class AdaptiveStreamTest<IT extends AdaptiveStreamTest.AdaptiveParams> extends CheckTemplate<IT, StreamingTest> {
	private static final String logTag = AdaptiveStreamTest.class.getSimpleName();

	private boolean enabled = false;

	private final CachedField.StringField url = new CachedField.StringField(this, "url");

	/**
	 * One parsed manifest entry: a quality label (e.g. "720p") and the stream URL for it.
	 */
	public static class StreamInfo {
		private final String quality;
		private final String url;

		public StreamInfo(String quality, String url) {
			this.quality = quality;
			this.url = url;
		}

		public String getQuality() {
			return quality;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * Qualities to test, in test order; the list reference is handed to the runner as is in
	 * onPrepare.
	 */
	private List<VideoQuality> segments;

	CachedField.LongField maxPlayTime = new CachedField.LongField(this, "playMaxTime");

	@Override
	public boolean isReady() {
		// Not ready while no quality is chosen (null or empty list); otherwise the superclass
		// decides.
		return segments != null && !segments.isEmpty() ? super.isReady() : false;
	}

	public List<VideoQuality> getSegments() {
		return segments;
	}

	public String getUrl() {
		return url.getValue();
	}

	public void applyHeaders(Map<String, String> headers) {
		// Stores the headers on the runner from getTest, where fetchContent sends each one as a
		// request property.
		final AdaptiveParams params = getTest();
		params.setHeaders(headers);
	}

	public void setPlayMaxTime(long playMaxTime) {
		this.maxPlayTime.setValue(playMaxTime);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setSegments(List<VideoQuality> segments) {
		this.segments = segments;
	}

	public void setUrl(String url) {
		this.url.setValue(url);
	}

	@Override
	public void onPrepare(IT test) {
		// Segments and play time must reach the runner before super.onPrepare, because
		// getSourceFactory iterates segments and a null list would fail there.
		test.setSegments(segments);
		test.setPlayMaxTime(maxPlayTime.getValue());

		super.onPrepare(test);
	}

	public static abstract class AdaptiveParams extends CheckTemplate.Runner<StreamingTest> {
		private final String url;
		private List<VideoQuality> segments;
		private Map<String, String> headers;
		private List<StreamInfo> adaptiveInfo;
		private long playMaxTime;

		protected AdaptiveParams(String expURL) {
			super();

			this.url = expURL;
		}

		protected abstract StreamInfo parseStreamInfo(String next);

		/**
		 * Keeps manifest order and compares each parsed quality to the requested one by reference;
		 * before any manifest is parsed, or when parsing gave null, the result is an empty list.
		 */
		private List<String> urlsForQuality(VideoQuality quality) {
			List<String> testUrls = new ArrayList<>();

			if (adaptiveInfo == null)
				return testUrls;

			for (StreamInfo streamInfo : adaptiveInfo) {
				VideoQuality q = VideoQuality.parse(streamInfo.getQuality());

				if (q == quality)
					testUrls.add(streamInfo.getUrl());
			}

			return testUrls;
		}

		protected abstract List<String> extractEntries(String text);

		/**
		 * Returns null for a null URL or on any IOException; connect and read each time out after
		 * 10 s. readLine drops line terminators, so a body "a\nb" comes back as "ab".
		 */
		private String fetchContent(URL url) {
			AppLog.debug(logTag, "Reading " + url);

			if (url == null)
				return null;

			StringBuffer response = new StringBuffer();

			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setInstanceFollowRedirects(true);
				if (headers != null) {
					for (Map.Entry<String, String> entry : headers.entrySet()) {
						connection.setRequestProperty(entry.getKey(), entry.getValue());
					}
				}

				final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				String line;
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			} catch (IOException e) {
				AppLog.debugWithThrowable(logTag, "Failed to open url: " , e);
				return null;
			} finally {
				// The connection is released on success and on failure alike.
				if (connection != null) {
					connection.disconnect();
				}
			}

			return response.toString();
		}

		/**
		 * Returns null only when extractEntries does; entries that parseStreamInfo rejects
		 * (returns null) are silently dropped, so an empty list is possible.
		 */
		protected List<StreamInfo> parseAdaptiveInfo(String manifest) {
			List<String> infoEntries = extractEntries(manifest);

			if (infoEntries == null) {
				AppLog.debug(logTag, "Adaptive info is null");
				return null;
			}

			ArrayList<StreamInfo> list = new ArrayList<>();

			for (String next : infoEntries) {
				StreamInfo streamInfo = parseStreamInfo(next);
				if (streamInfo != null) {
					list.add(streamInfo);
				}
			}

			return list;
		}

		public void setHeaders(Map<String, String> headers) {
			this.headers = headers;
		}

		public void setPlayMaxTime(long playMaxTime) {
			this.playMaxTime = playMaxTime;
		}

		public void setSegments(List<VideoQuality> segments) {
			this.segments = segments;
		}

		@Override
		public boolean isReady() {
			// A runner built without a URL is never ready.
			return url == null ? false : super.isReady();
		}

		@Override
		protected ProgressIterator<StreamingTest> getSourceFactory(pl.rendator.rfcore.parse.check.template.creator.Creator<StreamingTest> creator) {
			URL url;

			try {
				url = new URL(this.url);
			} catch (MalformedURLException e) {
				AppLog.debugWithThrowable(logTag, "Wrong url ", e);
				return null;
			}

			String manifest = fetchContent(url);

			if (manifest == null) {
				return null;
			}

			List<Pair<VideoQuality, List<String>>> testVideos = new ArrayList<>();

			this.adaptiveInfo = parseAdaptiveInfo(manifest);

			// Example: segments [720, 1080] and a manifest with two 720 entries and no 1080 entry
			// give testVideos = [(720, [u1, u2])]; the 1080 entry is skipped after logging "-> 0".
			for (VideoQuality quality : segments) {
				List<String> urls = urlsForQuality(quality);

				AppLog.debug(logTag, "Quality: " + quality + " -> " + urls.size());

				if (urls.isEmpty()) {
					continue;
				}

				testVideos.add(new Pair<>(quality, urls));
			}

			// The iterator gets the pairs in segment order and may get an empty list if no quality
			// matched.
			final StreamingIterator iterator = new StreamingIterator(testVideos, playMaxTime);
			return iterator;
		}
	}
}
