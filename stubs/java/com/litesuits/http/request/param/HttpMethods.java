// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get,
    Post
}
