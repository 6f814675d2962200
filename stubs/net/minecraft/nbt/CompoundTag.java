// Stand-in for Minecraft's CompoundTag: named int, string and compound values.
package net.minecraft.nbt;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Nullable;

public class CompoundTag {
    private final Map<String, Object> tags = new TreeMap<>();

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public void put(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    /** "" when the key holds no string, as in Minecraft. */
    public String getString(String key) {
        return tags.get(key) instanceof String value ? value : "";
    }

    /** An empty compound when the key holds none, as in Minecraft. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    @Nullable
    public Object get(String key) {
        return tags.get(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
