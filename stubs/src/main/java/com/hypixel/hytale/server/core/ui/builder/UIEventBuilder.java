// Stand-in of the Hytale server: records UI event bindings as readable lines.
package com.hypixel.hytale.server.core.ui.builder;

import com.hypixel.hytale.protocol.packets.interface_.*;

import java.util.*;

/** Lines: "bind TYPE SEL {data}" (" locks" when it locks the interface). */
public class UIEventBuilder {
    private final List<String> bindings = new ArrayList<>();

    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector) {
        return addEventBinding(type, selector, new EventData(), true);
    }

    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data) {
        return addEventBinding(type, selector, data, true);
    }

    public UIEventBuilder addEventBinding(CustomUIEventBindingType type, String selector, EventData data,
            boolean locksInterface) {
        bindings.add("bind " + type + " " + selector + " " + data + (locksInterface ? " locks" : ""));
        return this;
    }

    public List<String> getCommands() { return List.copyOf(bindings); }
}
