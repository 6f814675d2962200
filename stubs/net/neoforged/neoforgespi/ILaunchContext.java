// Stand-in for NeoForge's ILaunchContext: only the loader's shared logger.
package net.neoforged.neoforgespi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface ILaunchContext {
    Logger LOGGER = LoggerFactory.getLogger(ILaunchContext.class);
}
