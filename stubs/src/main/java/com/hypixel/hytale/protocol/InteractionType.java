// Stand-in of the Hytale server: interaction slots of an item or block.
package com.hypixel.hytale.protocol;

public enum InteractionType { Primary, Secondary, Use }
