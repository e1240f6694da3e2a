package com.wellevo.misanthropyquestadditionsomg;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs the host stand-in as a user would: a fresh game directory holding a quest book, the
 * console (or client script) lines on standard input, and everything it printed handed back.
 */
final class HostRun {

    /** The project's root: surefire runs from mod/ and names it in basedir. */
    static final Path ROOT = Path.of(System.getProperty("basedir", "mod")).toAbsolutePath().getParent();
    /** A line is sent once the process has printed nothing for this long. */
    private static final long QUIET_MS = 400;

    private HostRun() {}

    /**
     * A new game directory with the named quest book: "example" is the book in stubs/, any other
     * name one under src/test/resources/books/.
     */
    static Path gameDir(String book) throws IOException {
        Path from = book.equals("example") ? ROOT.resolve("stubs/example")
                : ROOT.resolve("src/test/resources/books").resolve(book);
        Path dir = Files.createTempDirectory("misaquest-" + book);
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(from.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Starts the dedicated server in dir, sends each line when the output has gone quiet, then ends input. */
    static String server(Path dir, String... lines) throws Exception {
        return run(dir, "host.DedicatedServerMain", List.of(), lines);
    }

    /** Starts the client (with its integrated server) in dir and sends the script lines as for the server. */
    static String client(Path dir, Object... lines) throws Exception {
        return run(dir, "host.ClientMain", List.of(), lines);
    }

    /** Each line is sent, or, when it is a Runnable (e.g. editing a file while the host runs), run at that point. */
    static String run(Path dir, String main, List<String> properties, Object... lines) throws Exception {
        Process process = start(dir, main, properties);
        StringBuffer out = new StringBuffer();
        long[] last = {System.currentTimeMillis()};
        Thread reader = read(process, out, last);
        try (OutputStream in = process.getOutputStream()) {
            for (Object line : lines) {
                long deadline = System.currentTimeMillis() + 20_000;
                while (System.currentTimeMillis() < deadline
                        && (!out.toString().contains("Done (") || System.currentTimeMillis() - last[0] < QUIET_MS)) {
                    Thread.sleep(50);
                }
                if (line instanceof Runnable step) {
                    // The line sent last may not have printed yet: give it time, then wait for quiet again.
                    Thread.sleep(QUIET_MS);
                    while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - last[0] < QUIET_MS) {
                        Thread.sleep(50);
                    }
                    step.run();
                    continue;
                }
                in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                in.flush();
            }
        }
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        reader.join(5_000);
        return out.toString();
    }

    /** What each dump printed after "=== screen: ", in order; the script ran without a failing action. */
    static List<String> dumps(String out) {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("(?s)=== screen: (.*?)=== end").matcher(out);
        while (m.find()) list.add(m.group(1));
        assertFalse(list.isEmpty(), out);
        assertFalse(out.contains("Error in `"), out);
        return list;
    }

    /** Starts main in dir as a user would: this JVM's -javaagent (the stubs jar) and class path. */
    private static Process start(Path dir, String main, List<String> properties) throws IOException {
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (arg.startsWith("-javaagent:")) command.add(arg);
        }
        command.addAll(properties);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), main));
        return new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    /** Copies the process's output into out, noting in last (when given) when it last printed. */
    private static Thread read(Process process, StringBuffer out, long[] last) {
        Thread reader = new Thread(() -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                    if (last != null) last[0] = System.currentTimeMillis();
                }
            } catch (IOException ignored) {
            }
        });
        reader.start();
        return reader;
    }

    /**
     * The dedicated server on a game directory, driven line by line: each step waits for the
     * text that shows the previous one is done (the lint result comes later, from a worker).
     */
    static final class Server implements AutoCloseable {
        private final Process process;
        private final StringBuffer out = new StringBuffer();
        private final Thread reader;

        Server(Path dir, String... properties) throws IOException, InterruptedException {
            process = start(dir, "host.DedicatedServerMain", List.of(properties));
            reader = read(process, out, null);
            await("Done (", 0);
        }

        private int count(String text) {
            return out.toString().split(Pattern.quote(text), -1).length - 1;
        }

        /** Waits (up to 30 s) until the output holds text more than `before` times. */
        private void await(String text, int before) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 30_000;
            while (count(text) <= before && System.currentTimeMillis() < deadline) Thread.sleep(20);
        }

        /** Waits until the output holds the text. */
        Server await(String text) throws InterruptedException {
            await(text, 0);
            return this;
        }

        /** Sends a console line, then waits until it has printed `until` once more. */
        Server send(String line, String until) throws IOException, InterruptedException {
            int before = count(until);
            process.getOutputStream().write((line + "\n").getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().flush();
            await(until, before);
            return this;
        }

        /** Stops the server and hands back everything it printed. */
        String stop() throws Exception {
            send("stop", "Server stopped");
            process.getOutputStream().close();
            if (!process.waitFor(30, TimeUnit.SECONDS)) process.destroyForcibly();
            reader.join(5_000);
            return out.toString();
        }

        @Override
        public void close() {
            process.destroyForcibly();
        }
    }
}
