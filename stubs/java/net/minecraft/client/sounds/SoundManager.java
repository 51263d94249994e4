// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.HostOutput;
import net.minecraft.client.resources.sounds.SoundInstance;

/** Records what plays; a sound event of a mod must be named in that mod's assets/<ns>/sounds.json. */
public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    private final Map<String, Set<String>> soundsByNamespace = new HashMap<>();
    private boolean paused;

    public void play(SoundInstance sound) {
        String namespace = sound.getLocation().getNamespace();
        // Sounds in the minecraft namespace are never checked here, so any path plays; Minecraft
        // instead warns about and skips any unknown sound event.
        if (!namespace.equals("minecraft") && !soundsOf(namespace).contains(sound.getLocation().getPath())) {
            HostOutput.line("sound-manager", "unknown sound event " + sound.getLocation());
            return;
        }
        playing.add(sound);
        HostOutput.line("sound-manager", "play " + sound.getLocation() + (sound.position() == null ? "" : " at " + HostOutput.pos(sound.position()))
                + (paused ? " (paused)" : ""));
    }

    public void stop(SoundInstance sound) {
        if (playing.remove(sound)) {
            HostOutput.line("sound-manager", "stop " + sound.getLocation());
        }
    }

    public void pause() {
        paused = true;
        HostOutput.line("sound-manager", "pause");
    }

    public void resume() {
        paused = false;
        HostOutput.line("sound-manager", "resume");
    }

    public boolean isPaused() {
        return paused;
    }

    private Set<String> soundsOf(String namespace) {
        return soundsByNamespace.computeIfAbsent(namespace, ignored -> {
            // Each namespace's sounds.json is read once from the classpath and cached for the
            // manager's life, unlike Minecraft, which loads sound events during its resource
            // reload.
            try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json")) {
                return in == null ? Set.of() : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet();
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        });
    }
}
