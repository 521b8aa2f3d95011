// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request.content;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A file's raw bytes. */
public class FileBody extends HttpBody {
    private final File file;

    public FileBody(File file) {
        this.file = file;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public long getLength() {
        return file.length();
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }
}
