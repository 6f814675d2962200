package com.valmenex.copycatfix.world;

import com.valmenex.copycatfix.CopycatWEFix;
import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.world.World;

import java.lang.reflect.Field;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for resolving a Minecraft level from a WorldEdit {@link Extent}.
 * <p>
 * Delegate extent wrappers hide the {@link World} behind a chain of {@code Extent} fields,
 * and the {@link World} adapter holds its {@link Level} in one of its own fields.
 * <p>
 * Because of this it is necessary to (1) unwrap delegate extents until a
 * {@link World} is found, then (2) walk the adapter's own fields to extract a
 * {@link Level}. This is brittle by nature, so we ALSO fall back to
 * {@link ServerLifecycleHooks#getCurrentServer()} — returning the overworld of the
 * running server.
 */
public final class MinecraftWorldResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    /**
     * Cached Level-field found on the most recent World adapter.
     * Only used when the concrete adapter class is unchanged.
     */
    @Nullable private static volatile Field cachedLevelField;
    @Nullable private static volatile Class<?> cachedAdapterClass;

    private MinecraftWorldResolver() {}

    /**
     * Resolve the underlying {@link Level} from a WorldEdit {@link Extent}.
     * <p>
     * Strategy:
     * <ol>
     *   <li>Unwrap the chain of delegate extents (at most 32 steps) until a
     *       {@link World} instance is found, OR an extent cannot be unwrapped further.</li>
     *   <li>Walk the resolved {@link World}'s fields and extract the first
     *       {@link Level}-typed instance.</li>
     *   <li>If all this fails, fall back to
     *       {@link ServerLifecycleHooks#getCurrentServer()} and return the OVERWORLD
     *       level. This is a big caveat: in a multi-world server this may be the
     *       wrong world.</li>
     * </ol>
     */
    @Nullable
    public static Level resolveFromExtent(@Nullable Extent extent) {
        // A null extent returns null directly and does not reach the server fallback.
        if (extent == null) return null;

        LOGGER.debug("[CopycatWEFix] resolveFromExtent: walking delegate chain from {}",
                extent.getClass().getName());
        Extent current = extent;
        // The 32-step cap bounds the walk when delegates point back into each other, since
        // unwrapDelegate only rejects a field that refers to the extent itself.
        for (int i = 0; i < 32 && current != null; i++) {
            LOGGER.debug("[CopycatWEFix]   [{}] current = {} (isWorld={})",
                    i, current.getClass().getName(), current instanceof World);
            if (current instanceof World world) {
                Level level = resolveFromWorld(world);
                if (level != null) {
                    LOGGER.debug("[CopycatWEFix]   resolved Level {} from World adapter {}",
                            level.dimension().location(), world.getClass().getName());
                    return level;
                }
                LOGGER.debug("[CopycatWEFix]   World adapter {} did not yield a Level",
                        world.getClass().getName());
                // A World that yields no Level ends the walk. Unwrapping does not continue past
                // it, and control passes straight to the server fallback.
                break;
            }
            Extent next = unwrapDelegate(current);
            // unwrapDelegate signals "nothing to unwrap" by returning the same instance, so
            // identity comparison is the stop condition.
            if (next == current) {
                LOGGER.debug("[CopycatWEFix]   cannot unwrap further at {}",
                        current.getClass().getName());
                break;
            }
            current = next;
        }

        // Last-resort fallback: ServerLifecycleHooks
        Level fallback = resolveFromServerLifecycle();
        if (fallback != null) {
            LOGGER.debug("[CopycatWEFix] Using fallback Level {} from ServerLifecycleHooks. "
                    + "If you are on a multi-world server this may be the wrong world!",
                    fallback.dimension().location());
        }
        return fallback;
    }

    /**
     * Unwrap one level of WorldEdit's delegate wrapping.
     * Reads the {@code extent} field of delegate extent classes in the class hierarchy.
     * Falls back to any {@code Extent}-typed field declared on the concrete class.
     * Returns {@code extent} itself if nothing could be unwrapped.
     */
    private static Extent unwrapDelegate(Extent extent) {
        Class<?> cls = extent.getClass();
        // Walk up the class hierarchy looking for a delegate extent class with a field
        // named "extent" holding an Extent.
        for (Class<?> scan = cls; scan != null && scan != Object.class; scan = scan.getSuperclass()) {
            // Matches WorldEdit's base delegate class by name, and also any class whose simple
            // name ends in "DelegateExtent".
            if ("com.sk89q.worldedit.extent.AbstractDelegateExtent".equals(scan.getName())
                    || scan.getSimpleName().endsWith("DelegateExtent")) {
                try {
                    // NoSuchFieldException is swallowed so the scan moves on to the superclass,
                    // which may declare the field instead.
                    Field f = scan.getDeclaredField("extent");
                    f.setAccessible(true);
                    Object inner = f.get(extent);
                    if (inner instanceof Extent innerExtent) return innerExtent;
                } catch (NoSuchFieldException ignored) {
                } catch (ReflectiveOperationException | LinkageError e) {
                    // If the field cannot be read, stop scanning the hierarchy.
                    LOGGER.debug("[CopycatWEFix]   unwrapDelegate failed on {}: {}", scan.getName(), e.toString());
                    break;
                }
            }
        }
        // Broader fallback: any non-synthetic field declared on the concrete class whose
        // type is assignable to Extent and which holds a different extent.
        for (Field f : cls.getDeclaredFields()) {
            if (Extent.class.isAssignableFrom(f.getType()) && !f.isSynthetic()) {
                try {
                    f.setAccessible(true);
                    Object inner = f.get(extent);
                    // A field referring back to the extent itself is skipped, so that other fields
                    // still get tried.
                    if (inner instanceof Extent innerExtent && innerExtent != extent) {
                        return innerExtent;
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                }
            }
        }
        return extent;
    }

    /** Walks {@code world}'s fields (including superclasses), returning the first {@link Level} found. */
    @Nullable
    private static Level resolveFromWorld(World world) {
        Class<?> cls = world.getClass();
        LOGGER.debug("[CopycatWEFix]   resolveFromWorld: walking fields of {}", cls.getName());
        Field cached = cachedLevelField;
        Class<?> cachedCls = cachedAdapterClass;
        // The cache is keyed by the concrete adapter class. On a hit, a field that reads as null
        // or a non-Level gives null without rescanning.
        if (cached != null && cachedCls == cls) {
            try {
                Object level = cached.get(world);
                return level instanceof Level l ? l : null;
            } catch (ReflectiveOperationException | LinkageError e) {
                LOGGER.debug("[CopycatWEFix]   cached field access failed: {}", e.toString());
            }
        }
        for (Class<?> scan = cls; scan != null && scan != Object.class; scan = scan.getSuperclass()) {
            // getDeclaredFields has no guaranteed order, so with several Level fields, "first"
            // means whichever the JVM lists first.
            for (Field f : scan.getDeclaredFields()) {
                if (Level.class.isAssignableFrom(f.getType()) && !f.isSynthetic()) {
                    try {
                        f.setAccessible(true);
                        Object level = f.get(world);
                        if (level instanceof Level l) {
                            // The cache keeps the concrete class, not the declaring superclass,
                            // because the lookup compares against world.getClass().
                            cachedLevelField = f;
                            cachedAdapterClass = cls;
                            return l;
                        }
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }
            }
        }
        // Broader fallback: any field whose type name suggests world/level.
        for (Class<?> scan = cls; scan != null && scan != Object.class; scan = scan.getSuperclass()) {
            for (Field f : scan.getDeclaredFields()) {
                Class<?> t = f.getType();
                String typeName = t.getName();
                if (!f.isSynthetic()
                        && (typeName.contains("Level") || typeName.contains("World"))
                        && !typeName.startsWith("com.sk89q")
                        && !typeName.startsWith("org.enginehub")
                        ) {
                    try {
                        f.setAccessible(true);
                        Object value = f.get(world);
                        if (value instanceof Level l) {
                            cachedLevelField = f;
                            cachedAdapterClass = cls;
                            LOGGER.debug("[CopycatWEFix]   found Level field '{}' on {}", f.getName(), scan.getName());
                            return l;
                        }
                    } catch (ReflectiveOperationException | LinkageError ignored) {
                    }
                }
            }
        }
        LOGGER.debug("[CopycatWEFix]   no Level field found on World adapter {}", cls.getName());
        return null;
    }

    /**
     * Last-resort fallback. Returns the OVERWORLD of the current server, or
     * {@code null} if there is no server or the lookup fails.
     */
    @Nullable
    private static Level resolveFromServerLifecycle() {
        try {
            // Any Throwable from the server lookup becomes null, so the fallback never throws to
            // the caller.
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) return null;
            // This can still be null if the server has no overworld loaded.
            return server.getLevel(Level.OVERWORLD);
        } catch (Throwable t) {
            LOGGER.debug("[CopycatWEFix]   ServerLifecycleHooks fallback failed: {}", t.toString());
            return null;
        }
    }
}
