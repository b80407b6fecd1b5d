// Stand-in of the Hytale server: how a typed name is matched against player names.
package com.hypixel.hytale.server.core;

public enum NameMatching { EXACT, EXACT_IGNORE_CASE, STARTS_WITH, STARTS_WITH_IGNORE_CASE }
