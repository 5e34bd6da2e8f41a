package com.mivetix.colonyworks;

import com.mivetix.colonyworks.start.Start;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.neoforged.fml.loading.mixin.MixinLauncher;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test method inside the stand-in host as the start loads it: the test class is loaded again
 * through the mixin launcher's transforming loader (so the mod's mixins apply) and the same method runs
 * there, against one host booted once per test JVM with {@link Start#boot()}.
 */
public final class InHost implements InvocationInterceptor {

    private static Start.Host host;

    /** The started host (booted on first use, inside the transforming loader). */
    public static synchronized Start.Host host() {
        if (host == null) {
            try {
                host = Start.boot();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in host did not boot", e);
            }
        }
        return host;
    }

    /** Ticks the server {@code ticks} times, as the start does. */
    public static void tick(final int ticks) {
        for (int i = 0; i < ticks; i++) {
            Start.tick(host().server());
        }
    }

    @Override
    public void interceptTestMethod(final Invocation<Void> invocation, final ReflectiveInvocationContext<Method> call,
                                    final ExtensionContext context) throws Throwable {
        final ClassLoader loader = MixinLauncher.classLoader();
        if (InHost.class.getClassLoader() == loader) {
            invocation.proceed();
            return;
        }
        invocation.skip();
        final ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            final Class<?> type = Class.forName(call.getExecutable().getDeclaringClass().getName(), true, loader);
            final var constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Method method = type.getDeclaredMethod(call.getExecutable().getName());
            method.setAccessible(true);
            method.invoke(constructor.newInstance());
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
