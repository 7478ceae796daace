// Stand-in for NeoForge 21.1's loader (not the real one): finds each mod by its
// META-INF/neoforge.mods.toml on the class path, constructs its @Mod class, registers its
// @EventBusSubscriber classes on its mod bus, then posts the registry, payload and screen events.
package net.neoforged.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern SECTION = Pattern.compile("^\\s*\\[\\[(mods|dependencies\\.([\\w-]+))]]");
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static List<ModContainer> loaded;

    private ModLoader() {
    }

    /** Loads every mod once per process, as the game does; later calls give the same mods. */
    public static synchronized List<ModContainer> load(Dist dist) {
        if (loaded != null) {
            return loaded;
        }
        try {
            loaded = Collections.unmodifiableList(loadAll(dist));
        } catch (IOException | ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        return loaded;
    }

    private record ModFile(String modId, List<String> dependencies, List<String> classes) {
    }

    private static List<ModContainer> loadAll(Dist dist)
            throws IOException, ReflectiveOperationException, URISyntaxException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<String, ModFile> files = new LinkedHashMap<>();
        Enumeration<URL> tomls = loader.getResources(TOML);
        while (tomls.hasMoreElements()) {
            URL toml = tomls.nextElement();
            ModFile file = read(toml);
            files.put(file.modId(), file);
        }
        List<ModContainer> mods = new ArrayList<>();
        for (ModFile file : ordered(files)) {
            IEventBus bus = BusBuilder.builder().build();
            ModContainer container = new ModContainer(file.modId(), bus);
            Class<?> entry = null;
            for (String name : file.classes()) {
                Class<?> type = Class.forName(name, false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(file.modId())) {
                    entry = type;
                }
                EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
                // In this stub only mod-bus subscribers are registered; the game's loader also
                // registers GAME-bus subscribers on its game event bus.
                if (subscriber != null && subscriber.bus() == EventBusSubscriber.Bus.MOD
                        && Arrays.asList(subscriber.value()).contains(dist)
                        && (subscriber.modid().isEmpty() || subscriber.modid().equals(file.modId()))) {
                    bus.register(type);
                }
            }
            if (entry == null) {
                throw new IllegalStateException("No @Mod class for " + file.modId());
            }
            construct(entry, bus, container, dist);
            LOGGER.info("Loaded mod {}", file.modId());
            mods.add(container);
        }
        for (Registry<?> registry : BuiltInRegistries.ALL) {
            post(mods, new RegisterEvent(registry));
        }
        post(mods, new RegisterPayloadHandlersEvent());
        if (dist.isClient()) {
            post(mods, new RegisterMenuScreensEvent());
        }
        return mods;
    }

    private static void post(List<ModContainer> mods, Event event) {
        for (ModContainer mod : mods) {
            mod.getEventBus().post(event);
        }
    }

    /** The constructor gets what it asks for of the mod bus, the container and the side. */
    private static void construct(Class<?> entry, IEventBus bus, ModContainer container, Dist dist)
            throws ReflectiveOperationException {
        Constructor<?> constructor = entry.getConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) {
                args[i] = bus;
            } else if (types[i] == ModContainer.class) {
                args[i] = container;
            } else if (types[i] == Dist.class) {
                args[i] = dist;
            } else {
                throw new IllegalStateException(entry + " asks for an unknown " + types[i]);
            }
        }
        constructor.newInstance(args);
    }

    /** A mod comes after the mods it depends on. */
    private static List<ModFile> ordered(Map<String, ModFile> files) {
        List<ModFile> order = new ArrayList<>();
        List<ModFile> left = new ArrayList<>(files.values());
        while (!left.isEmpty()) {
            // In this stub every dependency that names another loaded mod is put first, whatever
            // its ordering field says, and a dependency naming no loaded mod is ignored; the game
            // orders mods only by that field and stops when a required mod is missing.
            ModFile next = left.stream()
                    .filter(file -> file.dependencies().stream()
                            .noneMatch(dep -> left.stream().anyMatch(other -> other != file && other.modId().equals(dep))))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("Mods depend on each other in a circle: " + left));
            order.add(next);
            left.remove(next);
        }
        return order;
    }

    private static ModFile read(URL toml) throws IOException, URISyntaxException {
        String modId = null;
        List<String> dependencies = new ArrayList<>();
        boolean inDependency = false;
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // In this stub lines are matched by pattern and not read as TOML, so a modId in single
        // quotes is not seen, while the game's TOML reader accepts it.
        for (String line : text.split("\n")) {
            Matcher section = SECTION.matcher(line);
            if (section.find()) {
                inDependency = section.group(2) != null;
                continue;
            }
            Matcher id = MOD_ID.matcher(line);
            if (id.find()) {
                if (inDependency) {
                    dependencies.add(id.group(1));
                } else if (modId == null) {
                    // In this stub only the first modId outside a dependency section is kept; the
                    // game loads every mod that a toml lists.
                    modId = id.group(1);
                }
            }
        }
        if (modId == null) {
            throw new IllegalStateException("No modId in " + toml);
        }
        return new ModFile(modId, dependencies, classesBeside(toml));
    }

    /** The classes in the folder or jar that holds the toml. */
    private static List<String> classesBeside(URL toml) throws IOException, URISyntaxException {
        List<String> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) toml.openConnection();
            connection.setUseCaches(false);
            try (var jar = connection.getJarFile()) {
                jar.stream().map(entry -> entry.getName()).filter(name -> name.endsWith(".class"))
                        .forEach(name -> classes.add(className(name)));
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> walk = Files.walk(root)) {
                walk.filter(path -> path.toString().endsWith(".class"))
                        .forEach(path -> classes.add(className(root.relativize(path).toString())));
            }
        }
        classes.removeIf(name -> name.endsWith("module-info") || name.endsWith("package-info"));
        return classes;
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.').replace('\\', '.');
    }
}
