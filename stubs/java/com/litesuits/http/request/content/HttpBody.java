// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request.content;

import java.io.IOException;
import java.io.InputStream;

/** A request body: its content type, length and bytes. */
public abstract class HttpBody {
    public abstract String getContentType();

    public abstract long getLength();

    public abstract InputStream openStream() throws IOException;
}
