/*
 * Converts block entity NBT between WorldEdit's LinCompoundTag and Minecraft's CompoundTag by
 * calling WorldEdit's NBTConverter through reflection, so no single platform package is fixed at
 * compile time. The lookup runs lazily, once, on the first call to any public method. It caches
 * the two Method handles in static fields shared by all callers. toMc and toLin throw
 * IllegalStateException when no candidate class was found, so a caller can check isAvailable
 * first.
 */
package com.valmenex.copycatfix.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.valmenex.copycatfix.CopycatWEFix;

import net.minecraft.nbt.CompoundTag;

import org.enginehub.linbus.tree.LinCompoundTag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NBTBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger(CopycatWEFix.MOD_ID);

    private static volatile Method toNativeMethod;
    private static volatile Method fromNativeMethod;
    /**
     * initialised is written last, after the handles and available, so a thread that reads it as
     * true through the volatile field also sees the cached handles.
     */
    private static volatile boolean initialised;
    private static volatile boolean available;

    // WorldEdit's NBTConverter lives in a platform-specific package; the first one found is used.
    private static final String[] CANDIDATE_CLASSES = {
            "com.sk89q.worldedit.neoforge.internal.NBTConverter",
            "com.sk89q.worldedit.coremc.internal.NBTConverter",
            "com.sk89q.worldedit.forge.internal.NBTConverter",
            "com.sk89q.worldedit.fabric.internal.NBTConverter"
    };

    private NBTBridge() {}

    private static void init() {
        // Double-checked locking: the unsynchronised check skips the lock once lookup is done, and
        // the second check inside stops two racing threads from both scanning.
        if (initialised) return;
        synchronized (NBTBridge.class) {
            if (initialised) return;
            for (String fqn : CANDIDATE_CLASSES) {
                try {
                    Class<?> cls = Class.forName(fqn, false, NBTBridge.class.getClassLoader());
                    Method toNative = cls.getMethod("toNative", LinCompoundTag.class);
                    Method fromNative = cls.getMethod("fromNative", CompoundTag.class);
                    toNativeMethod = toNative;
                    fromNativeMethod = fromNative;
                    available = true;
                    LOGGER.info("[CopycatWEFix] Located WorldEdit NBTConverter at {}", fqn);
                    // Stops at the first class that has both methods; a class lacking either one
                    // is skipped before anything is stored.
                    break;
                } catch (ClassNotFoundException ignored) {
                    // try the next candidate
                } catch (NoSuchMethodException e) {
                    // try the next candidate
                }
            }
            if (!available) {
                LOGGER.warn("[CopycatWEFix] Could not locate WorldEdit's NBTConverter. " +
                        "Direct NBT conversion will be unavailable. This is expected if WorldEdit is not installed.");
            }
            initialised = true;
        }
    }

    public static CompoundTag toMc(LinCompoundTag tag) {
        init();
        if (!available) throw new IllegalStateException("WorldEdit NBTConverter not available");
        try {
            // Static method, hence the null receiver; an exception thrown inside the converter
            // arrives wrapped in InvocationTargetException and is rethrown unchecked.
            return (CompoundTag) toNativeMethod.invoke(null, tag);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke NBTConverter.toNative", e);
        }
    }

    public static LinCompoundTag toLin(CompoundTag tag) {
        init();
        if (!available) throw new IllegalStateException("WorldEdit NBTConverter not available");
        try {
            return (LinCompoundTag) fromNativeMethod.invoke(null, tag);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke NBTConverter.fromNative", e);
        }
    }

    public static boolean isAvailable() {
        init();
        return available;
    }
}
