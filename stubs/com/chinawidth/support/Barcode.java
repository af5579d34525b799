// Stand-in for the closed decoder library's 1D barcode decoder: decodes the framing rectangle
// of the frame's Y plane with zxing 1.7's 1D readers; null when it holds no barcode.
package com.chinawidth.support;

import com.google.zxing.Result;
import com.google.zxing.oned.MultiFormatOneDReader;

public class Barcode {

	private static final Barcode instance = new Barcode();

	public static Barcode getInstance() {
		return instance;
	}

	public String decodeYUV(byte[] data, int width, int height, int left, int top,
			int rectWidth, int rectHeight) {
		Result result = YUVLuminanceSource.decode(new MultiFormatOneDReader(null), data, width,
				left, top, rectWidth, rectHeight);
		return result == null ? null : result.getText();
	}
}
