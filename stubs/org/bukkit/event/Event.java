// Stand-in for Minecraft's Bukkit API.
package org.bukkit.event;

public abstract class Event {
}
