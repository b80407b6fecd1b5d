// Stand-in of the Hytale server: UI text (plain strings only).
package com.hypixel.hytale.server.core.ui;

public final class LocalizableString {
    private final String text;

    private LocalizableString(String text) { this.text = text; }
    public static LocalizableString fromString(String text) { return new LocalizableString(text); }
    public String toString() { return text; }
}
