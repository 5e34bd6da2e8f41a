// Stand-in for Minecraft 1.21.1 (net.minecraft.ResourceLocationException): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft;

/** Thrown for a malformed resource location. */
public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
