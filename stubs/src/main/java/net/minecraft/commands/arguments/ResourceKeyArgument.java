// Stand-in for Minecraft 1.21.1 (net.minecraft.commands.arguments.ResourceKeyArgument): plain replacement for the stand-in host; only what the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Parses an id into a key of the given registry (the id is not checked against the registry's entries). */
public class ResourceKeyArgument<T> implements ArgumentType<ResourceKey<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;

    public ResourceKeyArgument(ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <T> ResourceKeyArgument<T> key(ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceKeyArgument<>(registryKey);
    }

    @Override
    public ResourceKey<T> parse(StringReader reader) throws CommandSyntaxException {
        return ResourceKey.create(registryKey, ResourceLocation.read(reader));
    }
}
