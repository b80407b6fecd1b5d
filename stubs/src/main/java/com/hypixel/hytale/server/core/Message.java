// Stand-in of the Hytale server: chat text with an optional colour.
package com.hypixel.hytale.server.core;

import java.awt.*;

public final class Message {
    private final String text;
    private String color;

    private Message(String text) { this.text = text; }
    public static Message raw(String text) { return new Message(text); }
    public Message color(Color color) { return color(String.format("#%06x", color.getRGB() & 0xffffff)); }

    public Message color(String hex) {
        this.color = hex;
        return this;
    }

    public String getRawText() { return text; }

    public String getColor() { return color; }
}
