/* Stand-in for the native wsq1000JNI library: binds the native methods of
 * com.belvaza.WSQ1000.WSQ1000JNI to the stand-in image library libwsq1000 (see ../../README.md). */
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>
#include "wsq1000.h"

#define JNI(type, name, ...) JNIEXPORT type JNICALL \
	Java_com_belvaza_WSQ1000_WSQ1000JNI_##name(JNIEnv *env, jobject self, jlong h, ##__VA_ARGS__)

/* the handle, with its last error cleared as every call but the error getters does */
static Wsq *use(jlong h)
{
	Wsq *w = (Wsq *) (intptr_t) h;

	w->err = 0;
	w->desc[0] = 0;
	return w;
}

static int out_of_range(Wsq *w, const char *what)
{
	return wsq_error(w, E_ARGUMENT_OUT_OF_RANGE, "%s out of range", what);
}

static unsigned char *from_java(JNIEnv *env, jbyteArray a, size_t *n)
{
	unsigned char *p;

	if (!a)
		return NULL;
	*n = (*env)->GetArrayLength(env, a);
	p = malloc(*n + 1);
	(*env)->GetByteArrayRegion(env, a, 0, *n, (jbyte *) p);
	return p;
}

/* a Java byte[] of the bytes given, which it frees; NULL for NULL */
static jbyteArray to_java(JNIEnv *env, unsigned char *p, size_t n)
{
	jbyteArray a = p ? (*env)->NewByteArray(env, n) : NULL;

	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, n, (jbyte *) p);
	free(p);
	return a;
}

static char *path(JNIEnv *env, jstring s)
{
	const char *u = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *p = u ? strdup(u) : NULL;

	if (u)
		(*env)->ReleaseStringUTFChars(env, s, u);
	return p;
}

static int write_file(JNIEnv *env, Wsq *w, jstring file, unsigned char *data, size_t n, int code)
{
	char *f = path(env, file);
	int r = wsq_write_file(w, f, data, n, code);

	free(f);
	free(data);
	return r;
}

JNI(jlong, createNative)
{
	Wsq *w = calloc(1, sizeof *w);

	if (w)
		wsq_init(w);
	return (intptr_t) w;
}

JNI(void, destroyNative)
{
	Wsq *w = use(h);

	wsq_free_input(w);
	free(w->comments);
	free(w);
}

JNI(jstring, getVersionNative)
{
	use(h);
	return (*env)->NewStringUTF(env, wsq_version());
}

/* ---- input ---- */

JNI(jint, setInputImageNative, jint format, jbyteArray data)
{
	size_t n = 0;
	unsigned char *p = from_java(env, data, &n);
	int r = wsq_set_input(use(h), format, p, n);

	free(p);
	return r;
}

JNI(jint, setInputImageRawNative, jbyteArray data, jint width, jint height, jfloat res, jint depth)
{
	size_t n = 0;
	unsigned char *p = from_java(env, data, &n);
	int r = wsq_set_raw(use(h), p, n, width, height, res, depth);

	free(p);
	return r;
}

JNI(jint, readInputImageNative, jint format, jstring file)
{
	Wsq *w = use(h);
	size_t n = 0;
	char *f = path(env, file);
	unsigned char *p = wsq_read_file(w, f, &n);
	int r = p ? wsq_set_input(w, format, p, n) : 0;

	free(f);
	free(p);
	return r;
}

JNI(jint, readInputImageRawNative, jstring file, jint width, jint height, jfloat res, jint depth)
{
	Wsq *w = use(h);
	size_t n = 0;
	char *f = path(env, file);
	unsigned char *p = wsq_read_file(w, f, &n);
	int r = p ? wsq_set_raw(w, p, n, width, height, res, depth) : 0;

	free(f);
	free(p);
	return r;
}

JNI(jint, getInputImageFormatNative)
{
	return use(h)->format;
}

JNI(jint, getInputImageRowsNative)
{
	Wsq *w = use(h);

	return w->pix ? w->rows : 0;
}

JNI(jint, getInputImageColsNative)
{
	Wsq *w = use(h);

	return w->pix ? w->cols : 0;
}

JNI(jint, setInputResolutionNative, jint method, jfloat res)
{
	Wsq *w = use(h);

	if (res <= 0)
		return out_of_range(w, "input resolution");
	w->resMethod = method;
	w->res = res;
	return 1;
}

JNI(jint, getInputResMethodNative)
{
	return use(h)->resMethod;
}

JNI(jfloat, getInputResolutionNative)
{
	return wsq_input_res(use(h));
}

JNI(jint, getInputWsqScannerBlackNative)
{
	return wsq_input_header(use(h), 0);
}

JNI(jint, getInputWsqScannerWhiteNative)
{
	return wsq_input_header(use(h), 1);
}

JNI(jint, getInputWsqEncoderIDNative)
{
	return wsq_input_header(use(h), 5);
}

JNI(jstring, getInputJ2kSoftwareIDNative)
{
	int n = 0;
	const char *com = wsq_j2k_comment(use(h), &n);
	char *s = com ? strndup(com, n) : NULL;
	jstring r = s ? (*env)->NewStringUTF(env, s) : NULL;

	free(s);
	return r;
}

JNI(jint, getNumInputQualityLayersNative)
{
	return wsq_input_layers(use(h));
}

JNI(void, allowJpegInputImageNative)
{
	use(h)->allowJpeg = 1;
}

/* ---- compression settings ---- */

static void set_wsq(Wsq *w, int method, float value, int tolerance, int ok)
{
	if (!ok) {
		out_of_range(w, "WSQ compression value");
		return;
	}
	w->wsqMethod = method;
	w->wsqValue = value;
	w->wsqTolerance = tolerance;
}

JNI(void, setCompressWsqFactorNative, jfloat factor)
{
	set_wsq(use(h), C_FACTOR, factor, 0, factor > 0);
}

JNI(void, setCompressWsqRatioNative, jfloat ratio, jint tolerance)
{
	set_wsq(use(h), C_RATIO, ratio, tolerance, ratio > 1);
}

JNI(void, setCompressWsqBitrateNative, jfloat bitrate, jint tolerance)
{
	set_wsq(use(h), C_BITRATE, bitrate, tolerance, bitrate > 0);
}

JNI(void, setCompressWsqSizeNative, jint size, jint tolerance)
{
	set_wsq(use(h), C_SIZE, size, tolerance, size > 0);
}

JNI(void, setCompressWsqScannerValuesNative, jint white, jint black)
{
	Wsq *w = use(h);

	if (black < 0 || black >= white || white > 255) {
		out_of_range(w, "scanner black and white");
		return;
	}
	w->white = white;
	w->black = black;
}

static void set_layer(Wsq *w, int kind, int layer, float value, float least)
{
	if (layer < 0 || layer >= MAX_LAYERS || value <= least) {
		out_of_range(w, "layer or its value");
		return;
	}
	w->layers[kind][layer] = value;
	w->layerStamp[kind] = ++w->stamp;
}

JNI(void, setCompressLayerRatioNative, jint layer, jfloat ratio)
{
	set_layer(use(h), C_RATIO, layer, ratio, 1);
}

JNI(void, setCompressLayerBitrateNative, jint layer, jfloat bitrate)
{
	set_layer(use(h), C_BITRATE, layer, bitrate, 0);
}

JNI(void, setCompressLayerSizeNative, jint layer, jint size)
{
	set_layer(use(h), C_SIZE, layer, size, 0);
}

JNI(void, clearCompressLayerRatiosNative)
{
	memset(use(h)->layers[C_RATIO], 0, sizeof(float) * MAX_LAYERS);
}

JNI(void, clearCompressLayerBitratesNative)
{
	memset(use(h)->layers[C_BITRATE], 0, sizeof(float) * MAX_LAYERS);
}

JNI(void, clearCompressLayerSizesNative)
{
	memset(use(h)->layers[C_SIZE], 0, sizeof(float) * MAX_LAYERS);
}

JNI(void, setCompressTileSizeNative, jint rows, jint cols)
{
	Wsq *w = use(h);

	if (rows < 0 || cols < 0) {
		out_of_range(w, "tile size");
		return;
	}
	w->tileRows = rows;
	w->tileCols = cols;
}

JNI(void, setCompressJpgQualityNative, jint quality)
{
	Wsq *w = use(h);

	if (quality < 1 || quality > 100)
		out_of_range(w, "JPEG quality");
	else
		w->jpgQuality = quality;
}

/* ---- geometry and resolution of the output ---- */

JNI(void, setOutputExtractMethodNative, jint method)
{
	use(h)->extract = method;
}

JNI(void, setOutputCenteringNative, jint method, jint x, jint y, jint width, jint height)
{
	Wsq *w = use(h);

	w->centerMethod = method;
	w->cx = x;
	w->cy = y;
	w->cw = width;
	w->ch = height;
}

JNI(void, setOutputSizeNative, jint method, jint width, jint height)
{
	Wsq *w = use(h);

	if (method == 2 && (width < 1 || height < 1)) {
		out_of_range(w, "output size");
		return;
	}
	w->sizeMethod = method;
	w->sizeW = width;
	w->sizeH = height;
}

JNI(void, setOutputResolutionLevelNative, jint level)
{
	Wsq *w = use(h);

	if (level < 0) {
		out_of_range(w, "resolution level");
		return;
	}
	w->outResMethod = 0;
	w->outLevel = level;
}

JNI(jint, getOutputResolutionLevelNative)
{
	return use(h)->outLevel;
}

JNI(void, setOutputResolutionNative, jfloat res)
{
	Wsq *w = use(h);

	if (res <= 0 || (w->pix && res > wsq_input_res(w))) {
		wsq_error(w, E_INVALID_OUTPUT_RES, "%g ppi is not within 0 and the input's resolution", res);
		return;
	}
	w->outResMethod = 1;
	w->outRes = res;
}

JNI(jfloat, getOutputResolutionNative)
{
	return wsq_output_res(use(h));
}

JNI(jint, getOutputResMethodNative)
{
	return use(h)->outResMethod;
}

JNI(void, setOutputQualityLevelNative, jint level)
{
	Wsq *w = use(h);

	if (level < 0 || level > (w->format == F_JP2 ? wsq_input_layers(w) : 0))
		out_of_range(w, "quality level");
	else
		w->qualityLevel = level;
}

JNI(jint, getOutputQualityLevelNative)
{
	return use(h)->qualityLevel;
}

/* ---- output ---- */

JNI(jbyteArray, getOutputImageNative, jint format)
{
	size_t n = 0;
	unsigned char *p = wsq_output(use(h), format, &n);

	return to_java(env, p, n);
}

JNI(jint, writeOutputImageNative, jint format, jstring file)
{
	Wsq *w = use(h);
	size_t n = 0;
	unsigned char *p = wsq_output(w, format, &n);

	return write_file(env, w, file, p, n, E_WRITING_OUTPUT_FILE);
}

static int has_output(Wsq *w)
{
	return w->outLen ? 1 : wsq_error(w, E_NO_OUTPUT_IMG_PRESENT, "no output image yet");
}

JNI(jfloat, getCompRatioAchievedNative)
{
	Wsq *w = use(h);

	return has_output(w) ? (float) w->outRows * w->outCols / w->outLen : 0;
}

JNI(jint, getOutputImageRowsNative)
{
	Wsq *w = use(h);

	return has_output(w) ? w->outRows : 0;
}

JNI(jint, getOutputImageColsNative)
{
	Wsq *w = use(h);

	return has_output(w) ? w->outCols : 0;
}

/* ---- comments ---- */

JNI(jint, getNumberCommentsNative)
{
	return use(h)->nComments;
}

static int put_comment(JNIEnv *env, Wsq *w, int index, jbyteArray data, int type, int insert)
{
	size_t n = 0;
	Comment *c;

	if (index < 0 || index > w->nComments - !insert)
		return wsq_error(w, E_INVALID_COMMENT_INDEX, "no comment index %d", index);
	if (!data)
		return wsq_error(w, E_NULL_COMMENT_PTR, "no comment bytes");
	if (insert) {
		w->comments = realloc(w->comments, (w->nComments + 1) * sizeof *c);
		memmove(w->comments + index + 1, w->comments + index, (w->nComments++ - index) * sizeof *c);
	} else
		free(w->comments[index].data);
	c = w->comments + index;
	c->data = from_java(env, data, &n);
	c->len = n;
	c->type = type;
	return 1;
}

JNI(jint, setCommentNative, jint index, jbyteArray data, jint type)
{
	return put_comment(env, use(h), index, data, type, 0);
}

JNI(jint, insertCommentNative, jint index, jbyteArray data, jint type)
{
	return put_comment(env, use(h), index, data, type, 1);
}

static Comment *comment(Wsq *w, int index)
{
	if (index >= 0 && index < w->nComments)
		return w->comments + index;
	wsq_error(w, E_INVALID_COMMENT_INDEX, "no comment index %d", index);
	return NULL;
}

JNI(jint, removeCommentNative, jint index)
{
	Wsq *w = use(h);
	Comment *c = comment(w, index);

	if (!c)
		return 0;
	free(c->data);
	memmove(c, c + 1, (--w->nComments - index) * sizeof *c);
	return 1;
}

JNI(jbyteArray, getCommentNative, jint index)
{
	Comment *c = comment(use(h), index);
	unsigned char *p = c ? malloc(c->len + 1) : NULL;

	if (p)
		memcpy(p, c->data, c->len);
	return to_java(env, p, c ? c->len : 0);
}

JNI(jint, getCommentTypeNative, jint index)
{
	Comment *c = comment(use(h), index);

	return c ? c->type : 0;
}

/* ---- fingerprint analysis ---- */

/* the input analysed, or NULL with the error set */
static Wsq *analysed(jlong h)
{
	Wsq *w = use(h);

	return wsq_analyse(w) ? w : NULL;
}

/* a value of the analysis; 0 with the error set where there is none */
#define ANALYSED(name, value) JNI(jint, name) \
{ \
	Wsq *w = analysed(h); \
\
	return w ? value : 0; \
}

ANALYSED(getSegmentedMinRowNative, w->top)
ANALYSED(getSegmentedMaxRowNative, w->bottom)
ANALYSED(getSegmentedMinColNative, w->left)
ANALYSED(getSegmentedMaxColNative, w->right)
ANALYSED(getQualityScoreNative, wsq_quality_score(w))
ANALYSED(getNfiqScoreNative, 5 - (wsq_quality_score(w) < 100 ? wsq_quality_score(w) : 99) / 20)
ANALYSED(getNumberMinutiaNative, w->nMinutiae)
ANALYSED(getNumberCoreDeltaNative, w->nCores)

JNI(jbyteArray, getQualityImageNative, jint format)
{
	size_t n = 0;
	unsigned char *p = wsq_quality_image(use(h), format, &n);

	return to_java(env, p, n);
}

JNI(jint, writeQualityImageNative, jint format, jstring file)
{
	Wsq *w = use(h);
	size_t n = 0;
	unsigned char *p = wsq_quality_image(w, format, &n);

	return write_file(env, w, file, p, n, E_WRITING_QUAL_FILE);
}

JNI(jbyteArray, getQualityKeyNative, jint format, jint rows, jint cols)
{
	size_t n = 0;
	unsigned char *p = wsq_quality_key(use(h), format, rows, cols, &n);

	return to_java(env, p, n);
}

JNI(jint, writeQualityKeyNative, jint format, jint rows, jint cols, jstring file)
{
	Wsq *w = use(h);
	size_t n = 0;
	unsigned char *p = wsq_quality_key(w, format, rows, cols, &n);

	return write_file(env, w, file, p, n, E_WRITING_KEY_FILE);
}

JNI(jint, getQualityCountNative, jint type)
{
	Wsq *w = analysed(h);

	if (w && (type < 0 || type > Q_TOTAL))
		return out_of_range(w, "quality type");
	return w ? w->counts[type] : 0;
}

/* minutia (or core and delta) number index of the input, or NULL with the error set */
static Feature *feature(jlong h, int cores, int index)
{
	Wsq *w = analysed(h);

	if (w && index >= 0 && index < (cores ? w->nCores : w->nMinutiae))
		return (cores ? w->cores : w->minutiae) + index;
	if (w)
		wsq_error(w, E_INDEX_OUT_OF_RANGE, "no index %d", index);
	return NULL;
}

static jobject point(JNIEnv *env, Feature *f)
{
	jclass k = (*env)->FindClass(env, "com/belvaza/WSQ1000/IWSQ1000$Point");
	jobject p = f && k ? (*env)->AllocObject(env, k) : NULL;

	if (p) {
		(*env)->SetIntField(env, p, (*env)->GetFieldID(env, k, "x", "I"), f->x);
		(*env)->SetIntField(env, p, (*env)->GetFieldID(env, k, "y", "I"), f->y);
	}
	return p;
}

/* a value of a minutia (or core and delta); 0 with the error set where there is none */
#define FEATURE(name, cores, value) JNI(jint, name, jint index) \
{ \
	Feature *f = feature(h, cores, index); \
\
	return f ? f->value : 0; \
}

FEATURE(getMinutiaTypeNative, 0, type)
FEATURE(getMinutiaAngleNative, 0, angle)
FEATURE(getCoreDeltaTypeNative, 1, type)

JNI(jobject, getMinutiaPointNative, jint index)
{
	return point(env, feature(h, 0, index));
}

JNI(jobject, getCoreDeltaPointNative, jint index)
{
	return point(env, feature(h, 1, index));
}

/* ---- last error ---- */

JNI(jint, getLastErrorCodeNative)
{
	return ((Wsq *) (intptr_t) h)->err;
}

JNI(jstring, getLastErrorDescriptionNative)
{
	return (*env)->NewStringUTF(env, ((Wsq *) (intptr_t) h)->desc);
}
