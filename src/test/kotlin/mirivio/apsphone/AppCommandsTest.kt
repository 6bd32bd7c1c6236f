/*
 * Tests the launcher subcommands of /apsphone and the permission gates on the mod's commands. Each
 * test resets state with TestHost.fresh and may edit the config in its lambda. It then joins
 * players under unique names and runs commands as them. Results are checked through the player's
 * last chat message or TestHost.ran, which records each command a launcher dispatched and whether
 * it ran at operator level. A mod id added to the loaded set is removed in a finally block, so
 * later tests see the usual mod list.
 */
package mirivio.apsphone

import com.nbp.cobblemon_smartphone.network.handler.ExecuteDatapackActionHandler
import mirivio.apsphone.config.ApsPhoneConfig
import net.fabricmc.loader.api.FabricLoader
import net.minecraft.class_243
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class AppCommandsTest {
    /**
     * mods is a val, so the += and -= below compile only as in-place changes to the collection the
     * loader returns. They do not reassign the property.
     */
    private val mods get() = FabricLoader.getInstance().loadedMods

    @Test
    fun `hub runs its command only while its required mod is loaded`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        // Under the default config the hub needs aps_graves, which is not loaded yet, and the dex
        // is unavailable too. Neither command reaches the dispatcher, so ran stays empty.
        ann.run("apsphone hub")
        assertEquals("This app is not available on this server.", ann.lastMessage())
        ann.run("apsphone dex")
        assertEquals("This app is not available on this server.", ann.lastMessage())
        assertTrue(TestHost.ran.isEmpty())
        mods += "aps_graves"
        try {
            // A leading slash is accepted. The default hub command, "server server-1", then runs
            // at normal level, which is the false in the pair.
            ann.run("/apsphone hub")
        } finally {
            mods -= "aps_graves"
        }
        assertEquals(listOf("server server-1" to false), TestHost.ran)
    }

    @Test
    fun `launchers refuse when disabled or blank, cool down each on its own and can run as operator`() {
        TestHost.fresh {
            // Raids runs at operator level. An empty requiredMod lets the hub run without
            // aps_graves. The dex is switched off, which gives the "disabled" message rather than
            // "not available".
            raids.cooldownSeconds = 60
            raids.runAsOperator = true
            hub.cooldownSeconds = 60
            hub.requiredMod = ""
            hub.command = "/server lobby"
            dex.enabled = false
        }
        val ann = TestHost.join("Ann")
        ann.run("apsphone dex")
        assertEquals("This feature is disabled on this server.", ann.lastMessage())
        ann.run("apsphone raids")
        // The second raids call within 60 seconds is refused. Cooldowns are kept per launcher, so
        // the hub still runs right after.
        ann.run("apsphone raids")
        assertEquals("You must wait 60 seconds before using this again.", ann.lastMessage())
        ann.run("apsphone hub")
        // "raid list" ran with operator level true because runAsOperator is set. The hub's leading
        // slash was stripped before dispatch.
        assertEquals(listOf("raid list" to true, "server lobby" to false), TestHost.ran)
        ann.run("apsphone hub")
        assertEquals("You must wait 60 seconds before using this again.", ann.lastMessage())
        // The edit goes straight into the live config, with no save or reload. The hub is still
        // cooling down here, yet the reply is "not available". So a whitespace-only command is
        // checked before the cooldown.
        ApsPhoneConfig.data.hub.command = " "
        ann.run("apsphone hub")
        assertEquals("This app is not available on this server.", ann.lastMessage())
    }
}

class PermissionTest {
    @Test
    fun `commands follow the fallback level, or only granted nodes in strict mode`() {
        // With fallback level 2, a player without a node needs operator level 2. Ann at level 0
        // does not see apsspawn, so the dispatcher reports it as unknown.
        TestHost.fresh { permissions.permissionFallbackLevel = 2 }
        val ann = TestHost.join("Ann")
        val op = TestHost.join("Op", level = 2)
        op.pos = class_243(5.0, 64.0, 5.0)
        ann.pos = class_243(5.0, 64.0, 5.0)
        ann.run("apsspawn")
        assertEquals("Unknown or incomplete command", ann.lastMessage())
        op.run("apsspawn")
        assertEquals("Teleported to spawn.", op.lastMessage())
        // A granted node lets Ann in despite her level.
        TestHost.grant(ann, "apsphone.spawn")
        ann.run("apsspawn")
        assertEquals("Teleported to spawn.", ann.lastMessage())
        // An explicit false node overrides Op's level 2 and hides apstpa from him.
        TestHost.grant(op, "apsphone.tpa", false)
        op.run("apstpa to ${name(ann)}")
        assertEquals("Unknown or incomplete command", op.lastMessage())

        // In strict mode level 4 alone is not enough; reload appears only once its node is
        // granted.
        TestHost.fresh { permissions.requirePermissionNodes = true }
        val admin = TestHost.join("Admin", level = 4)
        admin.run("apsphone reload")
        assertEquals("Unknown or incomplete command", admin.lastMessage())
        TestHost.grant(admin, "apsphone.reload")
        admin.run("apsphone reload")
        assertEquals("APS Phone configuration reloaded.", admin.lastMessage())
    }

    @Test
    fun `phone-only commands run from the phone or with the bypass node, not typed`() {
        // Typed, apsspawn is refused and Ann is not moved. The same line sent through
        // ExecuteDatapackActionHandler, the smartphone's action path, runs.
        TestHost.fresh { phoneOnlyCommands = true }
        val ann = TestHost.join("Ann")
        ann.pos = class_243(5.0, 64.0, 5.0)
        ann.run("apsspawn")
        assertEquals("Use your smartphone to open this app.", ann.lastMessage())
        assertEquals(class_243(5.0, 64.0, 5.0), ann.pos)
        ExecuteDatapackActionHandler.handle(ann, "apsspawn")
        assertEquals("Teleported to spawn.", ann.lastMessage())

        // Bob has no granted node. At level 2 alone, his typed apsspawn still passes the
        // phone-only check.
        val bob = TestHost.join("Bob", level = 2)
        bob.pos = class_243(5.0, 64.0, 5.0)
        bob.run("apsspawn")
        assertEquals("Teleported to spawn.", bob.lastMessage())
    }
}
