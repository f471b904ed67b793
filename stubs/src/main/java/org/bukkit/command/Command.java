// Stand-in for Bukkit's org.bukkit.command.Command: a command with its usage.
package org.bukkit.command;

public abstract class Command {
	private final String usage;

	/**
	 * Bukkit's one-argument constructor takes the name; this takes the usage.
	 */
	protected Command(String usage) {
		this.usage = usage;
	}

	public String getUsage() {
		return usage;
	}

	public abstract boolean execute(CommandSender sender, String label, String[] args);
}
