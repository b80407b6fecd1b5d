// Stand-in of the Hytale server: an interaction from asset JSON, chosen by its "Type".
package com.hypixel.hytale.server.core.modules.interaction.interaction.config;

import com.hypixel.hytale.codec.lookup.*;
import com.hypixel.hytale.protocol.*;
import com.hypixel.hytale.server.core.entity.*;
import com.hypixel.hytale.server.core.modules.interaction.interaction.*;

public abstract class Interaction {
    public static final CodecMapCodec<Interaction> CODEC = new CodecMapCodec<>("Type");

    public abstract void run(InteractionType type, InteractionContext context, CooldownHandler cooldownHandler);
}
