/*
 * Wraps one native library object behind the IWSQ1000 interface. The constructor gets a handle
 * from createNative, every public method passes that handle to a matching private native method,
 * and destroy hands it back. Enum arguments cross the boundary as their ordinals, and native
 * integer results are mapped back with getByOrdinal. Java doubles are narrowed to float on the way
 * in and widened on the way out. Loading, compression, output and analysis calls then run
 * checkForError, which turns a non-NO_ERRORS native code into a WSQ1000Exception; plain getters,
 * the clear methods and several output setters return without that check.
 */
package com.belvaza.WSQ1000;

import java.io.UnsupportedEncodingException;

/**
 * This class is an JNI implementation of the WSQ 1000 library.
 */
public class WSQ1000JNI implements IWSQ1000 {
	// pointer to the native wsq1000
	protected long wsq1000Lib;

	// load the native lib
	static {
		// Both system properties, when set, name library files loaded with System.load, which
		// needs an absolute path. When a property is absent, System.loadLibrary resolves the plain
		// name through java.library.path and the platform's naming rules.
		String wsq = System.getProperty("com.belvaza.WSQ1000.lib");
		String javaLib = System.getProperty("com.belvaza.WSQ1000.interfacelib");

		if (wsq != null)
			System.load(wsq);
		else
			System.loadLibrary("wsq1000");

		// The interface library holding the native method bodies is loaded after the core library,
		// in the same static initializer, so both are loaded before any instance can call a native
		// method.
		if (javaLib != null)
			System.load(javaLib);
		else
			System.loadLibrary("wsq1000JNI");
	}

	/**
	 * Returns the new native object's handle; the constructor treats zero as failure.
	 */
	private native long createNative();

	private native void destroyNative(long nativePointer);

	private native String getVersionNative(long nativePointer);

	/**
	 * imageType is an ImageFormat ordinal, and the int result is handed unchanged to the caller of
	 * setInputImage.
	 */
	private native int setInputImageNative(long nativePointer, int imageType, byte[] data);

	/**
	 * resolution arrives already narrowed to float by the public wrapper.
	 */
	private native int setInputImageRawNative(long nativePointer, byte[] data, int width, int height,
			float resolution, int pixelDepth);

	private native int readInputImageNative(long nativePointer, int imageType, String filename);

	private native int readInputImageRawNative(long nativePointer, String filename, int width,
			int height, float resolution, int pixelDepth);

	private native int getInputImageFormatNative(long nativePointer);

	private native int getInputImageRowsNative(long nativePointer);

	private native int getInputImageColsNative(long nativePointer);

	private native int setInputResolutionNative(long nativePointer, int resMethod, float resolution);

	private native int getInputResMethodNative(long nativePointer);

	private native float getInputResolutionNative(long nativePointer);

	private native int getInputWsqScannerWhiteNative(long nativePointer);

	private native int getInputWsqScannerBlackNative(long nativePointer);

	private native int getInputWsqEncoderIDNative(long nativePointer);

	private native String getInputJ2kSoftwareIDNative(long nativePointer);

	private native int getNumInputQualityLayersNative(long nativePointer);

	private native void allowJpegInputImageNative(long nativePointer);

	private native void setCompressWsqFactorNative(long nativePointer, float wsqFact);

	private native void setCompressWsqRatioNative(long nativePointer, float ratio, int tolerance);

	private native void setCompressWsqBitrateNative(long nativePointer, float bitrate, int tolerance);

	private native void setCompressWsqSizeNative(long nativePointer, int size, int tolerance);

	private native void setCompressWsqScannerValuesNative(long nativePointer, int whiteNumber, int blackNumber);

	private native void setCompressLayerRatioNative(long nativePointer, int layer, float ratio);

	private native void clearCompressLayerRatiosNative(long nativePointer);

	private native void setCompressLayerBitrateNative(long nativePointer, int layer, float bitrate);

	private native void clearCompressLayerBitratesNative(long nativePointer);

	private native void setCompressLayerSizeNative(long nativePointer, int layer, int size);

	private native void clearCompressLayerSizesNative(long nativePointer);

	private native void setCompressTileSizeNative(long nativePointer, int tileRows, int tileCols);

	private native void setCompressJpgQualityNative(long nativePointer, int quality);

	private native void setOutputExtractMethodNative(long nativePointer, int extractMethod);

	private native void setOutputCenteringNative(long nativePointer, int centerMethod, int offsetX, int offsetY,
			int marginX, int marginY);

	private native void setOutputSizeNative(long nativePointer, int sizeMethod, int newWidth, int newHeight);

	private native void setOutputResolutionLevelNative(long nativePointer, int resLevel);

	private native int getOutputResolutionLevelNative(long nativePointer);

	private native void setOutputResolutionNative(long nativePointer, float resolution);

	private native float getOutputResolutionNative(long nativePointer);

	private native int getOutputResMethodNative(long nativePointer);

	private native void setOutputQualityLevelNative(long nativePointer, int qualityLayer);

	private native int getOutputQualityLevelNative(long nativePointer);

	/**
	 * Returns the encoded output bytes for the format given by the ImageFormat ordinal.
	 */
	private native byte[] getOutputImageNative(long nativePointer, int imageType);

	private native int writeOutputImageNative(long nativePointer, int imageType, String filename);

	private native float getCompRatioAchievedNative(long nativePointer);

	private native int getOutputImageRowsNative(long nativePointer);

	private native int getOutputImageColsNative(long nativePointer);

	private native int getNumberCommentsNative(long nativePointer);

	/**
	 * charSet is one of the interface constants COMMENT_TYPE_BINARY or COMMENT_TYPE_ISO_8859, and
	 * the public wrappers count only a return of 1 as success.
	 */
	private native int setCommentNative(long nativePointer, int index, byte[] data, int charSet);

	private native int insertCommentNative(long nativePointer, int index, byte[] data, int charSet);

	private native int removeCommentNative(long nativePointer, int index);

	private native byte[] getCommentNative(long nativePointer, int index);

	private native int getCommentTypeNative(long nativePointer, int index);

	private native int getSegmentedMinRowNative(long nativePointer);

	private native int getSegmentedMaxRowNative(long nativePointer);

	private native int getSegmentedMinColNative(long nativePointer);

	private native int getSegmentedMaxColNative(long nativePointer);

	private native byte[] getQualityImageNative(long nativePointer, int imageType);

	private native int writeQualityImageNative(long nativePointer, int imageType, String filename);

	/**
	 * Takes vertical before horizontal, the reverse of the public getQualityKey and
	 * writeQualityKey signatures, which swap the two when calling.
	 */
	private native byte[] getQualityKeyNative(long nativePointer, int imageType, int vertical, int horizontal);

	private native int writeQualityKeyNative(long nativePointer, int imageType, int vertical, int horizontal,
			String filename);

	private native int getQualityCountNative(long nativePointer, int qualityType);

	private native int getQualityScoreNative(long nativePointer);

	private native int getNfiqScoreNative(long nativePointer);

	private native int getNumberMinutiaNative(long nativePointer);

	private native Point getMinutiaPointNative(long nativePointer, int index);

	private native int getMinutiaTypeNative(long nativePointer, int index);

	private native int getMinutiaAngleNative(long nativePointer, int index);

	private native Point getCoreDeltaPointNative(long nativePointer, int index);

	private native int getCoreDeltaTypeNative(long nativePointer, int index);

	private native int getNumberCoreDeltaNative(long nativePointer);

	/**
	 * Read by checkForError after each checked call to decide whether to throw.
	 */
	private native int getLastErrorCodeNative(long nativePointer);

	private native String getLastErrorDescriptionNative(long nativePointer);

	/**
	 * destroys the native WSQ1000 library object
	 */
	@Override
	public void destroy() {
		// The handle field keeps its value after this call, since nothing here sets it to zero.
		destroyNative(wsq1000Lib);
	}

	@Override
	public String getVersion() {
		return getVersionNative(wsq1000Lib);
	}

	@Override
	public int setInputImage(ImageFormat imageType, byte[] data) throws WSQ1000Exception {
		// The native result is held until checkForError runs, so a native failure surfaces as an
		// exception instead of as the returned int.
		int result = setInputImageNative(wsq1000Lib, imageType.getOrdinal(), data);

		checkForError();

		return result;
	}

	@Override
	public int setInputImageRaw(byte[] data, int width, int height, double resolution, int pixelDepth)
			throws WSQ1000Exception {
		// The resolution is narrowed from double to float.
		int result = setInputImageRawNative(wsq1000Lib, data, width, height, (float) resolution, pixelDepth);

		checkForError();

		return result;
	}

	public WSQ1000JNI() throws WSQ1000Exception {
		// A zero handle from createNative means the native object could not be created, so the
		// constructor fails with NULL_OBJ_PTR instead of leaving an unusable instance.
		wsq1000Lib = createNative();

		if (wsq1000Lib == 0)
			throw new WSQ1000Exception(WSQ1000ErrorCodes.NULL_OBJ_PTR, "Cannot create object");
	}

	@Override
	public int readInputImage(ImageFormat imageType, String filename) throws WSQ1000Exception {
		// The file name is passed as a Java String, and the native side reads the file itself.
		int result = readInputImageNative(wsq1000Lib, imageType.getOrdinal(), filename);

		checkForError();

		return result;
	}

	@Override
	public int readInputImageRaw(String filename, int width, int height, double resolution, int pixelDepth)
			throws WSQ1000Exception {
		// Same narrowing of resolution as setInputImageRaw, followed by the same error check.
		int result = readInputImageRawNative(wsq1000Lib, filename, width, height, (float) resolution, pixelDepth);

		checkForError();

		return result;
	}

	@Override
	public ImageFormat getInputImageFormat() {

		// The native format code is converted back to an ImageFormat through its ordinal.
		return ImageFormat.getByOrdinal(getInputImageFormatNative(wsq1000Lib));
	}

	@Override
	public int getInputImageHeight() {

		// Height is taken from the native row count and width from the column count.
		return getInputImageRowsNative(wsq1000Lib);
	}

	@Override
	public int getInputImageWidth() {

		return getInputImageColsNative(wsq1000Lib);
	}

	@Override
	public int setInputResolution(ResMethod resMethod, double resolution) throws WSQ1000Exception {
		// Both the enum ordinal and the narrowed resolution go to the native side, and the int
		// result is returned only if no error was recorded.
		int result = setInputResolutionNative(wsq1000Lib, resMethod.getOrdinal(), (float) resolution);

		checkForError();

		return result;
	}

	@Override
	public ResMethod getInputResMethod() {

		return ResMethod.getByOrdinal(getInputResMethodNative(wsq1000Lib));
	}

	@Override
	public double getInputResolution() {

		// The native float widens to double exactly, so no precision is added beyond float.
		return getInputResolutionNative(wsq1000Lib);
	}

	@Override
	public int getInputWsqScannerWhite() throws WSQ1000Exception {
		// Scanner white, scanner black and encoder ID each go through the same read-then-check
		// pattern.
		int result = getInputWsqScannerWhiteNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getInputWsqScannerBlack() throws WSQ1000Exception {
		int result = getInputWsqScannerBlackNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getInputWsqEncoderID() throws WSQ1000Exception {
		int result = getInputWsqEncoderIDNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public String getInputJ2kSoftwareID() throws WSQ1000Exception {
		// The native call returns the software ID directly as a Java String.
		String result = getInputJ2kSoftwareIDNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getNumInputQualityLayers() throws WSQ1000Exception {
		int result = getNumInputQualityLayersNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public void allowJpegInputImage() throws WSQ1000Exception {
		// Void native calls still check the last error, so an exception is the only failure signal
		// here.
		allowJpegInputImageNative(wsq1000Lib);

		checkForError();
	}

	@Override
	public void setCompressWsqFactor(double wsqFact) throws WSQ1000Exception {
		// The factor is narrowed to float, as are the ratio and bitrate in the next two setters.
		setCompressWsqFactorNative(wsq1000Lib, (float) wsqFact);

		checkForError();
	}

	@Override
	public void setCompressWsqRatio(double ratio, int tolerance) throws WSQ1000Exception {
		setCompressWsqRatioNative(wsq1000Lib, (float) ratio, tolerance);

		checkForError();
	}

	@Override
	public void setCompressWsqBitrate(double bitrate, int tolerance) throws WSQ1000Exception {
		setCompressWsqBitrateNative(wsq1000Lib, (float) bitrate, tolerance);

		checkForError();
	}

	@Override
	public void setCompressWsqSize(int size, int tolerance) throws WSQ1000Exception {
		setCompressWsqSizeNative(wsq1000Lib, size, tolerance);

		checkForError();
	}

	@Override
	public void setCompressWsqScannerValues(int whiteNumber, int blackNumber) throws WSQ1000Exception {
		setCompressWsqScannerValuesNative(wsq1000Lib, whiteNumber, blackNumber);

		checkForError();
	}

	@Override
	public void setCompressLayerRatio(int layer, double ratio) throws WSQ1000Exception {
		setCompressLayerRatioNative(wsq1000Lib, layer, (float) ratio);

		checkForError();
	}

	@Override
	public void clearCompressLayerRatios() {
		// The clear methods do not call checkForError, so any native error they set stays pending
		// until a later checked call reads the error code.
		clearCompressLayerRatiosNative(wsq1000Lib);
	}

	@Override
	public void setCompressLayerBitrate(int layer, double bitrate) throws WSQ1000Exception {
		setCompressLayerBitrateNative(wsq1000Lib, layer, (float) bitrate);

		checkForError();
	}

	@Override
	public void clearCompressLayerBitrates() {
		clearCompressLayerBitratesNative(wsq1000Lib);
	}

	@Override
	public void setCompressLayerSize(int layer, int size) throws WSQ1000Exception {
		setCompressLayerSizeNative(wsq1000Lib, layer, size);

		checkForError();
	}

	@Override
	public void clearCompressLayerSizes() {
		clearCompressLayerSizesNative(wsq1000Lib);
	}

	@Override
	public void setCompressTileSize(int tileCols, int tileRows) throws WSQ1000Exception {
		// The public parameter order is cols then rows, but the native method takes rows then
		// cols, so the two are swapped here.
		setCompressTileSizeNative(wsq1000Lib, tileRows, tileCols);

		checkForError();
	}

	@Override
	public void setCompressJpgQuality(int quality) throws WSQ1000Exception {
		setCompressJpgQualityNative(wsq1000Lib, quality);

		checkForError();
	}

	@Override
	public void setOutputExtractMethod(ExtractMethod extractMethod) {
		// Unlike most setters, this one and setOutputSize and setOutputResolutionLevel never call
		// checkForError.
		setOutputExtractMethodNative(wsq1000Lib, extractMethod.getOrdinal());
	}

	@Override
	public void setOutputCentering(CenterMethod centerMethod, int offsetX, int offsetY, int marginX, int marginY)
			throws WSQ1000Exception {
		setOutputCenteringNative(wsq1000Lib, centerMethod.getOrdinal(), offsetX, offsetY, marginX, marginY);

		checkForError();
	}

	@Override
	public void setOutputSize(SizeMethod sizeMethod, int newWidth, int newHeight) {
		setOutputSizeNative(wsq1000Lib, sizeMethod.getOrdinal(), newWidth, newHeight);
	}

	@Override
	public void setOutputResolutionLevel(int resLevel) {
		setOutputResolutionLevelNative(wsq1000Lib, resLevel);
	}

	@Override
	public int getOutputResolutionLevel() {

		return getOutputResolutionLevelNative(wsq1000Lib);
	}

	@Override
	public void setOutputResolution(double resolution) throws WSQ1000Exception {
		// The resolution is narrowed to float before the native call, and the error is checked
		// afterwards.
		setOutputResolutionNative(wsq1000Lib, (float) resolution);

		checkForError();
	}

	@Override
	public double getOutputResolution() {

		return getOutputResolutionNative(wsq1000Lib);
	}

	@Override
	public OutputResMethod getOutputResMethod() {

		// The native code maps to OutputResMethod, a different enum from the input-side ResMethod.
		return OutputResMethod.getByOrdinal(getOutputResMethodNative(wsq1000Lib));
	}

	@Override
	public void setOutputQualityLevel(int qualityLayer) throws WSQ1000Exception {
		setOutputQualityLevelNative(wsq1000Lib, qualityLayer);

		checkForError();
	}

	@Override
	public int getOutputQualityLevel() {

		return getOutputQualityLevelNative(wsq1000Lib);
	}

	@Override
	public byte[] getOutputImage(ImageFormat imageType) throws WSQ1000Exception {
		// The returned array comes straight from the native side and is returned only after the
		// error check passes.
		byte[] image = getOutputImageNative(wsq1000Lib, imageType.getOrdinal());

		checkForError();

		return image;
	}

	@Override
	public int writeOutputImage(ImageFormat imageType, String filename) throws WSQ1000Exception {
		int result = writeOutputImageNative(wsq1000Lib, imageType.getOrdinal(), filename);

		checkForError();

		return result;
	}

	@Override
	public double getCompRatioAchieved() throws WSQ1000Exception {
		// The native float ratio is widened to double before the check.
		double ratio = getCompRatioAchievedNative(wsq1000Lib);

		checkForError();

		return ratio;
	}

	@Override
	public int getOutputImageHeight() throws WSQ1000Exception {
		// Output height and width come from the native row and column counts, as on the input
		// side, but here they are error-checked.
		int result = getOutputImageRowsNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getOutputImageWidth() throws WSQ1000Exception {
		int result = getOutputImageColsNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getNumberComments() {

		// Comment count is read without an error check.
		return getNumberCommentsNative(wsq1000Lib);
	}

	@Override
	public boolean setComment(int index, byte[] text) {

		// Byte comments are tagged as binary, and success means the native return equals exactly
		// 1; any other value gives false and never throws.
		return (1 == setCommentNative(wsq1000Lib, index, text, COMMENT_TYPE_BINARY));
	}

	@Override
	public boolean insertComment(int index, byte[] text) {

		return (1 == insertCommentNative(wsq1000Lib, index, text, COMMENT_TYPE_BINARY));
	}

	@Override
	public boolean setComment(int index, String text) {
		boolean result = false;

		try {
			// The string is encoded as ISO8859_15 and sent with that char set, so getCommentType
			// later reports it as ISO8859_15 text.
			byte[] comment = text.getBytes("ISO8859_15");
			result = (1 == setCommentNative(wsq1000Lib, index, comment, COMMENT_TYPE_ISO_8859));
		} catch (UnsupportedEncodingException e) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean insertComment(int index, String text) {
		boolean result = false;

		try {
			// Encoded and tagged the same way as setComment(String), so inserted text also reads
			// back through getCommentString.
			byte[] comment = text.getBytes("ISO8859_15");
			result = (1 == insertCommentNative(wsq1000Lib, index, comment, COMMENT_TYPE_ISO_8859));
		} catch (UnsupportedEncodingException e) {
			result = false;
		}

		return result;
	}

	@Override
	public boolean removeComment(int index) {

		return (1 == removeCommentNative(wsq1000Lib, index));
	}

	@Override
	public byte[] getComment(int index) {

		return getCommentNative(wsq1000Lib, index);
	}

	@Override
	public String getCommentString(int index) {
		// Stays null for comments whose type is not ISO8859_15, and also if decoding fails.
		String result = null;

		// check if the type string
		if (CommentType.ISO8859_15.getOrdinal() == getCommentType(index).getOrdinal()) {
			// Only comments tagged ISO8859_15 are decoded; binary comments yield null here and
			// must be read with getComment.
			final byte[] comment = getComment(index);

			try {
				// The whole array is decoded with the charset it was stored with, and an encoding
				// failure is swallowed, so the result stays null.
				result = new String(comment, 0, comment.length, "ISO8859_15");
			} catch (UnsupportedEncodingException e) {
			}
		}

		return result;
	}

	@Override
	public CommentType getCommentType(int index) {

		return CommentType.getByOrdinal(getCommentTypeNative(wsq1000Lib, index));
	}

	@Override
	public int getSegmentedTop() {

		// Top and bottom map to the segmented minimum and maximum row, and left and right to the
		// minimum and maximum column.
		return getSegmentedMinRowNative(wsq1000Lib);
	}

	@Override
	public int getSegmentedBottom() {

		return getSegmentedMaxRowNative(wsq1000Lib);
	}

	@Override
	public int getSegmentedLeft() {

		return getSegmentedMinColNative(wsq1000Lib);
	}

	@Override
	public int getSegmentedRight() {

		return getSegmentedMaxColNative(wsq1000Lib);
	}

	@Override
	public byte[] getQualityImage(ImageFormat imageType) throws WSQ1000Exception {
		final byte[] result = getQualityImageNative(wsq1000Lib, imageType.getOrdinal());

		checkForError();

		return result;
	}

	@Override
	public int writeQualityImage(ImageFormat imageType, String filename) throws WSQ1000Exception {
		final int result = writeQualityImageNative(wsq1000Lib, imageType.getOrdinal(), filename);

		checkForError();

		return result;
	}

	@Override
	public byte[] getQualityKey(ImageFormat imageType, int horizontal, int vertical) throws WSQ1000Exception {
		// horizontal and vertical are passed in the native order, vertical first.
		final byte[] result = getQualityKeyNative(wsq1000Lib, imageType.getOrdinal(), vertical, horizontal);

		checkForError();

		return result;
	}

	@Override
	public int writeQualityKey(ImageFormat imageType, int horizontal, int vertical, String filename)
			throws WSQ1000Exception {
		// Same swap as getQualityKey, with the file name passed last.
		final int result = writeQualityKeyNative(wsq1000Lib, imageType.getOrdinal(), vertical, horizontal, filename);

		checkForError();

		return result;
	}

	@Override
	public int getQualityCount(QualityType qualityType) throws WSQ1000Exception {
		// The QualityType ordinal selects which count the native side returns.
		final int result = getQualityCountNative(wsq1000Lib, qualityType.getOrdinal());

		checkForError();

		return result;
	}

	@Override
	public int getQualityScore() throws WSQ1000Exception {
		final int result = getQualityScoreNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getNfiqScore() throws WSQ1000Exception {
		final int result = getNfiqScoreNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getNumberMinutia() throws WSQ1000Exception {
		final int result = getNumberMinutiaNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public Point getMinutiaPoint(int index) throws WSQ1000Exception {
		final Point result = getMinutiaPointNative(wsq1000Lib, index);

		checkForError();

		return result;
	}

	@Override
	public MinutiaType getMinutiaType(int index) throws WSQ1000Exception {
		// The native code is converted to MinutiaType before checkForError runs, so the conversion
		// happens even when an error was recorded.
		final MinutiaType result = MinutiaType.getByOrdinal(getMinutiaTypeNative(wsq1000Lib, index));

		checkForError();

		return result;
	}

	@Override
	public int getMinutiaAngle(int index) throws WSQ1000Exception {
		final int result = getMinutiaAngleNative(wsq1000Lib, index);

		checkForError();

		return result;
	}

	@Override
	public Point getCoreDeltaPoint(int index) throws WSQ1000Exception {
		final Point result = getCoreDeltaPointNative(wsq1000Lib, index);

		checkForError();

		return result;

	}

	@Override
	public CoreDeltaType getCoreDeltaType(int index) throws WSQ1000Exception {
		// The native type is fetched once for printing to standard output and fetched again for
		// the returned value.
		System.out.println("getCoreDeltaTypeNative(wsq1000Lib, index) = " + getCoreDeltaTypeNative(wsq1000Lib, index));
		final CoreDeltaType result = CoreDeltaType.getByOrdinal(getCoreDeltaTypeNative(wsq1000Lib, index));

		checkForError();

		return result;
	}

	@Override
	public int getNumberCoreDelta() throws WSQ1000Exception {
		final int result = getNumberCoreDeltaNative(wsq1000Lib);

		checkForError();

		return result;
	}

	@Override
	public int getLastErrorCode() {

		// Not error-checked, because checkForError itself relies on this value.
		return getLastErrorCodeNative(wsq1000Lib);
	}

	@Override
	public String getLastErrorDescription() {

		return getLastErrorDescriptionNative(wsq1000Lib);
	}

	/**
	 * Checks for an error in the native library and throws an appropriate
	 * WSQ1000Exception
	 * 
	 * @throws WSQ1000Exception
	 *             error in native library
	 */
	private void checkForError() throws WSQ1000Exception {
		// Goes through the public getters, so the code and the description both come from the same
		// native object.
		final int errorCode = getLastErrorCode();

		// Any code other than NO_ERRORS throws, with the symbolic name from getErrorName and the
		// native description. Nothing here resets the native error state.
		if (errorCode != WSQ1000ErrorCodes.NO_ERRORS)
			// error detected
			throw new WSQ1000Exception(errorCode, WSQ1000ErrorCodes.getErrorName(errorCode),
					getLastErrorDescription());
	}
}
