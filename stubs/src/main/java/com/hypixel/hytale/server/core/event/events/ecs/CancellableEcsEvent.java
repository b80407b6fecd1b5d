// Stand-in of the Hytale server: entity event a system may cancel.
package com.hypixel.hytale.server.core.event.events.ecs;

public abstract class CancellableEcsEvent {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
