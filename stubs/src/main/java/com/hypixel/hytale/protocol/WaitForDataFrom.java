// Stand-in of the Hytale server: which side resolves an interaction.
package com.hypixel.hytale.protocol;

public enum WaitForDataFrom { Client, Server, None }
