/* STAND-IN, not the real library: argument types that parse one typed word. */
package com.mojang.brigadier.arguments

import com.mojang.brigadier.context.CommandContext

interface ArgumentType<T> {
    fun parse(token: String): T
}

class StringArgumentType private constructor() : ArgumentType<String> {
    override fun parse(token: String) = token

    companion object {
        fun word() = StringArgumentType()
        fun getString(context: CommandContext<*>, name: String): String = context.getArgument(name, String::class.java)
    }
}
