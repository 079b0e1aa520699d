package com.belvaza.WSQ1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Fingerprint-like test images drawn in code, and the checks that the tests share.
 */
final class Prints {
	interface Call {
		void run() throws Exception;
	}

	/** Slanted grey ridges, 10 pixels apart, of the amplitude given around 128. */
	static byte[] ridges(int width, int height, int amplitude) {
		byte[] pixels = new byte[width * height];

		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = (byte) (128 + amplitude * Math.sin(2 * Math.PI * (x + 0.3 * y) / 10));
		return pixels;
	}

	/** The pattern given, placed at (x, y) on a white field of the size given. */
	static byte[] onWhite(byte[] pattern, int patternWidth, int width, int height, int x, int y) {
		byte[] pixels = new byte[width * height];

		java.util.Arrays.fill(pixels, (byte) 255);
		for (int i = 0; i < pattern.length; i += patternWidth)
			System.arraycopy(pattern, i, pixels, (y + i / patternWidth) * width + x, patternWidth);
		return pixels;
	}

	/** A handle whose input is the 8-bit raw image given, at 500 ppi. */
	static WSQ1000JNI input(byte[] pixels, int width, int height) throws WSQ1000Exception {
		WSQ1000JNI wsq = new WSQ1000JNI();

		wsq.setInputImageRaw(pixels, width, height, 500, 8);
		return wsq;
	}

	static int maxDifference(byte[] a, byte[] b) {
		int max = 0;

		assertEquals(a.length, b.length);
		for (int i = 0; i < a.length; i++)
			max = Math.max(max, Math.abs((a[i] & 255) - (b[i] & 255)));
		return max;
	}

	static void assertError(int code, Call call) throws Exception {
		try {
			call.run();
			fail("expected error " + WSQ1000ErrorCodes.getErrorName(code));
		} catch (WSQ1000Exception e) {
			assertEquals(e.getMessage(), code, e.getCode());
		}
	}
}
