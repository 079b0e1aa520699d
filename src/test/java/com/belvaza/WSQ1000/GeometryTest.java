/*
 * Checks how the output window is cut and scaled: extracting the segmented box, a manual window
 * that reaches past the input's edges, halving by resolution level or by a fixed output
 * resolution, and the range checks on output resolution. Each setting applies to the next
 * getOutputImage, and output width, height and resolution describe the latest output.
 */
package com.belvaza.WSQ1000;

import static com.belvaza.WSQ1000.Prints.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class GeometryTest {
	private static final int W = 256, H = 200;
	private final byte[] pixels = Prints.ridges(W, H, 100);

	@Test
	public void cutsTheSegmentedBox() throws Exception {
		byte[] print = Prints.ridges(128, 96, 100);
		WSQ1000JNI wsq = Prints.input(Prints.onWhite(print, 128, W, H, 64, 48), W, H);

		// SEGMENT extraction returns exactly the 128 x 96 pattern placed at (64, 48), with no
		// white margin.
		wsq.setOutputExtractMethod(ExtractMethod.SEGMENT);
		assertArrayEquals(print, wsq.getOutputImage(ImageFormat.RAW));
		assertEquals(128, wsq.getOutputImageWidth());
		assertEquals(96, wsq.getOutputImageHeight());
		// the same window, from the whole input sized and centred on the segmented box
		wsq.setOutputExtractMethod(ExtractMethod.FULL);
		wsq.setOutputSize(SizeMethod.SEGMENT, 0, 0);
		wsq.setOutputCentering(CenterMethod.SEGMENT, 0, 0, 0, 0);
		assertArrayEquals(print, wsq.getOutputImage(ImageFormat.RAW));
	}

	@Test
	public void cutsAManualWindow() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H);

		// 100 x 80 from (200, 150): past the right and bottom edges of the input
		wsq.setOutputSize(SizeMethod.MANUAL, 100, 80);
		// The window's first pixel equals input pixel (200, 150), so these values place its
		// top-left corner.
		wsq.setOutputCentering(CenterMethod.MANUAL, 200, 150, 100, 80);
		byte[] window = wsq.getOutputImage(ImageFormat.RAW);
		assertEquals(100 * 80, window.length);
		assertEquals(pixels[150 * W + 200], window[0]);
		// The input corner (255, 199) lands at window row 49, column 55. Column 56 and row 50 lie
		// past the input and are filled white.
		assertEquals(pixels[199 * W + 255], window[49 * 100 + 55]);
		assertEquals(255, window[56] & 255);
		assertEquals(255, window[50 * 100] & 255);
	}

	@Test
	public void rescalesByLevelOrFixedResolution() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H);

		wsq.setOutputResolutionLevel(1);
		// The output must be produced before its size and resolution can be read.
		wsq.getOutputImage(ImageFormat.PGM);
		assertEquals(W / 2, wsq.getOutputImageWidth());
		assertEquals(H / 2, wsq.getOutputImageHeight());
		assertSame(OutputResMethod.LEVEL, wsq.getOutputResMethod());
		assertEquals(250, wsq.getOutputResolution(), 0);

		// A fixed 250 ppi from a 500 ppi input halves the size, as level 1 did. The TIF keeps 250
		// ppi, which comes back as the new input's resolution.
		wsq.setOutputResolution(250);
		wsq.setInputImage(ImageFormat.AUTO, wsq.getOutputImage(ImageFormat.TIF));
		assertEquals(W / 2, wsq.getInputImageWidth());
		assertEquals(H / 2, wsq.getInputImageHeight());
		assertEquals(250, wsq.getInputResolution(), 0);
		assertSame(OutputResMethod.FIXED, wsq.getOutputResMethod());
	}

	@Test
	public void refusesAnOutputResolutionOutOfRange() throws Exception {
		final WSQ1000JNI wsq = Prints.input(pixels, W, H);

		assertError(WSQ1000ErrorCodes.INVALID_OUTPUT_RES, () -> wsq.setOutputResolution(0));
		assertError(WSQ1000ErrorCodes.INVALID_OUTPUT_RES, () -> wsq.setOutputResolution(600));
		// Level 8 passes the setter and is refused only when the output is produced.
		wsq.setOutputResolutionLevel(8);
		assertError(WSQ1000ErrorCodes.INVALID_OUTPUT_RES, () -> wsq.getOutputImage(ImageFormat.RAW));
	}
}
