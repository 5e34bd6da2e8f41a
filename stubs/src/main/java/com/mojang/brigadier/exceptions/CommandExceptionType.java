// Stand-in for Brigadier (com.mojang.brigadier.exceptions.CommandExceptionType): plain replacement for the stand-in host; only what the mod calls.
package com.mojang.brigadier.exceptions;

/** The kind of a command error. */
public interface CommandExceptionType {
}
