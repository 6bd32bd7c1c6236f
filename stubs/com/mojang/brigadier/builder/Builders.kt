/* STAND-IN, not the real library: builders for literal and argument command nodes. */
package com.mojang.brigadier.builder

import com.mojang.brigadier.CommandNode
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import java.util.concurrent.CompletableFuture

abstract class ArgumentBuilder<S, T : ArgumentBuilder<S, T>> {
    protected val children = mutableListOf<ArgumentBuilder<S, *>>()
    protected var requirement: (S) -> Boolean = { true }
    protected var command: ((CommandContext<S>) -> Int)? = null

    protected abstract fun getThis(): T
    abstract fun build(): CommandNode<S>

    /**
     * Children are built only when this builder's build runs, so changes made to a child builder
     * after this call still take effect; real Brigadier builds the child right away.
     */
    fun then(child: ArgumentBuilder<S, *>): T = getThis().also { children += child }
    fun requires(requirement: (S) -> Boolean): T = getThis().also { this.requirement = requirement }
    fun executes(command: (CommandContext<S>) -> Int): T = getThis().also { this.command = command }

    protected fun withChildren(node: CommandNode<S>) = node.also { children.forEach { child -> node.addChild(child.build()) } }
}

class LiteralArgumentBuilder<S>(private val literal: String) : ArgumentBuilder<S, LiteralArgumentBuilder<S>>() {
    override fun getThis() = this
    override fun build() = withChildren(CommandNode(literal, requirement, command, null, null))

    companion object {
        fun <S> literal(name: String) = LiteralArgumentBuilder<S>(name)
    }
}

class RequiredArgumentBuilder<S, T>(private val name: String, private val type: ArgumentType<T>) :
    ArgumentBuilder<S, RequiredArgumentBuilder<S, T>>() {
    private var suggests: ((CommandContext<S>, SuggestionsBuilder) -> CompletableFuture<Suggestions>)? = null

    fun suggests(provider: (CommandContext<S>, SuggestionsBuilder) -> CompletableFuture<Suggestions>) = also { suggests = provider }

    override fun getThis() = this
    override fun build() = withChildren(CommandNode(name, requirement, command, type, suggests))

    companion object {
        fun <S, T> argument(name: String, type: ArgumentType<T>) = RequiredArgumentBuilder<S, T>(name, type)
    }
}
