/*
 * Starts APS Phone once per test run on the stand-in host, as the start example does, and gives
 * each test a clean server state: no players, default config (phone-only off), no permission
 * nodes, no open screen.
 */
package mirivio.apsphone

import com.mojang.brigadier.arguments.StringArgumentType
import me.lucko.fabric.api.permissions.v0.Permissions
import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.config.ApsPhoneConfigData
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback
import net.minecraft.class_2170
import net.minecraft.class_310
import net.minecraft.class_3222
import net.minecraft.server.MinecraftServer
import standin.StandInHost
import java.nio.file.Files
import java.nio.file.Path

object TestHost {
    val configDir: Path = Files.createTempDirectory("apsphone-test")
    /** Commands that other mods' launchable commands ran: the command line and whether at operator level. */
    val ran = mutableListOf<Pair<String, Boolean>>()
    private var count = 0

    val server: MinecraftServer by lazy {
        // Stand-ins for the commands the launchers run by default, "server <name>" and "raid list".
        CommandRegistrationCallback.EVENT.register { dispatcher, _, _ ->
            dispatcher.register(class_2170.method_9247("server").then(
                class_2170.method_9244("name", StringArgumentType.word()).executes {
                    ran += "server ${StringArgumentType.getString(it, "name")}" to it.source.method_9259(4); 1
                }))
            dispatcher.register(class_2170.method_9247("raid").then(
                class_2170.method_9247("list").executes { ran += "raid list" to it.source.method_9259(4); 1 }))
        }
        StandInHost.start(configDir)
    }

    /** Resets the shared state and applies [edit] to a default config. */
    fun fresh(edit: ApsPhoneConfigData.() -> Unit = {}) {
        server.method_3760().method_14571().forEach { StandInHost.disconnect(server, it) }
        Files.deleteIfExists(configDir.resolve("apsphone.json"))
        ApsPhoneConfig.load()
        ApsPhoneConfig.data.phoneOnlyCommands = false
        ApsPhoneConfig.data.edit()
        ApsPhoneConfig.save()
        Permissions.nodes.clear()
        ClientPlayNetworking.received.clear()
        class_310.method_1551().method_1507(null)
        ran.clear()
    }

    /** Joins a player under a name no earlier test used, so cooldowns do not carry over. */
    fun join(name: String, level: Int = 0): class_3222 = server.join("$name${++count}", level)

    fun grant(player: class_3222, node: String, value: Boolean = true) {
        Permissions.nodes.getOrPut(name(player)) { mutableMapOf() }[node] = value
    }
}

fun name(player: class_3222): String = player.method_7334().name

fun class_3222.run(command: String) = TestHost.server.method_3734().method_44252(method_5671(), command)

fun class_3222.lastMessage(): String = messages.last().getString()

fun class_3222.heard(): List<String> = messages.map { it.getString() }
