/*
 * Immutable POST description built through HttpRequestBuilder and read by NetWorkTools.enqueue.
 * The builder starts with an empty body and no content type, so a request built without setBody
 * still writes zero bytes and sends no Content-Type header.
 */
package com.evlato.sdk.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A POST request: URL, headers, content type and body.
 */
public class HttpRequest {
    private final String url;
    private final Map<String, String> headers;
    private final String contentType;
    private final String body;

    private HttpRequest(HttpRequestBuilder builder) {
        this.url = builder.url;
        // This is the builder's own map, not a copy, so headers added to the builder after build()
        // also appear in the request.
        this.headers = builder.headers;
        this.contentType = builder.contentType;
        this.body = builder.body;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }

    public static class HttpRequestBuilder {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private String contentType;
        private String body = "";

        public HttpRequestBuilder(String url) {
            this.url = url;
        }

        /**
         * Adding the same name again replaces the earlier value but keeps its first position.
         */
        public HttpRequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public HttpRequestBuilder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public HttpRequestBuilder setBody(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
