// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request;

public class StringRequest extends AbstractRequest<String> {
    public StringRequest(String uri) {
        super(uri);
    }

    @Override
    public String parse(String body) {
        return body;
    }
}
