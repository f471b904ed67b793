// Stand-in for Bukkit's org.bukkit.command.CommandSender: who typed a command, and can be told things.
package org.bukkit.command;

public interface CommandSender {
	String getName();

	void sendMessage(String message);
}
