// Stand-in for the zbar scanner library's Java API, whose native code can't run on this host.
package net.sourceforge.zbar;

/** A frame to scan; a Y800 frame is read as its first width*height bytes, the greyscale plane. */
public class Image {
	final int width;
	final int height;
	byte[] data;

	/**
	 * The format is ignored here, unlike zbar, which records it.
	 */
	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
