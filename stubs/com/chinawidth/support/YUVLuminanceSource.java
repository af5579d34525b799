// Part of the stand-in for the closed decoder library com.chinawidth.support: zxing 1.7 has no
// luminance source for camera frames, so this one reads the Y plane of an NV21 (YUV) frame,
// cropped to the framing rectangle.
package com.chinawidth.support;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

final class YUVLuminanceSource extends LuminanceSource {

	private final byte[] yuv;
	private final int dataWidth;
	private final int left;
	private final int top;

	YUVLuminanceSource(byte[] yuv, int dataWidth, int left, int top, int width, int height) {
		super(width, height);
		this.yuv = yuv;
		this.dataWidth = dataWidth;
		this.left = left;
		this.top = top;
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		System.arraycopy(yuv, (y + top) * dataWidth + left, row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		byte[] matrix = new byte[getWidth() * getHeight()];
		for (int y = 0; y < getHeight(); y++) {
			System.arraycopy(yuv, (y + top) * dataWidth + left, matrix, y * getWidth(), getWidth());
		}
		return matrix;
	}

	/**
	 * Decodes the rectangle of the frame with the given reader; null when it holds no code.
	 */
	static Result decode(Reader reader, byte[] data, int width, int left, int top,
			int rectWidth, int rectHeight) {
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(
					new YUVLuminanceSource(data, width, left, top, rectWidth, rectHeight))));
		} catch (ReaderException e) {
			return null;
		}
	}
}
