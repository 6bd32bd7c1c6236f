/* STAND-IN, not the real library: a typed command that cannot be parsed or run. */
package com.mojang.brigadier.exceptions

class CommandSyntaxException(message: String) : Exception(message)
