package com.privilia.android.myglocations;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.junit.rules.ExternalResource;

/** Runs stubs/server/StandInServer.java on a free port for a test class (a @ClassRule). */
public final class StandIn extends ExternalResource {
    private Process server;
    /** The server's address, http://127.0.0.1:port. */
    public String base;

    @Override
    protected void before() throws Exception {
        server = new ProcessBuilder("java", "stubs/server/StandInServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        base = "http://127.0.0.1:" + line.substring("port ".length());
    }

    @Override
    protected void after() {
        server.destroy();
    }

    /** What the server answers to a GET of path (from "/"), as UTF-8 text. */
    public String read(String path) throws Exception {
        try (InputStream in = new URL(base + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
