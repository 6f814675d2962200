// Stand-in for Minecraft's HolderLookup: only the Provider type that block entity load and save take.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
