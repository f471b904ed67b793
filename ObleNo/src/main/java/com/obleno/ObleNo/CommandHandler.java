package com.obleno.ObleNo;

import com.obleno.ObleNo.util.FeatureManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class CommandHandler implements CommandExecutor {

	private final ObleNo obleno;

	private final FeatureManager fm;

	public CommandHandler(ObleNo plugin) {
		obleno = plugin;
		fm = plugin.fm;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
							 String commandLabel, String[] args) {
		if (args == null || cmd == null || sender == null || commandLabel == null) {
			return false;
		}
		if (args.length < 1) {
			return false;
		}
		{
			StringBuilder str = new StringBuilder(sender.getName() + " attempted ");
			for (String arg : args) {
				str.append(" " + arg);
			}
			obleno.getLogger().info(str.toString());
		}
		String s = args[0];
		if (s.equalsIgnoreCase("reload")) {
			reload(sender, args);
			return true;
		} else if (s.equalsIgnoreCase("report")) {
			report(sender, args);
			return true;
		} else if (s.equalsIgnoreCase("reset")) {
			reset(sender, args);
			return true;
		} else if (s.equalsIgnoreCase("start")) {
			start(sender, args);
			return true;
		} else if (s.equalsIgnoreCase("stop")) {
			stop(sender, args);
			return true;
		} else if (s.equalsIgnoreCase("send")) {
			send(sender, args);
			return true;
		}
		return false;
	}

	private void reload(CommandSender sender, String[] args) {
		obleno.getServer().getPluginManager().disablePlugin(obleno);
		obleno.getServer().getPluginManager().enablePlugin(obleno);
		// TODO: check if player has permission!
	}

	private void report(CommandSender sender, String[] args) {
		sender.sendMessage(fm.count() + " stats held; features running: " + fm.features.keySet());
	}

	private void reset(CommandSender sender, String[] args) {
		// TODO: check if player has permission!
		try {
			obleno.config.reset();
		} catch (Exception e) {
			sender.sendMessage("Failed reset:" + e);
		}
	}

	private void send(CommandSender sender, String[] args) {
		// TODO: check if player has permission!
		if (!obleno.config.send) {
			sender.sendMessage("Sorry, sending is disabled.\nPlease enable in config.yml and reload.");
			return;
		}
		try {
			obleno.fm.send();
			obleno.fm.updatePlayerList();
			sender.sendMessage("Attempted to send messages to statstracker.example.");
		} catch (Exception e) {
			sender.sendMessage("Couldn't send.\n" + e);
		}
	}

	private void start(CommandSender sender, String[] args) {
		// TODO: check if player has permission!
		if (args.length == 1) { // only "/obleno start"
			for (String feature : obleno.config.enabled) {
				try {
					fm.add(feature);
				} catch (Exception e) {
					sender.sendMessage("Couldn't load " + feature);
				}
			}
		} else { // "/obleno start feat1 feat2 feat3"
			for (int idx = 1; idx < args.length; ++idx) {
				try {
					fm.add(args[idx]);
				} catch (Exception e) {
					sender.sendMessage("Couldn't load " + args[idx]);
				}
			}
		}
	}

	private void stop(CommandSender sender, String[] args) {
		// TODO: check if player has permission!
		if (args.length == 1) {
			fm.stop();
		} else {
			for (int idx = 1; idx < args.length; ++idx) {
				fm.remove(args[idx]);
			}
		}
	}
}
