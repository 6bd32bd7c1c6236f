/*
 * STAND-IN, not the real library (refused by the registry): permission nodes the host grants or
 * denies per player name; a node left unset falls back to the given level or default.
 */
package me.lucko.fabric.api.permissions.v0

import net.minecraft.class_2168

object Permissions {
    /** Player name to node to granted. */
    val nodes = HashMap<String, MutableMap<String, Boolean>>()

    private fun lookup(source: class_2168, node: String): Boolean? =
        source.method_44023()?.let { nodes[it.method_7334().name]?.get(node) }

    fun check(source: class_2168, node: String, defaultRequiredLevel: Int): Boolean =
        lookup(source, node) ?: source.method_9259(defaultRequiredLevel)

    fun check(source: class_2168, node: String, defaultValue: Boolean): Boolean = lookup(source, node) ?: defaultValue
}
