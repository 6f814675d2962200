/*
 * Mod entry point registered under MOD_ID. Its constructor only logs a startup message. The shared
 * MOD_ID string names the loggers in the bridge classes and in ExtentBlockCopyMixin.
 */
package com.valmenex.copycatfix;

import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(CopycatWEFix.MOD_ID)
public final class CopycatWEFix {
    public static final String MOD_ID = "copycatwefix";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public CopycatWEFix() {
        LOGGER.info("Copycats WorldEdit Fix loaded. " +
                "Copycat blocks will now correctly flip/rotate with WorldEdit's //flip, //rotate and //paste " +
                "commands (via Create's StructureTransform API).");
    }
}
