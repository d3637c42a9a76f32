package com.privalix.collapsiblegroups;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs the host program in a JVM of its own (Mixin allows one transformer per JVM) over the
 * default item data, feeds it commands and returns what it printed, logs included.
 */
final class HostRun {
    final Path gameDir;

    HostRun() {
        try {
            gameDir = Files.createTempDirectory("collapsible-groups-host");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    String run(String... commands) {
        try {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "mixinhost.Launcher", gameDir.toString(), "stubs/items.json")
                    .redirectErrorStream(true).start();
            process.getOutputStream().write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new AssertionError("host failed:\n" + output);
            }
            return output;
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InterruptedException exception) {
            throw new AssertionError(exception);
        }
    }
}
