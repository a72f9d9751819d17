// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.events;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.nbt.NbtBase;

/**
 * A packet: its type and its fields, by kind and index.
 */
public class PacketContainer {
	private final PacketType type;
	private final Fields<String> strings = new Fields<>();
	private final Fields<byte[]> byteArrays = new Fields<>();
	private final Fields<Integer> integers = new Fields<>();
	private final Fields<NbtBase<?>> nbt = new Fields<>();
	private final Fields<ItemStack> items = new Fields<>();

	public PacketContainer(PacketType type) {
		this.type = type;
	}

	public PacketType getType() {
		return type;
	}

	public Fields<String> getStrings() {
		return strings;
	}

	public Fields<byte[]> getByteArrays() {
		return byteArrays;
	}

	public Fields<Integer> getIntegers() {
		return integers;
	}

	public Fields<NbtBase<?>> getNbtModifier() {
		return nbt;
	}

	public Fields<ItemStack> getItemModifier() {
		return items;
	}

	/**
	 * The fields of one kind; writing past the end adds fields.
	 */
	public static class Fields<T> {
		private final List<T> values = new ArrayList<>();

		public T read(int index) {
			return values.get(index);
		}

		/**
		 * Grows the list; ProtocolLib's modifier throws on an index past its fields.
		 */
		public Fields<T> write(int index, T value) {
			while (values.size() <= index)
				values.add(null);
			values.set(index, value);
			return this;
		}

		public int size() {
			return values.size();
		}
	}
}
