// Stand-in of the Hytale server: records UI commands as readable lines.
package com.hypixel.hytale.server.core.ui.builder;

import com.google.gson.*;
import com.hypixel.hytale.server.core.*;

import java.util.*;

/** Lines: "append PATH", "append SEL PATH", "set SEL = VALUE" (strings JSON-quoted), "clear SEL", "remove SEL". */
public class UICommandBuilder {
    private final List<String> commands = new ArrayList<>();
    public UICommandBuilder append(String path) { return add("append " + path); }
    public UICommandBuilder append(String selector, String path) { return add("append " + selector + " " + path); }

    public UICommandBuilder set(String selector, String value) {
        return add("set " + selector + " = " + new JsonPrimitive(value));
    }

    public UICommandBuilder set(String selector, boolean value) { return add("set " + selector + " = " + value); }
    public UICommandBuilder set(String selector, int value) { return add("set " + selector + " = " + value); }
    public UICommandBuilder set(String selector, double value) { return add("set " + selector + " = " + value); }
    public UICommandBuilder set(String selector, Message value) { return set(selector, value.getRawText()); }
    public <T> UICommandBuilder set(String selector, List<T> value) { return add("set " + selector + " = " + value); }
    public UICommandBuilder clear(String selector) { return add("clear " + selector); }
    public UICommandBuilder remove(String selector) { return add("remove " + selector); }

    public List<String> getCommands() { return List.copyOf(commands); }

    private UICommandBuilder add(String line) {
        commands.add(line);
        return this;
    }
}
