/*
 * Declares the operations an implementation offers: loading an input image from bytes or from a
 * file, setting input resolution, compression and output options, and fetching or writing the
 * output image. It also covers reading results such as comments, segment bounds, quality data,
 * minutiae and core/delta points. Many methods declare WSQ1000Exception, and getLastErrorCode and
 * getLastErrorDescription also report errors. The int constants equal the ordinals of the
 * companion enum-style classes, so one form converts to the other through getByOrdinal.
 */
package com.belvaza.WSQ1000;

public interface IWSQ1000 {
    /**
     * Declared bounds on input dimensions, 65 to 12000 for both height and width; the width
     * minimum is named _MIN_IMAGE_WIDTH.
     */
    int MIN_IMAGE_HEIGHT = 65;
    int MAX_IMAGE_HEIGHT = 12000;
    int _MIN_IMAGE_WIDTH = 65;
    int MAX_IMAGE_WIDTH = 12000;
    /**
     * END_OF_LIST and J2K_COMPLIANT_COMPRESSION share the value -1, so an int comparison alone
     * cannot tell them apart.
     */
    int END_OF_LIST = -1;
    int J2K_COMPLIANT_COMPRESSION = -1;
    /**
     * Each group below numbers from 0 and equals the ordinals of its class: RES_METHOD_* with
     * ResMethod, SIZE_METHOD_* with SizeMethod, CENTER_METHOD_* with CenterMethod,
     * EXTRACT_METHOD_* with ExtractMethod, COMP_METHOD_* with CompressMethod, OUT_RES_METHOD_*
     * with OutputResMethod, QUAL_CNT_TYPE_* with QualityType and COMMENT_TYPE_* with CommentType.
     * Changing one side without the other makes getByOrdinal return the wrong instance.
     */
    int RES_METHOD_AUTO = 0;
    int RES_METHOD_FIXED = 1;
    int SIZE_METHOD_INPUT = 0;
    int SIZE_METHOD_SEGMENT = 1;
    int SIZE_METHOD_MANUAL = 2;
    int CENTER_METHOD_INPUT = 0;
    int CENTER_METHOD_SEGMENT = 1;
    int CENTER_METHOD_MANUAL = 2;
    int EXTRACT_METHOD_FULL = 0;
    int EXTRACT_METHOD_SEGMENT = 1;
    int COMP_METHOD_QFACTOR = 0;
    int COMP_METHOD_RATIO = 1;
    int COMP_METHOD_BITRATE = 2;
    int COMP_METHOD_SIZE = 3;
    int OUT_RES_METHOD_LEVEL = 0;
    int OUT_RES_METHOD_FIXED = 1;
    int QUAL_CNT_TYPE_GOOD = 0;
    int QUAL_CNT_TYPE_DARK = 1;
    int QUAL_CNT_TYPE_LIGHT = 2;
    int QUAL_CNT_TYPE_POOR = 3;
    int QUAL_CNT_TYPE_BKGRD = 4;
    int QUAL_CNT_TYPE_TOTAL = 5;
    int COMMENT_TYPE_BINARY = 0;
    int COMMENT_TYPE_ISO_8859 = 1;

    void destroy();

    String getVersion();

    /**
     * The set and read methods take the image from a byte array or a file name; the Raw variants
     * take width, height, resolution and depth as arguments instead of an ImageFormat.
     */
    int setInputImage(ImageFormat format, byte[] data) throws WSQ1000Exception;

    int setInputImageRaw(byte[] data, int width, int height, double resolution, int depth) throws WSQ1000Exception;

    int readInputImage(ImageFormat format, String fileName) throws WSQ1000Exception;

    int readInputImageRaw(String fileName, int width, int height, double resolution, int depth) throws WSQ1000Exception;

    ImageFormat getInputImageFormat();

    int getInputImageHeight();

    int getInputImageWidth();

    int setInputResolution(ResMethod method, double resolution) throws WSQ1000Exception;

    ResMethod getInputResMethod();

    double getInputResolution();

    int getInputWsqScannerWhite() throws WSQ1000Exception;

    int getInputWsqScannerBlack() throws WSQ1000Exception;

    int getInputWsqEncoderID() throws WSQ1000Exception;

    String getInputJ2kSoftwareID() throws WSQ1000Exception;

    int getNumInputQualityLayers() throws WSQ1000Exception;

    void allowJpegInputImage() throws WSQ1000Exception;

    void setCompressWsqFactor(double factor) throws WSQ1000Exception;

    void setCompressWsqRatio(double ratio, int tolerance) throws WSQ1000Exception;

    void setCompressWsqBitrate(double bitrate, int tolerance) throws WSQ1000Exception;

    void setCompressWsqSize(int size, int tolerance) throws WSQ1000Exception;

    void setCompressWsqScannerValues(int white, int black) throws WSQ1000Exception;

    void setCompressLayerRatio(int layer, double ratio) throws WSQ1000Exception;

    void clearCompressLayerRatios();

    void setCompressLayerBitrate(int layer, double bitrate) throws WSQ1000Exception;

    void clearCompressLayerBitrates();

    void setCompressLayerSize(int layer, int size) throws WSQ1000Exception;

    void clearCompressLayerSizes();

    void setCompressTileSize(int width, int height) throws WSQ1000Exception;

    void setCompressJpgQuality(int quality) throws WSQ1000Exception;

    void setOutputExtractMethod(ExtractMethod method);

    void setOutputCentering(CenterMethod method, int x, int y, int width, int height) throws WSQ1000Exception;

    void setOutputSize(SizeMethod method, int width, int height);

    void setOutputResolutionLevel(int level);

    int getOutputResolutionLevel();

    void setOutputResolution(double resolution) throws WSQ1000Exception;

    double getOutputResolution();

    OutputResMethod getOutputResMethod();

    void setOutputQualityLevel(int level) throws WSQ1000Exception;

    int getOutputQualityLevel();

    byte[] getOutputImage(ImageFormat format) throws WSQ1000Exception;

    int writeOutputImage(ImageFormat format, String fileName) throws WSQ1000Exception;

    double getCompRatioAchieved() throws WSQ1000Exception;

    int getOutputImageHeight() throws WSQ1000Exception;

    int getOutputImageWidth() throws WSQ1000Exception;

    /**
     * Comment access is index-based: getNumberComments gives the count, and the other comment
     * methods take an index. The mutators report success as a boolean rather than declaring
     * WSQ1000Exception.
     */
    int getNumberComments();

    boolean setComment(int index, byte[] comment);

    boolean insertComment(int index, byte[] comment);

    boolean setComment(int index, String comment);

    boolean insertComment(int index, String comment);

    boolean removeComment(int index);

    byte[] getComment(int index);

    String getCommentString(int index);

    CommentType getCommentType(int index);

    int getSegmentedTop();

    int getSegmentedBottom();

    int getSegmentedLeft();

    int getSegmentedRight();

    byte[] getQualityImage(ImageFormat format) throws WSQ1000Exception;

    int writeQualityImage(ImageFormat format, String fileName) throws WSQ1000Exception;

    byte[] getQualityKey(ImageFormat format, int width, int height) throws WSQ1000Exception;

    int writeQualityKey(ImageFormat format, int width, int height, String fileName) throws WSQ1000Exception;

    /**
     * Takes a QualityType, whose six values, TOTAL included, match the QUAL_CNT_TYPE_* constants.
     */
    int getQualityCount(QualityType type) throws WSQ1000Exception;

    int getQualityScore() throws WSQ1000Exception;

    int getNfiqScore() throws WSQ1000Exception;

    /**
     * Paired with the index-taking getMinutia* methods, which return a Point, a MinutiaType and an
     * int angle for each entry.
     */
    int getNumberMinutia() throws WSQ1000Exception;

    Point getMinutiaPoint(int index) throws WSQ1000Exception;

    MinutiaType getMinutiaType(int index) throws WSQ1000Exception;

    int getMinutiaAngle(int index) throws WSQ1000Exception;

    /**
     * Paired in the same way with getCoreDeltaPoint and getCoreDeltaType.
     */
    int getNumberCoreDelta() throws WSQ1000Exception;

    Point getCoreDeltaPoint(int index) throws WSQ1000Exception;

    CoreDeltaType getCoreDeltaType(int index) throws WSQ1000Exception;

    int getLastErrorCode();

    String getLastErrorDescription();

    /**
     * Mutable x/y pair with public fields, returned by getMinutiaPoint and getCoreDeltaPoint; it
     * defines no equals or hashCode of its own.
     */
    public static class Point {
        public int x;
        public int y;
    }
}
