// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.wrappers.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A compound tag of named string values.
 */
public class NbtCompound implements NbtBase<Map<String, String>> {
	private final Map<String, String> values = new LinkedHashMap<>();

	public String getString(String key) {
		return values.get(key);
	}

	public NbtCompound put(String key, String value) {
		values.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder("{");
		values.forEach((key, value) -> s.append(s.length() > 1 ? ", " : "").append('"').append(key).append("\": \"").append(value).append('"'));
		return s.append('}').toString();
	}
}
