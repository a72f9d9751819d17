// Stand-in for the Minecraft server and its plug-in API (see README).
package org.bukkit;

public enum ChatColor {
	BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
	DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
	MAGIC('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "0-9a-fk-orA-FK-OR";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "" + COLOR_CHAR + code;
	}

	public static ChatColor getByChar(char code) {
		for (ChatColor color : values())
			if (color.code == Character.toLowerCase(code))
				return color;
		return null;
	}

	/**
	 * Keeps the code letter's case, where Bukkit lowers it, so "&A" keeps its capital A after the
	 * color character.
	 */
	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote("" + altColorChar) + "([" + CODES + "])", COLOR_CHAR + "$1");
	}

	public static String stripColor(String text) {
		return text == null ? null : text.replaceAll(COLOR_CHAR + "[" + CODES + "]", "");
	}
}
