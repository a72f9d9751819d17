// Stand-in for the packet-interception library, which only works inside a real game server (see README).
package com.comphenix.protocol.wrappers.nbt;

/**
 * A tag of a block's or an item's data.
 */
public interface NbtBase<T> {
}
