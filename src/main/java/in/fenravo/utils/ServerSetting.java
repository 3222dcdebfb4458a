package in.fenravo.utils;

import java.net.URI;

import okhttp3.HttpUrl;

/**
 * The system property fenravo.server (for example http://127.0.0.1:8080) sends every fixed host the
 * app names to that one server. When it is unset or empty, each host stays as written.
 */
public class ServerSetting {
    public static final String PROPERTY = "fenravo.server";

    /**
     * The server from the property, or null when it is unset or empty.
     */
    public static String server() {
        String server = System.getProperty(PROPERTY);
        return server == null || server.trim().isEmpty() ? null : server.trim();
    }

    /**
     * Swaps scheme, host and port of url for the server's and keeps path, query and fragment. A
     * ws or wss url gets ws for an http server and wss for an https one. Example: with the server
     * http://127.0.0.1:8080, "https://upload.example/filesystem/" becomes
     * "http://127.0.0.1:8080/filesystem/".
     */
    public static String url(String url) {
        String server = server();
        if (server == null) {
            return url;
        }
        URI target = URI.create(server);
        URI source = URI.create(url);
        String scheme = target.getScheme();
        if (source.getScheme() != null && source.getScheme().startsWith("ws")) {
            scheme = "https".equals(scheme) ? "wss" : "ws";
        }
        StringBuilder result = new StringBuilder(scheme).append("://").append(target.getRawAuthority());
        if (source.getRawPath() != null) {
            result.append(source.getRawPath());
        }
        if (source.getRawQuery() != null) {
            result.append('?').append(source.getRawQuery());
        }
        if (source.getRawFragment() != null) {
            result.append('#').append(source.getRawFragment());
        }
        return result.toString();
    }

    /**
     * Same as url(String) for a request URL that is already parsed.
     */
    public static HttpUrl url(HttpUrl url) {
        String server = server();
        HttpUrl target = server == null ? null : HttpUrl.parse(server);
        if (target == null) {
            return url;
        }
        return url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
    }
}
