/*
 * STAND-IN, not the real library: a small command dispatcher. Registered literals merge with an
 * existing node of the same name; a typed line is split on spaces and walked through the tree,
 * literals before arguments, skipping nodes whose requirement the source fails.
 */
package com.mojang.brigadier

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.CommandSyntaxException
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture
import com.mojang.brigadier.suggestion.Suggestions

class CommandNode<S>(
    val name: String,
    val requirement: (S) -> Boolean,
    var command: ((CommandContext<S>) -> Int)?,
    /** Null for a literal. */
    val type: ArgumentType<*>?,
    val suggests: ((CommandContext<S>, SuggestionsBuilder) -> CompletableFuture<Suggestions>)?,
) {
    val children = LinkedHashMap<String, CommandNode<S>>()

    fun addChild(node: CommandNode<S>) {
        val existing = children[node.name] ?: run { children[node.name] = node; return }
        if (node.command != null) existing.command = node.command
        node.children.values.forEach(existing::addChild)
    }
}

class CommandDispatcher<S> {
    private val root = CommandNode<S>("", { true }, null, null, null)

    fun register(command: LiteralArgumentBuilder<S>) = command.build().also(root::addChild)

    fun execute(input: String, source: S): Int {
        val arguments = HashMap<String, Any?>()
        var node = root
        for (token in input.split(' ').filter { it.isNotEmpty() }) {
            node = step(node, token, source, arguments) ?: throw CommandSyntaxException("Unknown or incomplete command")
        }
        val command = node.command ?: throw CommandSyntaxException("Unknown or incomplete command")
        return command(CommandContext(source, arguments))
    }

    /** Completions for the last word of [input], as the client would offer them. */
    fun getCompletionSuggestions(input: String, source: S): List<String> {
        val tokens = input.split(' ')
        val arguments = HashMap<String, Any?>()
        var node = root
        for (token in tokens.dropLast(1)) node = step(node, token, source, arguments) ?: return emptyList()
        val builder = SuggestionsBuilder(tokens.last())
        for (child in node.children.values.filter { it.requirement(source) }) {
            if (child.type == null) {
                if (child.name.startsWith(builder.remaining)) builder.suggest(child.name)
            } else {
                child.suggests?.invoke(CommandContext(source, arguments), builder)
            }
        }
        return builder.buildFuture().join().list
    }

    private fun step(node: CommandNode<S>, token: String, source: S, arguments: MutableMap<String, Any?>): CommandNode<S>? {
        val usable = node.children.values.filter { it.requirement(source) }
        usable.firstOrNull { it.type == null && it.name == token }?.let { return it }
        val argument = usable.firstOrNull { it.type != null } ?: return null
        arguments[argument.name] = argument.type!!.parse(token)
        return argument
    }
}
