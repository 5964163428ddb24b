// Stand-in for the zbar scanner library's Java API, whose native code can't run on this host.
// It hands the frame's greyscale plane to ZXing, which does the decoding.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Finds the codes in a frame. */
public class ImageScanner {
	private final GenericMultipleBarcodeReader reader = new GenericMultipleBarcodeReader(new MultiFormatReader());
	private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

	/** ZXing picks its own sampling, so the scan densities are taken and not used. */
	public void setConfig(int symbology, int config, int value) {
	}

	/** Scans the frame and returns the number of codes found, 0 when none. */
	public int scanImage(Image image) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		List<Symbol> symbols = new ArrayList<Symbol>();
		try {
			for (Result result : reader.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)))) {
				symbols.add(new Symbol(result.getText()));
			}
		} catch (NotFoundException e) {
			// No code in this frame.
		}
		results = new SymbolSet(symbols);
		// The result is never negative here, while zbar's scanImage returns a negative number on
		// error.
		return symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
