/*
 * Checks MinecraftWorldResolver.resolveFromExtent. It must walk a chain of extents to the Level
 * behind a NeoForgeWorld and fall back to the server's overworld when the chain holds no world. It
 * must give null for a null extent.
 */
package com.valmenex.copycatfix.world;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.transform.BlockTransformExtent;
import com.sk89q.worldedit.math.transform.AffineTransform;
import com.sk89q.worldedit.neoforge.NeoForgeWorld;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

class MinecraftWorldResolverTest {

    /** Not a delegate extent: only its own Extent field leads on. */
    static class Holder extends BlockArrayClipboard {
        /**
         * Holder never reads inner itself; the first test expects the resolver to follow this
         * field to the BlockTransformExtent.
         */
        private final Extent inner;

        Holder(Extent inner) {
            this.inner = inner;
        }
    }

    @Test
    void unwrapsDelegatesDownToTheWorldsLevel() {
        Level nether = new Level(new ResourceKey<>("minecraft:the_nether"));
        // The chain runs from Holder to BlockTransformExtent to a NeoForgeWorld wrapping the
        // nether level.
        Extent chain = new Holder(new BlockTransformExtent(new NeoForgeWorld(nether), new AffineTransform()));
        assertSame(nether, MinecraftWorldResolver.resolveFromExtent(chain));
    }

    @Test
    void fallsBackToTheServerOverworldAndGivesNullForNoExtent() {
        assertSame(ServerLifecycleHooks.getCurrentServer().getLevel(Level.OVERWORLD),
                MinecraftWorldResolver.resolveFromExtent(new BlockArrayClipboard()));
        assertNull(MinecraftWorldResolver.resolveFromExtent(null));
    }
}
