package br.com.talvonex.talvonex.network;

/**
 * The backend setting. With the system property "talvonex.backend" set (e.g. "http://127.0.0.1:8080/"),
 * every given base URL keeps its path and goes to that server instead; unset, the given URL stands.
 */
public final class BackendUrl {

    private BackendUrl() {
    }

    public static String of(String given) {
        String server = System.getProperty("talvonex.backend");
        if (server == null || server.isEmpty()) {
            return given;
        }
        String path = given.substring(given.indexOf('/', given.indexOf("//") + 2) + 1);
        return (server.endsWith("/") ? server : server + "/") + path;
    }
}
