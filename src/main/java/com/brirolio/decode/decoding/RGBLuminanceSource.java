/*
 * Converts a Bitmap into one luminance byte per pixel, row by row, so zxing can decode a still
 * picture instead of a camera frame.
 */
package com.brirolio.decode.decoding;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * 把图片转成 zxing 用的灰度数据，用于识别图片中的二维码
 */
public final class RGBLuminanceSource extends LuminanceSource {

	private final byte[] luminances;

	public RGBLuminanceSource(Bitmap bitmap) {
		super(bitmap.getWidth(), bitmap.getHeight());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		luminances = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			int r = (pixels[i] >> 16) & 0xff;
			int g = (pixels[i] >> 8) & 0xff;
			int b = pixels[i] & 0xff;
			// 绿色权重加倍的近似亮度
			luminances[i] = (byte) ((r + 2 * g + b) / 4);
		}
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		// Row y starts at offset y*width; for example, row 3 of a 100-pixel-wide image starts at
		// 300. A passed-in row is reused only if it is long enough.
		System.arraycopy(luminances, y * getWidth(), row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		// Hands out the internal array itself, so writes by the caller change this source.
		return luminances;
	}
}
