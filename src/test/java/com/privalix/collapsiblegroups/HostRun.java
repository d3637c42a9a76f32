/*
 * Starts the host in a child JVM on this JVM's java binary and classpath, sends it commands one
 * per line on standard input and gathers its merged output. Each run sends two batches: the first
 * is followed by state, whose bookmarks line shows the batch was handled, so a callback can run
 * before the rest goes in. Closing the input ends the host, and a nonzero exit or a timeout fails
 * the test.
 */
package com.privalix.collapsiblegroups;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the host program in a JVM of its own (Mixin allows one transformer per JVM) over the
 * default item data, feeds it commands and returns what it printed, logs included.
 */
final class HostRun {
    /**
     * Shared by every run of this instance, so a host sees any files that earlier runs left in it.
     */
    final Path gameDir;

    HostRun() {
        try {
            gameDir = Files.createTempDirectory("collapsible-groups-host");
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    String run(String... commands) {
        return run(List.of(commands), () -> { }, List.of());
    }

    /** Runs the first commands, waits for the host to answer them, runs between, then the rest. */
    String run(List<String> first, Runnable between, List<String> rest) {
        try {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "mixinhost.Launcher", gameDir.toString(), "stubs/items.json")
                    .redirectErrorStream(true).start();
            Writer input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder printed = new StringBuilder();
            // The state command prints its bookmarks line last, so reading up to that line waits
            // until every first command has been handled.
            input.write(String.join("\n", first) + "\nstate\n");
            input.flush();
            String line;
            // Also stops at end of stream, appending a null line, if the host ends before
            // answering.
            do {
                line = output.readLine();
                printed.append(line).append('\n');
            } while (line != null && !line.startsWith("bookmarks "));
            between.run();
            input.write(String.join("\n", rest) + "\n");
            input.close();
            // Reading to end of stream before waiting keeps the child from blocking on a full
            // output pipe.
            output.lines().forEach(remaining -> printed.append(remaining).append('\n'));
            if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new AssertionError("host failed:\n" + printed);
            }
            return printed.toString();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (InterruptedException exception) {
            throw new AssertionError(exception);
        }
    }
}
