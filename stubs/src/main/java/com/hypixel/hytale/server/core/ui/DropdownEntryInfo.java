// Stand-in of the Hytale server: one dropdown entry (label, value); prints as label=value.
package com.hypixel.hytale.server.core.ui;

public final class DropdownEntryInfo {
    private final LocalizableString label;
    private final String value;

    public DropdownEntryInfo(LocalizableString label, String value) {
        this.label = label;
        this.value = value;
    }

    public String toString() { return label + "=" + value; }
}
