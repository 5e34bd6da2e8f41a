// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.common.Mod): plain replacement for the stand-in host; only what the mod calls.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the mod's entry class; {@link #value()} is the mod id. The start program constructs the class. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();
}
