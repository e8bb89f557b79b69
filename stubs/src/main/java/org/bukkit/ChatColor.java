/* Stand-in for the Bukkit API: chat colour codes. */
package org.bukkit;

public enum ChatColor {
	GOLD('6'), GREEN('a'), RED('c'), YELLOW('e');

	public static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
	private final char code;

	ChatColor(char code){
		this.code = code;
	}

	@Override
	public String toString(){
		return "" + COLOR_CHAR + code;
	}

	/** Turns altColorChar followed by a colour or format code into the section sign and that code. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate){
		char[] text = textToTranslate.toCharArray();
		for (int i = 0; i < text.length - 1; i++){
			if (text[i] == altColorChar && CODES.indexOf(text[i + 1]) >= 0){
				text[i] = COLOR_CHAR;
			}
		}
		return new String(text);
	}
}
