// Stand-in of the Hytale server: UI events a page can bind.
package com.hypixel.hytale.protocol.packets.interface_;

public enum CustomUIEventBindingType { Activating, ValueChanged, FocusLost, Dismissing }
