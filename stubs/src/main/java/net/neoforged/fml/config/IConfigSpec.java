// Stand-in for NeoForge FML 1.21.1 (net.neoforged.fml.config.IConfigSpec): plain replacement for the stand-in host.
package net.neoforged.fml.config;

/** A config specification that can be registered on a mod container. */
public interface IConfigSpec {
}
