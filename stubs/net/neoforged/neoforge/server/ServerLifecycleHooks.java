// Stand-in for NeoForge's ServerLifecycleHooks: the running server, set when the loader stand-in starts one.
package net.neoforged.neoforge.server;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleHooks {
    @Nullable
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
    }
}
