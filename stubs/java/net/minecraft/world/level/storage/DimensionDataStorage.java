// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data kept as <world>/data/<name>.dat, each file holding {data: ...}. */
public class DimensionDataStorage {
    private final Path folder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData existing = cache.get(name);
        if (existing == null) {
            Path file = folder.resolve(name + ".dat");
            try {
                existing = Files.isRegularFile(file)
                        ? factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), HolderLookup.Provider.EMPTY)
                        : factory.constructor().get();
            } catch (IOException exception) {
                // Minecraft logs a failed read and starts from fresh data instead of throwing.
                throw new IllegalStateException("Could not read saved data " + file, exception);
            }
            cache.put(name, existing);
        }
        return (T) existing;
    }

    /** Writes every dirty entry; returns how many were written. */
    public int save() throws IOException {
        // Minecraft's save returns nothing and also records the data version in each file.
        int written = 0;
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                Files.createDirectories(folder);
                CompoundTag root = new CompoundTag();
                root.put("data", entry.getValue().save(new CompoundTag(), HolderLookup.Provider.EMPTY));
                NbtIo.writeCompressed(root, folder.resolve(entry.getKey() + ".dat"));
                entry.getValue().setDirty(false);
                written++;
            }
        }
        return written;
    }
}
