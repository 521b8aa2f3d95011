// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request.content;

import com.litesuits.http.data.NameValuePair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** name=value&... pairs, URL-encoded as UTF-8; a null value is sent empty. */
public class UrlEncodedFormBody extends HttpBody {
    private final byte[] bytes;

    public UrlEncodedFormBody(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (pair == null || pair.getName() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = pair.getValue() == null ? "" : pair.getValue();
                sb.append(URLEncoder.encode(pair.getName(), StandardCharsets.UTF_8))
                        .append('=')
                        .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
        }
        bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long getLength() {
        return bytes.length;
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }
}
