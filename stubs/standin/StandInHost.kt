/*
 * STAND-IN host, not the game or the loader: does the loader's and the game's part for APS Phone.
 * It reads fabric.mod.json, creates the entrypoint classes and initialises them, then starts the
 * stand-in server, which fires command registration. main is the start example: it joins Ann
 * (with the mod's client) and Bob, then runs lines from standard input such as "Ann: apstpa",
 * "Bob: phone apsspawn" (through the smartphone's action handler) or "tick 20", printing what each
 * player and the client receive.
 */
package standin

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.nbp.cobblemon_smartphone.network.handler.ExecuteDatapackActionHandler
import net.fabricmc.api.ClientModInitializer
import net.fabricmc.api.ModInitializer
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_3222
import net.minecraft.class_634
import net.minecraft.server.MinecraftServer
import java.nio.file.Path
import java.nio.file.Paths

object StandInHost {
    /** The mods the stand-ins provide. */
    private val provided = listOf("fabricloader", "minecraft", "fabric-api", "fabric-permissions-api-v0", "cobblemon_smartphone")

    fun start(configDir: Path, vararg extraMods: String): MinecraftServer {
        val loader = FabricLoader.getInstance()
        loader.configDir = configDir
        val mod = javaClass.classLoader.getResourceAsStream("fabric.mod.json")!!.reader().use { JsonParser.parseReader(it).asJsonObject }
        loader.loadedMods += mod["id"].asString
        loader.loadedMods += provided
        loader.loadedMods += extraMods
        val entrypoints = mod["entrypoints"].asJsonObject
        classes(entrypoints, "main").forEach { (it.getDeclaredConstructor().newInstance() as ModInitializer).onInitialize() }
        classes(entrypoints, "client").forEach { (it.getDeclaredConstructor().newInstance() as ClientModInitializer).onInitializeClient() }
        return MinecraftServer()
    }

    private fun classes(entrypoints: JsonObject, kind: String) =
        (entrypoints[kind]?.asJsonArray ?: JsonArray()).map { Class.forName(it.asString) }

    /** The client now plays as [player]. */
    fun connect(player: class_3222) { ClientPlayNetworking.connection = player }

    /** The client's player leaves: the client's disconnect event fires, then the server's. */
    fun disconnect(server: MinecraftServer, player: class_3222) {
        if (ClientPlayNetworking.connection === player) {
            ClientPlayConnectionEvents.DISCONNECT.listeners.forEach { it(class_634(player), class_310.method_1551()) }
            ClientPlayNetworking.connection = null
        }
        server.disconnect(player)
    }

    /** What the open screen draws, one line per draw call. */
    fun render(): List<String> {
        val context = class_332()
        class_310.method_1551().field_1755?.method_25394(context, 0, 0, 0f)
        return context.calls
    }
}

fun main(args: Array<String>) {
    val server = StandInHost.start(Paths.get("run", "config"), *args)
    val players = listOf(server.join("Ann"), server.join("Bob"))
    StandInHost.connect(players[0])
    val client = class_310.method_1551()
    println("Ann (with the client) and Bob are online. Type 'Name: command', 'Name: phone command' or 'tick N'.")
    for (line in generateSequence(::readLine)) {
        val screen = client.field_1755
        val seen = players.associateWith { it.messages.size }
        val received = ClientPlayNetworking.received.size
        val name = line.substringBefore(':').trim()
        val player = players.firstOrNull { it.method_7334().name.equals(name, ignoreCase = true) }
        when {
            line.startsWith("tick ") -> repeat(line.removePrefix("tick ").trim().toInt()) { server.tick() }
            player == null -> { println("Unknown player or line: $line"); continue }
            line.substringAfter(':').trim().startsWith("phone ") ->
                ExecuteDatapackActionHandler.handle(player, line.substringAfter(':').trim().removePrefix("phone "))
            else -> server.method_3734().method_44252(player.method_5671(), line.substringAfter(':').trim())
        }
        players.forEach { p -> p.messages.drop(seen.getValue(p)).forEach { println("[${p.method_7334().name}] ${it.getString()}") } }
        ClientPlayNetworking.received.drop(received).forEach { println("[client] received ${it.method_56479().id}") }
        if (client.field_1755 !== screen) {
            println("[client] screen: ${client.field_1755?.javaClass?.simpleName ?: "none"}")
            StandInHost.render().filter { it.startsWith("text ") }.forEach { println("[client]   ${it.removePrefix("text ")}") }
        }
    }
}
