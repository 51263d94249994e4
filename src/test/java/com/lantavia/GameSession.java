package com.lantavia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Pattern;
import net.minecraft.HostOutput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

/** Test helper: feeds lines to the launcher, as a player typing them, and returns everything it printed. */
public final class GameSession {
    private GameSession() {
    }

    public static String play(Path runDir, String... lines) {
        return capture(input -> Main.run(input, runDir), lines);
    }

    /** Feeds more lines to the game a play without quit left in memory. */
    public static String more(String... lines) {
        return capture(input -> Main.play(Minecraft.getInstance(), input), lines);
    }

    private interface Launch {
        void run(BufferedReader input) throws IOException;
    }

    private static String capture(Launch launch, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        PrintStream original = System.out;
        System.setOut(capture);
        HostOutput.out = capture;
        try {
            launch.run(new BufferedReader(new StringReader(String.join("\n", lines))));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } finally {
            System.setOut(original);
            HostOutput.out = original;
        }
        String output = bytes.toString(StandardCharsets.UTF_8);
        original.print(output);
        return output;
    }

    /** Plays the lines in a launcher of its own process, which ends at the end of input without saving: a crash. */
    public static String crash(Path runDir, String... lines) {
        try {
            Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                    System.getProperty("java.class.path"), Main.class.getName(), runDir.toString()).redirectErrorStream(true).start();
            process.getOutputStream().write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
            process.getOutputStream().close();
            return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    public static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
