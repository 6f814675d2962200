// Stand-in for Minecraft's server: holds its levels by dimension; this one has only the overworld.
package net.minecraft.server;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, Level> levels = Map.of(Level.OVERWORLD, new Level(Level.OVERWORLD));

    @Nullable
    public Level getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }
}
