// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.HostOutput;

/** Stand-in only: what one rendered frame drew, in order; small fills are only counted. */
public class Frame {
    private final List<String> lines = new ArrayList<>();
    private final Map<String, Integer> screenFills = new LinkedHashMap<>();
    private int fills;

    public void add(String line) {
        lines.add(line);
    }

    public void fill(boolean wholeScreen, int colour) {
        if (wholeScreen) {
            screenFills.merge(String.format("#%08X", colour), 1, Integer::sum);
        } else {
            fills++;
        }
    }

    public List<String> lines() {
        return lines;
    }

    public void print() {
        lines.forEach(line -> HostOutput.line("render", line));
        HostOutput.line("render", "full-screen fills " + screenFills + ", other fills " + fills);
    }
}
