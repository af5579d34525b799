// Stand-in for the closed decoder library's Data Matrix decoder: decodes the framing rectangle
// of the frame's Y plane with zxing 1.7; the format name is not needed, since the frame's Y
// plane is read directly. Null when it holds no code.
package com.chinawidth.support;

import com.google.zxing.Result;
import com.google.zxing.datamatrix.DataMatrixReader;

public class CDecoder implements Decoder {

	private static final CDecoder instance = new CDecoder();

	public static Decoder getInstance() {
		return instance;
	}

	public String decodeYUV(byte[] data, String format, int width, int height, int left,
			int top, int rectWidth, int rectHeight) {
		Result result = YUVLuminanceSource.decode(new DataMatrixReader(), data, width, left, top,
				rectWidth, rectHeight);
		return result == null ? null : result.getText();
	}
}
