/* Stand-in for the native wsq1000 image library: reading, converting and compressing images. It
 * is not the real library (see ../../README.md): it hands the formats on to libopenjp2,
 * libjpeg-turbo, libtiff and stb, and writes lossless JPEG and its own WSQ-framed stream itself. */
#define _GNU_SOURCE
#include <math.h>
#include <setjmp.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>
#include <openjpeg.h>
#include <jpeglib.h>
#include <tiffio.h>
#include <stb_image.h>
#include <stb_image_write.h>
#include <stb_image_resize.h>
#include "wsq1000.h"

#define STR(x) #x
#define XSTR(x) STR(x)
#define WSQ_ENCODER_ID 1
#define J2K_SOFTWARE_ID "wsq1000 stand-in"

typedef struct { unsigned char *pix; int rows, cols, hasRes; float res; } Img;
typedef struct { unsigned char *p; size_t n, cap; } Buf;

int wsq_error(Wsq *w, int code, const char *fmt, ...)
{
	va_list ap;

	va_start(ap, fmt);
	vsnprintf(w->desc, sizeof w->desc, fmt, ap);
	va_end(ap);
	w->err = code;
	return 0;
}

const char *wsq_version(void)
{
	static char v[200];
	const char *tiff = TIFFGetVersion();

	snprintf(v, sizeof v, "wsq1000 stand-in 1.0 (openjp2 %s, libjpeg-turbo %s, %.*s, stb)", opj_version(),
			XSTR(LIBJPEG_TURBO_VERSION), (int) strcspn(tiff, "\n"), tiff);
	return v;
}

void wsq_init(Wsq *w)
{
	w->res = 500;
	w->wsqValue = 0.75f;
	w->white = 255;
	w->jpgQuality = 75;
}

void wsq_free_input(Wsq *w)
{
	while (w->nComments)
		free(w->comments[--w->nComments].data);
	free(w->pix);
	free(w->enc);
	free(w->blockClass);
	w->pix = w->enc = w->blockClass = NULL;
	w->format = F_UNK;
	w->analysed = 0;
}

static void put(Buf *b, const void *data, size_t n)
{
	if (b->n + n > b->cap)
		b->p = realloc(b->p, b->cap = (b->n + n) * 2 + 256);
	memcpy(b->p + b->n, data, n);
	b->n += n;
}

static void put_stb(void *b, void *data, int n)
{
	put(b, data, n);
}

/* a marker segment: FF marker, the length (2 bytes, itself included), the data */
static void put_segment(Buf *b, int marker, const void *data, int n)
{
	unsigned char h[4] = { 0xFF, marker, (n + 2) >> 8, n + 2 };

	put(b, h, 4);
	put(b, data, n);
}

/* The first segment with the marker given from offset i on, walking length-prefixed segments and
 * stopping after the marker stop; returns its data and length, or NULL. */
static const unsigned char *segment(const unsigned char *p, size_t n, size_t i, int marker, int stop, int *len)
{
	while (i + 4 <= n && p[i] == 0xFF) {
		int m = p[i + 1], l = p[i + 2] << 8 | p[i + 3];

		if (m == marker && l >= 2 && i + 2 + l <= n) {
			*len = l - 2;
			return p + i + 4;
		}
		if (m == stop || l < 2)
			break;
		i += 2 + l;
	}
	return NULL;
}

/* libtiff and libopenjp2 take files: an anonymous memory file holds the bytes */
static int memfd_with(const unsigned char *p, size_t n)
{
	int fd = memfd_create("wsq1000", 0);

	if (fd >= 0 && write(fd, p, n) != (ssize_t) n) {
		close(fd);
		return -1;
	}
	lseek(fd, 0, SEEK_SET);
	return fd;
}

static unsigned char *memfd_take(int fd, size_t *n)
{
	struct stat st;
	unsigned char *p = NULL;

	if (!fstat(fd, &st) && (p = malloc(st.st_size + 1)) && pread(fd, p, st.st_size, 0) == st.st_size)
		*n = st.st_size;
	else {
		free(p);
		p = NULL;
	}
	close(fd);
	return p;
}

static const char *fd_path(int fd, char *path)
{
	sprintf(path, "/proc/self/fd/%d", fd);
	return path;
}

static int detect(const unsigned char *p, size_t n)
{
	int l;

	if (n >= 2 && p[0] == 0xFF && p[1] == 0xA0)
		return F_WSQ;
	if (n >= 2 && p[0] == 0xFF && p[1] == 0xD8)
		return segment(p, n, 2, 0xC3, 0xDA, &l) ? F_JPGL : F_JPG;
	if ((n >= 4 && !memcmp(p, "\xFF\x4F\xFF\x51", 4)) || (n >= 12 && !memcmp(p + 4, "jP  ", 4)))
		return F_JP2;
	if (n >= 2 && !memcmp(p, "BM", 2))
		return F_BMP;
	if (n >= 2 && !memcmp(p, "P5", 2))
		return F_PGM;
	if (n >= 4 && (!memcmp(p, "II*\0", 4) || !memcmp(p, "MM\0*", 4)))
		return F_TIF;
	return F_TGA;
}

/* ---- JPEG 2000 ---- */

/* decodes a codestream or JP2 file, from its first `layers` quality layers (0: all) */
static int dec_j2k(Wsq *w, const unsigned char *p, size_t n, int layers, Img *im, int code)
{
	opj_dparameters_t prm;
	opj_image_t *img = NULL;
	opj_codec_t *c = opj_create_decompress(n > 12 && !memcmp(p + 4, "jP  ", 4) ? OPJ_CODEC_JP2 : OPJ_CODEC_J2K);
	char path[32];
	int fd = memfd_with(p, n), ok = 0;
	opj_stream_t *s = fd < 0 ? NULL : opj_stream_create_default_file_stream(fd_path(fd, path), OPJ_TRUE);

	opj_set_default_decoder_parameters(&prm);
	prm.cp_layer = layers;
	if (s && opj_setup_decoder(c, &prm) && opj_read_header(s, c, &img) && opj_decode(c, s, img)
			&& opj_end_decompress(c, s)) {
		opj_image_comp_t *k = img->comps;
		size_t i, px = (size_t) k->w * k->h;

		im->cols = k->w;
		im->rows = k->h;
		im->pix = malloc(px);
		for (i = 0; i < px; i++) {
			long v = k[0].data[i];

			if (img->numcomps >= 3 && k[1].w == k->w && k[2].w == k->w && k[1].h == k->h && k[2].h == k->h)
				v = (299 * v + 587 * k[1].data[i] + 114 * k[2].data[i]) / 1000;
			if (k->prec > 8)
				v >>= k->prec - 8;
			im->pix[i] = v < 0 ? 0 : v > 255 ? 255 : v;
		}
		ok = 1;
	}
	if (s)
		opj_stream_destroy(s);
	opj_destroy_codec(c);
	if (img)
		opj_image_destroy(img);
	if (fd >= 0)
		close(fd);
	return ok ? 1 : wsq_error(w, code, "cannot decode the JPEG 2000 image");
}

/* encodes a codestream with one quality layer per ratio (descending), or losslessly */
static unsigned char *enc_j2k(Wsq *w, const unsigned char *pix, int rows, int cols, const float *ratios, int layers,
		int lossless, int tiled, size_t *len)
{
	opj_cparameters_t prm;
	opj_image_cmptparm_t cp = { 0 };
	opj_image_t *img;
	opj_codec_t *c = opj_create_compress(OPJ_CODEC_J2K);
	opj_stream_t *s;
	char path[32];
	int fd = memfd_create("wsq1000", 0), ok, side = rows < cols ? rows : cols;
	size_t i;

	opj_set_default_encoder_parameters(&prm);
	prm.tcp_numlayers = lossless ? 1 : layers;
	for (i = 0; !lossless && i < (size_t) layers; i++)
		prm.tcp_rates[i] = ratios[i];
	prm.cp_disto_alloc = 1;
	prm.irreversible = !lossless;
	prm.cp_comment = J2K_SOFTWARE_ID;
	if (tiled && w->tileRows > 0 && w->tileCols > 0) {
		prm.tile_size_on = OPJ_TRUE;
		prm.cp_tdx = w->tileCols;
		prm.cp_tdy = w->tileRows;
		side = w->tileRows < w->tileCols ? w->tileRows : w->tileCols;
	}
	while (prm.numresolution > 1 && (side >> (prm.numresolution - 1)) == 0)
		prm.numresolution--;
	cp.dx = cp.dy = 1;
	cp.w = cols;
	cp.h = rows;
	cp.prec = 8;
	img = opj_image_create(1, &cp, OPJ_CLRSPC_GRAY);
	img->x1 = cols;
	img->y1 = rows;
	for (i = 0; i < (size_t) rows * cols; i++)
		img->comps[0].data[i] = pix[i];
	s = opj_stream_create_default_file_stream(fd_path(fd, path), OPJ_FALSE);
	ok = s && opj_setup_encoder(c, &prm, img) && opj_start_compress(c, img, s) && opj_encode(c, s)
			&& opj_end_compress(c, s);
	if (s)
		opj_stream_destroy(s);
	opj_destroy_codec(c);
	opj_image_destroy(img);
	if (ok)
		return memfd_take(fd, len);
	close(fd);
	return wsq_error(w, E_J2K_COMPRESSION, "cannot encode the JPEG 2000 image"), NULL;
}

static const unsigned char *j2k_segment(Wsq *w, int marker, int *len)
{
	const unsigned char *soc;

	if (!w->pix)
		return wsq_error(w, E_NO_INPUT_IMG_PRESENT, "no input image"), NULL;
	if (w->format != F_JP2)
		return wsq_error(w, E_WRONG_INPUT_FORMAT, "the input is not JPEG 2000"), NULL;
	soc = memmem(w->enc, w->encLen, "\xFF\x4F\xFF\x51", 4);
	return segment(w->enc, w->encLen, soc ? soc - w->enc + 2 : w->encLen, marker, 0x90, len);
}

int wsq_input_layers(Wsq *w)
{
	int len;
	const unsigned char *cod = j2k_segment(w, 0x52, &len);

	return cod && len >= 4 ? cod[2] << 8 | cod[3] : 0;
}

const char *wsq_j2k_comment(Wsq *w, int *len)
{
	const unsigned char *com = j2k_segment(w, 0x64, len);

	if (!com || *len < 2)
		return NULL;
	*len -= 2;
	return (const char *) com + 2;
}

/* ---- JPEG, lossy (libjpeg-turbo) ---- */

struct jpeg_fail { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void jpeg_fail(j_common_ptr c)
{
	longjmp(((struct jpeg_fail *) c->err)->jump, 1);
}

static int dec_jpg(Wsq *w, const unsigned char *p, size_t n, Img *im)
{
	struct jpeg_decompress_struct d;
	struct jpeg_fail e;

	d.err = jpeg_std_error(&e.mgr);
	e.mgr.error_exit = jpeg_fail;
	if (setjmp(e.jump)) {
		jpeg_destroy_decompress(&d);
		return wsq_error(w, E_PARSING_INPUT_IMAGE, "cannot decode the JPEG image");
	}
	jpeg_create_decompress(&d);
	jpeg_mem_src(&d, p, n);
	jpeg_read_header(&d, TRUE);
	d.out_color_space = JCS_GRAYSCALE;
	jpeg_start_decompress(&d);
	im->cols = d.output_width;
	im->rows = d.output_height;
	im->pix = malloc((size_t) im->rows * im->cols);
	while (d.output_scanline < d.output_height) {
		JSAMPROW row = im->pix + (size_t) d.output_scanline * im->cols;

		jpeg_read_scanlines(&d, &row, 1);
	}
	if (d.saw_JFIF_marker && d.density_unit) {
		im->hasRes = 1;
		im->res = d.X_density * (d.density_unit == 2 ? 2.54f : 1);
	}
	jpeg_finish_decompress(&d);
	jpeg_destroy_decompress(&d);
	return 1;
}

static unsigned char *enc_jpg(Wsq *w, const unsigned char *pix, int rows, int cols, float res, size_t *len)
{
	struct jpeg_compress_struct c;
	struct jpeg_error_mgr e;
	unsigned char *out = NULL;
	unsigned long n = 0;
	int r;

	c.err = jpeg_std_error(&e);
	jpeg_create_compress(&c);
	jpeg_mem_dest(&c, &out, &n);
	c.image_width = cols;
	c.image_height = rows;
	c.input_components = 1;
	c.in_color_space = JCS_GRAYSCALE;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, w->jpgQuality, TRUE);
	c.density_unit = 1;
	c.X_density = c.Y_density = (UINT16) lroundf(res);
	jpeg_start_compress(&c, TRUE);
	for (r = 0; r < rows; r++) {
		JSAMPROW row = (JSAMPROW) pix + (size_t) r * cols;

		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	*len = n;
	return out;
}

/* ---- JPEG, lossless (SOF3, one component, 8 bits): the stand-in's own coder ---- */

/* Huffman table of the difference categories 0..16: how many codes of each length 1..16 */
static const unsigned char HUFF_BITS[16] = { 0, 2, 2, 2, 2, 2, 2, 2, 3 };
static const unsigned char HUFF_VALS[17] = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

typedef struct { int mincode[17], maxcode[17], valptr[17]; const unsigned char *vals; } Huff;
typedef struct { Buf *b; const unsigned char *p, *end; unsigned acc; int n; } Bits;

static void huff_build(Huff *h, const unsigned char *bits, const unsigned char *vals)
{
	int l, code = 0, k = 0;

	for (l = 1; l <= 16; l++) {
		h->valptr[l] = k;
		h->mincode[l] = code;
		code += bits[l - 1];
		k += bits[l - 1];
		h->maxcode[l] = bits[l - 1] ? code - 1 : -1;
		code <<= 1;
	}
	h->vals = vals;
}

static void put_bits(Bits *o, unsigned v, int n)
{
	while (n--) {
		o->acc = o->acc << 1 | ((v >> n) & 1);
		if (++o->n == 8) {
			unsigned char c = o->acc;

			put(o->b, &c, 1);
			if (c == 0xFF)
				put(o->b, "", 1);
			o->acc = o->n = 0;
		}
	}
}

/* next bit of entropy-coded data; zeros once a marker is reached */
static int get_bit(Bits *in)
{
	if (!in->n) {
		in->acc = 0;
		if (in->p < in->end && (in->p[0] != 0xFF || (in->p + 1 < in->end && in->p[1] == 0))) {
			in->acc = *in->p;
			in->p += in->acc == 0xFF ? 2 : 1;
		}
		in->n = 8;
	}
	return in->acc >> --in->n & 1;
}

/* predictor 1: the pixel to the left; above it in the first column; 128 first */
static int predict(const unsigned char *pix, int cols, int r, int c)
{
	const unsigned char *x = pix + (size_t) r * cols + c;

	return c ? x[-1] : r ? x[-cols] : 128;
}

static unsigned char *enc_jpgl(const unsigned char *pix, int rows, int cols, float res, size_t *len)
{
	Buf b = { 0 };
	Bits o = { &b };
	Huff h;
	int r, c, s, l, i, density = lroundf(res);
	unsigned char jfif[14] = { 'J', 'F', 'I', 'F', 0, 1, 1, 1, density >> 8, density, density >> 8, density };
	unsigned char sof[9] = { 8, rows >> 8, rows, cols >> 8, cols, 1, 1, 0x11, 0 };
	unsigned char dht[34] = { 0 }, sos[6] = { 1, 1, 0, 1, 0, 0 };

	memcpy(dht + 1, HUFF_BITS, 16);
	memcpy(dht + 17, HUFF_VALS, 17);
	put(&b, "\xFF\xD8", 2);
	put_segment(&b, 0xE0, jfif, sizeof jfif);
	put_segment(&b, 0xC3, sof, sizeof sof);
	put_segment(&b, 0xC4, dht, sizeof dht);
	put_segment(&b, 0xDA, sos, sizeof sos);
	huff_build(&h, HUFF_BITS, HUFF_VALS);
	for (r = 0; r < rows; r++)
		for (c = 0; c < cols; c++) {
			int d = pix[(size_t) r * cols + c] - predict(pix, cols, r, c), m = abs(d);

			for (s = 0; m; s++)
				m >>= 1;
			for (l = 1; l <= 16; l++)
				for (i = h.valptr[l]; i < h.valptr[l] + HUFF_BITS[l - 1]; i++)
					if (h.vals[i] == s)
						put_bits(&o, h.mincode[l] + i - h.valptr[l], l);
			put_bits(&o, d < 0 ? d + (1 << s) - 1 : d, s);
		}
	if (o.n)
		put_bits(&o, 0xFF, 8 - o.n);
	put(&b, "\xFF\xD9", 2);
	*len = b.n;
	return b.p;
}

static int dec_jpgl(Wsq *w, const unsigned char *p, size_t n, Img *im)
{
	int lsof, ldht, lsos, ljfif, r, c;
	const unsigned char *sof = segment(p, n, 2, 0xC3, 0xDA, &lsof), *dht = segment(p, n, 2, 0xC4, 0xDA, &ldht);
	const unsigned char *sos = segment(p, n, 2, 0xDA, 0xDA, &lsos), *jfif = segment(p, n, 2, 0xE0, 0xDA, &ljfif);
	Huff h;
	Bits in = { NULL };

	if (!sof || !dht || !sos || lsof < 9 || sof[0] != 8 || sof[5] != 1 || ldht < 17 || lsos < 6 || sos[3] != 1)
		return wsq_error(w, E_PARSING_INPUT_IMAGE, "not a lossless JPEG image of one 8-bit component, predictor 1");
	huff_build(&h, dht + 1, dht + 17);
	im->rows = sof[1] << 8 | sof[2];
	im->cols = sof[3] << 8 | sof[4];
	im->pix = malloc((size_t) im->rows * im->cols);
	in.p = sos + lsos;
	in.end = p + n;
	for (r = 0; r < im->rows; r++)
		for (c = 0; c < im->cols; c++) {
			int code = get_bit(&in), l = 1, s, d = 0;

			while (l <= 16 && code > h.maxcode[l])
				code = code << 1 | get_bit(&in), l++;
			if (l > 16) {
				free(im->pix);
				return wsq_error(w, E_PARSING_INPUT_IMAGE, "bad Huffman code in the lossless JPEG image");
			}
			s = h.vals[h.valptr[l] + code - h.mincode[l]];
			for (l = 0; l < s; l++)
				d = d << 1 | get_bit(&in);
			if (s && d < 1 << (s - 1))
				d -= (1 << s) - 1;
			im->pix[(size_t) r * im->cols + c] = predict(im->pix, im->cols, r, c) + d;
		}
	if (jfif && ljfif >= 12 && jfif[7]) {
		im->hasRes = 1;
		im->res = (jfif[8] << 8 | jfif[9]) * (jfif[7] == 2 ? 2.54f : 1);
	}
	return 1;
}

/* ---- TIFF (libtiff) ---- */

static int dec_tif(Wsq *w, const unsigned char *p, size_t n, Img *im)
{
	int fd = memfd_with(p, n);
	TIFF *t = fd < 0 ? NULL : TIFFFdOpen(fd, "input", "r");
	uint32_t cols = 0, rows = 0, *rgba = NULL;
	size_t i;
	float x;
	uint16_t unit;

	if (t) {
		TIFFGetField(t, TIFFTAG_IMAGEWIDTH, &cols);
		TIFFGetField(t, TIFFTAG_IMAGELENGTH, &rows);
		rgba = malloc((size_t) rows * cols * 4 + 4);
	}
	if (!t || !TIFFReadRGBAImageOriented(t, cols, rows, rgba, ORIENTATION_TOPLEFT, 0)) {
		free(rgba);
		t ? TIFFClose(t) : close(fd);
		return wsq_error(w, E_PARSING_INPUT_IMAGE, "cannot decode the TIFF image");
	}
	im->rows = rows;
	im->cols = cols;
	im->pix = malloc((size_t) rows * cols);
	for (i = 0; i < (size_t) rows * cols; i++)
		im->pix[i] = (299 * TIFFGetR(rgba[i]) + 587 * TIFFGetG(rgba[i]) + 114 * TIFFGetB(rgba[i])) / 1000;
	if (TIFFGetField(t, TIFFTAG_XRESOLUTION, &x) && x > 0) {
		TIFFGetFieldDefaulted(t, TIFFTAG_RESOLUTIONUNIT, &unit);
		im->hasRes = 1;
		im->res = unit == RESUNIT_CENTIMETER ? x * 2.54f : x;
	}
	free(rgba);
	TIFFClose(t);
	return 1;
}

static unsigned char *enc_tif(const unsigned char *pix, int rows, int cols, float res, size_t *len)
{
	int fd = memfd_create("wsq1000", 0), r;
	TIFF *t = TIFFFdOpen(dup(fd), "output", "w");

	TIFFSetField(t, TIFFTAG_IMAGEWIDTH, cols);
	TIFFSetField(t, TIFFTAG_IMAGELENGTH, rows);
	TIFFSetField(t, TIFFTAG_BITSPERSAMPLE, 8);
	TIFFSetField(t, TIFFTAG_SAMPLESPERPIXEL, 1);
	TIFFSetField(t, TIFFTAG_PHOTOMETRIC, PHOTOMETRIC_MINISBLACK);
	TIFFSetField(t, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
	TIFFSetField(t, TIFFTAG_ROWSPERSTRIP, rows);
	TIFFSetField(t, TIFFTAG_RESOLUTIONUNIT, RESUNIT_INCH);
	TIFFSetField(t, TIFFTAG_XRESOLUTION, (double) res);
	TIFFSetField(t, TIFFTAG_YRESOLUTION, (double) res);
	for (r = 0; r < rows; r++)
		TIFFWriteScanline(t, (void *) (pix + (size_t) r * cols), r, 0);
	TIFFClose(t);
	return memfd_take(fd, len);
}

/* ---- BMP, TGA, PGM (stb) ---- */

static int dec_stb(Wsq *w, const unsigned char *p, size_t n, Img *im)
{
	int comps;

	if (!(im->pix = stbi_load_from_memory(p, n, &im->cols, &im->rows, &comps, 1)))
		return wsq_error(w, E_PARSING_INPUT_IMAGE, "cannot decode the image: %s", stbi_failure_reason());
	if (n >= 46 && !memcmp(p, "BM", 2)) {
		long ppm = p[38] | p[39] << 8 | p[40] << 16 | (long) p[41] << 24;

		im->hasRes = ppm > 0;
		im->res = ppm * 0.0254f;
	}
	return 1;
}

/* ---- WSQ: the stand-in's own stream, framed as WSQ around a JPEG 2000 codestream ---- */

/* header values of a WSQ stream: black, white, rows, cols, resolution x 1000, encoder */
static int wsq_header(const unsigned char *p, size_t n, long v[6])
{
	int l;
	const unsigned char *d = segment(p, n, 2, 0xA2, 0xA3, &l);

	if (n < 2 || memcmp(p, "\xFF\xA0", 2) || !d || l < 12)
		return 0;
	v[0] = d[0];
	v[1] = d[1];
	v[2] = d[2] << 8 | d[3];
	v[3] = d[4] << 8 | d[5];
	v[4] = (long) d[6] << 24 | d[7] << 16 | d[8] << 8 | d[9];
	v[5] = d[10] << 8 | d[11];
	return 1;
}

int wsq_input_header(Wsq *w, int which)
{
	long v[6];

	if (!w->pix)
		return wsq_error(w, E_NO_INPUT_IMG_PRESENT, "no input image");
	if (w->format != F_WSQ || !wsq_header(w->enc, w->encLen, v))
		return wsq_error(w, E_WRONG_INPUT_FORMAT, "the input is not WSQ");
	return v[which];
}

static int dec_wsq(Wsq *w, const unsigned char *p, size_t n, Img *im)
{
	long v[6];
	int l;
	const unsigned char *d = segment(p, n, 2, 0xA3, 0, &l);

	if (!wsq_header(p, n, v) || !d || (size_t) (d - p) + l + 2 > n || memcmp(p + n - 2, "\xFF\xA1", 2)
			|| !dec_j2k(w, d + l, n - (d - p) - l - 2, 0, im, E_WSQ_DECOMPRESSION) || im->rows != v[2]
			|| im->cols != v[3]) {
		free(im->pix);
		return wsq_error(w, E_WSQ_DECOMPRESSION, "not a WSQ stream of this stand-in");
	}
	im->hasRes = 1;
	im->res = v[4] / 1000.f;
	return 1;
}

static float to_ratio(int kind, float v, int rows, int cols)
{
	return kind == C_FACTOR ? 20 * v : kind == C_RATIO ? v : kind == C_BITRATE ? 8 / v : (float) rows * cols / v;
}

static unsigned char *enc_wsq(Wsq *w, const unsigned char *pix, int rows, int cols, float res, size_t *len)
{
	Buf b = { 0 };
	long r1000 = lroundf(res * 1000);
	unsigned char h[12] = { w->black, w->white, rows >> 8, rows, cols >> 8, cols, r1000 >> 24, r1000 >> 16,
		r1000 >> 8, r1000, WSQ_ENCODER_ID >> 8, WSQ_ENCODER_ID };
	double px = (double) rows * cols, got, budget;
	unsigned char *cs;
	size_t n;
	float target = to_ratio(w->wsqMethod, w->wsqValue, rows, cols), ratio;
	int i;

	put(&b, "\xFF\xA0", 2);
	put_segment(&b, 0xA2, h, sizeof h);
	for (i = 0; i < w->nComments; i++) {
		unsigned char m[5] = { 0xFF, 0xA8, (w->comments[i].len + 3) >> 8, w->comments[i].len + 3,
			w->comments[i].type };

		put(&b, m, 5);
		put(&b, w->comments[i].data, w->comments[i].len);
	}
	put_segment(&b, 0xA3, NULL, 0);
	/* the codestream gets what the target leaves after the framing */
	budget = px / target - b.n - 2;
	ratio = budget > 64 ? px / budget : target;
	if (!(cs = enc_j2k(w, pix, rows, cols, &ratio, 1, 0, 0, &n))) {
		free(b.p);
		return wsq_error(w, E_WSQ_COMPRESSION, "cannot compress the WSQ image"), NULL;
	}
	put(&b, cs, n);
	free(cs);
	put(&b, "\xFF\xA1", 2);
	got = w->wsqMethod == C_RATIO ? px / b.n : w->wsqMethod == C_BITRATE ? 8 * b.n / px : b.n;
	if (w->wsqMethod != C_FACTOR && fabs(got - w->wsqValue) > w->wsqValue * w->wsqTolerance / 100) {
		free(b.p);
		return wsq_error(w, E_WSQ_COMPRESSION, "achieved %g, target %g within %d%%", got, w->wsqValue,
				w->wsqTolerance), NULL;
	}
	*len = b.n;
	return b.p;
}

/* ---- input ---- */

/* an image side within the library's limits */
static int side_ok(int n)
{
	return n >= 65 && n <= 12000;
}

static int take_input(Wsq *w, Img *im, int format, const unsigned char *p, size_t n)
{
	long v[6];
	int i, l;
	const unsigned char *d;

	if (!side_ok(im->rows) || !side_ok(im->cols)) {
		free(im->pix);
		return wsq_error(w, E_ARGUMENT_OUT_OF_RANGE, "image of %d x %d outside 65..12000", im->cols, im->rows);
	}
	wsq_free_input(w);
	w->pix = im->pix;
	w->rows = im->rows;
	w->cols = im->cols;
	w->fileHasRes = im->hasRes;
	w->fileRes = im->res;
	w->format = format;
	w->enc = malloc(n);
	memcpy(w->enc, p, w->encLen = n);
	for (i = 2; format == F_WSQ && wsq_header(p, n, v) && (d = segment(p, n, i, 0xA8, 0xA3, &l)) && l;
			i = d - p + l) {
		w->comments = realloc(w->comments, (w->nComments + 1) * sizeof *w->comments);
		w->comments[w->nComments].type = d[0];
		w->comments[w->nComments].len = l - 1;
		w->comments[w->nComments].data = malloc(l);
		memcpy(w->comments[w->nComments++].data, d + 1, l - 1);
	}
	return 1;
}

int wsq_set_input(Wsq *w, int format, const unsigned char *p, size_t n)
{
	Img im = { NULL };
	int det, ok;

	if (!p)
		return wsq_error(w, E_NULL_INPUT_IMAGE_BUF, "no input bytes");
	if (!n)
		return wsq_error(w, E_INPUT_IMG_EMPTY, "the input is empty");
	det = detect(p, n);
	if (format == F_JP2L)
		format = F_JP2;
	if (format <= F_UNK || format == F_RAW || format > F_JP2L || (format != F_AUTO && format != det))
		return wsq_error(w, E_INVALID_INPUT_FORMAT, "the input is not of format %d", format);
	if (det == F_JPG && !w->allowJpeg)
		return wsq_error(w, E_INVALID_INPUT_FORMAT, "JPEG input is not allowed");
	switch (det) {
	case F_WSQ: ok = dec_wsq(w, p, n, &im); break;
	case F_JP2: ok = dec_j2k(w, p, n, 0, &im, E_PARSING_INPUT_IMAGE); break;
	case F_JPG: ok = dec_jpg(w, p, n, &im); break;
	case F_JPGL: ok = dec_jpgl(w, p, n, &im); break;
	case F_TIF: ok = dec_tif(w, p, n, &im); break;
	default: ok = dec_stb(w, p, n, &im);
	}
	return ok && take_input(w, &im, det, p, n) ? (int) n : 0;
}

int wsq_set_raw(Wsq *w, const unsigned char *p, size_t n, int width, int height, float res, int depth)
{
	Img im = { NULL, height, width, 1, res };
	size_t i, k = depth / 8;

	if (!p)
		return wsq_error(w, E_NULL_INPUT_IMAGE_BUF, "no input bytes");
	if (!n)
		return wsq_error(w, E_INPUT_IMG_EMPTY, "the input is empty");
	if ((depth != 8 && depth != 16) || res <= 0 || !side_ok(width) || !side_ok(height))
		return wsq_error(w, E_ARGUMENT_OUT_OF_RANGE, "size, resolution or depth out of range");
	if (n < (size_t) width * height * k)
		return wsq_error(w, E_PARSING_INPUT_IMAGE, "%zu bytes are too few for the raw image", n);
	im.pix = malloc((size_t) width * height);
	for (i = 0; i < (size_t) width * height; i++)
		im.pix[i] = p[i * k];
	return take_input(w, &im, F_RAW, p, n) ? (int) n : 0;
}

unsigned char *wsq_read_file(Wsq *w, const char *file, size_t *len)
{
	FILE *f = file ? fopen(file, "rb") : NULL;
	Buf b = { 0 };
	unsigned char chunk[65536];
	size_t n;

	if (!file)
		return wsq_error(w, E_ARGUMENT_NULL, "no file name"), NULL;
	if (!f)
		return wsq_error(w, E_INPUT_FILE_NOT_FOUND, "cannot open %s", file), NULL;
	put(&b, "", 0);
	while ((n = fread(chunk, 1, sizeof chunk, f)) > 0)
		put(&b, chunk, n);
	fclose(f);
	*len = b.n;
	return b.p;
}

int wsq_write_file(Wsq *w, const char *file, const unsigned char *data, size_t len, int code)
{
	FILE *f;
	int ok;

	if (!data)
		return 0;
	if (!file)
		return wsq_error(w, E_ARGUMENT_NULL, "no file name");
	f = fopen(file, "wb");
	ok = f && fwrite(data, 1, len, f) == len;
	if (f && fclose(f))
		ok = 0;
	return ok ? (int) len : wsq_error(w, code, "cannot write %s", file);
}

float wsq_input_res(Wsq *w)
{
	return w->resMethod == 0 && w->fileHasRes ? w->fileRes : w->res;
}

/* ---- output ---- */

unsigned char *wsq_encode(Wsq *w, int format, const unsigned char *pix, int rows, int cols, float res, size_t *len)
{
	Buf b = { 0 };
	float ratios[MAX_LAYERS], ratio;
	int kind = 0, k, i, j;
	long ppm = lroundf(res / 0.0254f);

	switch (format) {
	case F_RAW:
	case F_PGM:
		b.n = format == F_PGM ? sprintf((char *) (b.p = malloc(32)), "P5\n%d %d\n255\n", cols, rows) : 0;
		put(&b, pix, (size_t) rows * cols);
		break;
	case F_BMP:
		stbi_write_bmp_to_func(put_stb, &b, cols, rows, 1, pix);
		for (i = 38; i < 46; i++)
			b.p[i] = ppm >> (i - 38) % 4 * 8;
		break;
	case F_TGA:
		stbi_write_tga_to_func(put_stb, &b, cols, rows, 1, pix);
		break;
	case F_TIF:
		return enc_tif(pix, rows, cols, res, len);
	case F_JPG:
		return enc_jpg(w, pix, rows, cols, res, len);
	case F_JPGL:
		return enc_jpgl(pix, rows, cols, res, len);
	case F_WSQ:
		return enc_wsq(w, pix, rows, cols, res, len);
	case F_JP2L:
		return enc_j2k(w, pix, rows, cols, NULL, 0, 1, 1, len);
	default:
		/* the layer list of the kind set last that is not empty; none: one layer at 10:1 */
		for (k = C_RATIO; k <= C_SIZE; k++)
			for (i = 0; i < MAX_LAYERS; i++)
				if (w->layers[k][i] > 0 && (!kind || w->layerStamp[k] > w->layerStamp[kind]))
					kind = k;
		for (i = k = 0; i < MAX_LAYERS && kind; i++)
			if (w->layers[kind][i] > 0) {
				ratio = to_ratio(kind, w->layers[kind][i], rows, cols);
				for (j = k++; j > 0 && ratios[j - 1] < ratio; j--)
					ratios[j] = ratios[j - 1];
				ratios[j] = ratio;
			}
		ratios[0] = kind ? ratios[0] : 10;
		return enc_j2k(w, pix, rows, cols, ratios, kind ? k : 1, 0, 1, len);
	}
	*len = b.n;
	return b.p;
}

/* the window of the input that the geometry settings give, rescaled to the output resolution */
static unsigned char *build_output(Wsq *w, int *rows, int *cols)
{
	Img src = { w->pix };
	unsigned char *win, *out;
	int x0 = 0, y0 = 0, sw = w->cols, sh = w->rows, wd, ht, cx, cy, r, c, lv = w->outLevel < 16 ? w->outLevel : 16;
	float inRes = wsq_input_res(w);

	if (!w->pix)
		return wsq_error(w, E_NO_INPUT_IMG_PRESENT, "no input image"), NULL;
	if (w->outResMethod && w->outRes > inRes)
		return wsq_error(w, E_INVALID_OUTPUT_RES, "%g ppi is above the input's %g", w->outRes, inRes), NULL;
	if (w->format == F_JP2 && w->qualityLevel > 0
			&& !dec_j2k(w, w->enc, w->encLen, w->qualityLevel, &src, E_J2K_DECOMPRESSION))
		return NULL;
	if (w->extract || w->sizeMethod == 1 || w->centerMethod == 1)
		wsq_analyse(w);
	if (w->extract) {
		x0 = w->left;
		y0 = w->top;
		sw = w->right - w->left + 1;
		sh = w->bottom - w->top + 1;
	}
	wd = w->sizeMethod == 0 ? sw : w->sizeMethod == 1 ? w->right - w->left + 1 : w->sizeW;
	ht = w->sizeMethod == 0 ? sh : w->sizeMethod == 1 ? w->bottom - w->top + 1 : w->sizeH;
	cx = w->centerMethod == 0 ? sw / 2 : w->centerMethod == 1 ? (w->left + w->right + 1) / 2 - x0 : w->cx + w->cw / 2;
	cy = w->centerMethod == 0 ? sh / 2 : w->centerMethod == 1 ? (w->top + w->bottom + 1) / 2 - y0 : w->cy + w->ch / 2;
	win = malloc((size_t) wd * ht);
	for (r = 0; r < ht; r++)
		for (c = 0; c < wd; c++) {
			int sy = cy - ht / 2 + r, sx = cx - wd / 2 + c;

			win[(size_t) r * wd + c] = sx >= 0 && sx < sw && sy >= 0 && sy < sh
					? src.pix[(size_t) (y0 + sy) * w->cols + x0 + sx] : 255;
		}
	if (src.pix != w->pix)
		free(src.pix);
	*cols = w->outResMethod ? lroundf(wd * w->outRes / inRes) : wd >> lv;
	*rows = w->outResMethod ? lroundf(ht * w->outRes / inRes) : ht >> lv;
	if (*rows < 1 || *cols < 1) {
		free(win);
		return wsq_error(w, E_INVALID_OUTPUT_RES, "the output resolution leaves no pixel"), NULL;
	}
	if (*rows == ht && *cols == wd)
		return win;
	out = malloc((size_t) *rows * *cols);
	stbir_resize_uint8(win, wd, ht, 0, out, *cols, *rows, 0, 1);
	free(win);
	return out;
}

float wsq_output_res(Wsq *w)
{
	return w->outResMethod ? w->outRes : ldexpf(wsq_input_res(w), -w->outLevel);
}

unsigned char *wsq_output(Wsq *w, int format, size_t *len)
{
	int rows, cols;
	unsigned char *pix, *out;

	if (format <= F_AUTO || format > F_JP2L)
		return wsq_error(w, E_INVALID_OUTPUT_FORMAT, "no output format %d", format), NULL;
	if (!(pix = build_output(w, &rows, &cols)))
		return NULL;
	out = wsq_encode(w, format, pix, rows, cols, wsq_output_res(w), len);
	free(pix);
	if (out) {
		w->outRows = rows;
		w->outCols = cols;
		w->outLen = *len;
	}
	return out;
}
