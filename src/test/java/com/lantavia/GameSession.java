package com.lantavia;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import net.minecraft.HostOutput;
import net.minecraft.client.main.Main;

/** Test helper: feeds lines to the launcher, as a player typing them, and returns everything it printed. */
public final class GameSession {
    private GameSession() {
    }

    public static String play(Path runDir, String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        PrintStream original = System.out;
        System.setOut(capture);
        HostOutput.out = capture;
        try {
            Main.run(new BufferedReader(new StringReader(String.join("\n", lines))), runDir);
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
}
