// Stand-in for Minecraft's Bukkit API.
package org.bukkit.command;

public class Command {
}
