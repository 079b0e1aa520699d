/*
 * Checks the WSQ and JPEG 2000 encoder settings by encoding one 256 x 200 ridge image and reading
 * the bytes back into a second handle. Each setter shapes the next getOutputImage call, and
 * getCompRatioAchieved reports on the latest output, so each assertion comes right after the
 * setter and call it measures. The last test checks argument ranges, comment editing and the error
 * codes.
 */
package com.belvaza.WSQ1000;

import static com.belvaza.WSQ1000.Prints.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;

import org.junit.Test;

public class CompressionTest {
	private static final int W = 256, H = 200;
	private final byte[] pixels = Prints.ridges(W, H, 100);

	@Test
	public void compressesWsqToTheTargetAndKeepsTheHeader() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H), back = new WSQ1000JNI();

		// A larger factor compresses harder, so the output at 2 must be smaller than at 0.5.
		wsq.setCompressWsqFactor(0.5);
		int fine = wsq.getOutputImage(ImageFormat.WSQ).length;
		wsq.setCompressWsqFactor(2);
		assertTrue(wsq.getOutputImage(ImageFormat.WSQ).length < fine);
		// With tolerance 5, the ratio must still land within half a unit of 10, that is 51200 raw
		// bytes over roughly 5120 output bytes.
		wsq.setCompressWsqRatio(10, 5);
		int tenToOne = wsq.getOutputImage(ImageFormat.WSQ).length;
		assertEquals(10, wsq.getCompRatioAchieved(), 0.5);
		wsq.setCompressWsqRatio(30, 5);
		assertTrue(wsq.getOutputImage(ImageFormat.WSQ).length < tenToOne);
		// One bit per pixel means about 51200 bits, or 6400 bytes, within 10 percent.
		wsq.setCompressWsqBitrate(1, 10);
		assertEquals(W * H, 8 * wsq.getOutputImage(ImageFormat.WSQ).length, 0.1 * W * H);
		wsq.setCompressWsqSize(3000, 10);
		assertEquals(3000, wsq.getOutputImage(ImageFormat.WSQ).length, 300);

		// Scanner white and black values are stored in the WSQ header, so they appear as input
		// values once the output is read back in another handle.
		wsq.setCompressWsqScannerValues(240, 10);
		back.setInputImage(ImageFormat.AUTO, wsq.getOutputImage(ImageFormat.WSQ));
		assertEquals(240, back.getInputWsqScannerWhite());
		assertEquals(10, back.getInputWsqScannerBlack());
		assertEquals(1, back.getInputWsqEncoderID());
	}

	@Test
	public void writesJpeg2000LayersAndTiles() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H), back = new WSQ1000JNI();

		// Layer ratios are set by index and not in order, and the read-back counts three layers.
		wsq.setCompressLayerRatio(0, 40);
		wsq.setCompressLayerRatio(1, 10);
		wsq.setCompressLayerRatio(2, 20);
		back.setInputImage(ImageFormat.AUTO, wsq.getOutputImage(ImageFormat.JP2));
		assertEquals(3, back.getNumInputQualityLayers());
		assertEquals("wsq1000 stand-in", back.getInputJ2kSoftwareID());
		// the first layer alone is the coarsest
		back.setOutputQualityLevel(1);
		int coarse = Prints.maxDifference(pixels, back.getOutputImage(ImageFormat.RAW));
		back.setOutputQualityLevel(0);
		assertTrue(Prints.maxDifference(pixels, back.getOutputImage(ImageFormat.RAW)) < coarse);

		// After clearing the ratios, only the two bitrate layers set next remain, so two layers
		// are read back.
		wsq.clearCompressLayerRatios();
		wsq.setCompressLayerBitrate(0, 1);
		wsq.setCompressLayerBitrate(1, 2);
		back.setInputImage(ImageFormat.JP2, wsq.getOutputImage(ImageFormat.JP2));
		assertEquals(2, back.getNumInputQualityLayers());
		// After a size on layer 0, the output reads back with one layer, and the ratio is 51200 /
		// 4000, about 12.8, within 1.
		wsq.setCompressLayerSize(0, 4000);
		back.setInputImage(ImageFormat.JP2, wsq.getOutputImage(ImageFormat.JP2));
		assertEquals(1, back.getNumInputQualityLayers());
		assertEquals(W * H / 4000.0, wsq.getCompRatioAchieved(), 1);

		// the tile size is in the SIZ marker segment: XTsiz and YTsiz
		wsq.setCompressTileSize(128, 64);
		// In a codestream that starts with SOC, the SIZ fields follow as marker, Lsiz, Rsiz, Xsiz,
		// Ysiz, XOsiz and YOsiz, which puts XTsiz at byte 24 and YTsiz at byte 28. Both are
		// big-endian, which is ByteBuffer's default order.
		ByteBuffer siz = ByteBuffer.wrap(wsq.getOutputImage(ImageFormat.JP2L));
		assertEquals(128, siz.getInt(24));
		assertEquals(64, siz.getInt(28));
	}

	@Test
	public void keepsCommentsThroughWsq() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H), back = new WSQ1000JNI();
		byte[] binary = { 0, 1, (byte) 0xFF, (byte) 0xA1 };

		// Inserts shift later comments. Binary at 0 moves "first" to 1, "third" goes to 2 and is
		// then replaced, and a fourth is added and removed, leaving three.
		assertTrue(wsq.insertComment(0, "first"));
		assertTrue(wsq.insertComment(0, binary));
		assertTrue(wsq.insertComment(2, "third"));
		assertTrue(wsq.setComment(2, "Zürich €"));
		assertTrue(wsq.insertComment(3, "removed"));
		assertTrue(wsq.removeComment(3));
		back.setInputImage(ImageFormat.AUTO, wsq.getOutputImage(ImageFormat.WSQ));
		assertEquals(3, back.getNumberComments());
		assertSame(CommentType.BINARY, back.getCommentType(0));
		assertArrayEquals(binary, back.getComment(0));
		// A binary comment has no string form.
		assertNull(back.getCommentString(0));
		// Text comments are typed ISO8859_15, which holds both ü and €, so the text survives the
		// round trip.
		assertSame(CommentType.ISO8859_15, back.getCommentType(1));
		assertEquals("first", back.getCommentString(1));
		assertEquals("Zürich €", back.getCommentString(2));
	}

	@Test
	public void failsWithTheErrorCodes() throws Exception {
		final WSQ1000JNI wsq = Prints.input(pixels, W, H);

		// The input is raw, so WSQ-only and JPEG 2000-only header queries fail.
		assertError(WSQ1000ErrorCodes.WRONG_INPUT_FORMAT, () -> wsq.getInputWsqScannerWhite());
		assertError(WSQ1000ErrorCodes.WRONG_INPUT_FORMAT, () -> wsq.getNumInputQualityLayers());
		// These are refused: a factor of 0, a ratio of 1, white equal to black, layer index 16, a
		// negative tile width, and quality level 1 on an input without layers.
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setCompressWsqFactor(0));
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setCompressWsqRatio(1, 5));
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setCompressWsqScannerValues(100, 100));
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setCompressLayerRatio(16, 10));
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setCompressTileSize(-1, 64));
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setOutputQualityLevel(1));
		// A tolerance of 0 passes the setter; the failure comes only when encoding cannot meet the
		// ratio exactly.
		wsq.setCompressWsqRatio(10, 0);
		assertError(WSQ1000ErrorCodes.WSQ_COMPRESSION, () -> wsq.getOutputImage(ImageFormat.WSQ));

		// Comment calls return false and set the last error code instead of throwing. On an empty
		// list, setComment at 0 reports the index before the null, while insertComment at 0, a
		// valid position, reports the null.
		assertFalse(wsq.insertComment(1, "past the end"));
		assertEquals(WSQ1000ErrorCodes.INVALID_COMMENT_INDEX, wsq.getLastErrorCode());
		assertFalse(wsq.setComment(0, (byte[]) null));
		assertEquals(WSQ1000ErrorCodes.INVALID_COMMENT_INDEX, wsq.getLastErrorCode());
		assertFalse(wsq.insertComment(0, (byte[]) null));
		assertEquals(WSQ1000ErrorCodes.NULL_COMMENT_PTR, wsq.getLastErrorCode());
	}
}
