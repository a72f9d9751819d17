// Stand-in for the economy API (see README).
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for an economy plug-in: accounts kept in memory, each opened with the starting
 * balance.
 */
public class MemoryEconomy implements Economy {
	private final double startingBalance;
	private final Map<String, Double> balances = new HashMap<>();

	public MemoryEconomy(double startingBalance) {
		this.startingBalance = startingBalance;
	}

	@Override
	public boolean hasAccount(String playerName) {
		return balances.containsKey(playerName);
	}

	@Override
	public boolean createPlayerAccount(String playerName) {
		return balances.putIfAbsent(playerName, startingBalance) == null;
	}

	@Override
	public double getBalance(String playerName) {
		return balances.getOrDefault(playerName, 0.0);
	}

	@Override
	public boolean has(String playerName, double amount) {
		return getBalance(playerName) >= amount;
	}

	/**
	 * Returns a plain success flag, where the economy API returns a response object that carries
	 * the new balance.
	 */
	@Override
	public boolean depositPlayer(String playerName, double amount) {
		if (!hasAccount(playerName))
			return false;
		balances.put(playerName, getBalance(playerName) + amount);
		return true;
	}

	@Override
	public boolean withdrawPlayer(String playerName, double amount) {
		if (!hasAccount(playerName) || !has(playerName, amount))
			return false;
		balances.put(playerName, getBalance(playerName) - amount);
		return true;
	}
}
