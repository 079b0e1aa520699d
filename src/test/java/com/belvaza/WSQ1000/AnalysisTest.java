/*
 * Checks the fingerprint analysis of a WSQ1000JNI handle: the segmented box, block quality counts,
 * quality and NFIQ scores, the quality image and key, minutiae, the core, and the error codes of
 * these calls. Each test draws its input in code and loads it through Prints as an 8-bit raw image
 * at 500 ppi, so each expected number follows from the drawn geometry. The tests take the block
 * size as 16 pixels, so the 256 x 200 field is a grid of 16 x 13 blocks, with 200 / 16 = 12.5
 * rounded up.
 */
package com.belvaza.WSQ1000;

import static com.belvaza.WSQ1000.Prints.assertError;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class AnalysisTest {
	private static final int W = 256, H = 200;
	// a 128 x 96 ridge pattern at (64, 48): blocks 4 to 11 across and 3 to 8 down
	private final byte[] pattern = Prints.onWhite(Prints.ridges(128, 96, 100), 128, W, H, 64, 48);

	@Test
	public void segmentsAndRatesAPatternOnAWhiteField() throws Exception {
		WSQ1000JNI sharp = Prints.input(pattern, W, H);
		WSQ1000JNI faint = Prints.input(Prints.onWhite(Prints.ridges(128, 96, 12), 128, W, H, 64, 48), W, H);
		int sum = 0;

		// The box is inclusive: top 48 plus 96 rows less one gives bottom 143, and left 64 plus
		// 128 columns less one gives right 191.
		assertEquals(48, sharp.getSegmentedTop());
		assertEquals(143, sharp.getSegmentedBottom());
		assertEquals(64, sharp.getSegmentedLeft());
		assertEquals(191, sharp.getSegmentedRight());
		// Blocks 4 to 11 across make 8 and blocks 3 to 8 down make 6, so 48 blocks are GOOD and
		// the other 208 - 48 = 160 of the 16 x 13 grid are background.
		assertEquals(8 * 6, sharp.getQualityCount(QualityType.GOOD));
		assertEquals(16 * 13 - 8 * 6, sharp.getQualityCount(QualityType.BKGRD));
		// TOTAL must equal the sum of the counts for ordinals 0 to 4, so no block is counted twice
		// or left out.
		for (int type = 0; type < 5; type++)
			sum += sharp.getQualityCount(QualityType.getByOrdinal(type));
		assertEquals(sharp.getQualityCount(QualityType.TOTAL), sum);
		// With amplitude 12 instead of 100, the same 48 blocks are still segmented but rate POOR.
		assertEquals(8 * 6, faint.getQualityCount(QualityType.POOR));
		// The quality score rises with quality while NFIQ falls, so the faint pattern must score
		// lower on one and higher on the other.
		assertTrue(sharp.getQualityScore() > faint.getQualityScore());
		assertTrue(sharp.getNfiqScore() < faint.getNfiqScore());
	}

	@Test
	public void drawsTheQualityImageAndKey() throws Exception {
		WSQ1000JNI wsq = Prints.input(pattern, W, H), back = new WSQ1000JNI();

		// The quality image is read back as a BMP in a second handle, so its size can be checked
		// and its pixels taken as raw bytes.
		back.setInputImage(ImageFormat.AUTO, wsq.getQualityImage(ImageFormat.BMP));
		assertEquals(W, back.getInputImageWidth());
		assertEquals(H, back.getInputImageHeight());
		byte[] map = back.getOutputImage(ImageFormat.RAW);
		// Pixel (100, 100) lies inside the pattern (64..191, 48..143) and is drawn 0 like GOOD in
		// the key, while (10, 10) lies in the white field and is drawn 255 like BKGRD.
		assertEquals(0, map[100 * W + 100] & 255);
		assertEquals(255, map[10 * W + 10] & 255);

		// a key of 50 x 100 is below the smallest input size, so it is read raw: GOOD at the top,
		// DARK, LIGHT, POOR, BKGRD at the bottom
		byte[] key = wsq.getQualityKey(ImageFormat.RAW, 50, 100);
		assertEquals(50 * 100, key.length);
		// Index 49 is the last pixel of the top row, GOOD at 0. Row 30 falls in the second of five
		// 20-row bands, DARK at 64. The last pixel is BKGRD at 255.
		assertEquals(0, key[49] & 255);
		assertEquals(64, key[30 * 50] & 255);
		assertEquals(255, key[99 * 50 + 49] & 255);
	}

	/** draws a dark ridge 4 pixels wide from (x0, y0) to (x1, y1) */
	private static void ridge(byte[] pixels, int x0, int y0, int x1, int y1) {
		// Steps span the longer axis, so each step moves at most one pixel on either axis. The 16
		// values of d stamp a 4 x 4 square from -2 to +1 around each point. From (110, 130) to
		// (120, 120), steps is 10 and step 5 is at (115, 125).
		int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));

		for (int i = 0; i <= steps; i++)
			for (int d = 0; d < 16; d++)
				pixels[(y0 + (y1 - y0) * i / steps + d / 4 - 2) * 200 + x0 + (x1 - x0) * i / steps + d % 4 - 2] = 0;
	}

	/**
	 * Positions may be off by 4 pixels and angles by 15 degrees.
	 */
	private static void assertMinutia(WSQ1000JNI wsq, int index, MinutiaType type, int x, int y, int angle)
			throws WSQ1000Exception {
		IWSQ1000.Point point = wsq.getMinutiaPoint(index);

		assertSame(type, wsq.getMinutiaType(index));
		assertEquals(x, point.x, 4);
		assertEquals(y, point.y, 4);
		assertEquals(angle, wsq.getMinutiaAngle(index), 15);
	}

	@Test
	public void findsEndingsAndABifurcation() throws Exception {
		byte[] pixels = new byte[200 * 200];

		// parallel ridges 20 pixels apart; the one at y = 90 broken from x = 70 to 89, the one at
		// y = 130 forking at x = 110
		Arrays.fill(pixels, (byte) 255);
		// Every ridge runs from x 2 to 197, so the pen, which reaches 2 pixels left and 1 right,
		// stays within columns 0 to 198.
		for (int y = 10; y < 200; y += 20) {
			ridge(pixels, 2, y, y == 90 ? 69 : 197, y);
			if (y == 90)
				ridge(pixels, 90, y, 197, y);
		}
		// The branch climbs diagonally from the y = 130 ridge at x 110 to y = 120, halfway between
		// two ridges, then runs level. Its start is the fork.
		ridge(pixels, 110, 130, 120, 120);
		ridge(pixels, 120, 120, 197, 120);
		WSQ1000JNI wsq = Prints.input(pixels, 200, 200);

		// Only the two ends of the gap and the fork are expected, in that index order.
		assertEquals(3, wsq.getNumberMinutia());
		assertMinutia(wsq, 0, MinutiaType.ENDING, 69, 90, 180);
		assertMinutia(wsq, 1, MinutiaType.ENDING, 90, 90, 0);
		assertMinutia(wsq, 2, MinutiaType.BIFURCATION, 110, 130, 180);
	}

	@Test
	public void findsTheCoreOfAWhorl() throws Exception {
		byte[] pixels = new byte[W * W];

		// Concentric rings with a 12-pixel period around (128, 128) give one core at the centre
		// and no delta.
		for (int y = 0; y < W; y++)
			for (int x = 0; x < W; x++)
				pixels[y * W + x] = (byte) (128 + 100 * Math.cos(2 * Math.PI * Math.hypot(x - 128, y - 128) / 12));
		WSQ1000JNI wsq = Prints.input(pixels, W, W);

		assertEquals(1, wsq.getNumberCoreDelta());
		assertSame(CoreDeltaType.CORE, wsq.getCoreDeltaType(0));
		// A tolerance of 16 pixels allows the core to be placed anywhere within one block of the
		// centre.
		assertEquals(128, wsq.getCoreDeltaPoint(0).x, 16);
		assertEquals(128, wsq.getCoreDeltaPoint(0).y, 16);
	}

	@Test
	public void failsWithTheErrorCodes() throws Exception {
		final WSQ1000JNI wsq = new WSQ1000JNI();

		assertError(WSQ1000ErrorCodes.NO_INPUT_IMG_PRESENT, () -> wsq.getQualityScore());
		// These key calls run on a handle with no input and fail only on a bad size, format or
		// path, so drawing the key does not need an image.
		assertError(WSQ1000ErrorCodes.INVALID_KEY_ROWS, () -> wsq.getQualityKey(ImageFormat.BMP, 10, 4));
		assertError(WSQ1000ErrorCodes.INVALID_KEY_COLS, () -> wsq.getQualityKey(ImageFormat.BMP, 0, 10));
		assertError(WSQ1000ErrorCodes.INVALID_KEY_FORMAT, () -> wsq.getQualityKey(ImageFormat.UNK, 10, 10));
		assertError(WSQ1000ErrorCodes.WRITING_KEY_FILE, () -> wsq.writeQualityKey(ImageFormat.BMP, 10, 10, "/no/such/k"));
		// The quality image needs an input, so one is loaded before its format and path errors can
		// be reached.
		wsq.setInputImageRaw(pattern, W, H, 500, 8);
		assertError(WSQ1000ErrorCodes.INVALID_QUAL_FORMAT, () -> wsq.getQualityImage(ImageFormat.AUTO));
		assertError(WSQ1000ErrorCodes.WRITING_QUAL_FILE, () -> wsq.writeQualityImage(ImageFormat.BMP, "/no/such/q"));
		// Valid indices run from 0 to count - 1, so both the count itself and -1 are out of range.
		assertError(WSQ1000ErrorCodes.INDEX_OUT_OF_RANGE, () -> wsq.getMinutiaPoint(wsq.getNumberMinutia()));
		assertError(WSQ1000ErrorCodes.INDEX_OUT_OF_RANGE, () -> wsq.getCoreDeltaType(-1));
	}
}
