package http;

/**
 * Settings of the SDK's HTTP requests.
 */
public final class HttpClientConfig {

    private HttpClientConfig() {
    }

    public enum HttpMethod {
        POST
    }
}
