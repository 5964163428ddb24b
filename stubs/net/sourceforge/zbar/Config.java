// Stand-in for the zbar scanner library's Java API, whose native code can't run on this host.
package net.sourceforge.zbar;

/** Scanner settings that the app sets. */
public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
