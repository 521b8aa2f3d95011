// Stand-in for the lite-http 2.x library: only the members this app calls. Real HTTP via HttpURLConnection.
package com.litesuits.http.request;

import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;

/** A request: URL, method, optional body and listener. Setters return the caller's own type. */
public abstract class AbstractRequest<T> {
    private final String uri;
    private HttpMethods method = HttpMethods.Get;
    private HttpListener<T> httpListener;
    private HttpBody httpBody;

    protected AbstractRequest(String uri) {
        this.uri = uri;
    }

    /** Turns the response body, read as UTF-8 text, into this request's data. */
    public abstract T parse(String body);

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setMethod(HttpMethods method) {
        this.method = method;
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpListener(HttpListener<T> httpListener) {
        this.httpListener = httpListener;
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    public <S extends AbstractRequest<T>> S setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
        return (S) this;
    }

    public String getUri() {
        return uri;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }
}
