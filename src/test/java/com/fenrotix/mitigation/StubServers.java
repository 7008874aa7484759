package com.fenrotix.mitigation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the stub server of stubs/server (once per test JVM, that is once per test class) before a test talks to a
 * server. Each test class starts on the stub's seeded data: a server an earlier class left running is stopped and
 * what it stored under target/stub-data is dropped.
 */
public final class StubServers {
    private static boolean _started;

    public static synchronized void start() throws Exception {
        if (_started) return;
        Path pid = Paths.get("target/stub-server.pid");
        if (Files.exists(pid)) {
            ProcessHandle.of(Long.parseLong(Files.readString(pid).trim())).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
        }
        Path data = Paths.get("target/stub-data");
        if (Files.exists(data)) {
            try (Stream<Path> s = Files.walk(data)) {
                s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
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
