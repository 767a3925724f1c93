/*
 * Renders text as a square QR code image and returns it as PNG bytes kept in memory.
 */
package com.ixdevik.blockid;

import java.io.ByteArrayOutputStream;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Draws QR codes with ZXing.
 */
public class QrCodeUtility {

	/**
	 * Returns the PNG bytes of a size x size QR code of the content.
	 */
	public static byte[] contentToPngBytes(String content, int size) {
		// Any encoding or image failure, such as content too long for a QR code, is rethrown as an
		// IllegalArgumentException that keeps the cause.
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// The size is used for both width and height, so the image is always square.
			MatrixToImageWriter.writeToStream(
					new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size), "PNG", png);
			return png.toByteArray();
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not draw the QR code", e);
		}
	}
}
