package com.valmenex.copycatfix;

import net.neoforged.fml.loading.FMLLoader;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Starts the loader stand-in before any test class loads WorldEdit, so every test runs through the
 * mixins as the game would.
 */
public class LoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        try {
            FMLLoader.start();
        } catch (Exception e) {
            throw new IllegalStateException("The loader stand-in failed to start", e);
        }
    }
}
