// Stand-in for NeoForge's loader, doing for this mod what NeoForge does: reads
// META-INF/neoforge.mods.toml, starts Mixin with each mixin config it names, hooks class loading so
// WorldEdit's classes load mixed, constructs the @Mod class and starts a server with an overworld.
// main then runs the WorldEdit clipboard example with the transform named on the command line.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.sk89q.worldedit.command.ClipboardCommands;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.stream.Stream;

import net.bytebuddy.agent.ByteBuddyAgent;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class FMLLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(FMLLoader.class);
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static boolean started;

    private FMLLoader() {}

    public static void main(String[] args) throws Exception {
        start();
        ClipboardCommands.run(args);
    }

    /** Loads the mod once per JVM, since Mixin starts only once. */
    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        Instrumentation instrumentation = ByteBuddyAgent.install();
        // A target that is already loaded would stay unmixed without a word.
        for (Class<?> loaded : instrumentation.getAllLoadedClasses()) {
            if (loaded.getName().startsWith("com.sk89q.worldedit.")) {
                throw new IllegalStateException(loaded.getName() + " was loaded before the mixins were applied");
            }
        }
        URL modsToml = FMLLoader.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        Config toml;
        try (InputStreamReader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            toml = new TomlParser().parse(reader);
        }

        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);
        for (Config mixins : toml.<List<Config>>getOrElse("mixins", List.of())) {
            Mixins.addConfiguration(mixins.get("config"));
        }
        IMixinTransformer transformer = LoaderMixinService.startTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] bytes) {
                if (name == null || !name.startsWith("com/sk89q/worldedit/")) return null;
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM swallows what a transformer throws; bytes that fail the load stop the
                    // class from running unmixed.
                    LOGGER.error("Mixin could not transform {}", name, t);
                    return new byte[] {0};
                }
            }
        });

        Path root = Path.of(modsToml.toURI()).getParent().getParent();
        for (Config mod : toml.<List<Config>>get("mods")) {
            LOGGER.info("Loading mod {} ({})", mod.<String>get("modId"), mod.<String>get("displayName"));
            modClass(root, mod.get("modId")).getConstructor().newInstance();
        }
        ServerLifecycleHooks.handleServerAboutToStart(new MinecraftServer());
        LOGGER.info("Server started with an overworld");
    }

    /** Finds the class annotated @Mod(modId) by reading the class files, so that none is loaded early. */
    private static Class<?> modClass(Path root, String modId) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                List<AnnotationNode> annotations = node.visibleAnnotations != null ? node.visibleAnnotations : List.of();
                for (AnnotationNode annotation : annotations) {
                    if (annotation.desc.equals(MOD_ANNOTATION) && modId.equals(annotation.values.get(1))) {
                        return Class.forName(node.name.replace('/', '.'));
                    }
                }
            }
        }
        throw new ClassNotFoundException("no @Mod(\"" + modId + "\") class under " + root);
    }
}
