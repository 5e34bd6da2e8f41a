// Stand-in for MineColonies (com.minecolonies.core.colony.requestsystem.management.IStandardRequestManager): plain replacement for the stand-in host; only what the mod calls.
package com.minecolonies.core.colony.requestsystem.management;

import com.minecolonies.api.colony.requestsystem.management.IResolverHandler;
import com.minecolonies.api.colony.requestsystem.manager.IRequestManager;
import org.jetbrains.annotations.NotNull;

/** The standard request manager, with access to its resolver bookkeeping. */
public interface IStandardRequestManager extends IRequestManager {
    @NotNull IResolverHandler getResolverHandler();
}
