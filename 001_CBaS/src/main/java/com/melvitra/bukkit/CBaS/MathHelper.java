package com.melvitra.bukkit.CBaS;

import java.nio.ByteBuffer;

public class MathHelper
{
	/**
	 * reads an int the client wrote as 4 big-endian bytes
	 */
	public static int toInt(byte[] bytes)
	{
		// Reads only the first four bytes; an array shorter than four throws
		// BufferUnderflowException.
		return ByteBuffer.wrap(bytes).getInt();
	}
}
