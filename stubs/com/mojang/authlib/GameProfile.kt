/* STAND-IN, not the real library: a player's id and name. */
package com.mojang.authlib

import java.util.UUID

class GameProfile(val id: UUID, val name: String)
