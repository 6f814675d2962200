// Stand-in for WorldEdit's NeoForge NBTConverter: converts lin-bus compounds to Minecraft's and back.
package com.sk89q.worldedit.neoforge.internal;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

import org.enginehub.linbus.tree.LinCompoundTag;

public final class NBTConverter {
    private NBTConverter() {}

    public static CompoundTag toNative(LinCompoundTag tag) {
        CompoundTag result = new CompoundTag();
        tag.value().forEach((key, value) -> {
            // Only compound, int and string values convert here, while WorldEdit's converter
            // handles every NBT tag type.
            if (value instanceof LinCompoundTag compound) result.put(key, toNative(compound));
            else if (value instanceof Integer number) result.putInt(key, number);
            else result.putString(key, (String) value);
        });
        return result;
    }

    public static LinCompoundTag fromNative(CompoundTag tag) {
        Map<String, Object> result = new HashMap<>();
        for (String key : tag.getAllKeys()) {
            Object value = tag.get(key);
            result.put(key, value instanceof CompoundTag compound ? fromNative(compound) : value);
        }
        return new LinCompoundTag(result);
    }
}
