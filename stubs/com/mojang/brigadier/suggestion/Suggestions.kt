/* STAND-IN, not the real library: completions collected for the word being typed. */
package com.mojang.brigadier.suggestion

import java.util.concurrent.CompletableFuture

class Suggestions(val list: List<String>)

class SuggestionsBuilder(val remaining: String) {
    private val suggestions = mutableListOf<String>()

    fun suggest(text: String) = also { suggestions += text }
    fun buildFuture(): CompletableFuture<Suggestions> = CompletableFuture.completedFuture(Suggestions(suggestions.toList()))
}
