/*
 * Stand-in for ExoPlayer's Cronet extension data source
 * (com.google.android.exoplayer2.ext.cronet.CronetDataSource), which the registry does not serve.
 * It hands every request on to ExoPlayer's own DefaultHttpDataSource and describes the response it
 * got in Cronet's UrlResponseInfo form.
 */
package com.google.android.exoplayer2.ext.cronet;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.chromium.net.CronetEngine;
import org.chromium.net.UrlResponseInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class CronetDataSource extends DefaultHttpDataSource {

    public CronetDataSource(CronetEngine engine, Executor executor) {
        super();
    }

    /** The response of the open request, or null when none is open. */
    public UrlResponseInfo getCurrentUrlResponseInfo() {
        if (getUri() == null) {
            return null;
        }
        final String url = getUri().toString();
        final int code = getResponseCode();
        final Map<String, List<String>> headers = getResponseHeaders();
        return new UrlResponseInfo() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public List<String> getUrlChain() {
                return Collections.singletonList(url);
            }

            @Override
            public int getHttpStatusCode() {
                return code;
            }

            @Override
            public String getHttpStatusText() {
                return "";
            }

            @Override
            public List<Map.Entry<String, String>> getAllHeadersAsList() {
                List<Map.Entry<String, String>> list = new ArrayList<>();
                for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                    for (String value : e.getValue()) {
                        list.add(new AbstractMap.SimpleEntry<>(e.getKey(), value));
                    }
                }
                return list;
            }

            @Override
            public Map<String, List<String>> getAllHeaders() {
                return headers;
            }

            @Override
            public boolean wasCached() {
                return false;
            }

            @Override
            public String getNegotiatedProtocol() {
                // HttpURLConnection, which DefaultHttpDataSource reads through, speaks HTTP/1.1.
                return "http/1.1";
            }

            @Override
            public String getProxyServer() {
                return null;
            }

            @Override
            public long getReceivedByteCount() {
                return -1;
            }
        };
    }
}
