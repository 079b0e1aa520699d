/*
 * Checks the binding layer. A handle is created, reports its version and a zero last error code,
 * and is destroyed. Error codes map to their names, and unknown codes are named by number.
 * Exception messages join code, name and text, with an optional detail on a second line. The
 * enumeration lookups give null for an unknown ordinal or name, and name lookup is case-sensitive.
 */
package com.belvaza.WSQ1000;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BindingTest {
	@Test
	public void createsReadsVersionAndDestroys() throws WSQ1000Exception {
		WSQ1000JNI wsq = new WSQ1000JNI();

		assertTrue(wsq.getVersion().startsWith("wsq1000 stand-in"));
		assertEquals(0, wsq.getLastErrorCode());
		wsq.destroy();
	}

	@Test
	public void namesErrorCodesInMessages() {
		assertEquals("WSQ_DECOMPRESSION", WSQ1000ErrorCodes.getErrorName(WSQ1000ErrorCodes.WSQ_DECOMPRESSION));
		assertEquals("Unknown error #42", WSQ1000ErrorCodes.getErrorName(42));
		assertEquals("ERROR:52:OUTPUT_BUF_TOO_SMALL: too small",
				new WSQ1000Exception(52, "OUTPUT_BUF_TOO_SMALL", "too small").getMessage());
		assertEquals("ERROR:52:OUTPUT_BUF_TOO_SMALL: too small\nneeds 10 bytes",
				new WSQ1000Exception(52, "OUTPUT_BUF_TOO_SMALL", "too small", "needs 10 bytes").getMessage());
	}

	@Test
	public void looksUpEnumerationsByOrdinalAndName() {
		assertSame(ImageFormat.JP2L, ImageFormat.getByOrdinal(11));
		assertNull(ImageFormat.getByOrdinal(12));
		// Ordinal 255 maps to UNKNOWN rather than to null.
		assertSame(MinutiaType.UNKNOWN, MinutiaType.getByOrdinal(255));
		assertNull(CoreDeltaType.getByOrdinal(2));
		assertSame(ImageFormat.JPG, ImageFormat.getByName("JPG"));
		assertNull(ImageFormat.getByName("jpg"));
		assertNull(QualityType.getByName(null));
	}
}
