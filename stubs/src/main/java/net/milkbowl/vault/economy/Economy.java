// Stand-in for the economy API (see README).
package net.milkbowl.vault.economy;

/**
 * Player accounts by name.
 */
public interface Economy {
	boolean hasAccount(String playerName);

	boolean createPlayerAccount(String playerName);

	double getBalance(String playerName);

	boolean has(String playerName, double amount);

	/**
	 * Vault's deposit and withdraw return EconomyResponse, not boolean.
	 */
	boolean depositPlayer(String playerName, double amount);

	boolean withdrawPlayer(String playerName, double amount);
}
