// Stand-in of the host (Minecraft 1.21.1 / NeoForge 21.1), not the real class.
package net.neoforged.fml;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Finds each mod through its META-INF/neoforge.mods.toml, builds its mod bus, constructs its @Mod class and registers
 * its @EventBusSubscriber classes, found by scanning the mod's own classes.
 */
public final class ModLoader {
    /** The modId of each [[mods]] table; the [[dependencies.*]] tables name other mods and are not loaded. */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\[\\[mods]]\\s*(?:^(?!\\s*\\[).*\\R)*?^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/neoforged/", "com/mojang/");
    private static final List<Path> ROOTS = new ArrayList<>();
    private static final List<ModContainer> MODS = new ArrayList<>();

    private ModLoader() {
    }

    /** Every file <root>/<namespace>/<kind>/*.json that the loaded mods ship, e.g. data/lantavia/dimension/nightmare.json. */
    public static List<Path> resources(String root, String kind) {
        List<Path> found = new ArrayList<>();
        for (Path modRoot : ROOTS) {
            Path folder = modRoot.resolve(root);
            if (!Files.isDirectory(folder)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(folder, 3)) {
                files.filter(file -> file.getNameCount() - folder.getNameCount() == 3 && file.getParent().getFileName().toString().equals(kind)
                        && file.toString().endsWith(".json")).sorted().forEach(found::add);
            } catch (IOException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return found;
    }

    /** Loads the mods once per process; false when they were already loaded. */
    public static synchronized boolean load(Dist dist) {
        if (!MODS.isEmpty()) {
            return false;
        }
        ClassLoader loader = ModLoader.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
            while (tomls.hasMoreElements()) {
                Path toml = path(tomls.nextElement().toURI());
                Path root = toml.getParent().getParent();
                ROOTS.add(root);
                // Only a quoted modId line inside a [[mods]] table is found by this pattern;
                // NeoForge reads the file as full TOML.
                Matcher matcher = MOD_ID.matcher(Files.readString(toml));
                List<String> modIds = new ArrayList<>();
                while (matcher.find()) {
                    modIds.add(matcher.group(1));
                }
                List<Class<?>> classes = scan(root, loader);
                // Mods are built in classpath order here; NeoForge sorts them by declared
                // dependencies.
                for (String modId : modIds) {
                    loadMod(modId, classes, dist);
                }
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Loading mods failed", exception);
        }
        return true;
    }

    private static void loadMod(String modId, List<Class<?>> classes, Dist dist) throws ReflectiveOperationException {
        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer container = new ModContainer(modId, modBus);
        MODS.add(container);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                // Every matching @Mod class is built here whatever the Dist, through an
                // (IEventBus, ModContainer) constructor only; NeoForge also honours @Mod's dist
                // and accepts other constructor parameters such as Dist.
                type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            // The subscriber must name this modId; NeoForge treats an unset modid as the scanning
            // mod's own.
            if (subscriber != null && subscriber.modid().equals(modId) && Arrays.asList(subscriber.value()).contains(dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
    }

    /** Posts a mod-bus event to every mod's bus. */
    public static void postModBusEvent(net.neoforged.bus.api.Event event) {
        MODS.forEach(mod -> mod.getEventBus().post(event));
    }

    private static List<Class<?>> scan(Path root, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(file -> root.relativize(file).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("module-info") && HOST_PACKAGES.stream().noneMatch(name::startsWith))
                    .sorted().toList();
        }
        for (String name : names) {
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
            classes.add(type);
        }
        return classes;
    }

    private static Path path(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        try {
            return FileSystems.getFileSystem(uri).provider().getPath(uri);
        } catch (FileSystemNotFoundException exception) {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        }
    }
}
