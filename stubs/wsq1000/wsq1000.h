/* Stand-in for the native wsq1000 image library: the handle and the calls that libwsq1000JNI
 * makes. It is not the real library; see ../../README.md. */
#ifndef WSQ1000_H
#define WSQ1000_H

#include <stddef.h>

/* ordinals of ImageFormat */
enum { F_UNK, F_AUTO, F_RAW, F_WSQ, F_JP2, F_BMP, F_TIF, F_PGM, F_TGA, F_JPG, F_JPGL, F_JP2L };
/* codes of WSQ1000ErrorCodes */
enum {
	E_NULL_INPUT_IMAGE_BUF = 10, E_INPUT_FILE_NOT_FOUND = 11, E_PARSING_INPUT_IMAGE = 12,
	E_INVALID_INPUT_FORMAT = 13, E_INPUT_IMG_EMPTY = 30, E_INVALID_OUTPUT_RES = 40,
	E_NO_INPUT_IMG_PRESENT = 50, E_WRITING_OUTPUT_FILE = 53, E_INVALID_OUTPUT_FORMAT = 54,
	E_NO_OUTPUT_IMG_PRESENT = 55, E_WRONG_INPUT_FORMAT = 56, E_J2K_COMPRESSION = 60,
	E_J2K_DECOMPRESSION = 61, E_WSQ_COMPRESSION = 65, E_WSQ_DECOMPRESSION = 66,
	E_NULL_COMMENT_PTR = 75, E_INVALID_COMMENT_INDEX = 76, E_INVALID_QUAL_FORMAT = 81,
	E_WRITING_QUAL_FILE = 82, E_INVALID_KEY_ROWS = 86, E_INVALID_KEY_COLS = 87,
	E_INVALID_KEY_FORMAT = 88, E_WRITING_KEY_FILE = 89, E_ARGUMENT_NULL = 95,
	E_ARGUMENT_OUT_OF_RANGE = 96, E_INDEX_OUT_OF_RANGE = 97
};
/* WSQ compression methods (CompressMethod), layer kinds, quality classes (QualityType) */
enum { C_FACTOR, C_RATIO, C_BITRATE, C_SIZE };
enum { Q_GOOD, Q_DARK, Q_LIGHT, Q_POOR, Q_BKGRD, Q_TOTAL };

#define MAX_LAYERS 16
#define BLOCK 16
#define MAX_POINTS 1000

typedef struct { unsigned char *data; int len, type; } Comment;
typedef struct { int x, y, type, angle; } Feature;

typedef struct {
	/* input */
	unsigned char *pix, *enc;
	int rows, cols, format, fileHasRes, allowJpeg;
	size_t encLen;
	float fileRes, res;
	int resMethod;
	/* WSQ settings */
	int wsqMethod, wsqTolerance, white, black;
	float wsqValue;
	/* JPEG 2000 and JPEG settings: layer values by kind (C_RATIO, C_BITRATE, C_SIZE) */
	float layers[4][MAX_LAYERS];
	int layerStamp[4], stamp, tileRows, tileCols, qualityLevel, jpgQuality;
	/* geometry and resolution of the output */
	int extract, sizeMethod, sizeW, sizeH, centerMethod, cx, cy, cw, ch;
	int outResMethod, outLevel;
	float outRes;
	/* last output */
	int outRows, outCols;
	size_t outLen;
	/* comments */
	Comment *comments;
	int nComments;
	/* analysis of the input, made when first asked */
	int analysed, blocksY, blocksX, top, bottom, left, right, counts[Q_TOTAL + 1], nMinutiae, nCores;
	unsigned char *blockClass;
	Feature minutiae[MAX_POINTS], cores[MAX_POINTS];
	/* last error */
	int err;
	char desc[256];
} Wsq;

int wsq_error(Wsq *w, int code, const char *fmt, ...);
const char *wsq_version(void);
void wsq_init(Wsq *w);
void wsq_free_input(Wsq *w);
int wsq_set_input(Wsq *w, int format, const unsigned char *data, size_t len);
int wsq_set_raw(Wsq *w, const unsigned char *data, size_t len, int width, int height, float res, int depth);
unsigned char *wsq_read_file(Wsq *w, const char *file, size_t *len);
int wsq_write_file(Wsq *w, const char *file, const unsigned char *data, size_t len, int code);
float wsq_input_res(Wsq *w);
int wsq_input_layers(Wsq *w);
const char *wsq_j2k_comment(Wsq *w, int *len);
unsigned char *wsq_encode(Wsq *w, int format, const unsigned char *pix, int rows, int cols, float res,
		size_t *len);
unsigned char *wsq_output(Wsq *w, int format, size_t *len);
float wsq_output_res(Wsq *w);
int wsq_input_header(Wsq *w, int which);
/* analysis.c */
int wsq_analyse(Wsq *w);
int wsq_quality_score(Wsq *w);
unsigned char *wsq_quality_image(Wsq *w, int format, size_t *len);
unsigned char *wsq_quality_key(Wsq *w, int format, int rows, int cols, size_t *len);

#endif
