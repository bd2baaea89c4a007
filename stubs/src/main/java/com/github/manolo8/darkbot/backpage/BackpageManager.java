// Stand-in of the host bot's BackpageManager: only what the plugin uses.
package com.github.manolo8.darkbot.backpage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** The game's web pages, served from this machine: system property backpage.url (default http://127.0.0.1:8080/). */
public class BackpageManager {

    public String getBaseUrl() {
        String url = System.getProperty("backpage.url", "http://127.0.0.1:8080/");
        return url.endsWith("/") ? url : url + "/";
    }

    public HttpURLConnection getConnection(String path, int timeout) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        con.setConnectTimeout(timeout);
        con.setReadTimeout(timeout);
        return con;
    }
}
