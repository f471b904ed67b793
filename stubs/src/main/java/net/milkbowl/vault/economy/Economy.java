// Stand-in for Vault's net.milkbowl.vault.economy.Economy: the calls ObleNo makes of the economy
// plug-in that another plug-in registers with the services manager.
package net.milkbowl.vault.economy;

public interface Economy {
	boolean isEnabled();

	double getBalance(String playerName);
}
