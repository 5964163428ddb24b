// Stand-in for the zbar scanner library's Java API, whose native code can't run on this host.
package net.sourceforge.zbar;

/** One code found in a frame. */
public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
