// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.response;

/** The outcome of one request, handed to the listener beside the data. */
public interface Response<T> {
    void printInfo();
}
