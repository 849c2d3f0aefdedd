package app.config;

import androidx.annotation.NonNull;

/**
 * The base URLs of the fetch and submit endpoints, with no trailing slash. The host sets them.
 */
public final class Endpoints {
    private static volatile String fetchBaseUrl = "";
    private static volatile String submitBaseUrl = "";

    private Endpoints() {
    }

    @NonNull
    public static String fetchBaseUrl() {
        return fetchBaseUrl;
    }

    @NonNull
    public static String submitBaseUrl() {
        return submitBaseUrl;
    }

    public static void setFetchBaseUrl(@NonNull String url) {
        fetchBaseUrl = url;
    }

    public static void setSubmitBaseUrl(@NonNull String url) {
        submitBaseUrl = url;
    }
}
