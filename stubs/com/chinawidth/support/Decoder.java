// Stand-in for the closed decoder library's Data Matrix decoder interface.
package com.chinawidth.support;

public interface Decoder {

	/**
	 * Text of the Data Matrix code in the rectangle of the YUV frame, or null.
	 */
	String decodeYUV(byte[] data, String format, int width, int height, int left, int top,
			int rectWidth, int rectHeight);
}
