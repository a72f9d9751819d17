// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.wrappers.nbt;

public class NbtFactory {
	public static NbtCompound asCompound(NbtBase<?> tag) {
		return (NbtCompound) tag;
	}
}
