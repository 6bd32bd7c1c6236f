/*
 * Tests teleport requests made through /apstpa and its to, here, accept and decline subcommands,
 * and through TpaRequestPayload from the client picker. One player sends and another answers. The
 * tests read chat through lastMessage and heard, the click events on Accept and Decline, the
 * picker payload, and positions after accepting. Settings are changed through TestHost.fresh or
 * directly on ApsPhoneConfig.data. Expiry is driven by server ticks plus a real sleep, because it
 * goes by elapsed time.
 */
package mirivio.apsphone

import mirivio.apsphone.config.ApsPhoneConfig
import mirivio.apsphone.network.TpaOpenPayload
import mirivio.apsphone.network.TpaRequestPayload
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
import net.minecraft.class_1937
import net.minecraft.class_243
import net.minecraft.class_2558
import net.minecraft.class_5250
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import standin.StandInHost
import java.util.UUID

class TpaTest {
    private val server get() = TestHost.server

    @Test
    fun `apstpa sends the picker the other players, or tells a player without the client`() {
        TestHost.fresh { tpa.allowTpaHere = false }
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        ann.run("apstpa")
        // Without StandInHost.connect, Ann has no client mod, so she gets a hint pointing to the
        // typed command.
        assertEquals("Install the APS Phone client mod or use /apstpa to <player>.", ann.lastMessage())

        StandInHost.connect(ann)
        ann.run("apstpa")
        // The picker lists only Bob and not Ann herself. It carries false because here requests
        // are switched off.
        assertEquals(TpaOpenPayload(listOf(TpaOpenPayload.Entry(bob.method_5667(), name(bob))), false), ClientPlayNetworking.received.last())
    }

    @Test
    fun `to and accept move the sender to the target, with buttons naming the sender`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        bob.pos = class_243(100.5, 64.0, 7.5)
        ann.run("apstpa to ${name(bob)}")
        assertEquals("Teleport request sent to ${name(bob)}.", ann.lastMessage())
        assertEquals("${name(ann)} wants to teleport to you. [Accept] [Decline]", bob.lastMessage())
        // The buttons are sibling text parts of the request message that carry click events. Their
        // command values name the sender so the target can answer that exact request.
        val buttons = (bob.messages.last() as class_5250).siblings.filterIsInstance<class_5250>().mapNotNull { it.style.clickEvent }
        assertEquals(listOf("/apstpa accept ${name(ann)}", "/apstpa decline ${name(ann)}"), buttons.map { it.value })
        // The Accept button's action is checked against field_11750.
        assertEquals(class_2558.class_2559.field_11750, buttons[0].action)

        // Accepting a to-request moves the sender, Ann, onto Bob, while Bob stays put. heard()[1]
        // is read because index 0 is the request message Bob got first.
        bob.run(buttons[0].value)
        assertEquals(class_243(100.5, 64.0, 7.5), ann.pos)
        assertEquals(class_243(100.5, 64.0, 7.5), bob.pos)
        assertEquals("Teleport request accepted.", bob.heard()[1])
        assertEquals("${name(bob)} accepted your teleport request.", ann.lastMessage())
        // A request is used up once accepted, so a second accept finds nothing.
        bob.run("apstpa accept")
        assertEquals("You have no pending teleport request.", bob.lastMessage())
    }

    @Test
    fun `here moves the target to the sender, unless here requests are off`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        ann.pos = class_243(-20.5, 64.0, 3.5)
        ann.run("apstpa here ${name(bob)}")
        assertEquals("${name(ann)} wants you to teleport to them. [Accept] [Decline]", bob.lastMessage())
        bob.run("apstpa accept")
        // For a here-request the target, Bob, is the one moved, onto Ann.
        assertEquals(class_243(-20.5, 64.0, 3.5), bob.pos)

        TestHost.fresh { tpa.allowTpaHere = false }
        val cat = TestHost.join("Cat")
        val dan = TestHost.join("Dan")
        cat.run("apstpa here ${name(dan)}")
        // The refusal happens at the sender, and Dan never receives a message.
        assertEquals("Teleport-here requests are disabled.", cat.lastMessage())
        assertTrue(dan.messages.isEmpty())
    }

    @Test
    fun `sending is refused for oneself, an offline target, during the cooldown and past the pending limit`() {
        // A limit of one pending request and no cooldown isolate the pending check from the
        // cooldown.
        TestHost.fresh { tpa.maxPendingPerPlayer = 1; tpa.cooldownSeconds = 0 }
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        val cat = TestHost.join("Cat")
        ann.run("apstpa to ${name(ann)}")
        assertEquals("You cannot send a request to yourself.", ann.lastMessage())
        StandInHost.connect(ann)
        // A picker request for a random UUID matches no online player.
        ClientPlayNetworking.send(TpaRequestPayload(UUID.randomUUID(), false))
        assertEquals("That player is not online.", ann.lastMessage())

        ann.run("apstpa to ${name(bob)}")
        // The request to Bob still counts as pending, so the one to Cat is refused and Cat hears
        // nothing.
        ann.run("apstpa to ${name(cat)}")
        assertEquals("You have too many pending teleport requests.", ann.lastMessage())
        assertTrue(cat.messages.isEmpty())
        // Sending to Bob again is allowed and replaces the earlier request rather than adding one.
        // Bob gets two messages, but after one decline the accept below finds nothing.
        ann.run("apstpa to ${name(bob)}")
        assertEquals("Teleport request sent to ${name(bob)}.", ann.lastMessage())
        assertEquals(2, bob.messages.size)
        bob.run("apstpa decline")
        bob.run("apstpa accept")
        assertEquals("You have no pending teleport request.", bob.lastMessage())

        // The cooldown is raised on the live config and takes effect without a reload. The last
        // send was just now, so the full 10 seconds are shown.
        ApsPhoneConfig.data.tpa.cooldownSeconds = 10
        ann.run("apstpa to ${name(cat)}")
        assertEquals("You must wait 10 seconds before using this again.", ann.lastMessage())
        TestHost.grant(ann, "apsphone.bypass.cooldown")
        ann.run("apstpa to ${name(cat)}")
        assertEquals("Teleport request sent to ${name(cat)}.", ann.lastMessage())
    }

    @Test
    fun `accept and decline pick the newest request, or the named sender, and suggest the senders`() {
        TestHost.fresh()
        val ann = TestHost.join("Ann")
        val cat = TestHost.join("Cat")
        val bob = TestHost.join("Bob")
        ann.run("apstpa to ${name(bob)}")
        cat.run("apstpa to ${name(bob)}")
        val dispatcher = server.method_3734().method_9235()
        // The suggestions list the pending senders in the order they sent.
        assertEquals(listOf(name(ann), name(cat)), dispatcher.getCompletionSuggestions("apstpa accept ", bob.method_5671()))

        // Without a name, decline picks the newest request, which is Cat's.
        bob.run("apstpa decline")
        assertEquals("Teleport request declined.", bob.lastMessage())
        assertEquals("${name(bob)} declined your teleport request.", cat.lastMessage())
        cat.pos = class_243(40.5, 64.0, 0.5)
        // Cat's request is already gone, so her name finds nothing. Ann's name in upper case still
        // matches, so the lookup ignores case.
        bob.run("apstpa accept ${name(cat).lowercase()}")
        assertEquals("You have no pending teleport request.", bob.lastMessage())
        bob.run("apstpa accept ${name(ann).uppercase()}")
        assertEquals("${name(bob)} accepted your teleport request.", ann.lastMessage())
        // Cat is not moved, because none of her requests was accepted.
        assertEquals(class_243(40.5, 64.0, 0.5), cat.pos)
    }

    @Test
    fun `requests expire after the timeout and are dropped when either player leaves`() {
        TestHost.fresh { tpa.requestTimeoutSeconds = 1; tpa.cooldownSeconds = 0 }
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        val cat = TestHost.join("Cat")
        ann.run("apstpa to ${name(bob)}")
        // Twenty ticks with almost no wall time passing do not expire a one-second request, since
        // expiry goes by elapsed time, not ticks. After the sleep of 1.1 seconds, the next ticks
        // expire it.
        repeat(20) { server.tick() }
        bob.run("apstpa accept")
        assertEquals("${name(bob)} accepted your teleport request.", ann.lastMessage())
        ann.run("apstpa to ${name(bob)}")
        Thread.sleep(1100)
        repeat(20) { server.tick() }
        assertEquals("Your teleport request to ${name(bob)} expired.", ann.lastMessage())
        bob.run("apstpa accept")
        assertEquals("You have no pending teleport request.", bob.lastMessage())

        ann.run("apstpa to ${name(cat)}")
        // When the target leaves, the request is cancelled and the sender is told.
        StandInHost.disconnect(server, cat)
        assertEquals("${name(cat)} left, so the teleport request was cancelled.", ann.lastMessage())
        bob.run("apstpa to ${name(ann)}")
        // When the sender leaves, Bob's request to Ann is dropped, so Ann has nothing to accept.
        StandInHost.disconnect(server, bob)
        ann.run("apstpa accept")
        assertEquals("You have no pending teleport request.", ann.lastMessage())
    }

    @Test
    fun `accepting across dimensions is refused when it is off`() {
        TestHost.fresh { tpa.allowCrossDimension = false }
        val ann = TestHost.join("Ann")
        val bob = TestHost.join("Bob")
        // method_14251 moves Bob into the field_25180 dimension, while Ann stays in field_25179.
        bob.method_14251(server.method_3847(class_1937.field_25180)!!, 0.5, 70.0, 0.5, 0f, 0f)
        ann.run("apstpa to ${name(bob)}")
        bob.run("apstpa accept")
        assertEquals("Cross-dimension teleports are disabled.", bob.lastMessage())
        // The refusal leaves Ann in her own dimension.
        assertEquals(class_1937.field_25179, ann.method_37908().method_27983())
    }
}
