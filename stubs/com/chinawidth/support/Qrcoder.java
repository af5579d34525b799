// Stand-in for the closed decoder library's QR decoder: decodes the framing rectangle of the
// frame's Y plane with zxing 1.7 and returns the content's bytes (the raw bytes of its byte
// segments when it has them, so that the caller picks the charset), or null with no code.
package com.chinawidth.support;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public class Qrcoder {

	private static final Qrcoder instance = new Qrcoder();

	public static Qrcoder getInstance() {
		return instance;
	}

	public byte[] decodeYUVByte(byte[] data, int width, int height, int left, int top,
			int rectWidth, int rectHeight) throws UnsupportedEncodingException {
		Result result = YUVLuminanceSource.decode(new QRCodeReader(), data, width, left, top,
				rectWidth, rectHeight);
		if (result == null) {
			return null;
		}
		Hashtable metadata = result.getResultMetadata();
		Vector segments = metadata == null ? null
				: (Vector) metadata.get(ResultMetadataType.BYTE_SEGMENTS);
		if (segments == null) {
			return result.getText().getBytes("UTF-8");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object segment : segments) {
			out.write((byte[]) segment, 0, ((byte[]) segment).length);
		}
		return out.toByteArray();
	}
}
