package com.fenrotix.mitigation;

import java.io.File;

/** Starts the stub server of stubs/server (once per test JVM) before a test talks to a server. */
public final class StubServers {
    private static boolean _started;

    public static synchronized void start() throws Exception {
        if (_started) return;
        // A second JVM starting it at the same moment loses the port race: the next try finds it served.
        for (int tries = 0; ; tries++) {
            Process p = new ProcessBuilder("sh", "stubs/server/start.sh").inheritIO().directory(new File(".")).start();
            if (p.waitFor() == 0) break;
            if (tries == 2) throw new IllegalStateException("stub server did not start");
            Thread.sleep(2000);
        }
        _started = true;
    }
}
