package com.privilia.android.myglocations;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Runs stubs/server/StandInServer.java on a free port for a test class. */
public final class StandIn {
    private static Process server;

    /** Starts the server and returns its address, http://127.0.0.1:port. */
    public static String start() throws Exception {
        server = new ProcessBuilder("java", "stubs/server/StandInServer.java", "0").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        return "http://127.0.0.1:" + line.substring("port ".length());
    }

    public static void stop() {
        server.destroy();
    }
}
