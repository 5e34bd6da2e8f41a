package com.mivetix.colonyworks.colony;

import com.minecolonies.api.IMinecoloniesAPI;
import com.minecolonies.api.MinecoloniesAPIProxy;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.api.colony.IColonyView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes {@code IColonyManager.getIColonyByOwner(Level, *)} pick the owner's colony
 * nearest to the player instead of simply the first one found.
 *
 * <p>The original API instance is read from {@code MinecoloniesAPIProxy.apiInstance}
 * and replaced via {@code MinecoloniesAPIProxy.setApiInstance} with two dynamic proxies:
 *
 * <ul>
 *   <li><b>Outer API proxy</b> wraps {@code IMinecoloniesAPI} so that the inner
 *       colony-manager proxy is returned whenever anyone calls
 *       {@code api.getColonyManager()}.</li>
 *   <li><b>Inner colony-manager proxy</b> overrides only {@code getIColonyByOwner}
 *       — all other methods delegate straight through to the original.</li>
 * </ul>
 *
 * <p>Selection rule when an owner has multiple colonies in the same dimension:
 * pick the one whose {@code IColony.getCenter()} is nearest to the player. If the
 * caller passed a {@link Player}, its {@link Player#position()} is used; if it passed
 * a UUID on the server, the online {@link ServerPlayer} with that UUID is looked up.
 * If no position can be determined, the first match in iteration order is returned.
 *
 * <p>Idempotent — {@link #install()} no-ops after the first successful call.
 */
public final class EmpireResolverProxy
{
    /**
     * Read and written only inside the synchronized install(), so that lock orders every access.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(EmpireResolverProxy.class);
    private static boolean installed = false;

    private EmpireResolverProxy()
    {
    }

    /**
     * Synchronized so two concurrent calls cannot both wrap the API. installed is set only after
     * setApiInstance, so every abort path leaves it false and a later call tries again.
     */
    public static synchronized void install()
    {
        if (installed)
        {
            return;
        }

        MinecoloniesAPIProxy proxy = MinecoloniesAPIProxy.getInstance();

        IMinecoloniesAPI original;
        try
        {
            // The private field is looked up by name. If it is absent, getDeclaredField throws and
            // install aborts before anything is replaced.
            Field f = MinecoloniesAPIProxy.class.getDeclaredField("apiInstance");
            f.setAccessible(true);
            original = (IMinecoloniesAPI) f.get(proxy);
        } catch (ReflectiveOperationException e)
        {
            LOGGER.error("[ColonyWorks] Cannot read MinecoloniesAPIProxy.apiInstance — empire resolver aborted", e);
            return;
        }

        if (original == null)
        {
            LOGGER.error("[ColonyWorks] MinecoloniesAPIProxy.apiInstance is null at install time — empire resolver aborted");
            return;
        }

        // Captured once. The manager proxy always delegates to this instance, whatever the
        // original API returns later.
        final IColonyManager origCM = original.getColonyManager();
        if (origCM == null)
        {
            LOGGER.error("[ColonyWorks] Original IColonyManager is null — empire resolver aborted");
            return;
        }

        // 1) Interposer on IColonyManager — smart resolver for getIColonyByOwner,
        //    passthrough for everything else.
        IColonyManager smartCM = (IColonyManager) Proxy.newProxyInstance(
                IColonyManager.class.getClassLoader(),
                new Class<?>[] {IColonyManager.class},
                (p, m, args) -> {
                    // Matched by name only, so every overload of getIColonyByOwner goes through
                    // resolveOwner. That method returns null for any argument shape other than
                    // (Level, Player or UUID).
                    if ("getIColonyByOwner".equals(m.getName()))
                    {
                        return resolveOwner(origCM, args);
                    }
                    // Rethrows the manager's own exception instead of the reflective wrapper, so
                    // callers see the same exceptions as without the proxy.
                    return invokeOrUnwrap(m, origCM, args);
                });

        // 2) Interposer on IMinecoloniesAPI — returns smartCM on any
        //    getColonyManager() call, passthrough otherwise.
        IMinecoloniesAPI wrappedAPI = (IMinecoloniesAPI) Proxy.newProxyInstance(
                IMinecoloniesAPI.class.getClassLoader(),
                new Class<?>[] {IMinecoloniesAPI.class},
                (p, m, args) -> {
                    // The arity check leaves any getColonyManager overload that takes parameters
                    // to the original.
                    if ("getColonyManager".equals(m.getName())
                            && (args == null || args.length == 0))
                    {
                        // The same smartCM instance is returned for every call made through this
                        // wrapper.
                        return smartCM;
                    }
                    return invokeOrUnwrap(m, original, args);
                });

        // References to the original API or manager that callers obtained before this call stay
        // unwrapped.
        proxy.setApiInstance(wrappedAPI);
        installed = true;
        LOGGER.info("[ColonyWorks] Empire resolver installed — getIColonyByOwner now picks the player's colony in-dimension nearest to them");
    }

    /**
     * Return the owner's colony in the asked-for level nearest to the player's
     * position. On ties or missing position data, the first match in the
     * manager's iteration order wins. Returns {@code null} for unexpected
     * arguments or when the owner has no colony in this level.
     */
    @Nullable
    private static IColony resolveOwner(IColonyManager origCM, Object[] args)
    {
        // The first argument must be a Level and there must be exactly two arguments; any other
        // shape resolves to null.
        if (args == null || args.length != 2 || !(args[0] instanceof Level level))
        {
            return null;
        }

        UUID ownerUUID;
        Vec3 position = null;

        // A Player gives both the owner and a position. A bare UUID gives only the owner, and the
        // position is looked up further down.
        if (args[1] instanceof Player p)
        {
            ownerUUID = p.getUUID();
            position = p.position();
        }
        else if (args[1] instanceof UUID u)
        {
            ownerUUID = u;
        }
        else
        {
            return null;
        }

        final String side = level.isClientSide ? "client" : "server";
        List<IColony> candidates = ownedColoniesInDimension(origCM, level, ownerUUID);
        if (candidates.isEmpty())
        {
            LOGGER.debug("[ColonyWorks] resolveOwner({}, {}): owner {} has 0 colonies here → null",
                    level.dimension().location(), side, ownerUUID);
            return null;
        }
        // With a single candidate no position is needed, so the player lookup is skipped.
        if (candidates.size() == 1)
        {
            LOGGER.debug("[ColonyWorks] resolveOwner({}, {}): owner {} has 1 colony → id {}",
                    level.dimension().location(), side, ownerUUID, candidates.get(0).getID());
            return candidates.get(0);
        }

        // The lookup runs only on the server. On the client a UUID argument has no position and
        // falls through to the first match. getPlayer yields null when the owner is offline.
        if (position == null && level instanceof ServerLevel sl && sl.getServer() != null)
        {
            ServerPlayer sp = sl.getServer().getPlayerList().getPlayer(ownerUUID);
            if (sp != null)
            {
                position = sp.position();
            }
        }

        if (position == null)
        {
            LOGGER.debug("[ColonyWorks] resolveOwner({}, {}): owner {} has {} colonies but no position → first id {}",
                    level.dimension().location(), side, ownerUUID, candidates.size(), candidates.get(0).getID());
            return candidates.get(0);
        }

        // Squared distance from the block containing the position. Example: a player at (10.7, 64,
        // -3.2) is in block (10, 64, -4); against a center at (13, 64, 0) that gives 9 + 0 + 16 =
        // 25.
        BlockPos at = BlockPos.containing(position);
        IColony best = candidates.get(0);
        double bestDist = at.distSqr(best.getCenter());
        for (int i = 1; i < candidates.size(); i++)
        {
            IColony c = candidates.get(i);
            double d = at.distSqr(c.getCenter());
            // A strict less-than keeps the earlier colony on equal distances.
            if (d < bestDist)
            {
                best = c;
                bestDist = d;
            }
        }
        LOGGER.debug("[ColonyWorks] resolveOwner({}, {}): owner {} has {} colonies → nearest id {}",
                level.dimension().location(), side, ownerUUID, candidates.size(), best.getID());
        return best;
    }

    /**
     * Collect every colony the player owns in this level. Client side reads the
     * colony views, server side the colonies themselves.
     */
    private static List<IColony> ownedColoniesInDimension(IColonyManager origCM, Level level, UUID owner)
    {
        List<IColony> out = new ArrayList<>();
        if (level.isClientSide)
        {
            for (IColonyView view : origCM.getColonyViews(level))
            {
                // Objects.equals tolerates a null owner. A colony with no owner never matches the
                // non-null UUID.
                if (Objects.equals(view.getPermissions().getOwner(), owner))
                {
                    // On the client the returned IColony objects are colony views.
                    out.add(view);
                }
            }
        }
        else
        {
            for (IColony c : origCM.getColonies(level))
            {
                if (Objects.equals(c.getPermissions().getOwner(), owner))
                {
                    out.add(c);
                }
            }
        }
        return out;
    }

    private static Object invokeOrUnwrap(Method m, Object target, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException ite)
        {
            // If there is no cause, the wrapper itself is thrown.
            throw ite.getCause() == null ? ite : ite.getCause();
        }
    }
}
