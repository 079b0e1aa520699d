/*
 * Checks image input and output across formats. One raw ridge image is written in every format and
 * read back. The file also covers raw 16-bit input, how the input resolution is chosen, the gate
 * on JPEG input, and the errors of reading and writing. Round trips use a second handle, so the
 * first keeps its input while the second parses the bytes. Lossless formats must return the pixels
 * exactly; lossy ones may differ by at most the bound given per case.
 */
package com.belvaza.WSQ1000;

import static com.belvaza.WSQ1000.Prints.assertError;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FormatsTest {
	private static final int W = 256, H = 200;
	private final byte[] pixels = Prints.ridges(W, H, 100);

	@Test
	public void writesEveryFormatAndReadsItBack() throws Exception {
		WSQ1000JNI wsq = Prints.input(pixels, W, H), back = new WSQ1000JNI();
		// format written, format read back, largest pixel difference
		Object[][] cases = { { ImageFormat.PGM, ImageFormat.PGM, 0 }, { ImageFormat.BMP, ImageFormat.BMP, 0 },
				{ ImageFormat.TGA, ImageFormat.TGA, 0 }, { ImageFormat.TIF, ImageFormat.TIF, 0 },
				{ ImageFormat.JPGL, ImageFormat.JPGL, 0 }, { ImageFormat.JP2L, ImageFormat.JP2, 0 },
				{ ImageFormat.JPG, ImageFormat.JPG, 20 }, { ImageFormat.JP2, ImageFormat.JP2, 20 },
				{ ImageFormat.WSQ, ImageFormat.WSQ, 30 } };

		// JPEG input is refused until allowed, so without this the JPG case would fail to read
		// back.
		back.allowJpegInputImage();
		// RAW output of a raw 8-bit input returns the very same bytes.
		assertArrayEquals(pixels, wsq.getOutputImage(ImageFormat.RAW));
		for (Object[] c : cases) {
			byte[] image = wsq.getOutputImage((ImageFormat) c[0]);

			// The count returned by setInputImage must equal the full image length.
			assertEquals(image.length, back.setInputImage(ImageFormat.AUTO, image));
			// AUTO detection must report the format given in the case table, which names JP2 for
			// the JP2L output.
			assertSame(c[1], back.getInputImageFormat());
			assertEquals(W, back.getInputImageWidth());
			assertEquals(H, back.getInputImageHeight());
			int difference = Prints.maxDifference(pixels, back.getOutputImage(ImageFormat.RAW));
			assertTrue(c[0] + " differs by " + difference, difference <= (Integer) c[2]);
			// The achieved ratio is 51200 raw bytes over the length of the latest output.
			assertEquals((double) W * H / image.length, wsq.getCompRatioAchieved(), 0.01);
		}
		int jpeg = wsq.getOutputImage(ImageFormat.JPG).length;
		// A lower JPG quality must give a smaller file.
		wsq.setCompressJpgQuality(20);
		assertTrue(wsq.getOutputImage(ImageFormat.JPG).length < jpeg);
	}

	@Test
	public void readsRawInputAndTheResolution() throws Exception {
		File raw = File.createTempFile("wsq1000", ".raw"), bmp = File.createTempFile("wsq1000", ".bmp");
		byte[] raw16 = new byte[2 * W * H];
		WSQ1000JNI wsq = new WSQ1000JNI(), other = new WSQ1000JNI();

		// 16 bits a pixel, big-endian: the high byte is kept
		for (int i = 0; i < pixels.length; i++)
			raw16[2 * i] = pixels[i];
		Files.write(raw.toPath(), raw16);
		// The returned count is the file length, 2 x 256 x 200 = 102400 bytes.
		assertEquals(raw16.length, wsq.readInputImageRaw(raw.getPath(), W, H, 250, 16));
		assertSame(ImageFormat.RAW, wsq.getInputImageFormat());
		assertEquals(W, wsq.getInputImageWidth());
		assertArrayEquals(pixels, wsq.getOutputImage(ImageFormat.RAW));
		assertEquals(250, wsq.getInputResolution(), 0);

		// AUTO takes the file's resolution, FIXED overrides it, AUTO falls back where a file has none
		wsq.writeOutputImage(ImageFormat.BMP, bmp.getPath());
		other.readInputImage(ImageFormat.AUTO, bmp.getPath());
		// BMP stores resolution as whole pixels per metre, so 250 ppi becomes 9843 and comes back
		// only to within 0.05.
		assertEquals(250, other.getInputResolution(), 0.05);
		other.setInputResolution(ResMethod.FIXED, 1000);
		assertSame(ResMethod.FIXED, other.getInputResMethod());
		assertEquals(1000, other.getInputResolution(), 0);
		// Back on AUTO, the file's 250 wins; the 300 is used only for the next input with no
		// resolution, the PGM.
		other.setInputResolution(ResMethod.AUTO, 300);
		assertEquals(250, other.getInputResolution(), 0.05);
		other.setInputImage(ImageFormat.PGM, wsq.getOutputImage(ImageFormat.PGM));
		assertEquals(300, other.getInputResolution(), 0);
	}

	@Test
	public void refusesJpegInputUntilAllowed() throws Exception {
		final byte[] jpeg = Prints.input(pixels, W, H).getOutputImage(ImageFormat.JPG);
		final WSQ1000JNI wsq = new WSQ1000JNI();

		// JPEG input is refused by default, even when AUTO detects it.
		assertError(WSQ1000ErrorCodes.INVALID_INPUT_FORMAT, () -> wsq.setInputImage(ImageFormat.AUTO, jpeg));
		wsq.allowJpegInputImage();
		wsq.setInputImage(ImageFormat.JPG, jpeg);
		assertSame(ImageFormat.JPG, wsq.getInputImageFormat());
	}

	@Test
	public void failsWithTheErrorCodes() throws Exception {
		final WSQ1000JNI wsq = new WSQ1000JNI();
		final byte[] bmp = Prints.input(pixels, W, H).getOutputImage(ImageFormat.BMP);
		final File garbage = File.createTempFile("wsq1000", ".tga");

		// Three bytes under a .tga name give a file that exists but cannot be parsed.
		Files.write(garbage.toPath(), new byte[] { 1, 2, 3 });
		assertError(WSQ1000ErrorCodes.NO_INPUT_IMG_PRESENT, () -> wsq.getOutputImage(ImageFormat.BMP));
		// With no output produced yet, there is no ratio to report.
		assertError(WSQ1000ErrorCodes.NO_OUTPUT_IMG_PRESENT, () -> wsq.getCompRatioAchieved());
		assertError(WSQ1000ErrorCodes.NULL_INPUT_IMAGE_BUF, () -> wsq.setInputImage(ImageFormat.AUTO, null));
		assertError(WSQ1000ErrorCodes.INPUT_IMG_EMPTY, () -> wsq.setInputImage(ImageFormat.AUTO, new byte[0]));
		assertError(WSQ1000ErrorCodes.INPUT_FILE_NOT_FOUND, () -> wsq.readInputImage(ImageFormat.AUTO, "/no/such"));
		assertError(WSQ1000ErrorCodes.PARSING_INPUT_IMAGE, () -> wsq.readInputImage(ImageFormat.AUTO, garbage.getPath()));
		// A declared format that does not match the BMP bytes fails and is not replaced by
		// detection.
		assertError(WSQ1000ErrorCodes.INVALID_INPUT_FORMAT, () -> wsq.setInputImage(ImageFormat.UNK, bmp));
		assertError(WSQ1000ErrorCodes.INVALID_INPUT_FORMAT, () -> wsq.setInputImage(ImageFormat.RAW, bmp));
		assertError(WSQ1000ErrorCodes.INVALID_INPUT_FORMAT, () -> wsq.setInputImage(ImageFormat.TIF, bmp));
		// A 64-pixel width is below the smallest accepted input size.
		assertError(WSQ1000ErrorCodes.ARGUMENT_OUT_OF_RANGE, () -> wsq.setInputImageRaw(new byte[64 * H], 64, H, 500, 8));
		// Declaring 16 bits needs 2 x 256 x 200 bytes, so a buffer of 256 x 200 cannot be parsed.
		assertError(WSQ1000ErrorCodes.PARSING_INPUT_IMAGE, () -> wsq.setInputImageRaw(new byte[W * H], W, H, 500, 16));
		// A valid input must be loaded before output errors can be reached: AUTO is not an output
		// format, and a missing directory cannot be written.
		wsq.setInputImage(ImageFormat.BMP, bmp);
		assertError(WSQ1000ErrorCodes.INVALID_OUTPUT_FORMAT, () -> wsq.getOutputImage(ImageFormat.AUTO));
		assertError(WSQ1000ErrorCodes.WRITING_OUTPUT_FILE, () -> wsq.writeOutputImage(ImageFormat.BMP, "/no/such/x.bmp"));
	}
}
