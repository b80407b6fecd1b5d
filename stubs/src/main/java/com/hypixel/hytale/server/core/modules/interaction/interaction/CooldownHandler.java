// Stand-in of the Hytale server: interaction cooldowns (none are kept).
package com.hypixel.hytale.server.core.modules.interaction.interaction;

public class CooldownHandler {
}
