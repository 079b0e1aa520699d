/* Stand-in for the fingerprint analysis of the native wsq1000 library: a plain computation from
 * the input image in 16 x 16 blocks, not the real algorithms (see ../../README.md). */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "wsq1000.h"

#define FG_STDDEV 4     /* a block is foreground from this grey-level standard deviation on */
#define POOR_STDDEV 20  /* below it a foreground block has too little contrast */
#define DARK_MEAN 60
#define LIGHT_MEAN 200
#define TRACE 10        /* pixels followed along a ridge to measure a minutia's angle */

/* grey levels of GOOD, DARK, LIGHT, POOR, BKGRD in the quality image and key */
static const unsigned char CLASS_GREY[5] = { 0, 64, 128, 192, 255 };
/* the 8 neighbours in circular order: N, NE, E, SE, S, SW, W, NW */
static const int DY[8] = { -1, -1, 0, 1, 1, 1, 0, -1 }, DX[8] = { 0, 1, 1, 1, 0, -1, -1, -1 };

static int foreground(Wsq *w, int by, int bx)
{
	return by >= 0 && bx >= 0 && by < w->blocksY && bx < w->blocksX
			&& w->blockClass[by * w->blocksX + bx] != Q_BKGRD;
}

/* the ridge neighbours of pixel i, a bit each in circular order, and the 0-to-1 steps around */
static int neighbours(const unsigned char *b, size_t i, int cols, int *steps)
{
	int k, bits = 0;

	for (k = 0; k < 8; k++)
		bits |= b[i + DY[k] * cols + DX[k]] << k;
	for (*steps = k = 0; k < 8; k++)
		*steps += !(bits >> k & 1) && (bits >> (k + 1) % 8 & 1);
	return bits;
}

/* Zhang-Suen thinning of the ridge pixels (1) to one-pixel lines */
static void thin(unsigned char *b, int rows, int cols)
{
	unsigned char *del = calloc((size_t) rows * cols, 1);
	int changed = 1, pass, r, c, n, steps, bits;
	size_t i;

	while (changed)
		for (changed = pass = 0; pass < 2; pass++) {
			for (r = 1; r < rows - 1; r++)
				for (c = 1; c < cols - 1; c++) {
					if (!b[i = (size_t) r * cols + c])
						continue;
					bits = neighbours(b, i, cols, &steps);
					n = __builtin_popcount(bits);
					/* N E S W are bits 0 2 4 6: not all of N E S, E S W (first pass), N E W, N S W */
					del[i] = n >= 2 && n <= 6 && steps == 1 && (pass
							? (bits & 0x45) != 0x45 && (bits & 0x51) != 0x51
							: (bits & 0x15) != 0x15 && (bits & 0x54) != 0x54);
				}
			for (i = 0; i < (size_t) rows * cols; i++)
				if (del[i]) {
					b[i] = del[i] = 0;
					changed = 1;
				}
		}
	free(del);
}

/* follows the ridge from the neighbour k of (r, c) over unseen pixels; the direction in degrees,
 * 0..359 counterclockwise from the x axis (y up), from (r, c) to where it ends */
static int trace(const unsigned char *b, int *seen, int stamp, int rows, int cols, int r, int c, int k)
{
	int y = r + DY[k], x = c + DX[k], s, j, a;

	for (s = 1; s < TRACE; s++) {
		for (j = 0; j < 8; j++) {
			int yy = y + DY[j], xx = x + DX[j];

			if (yy >= 0 && xx >= 0 && yy < rows && xx < cols && b[(size_t) yy * cols + xx]
					&& seen[(size_t) yy * cols + xx] != stamp)
				break;
		}
		if (j == 8)
			break;
		y += DY[j];
		x += DX[j];
		seen[(size_t) y * cols + x] = stamp;
	}
	a = lround(atan2(r - y, x - c) * 180 / M_PI);
	return (a + 360) % 360;
}

static int angle_diff(int a, int b)
{
	int d = abs(a - b) % 360;

	return d > 180 ? 360 - d : d;
}

/* minutiae: ridge pixels (darker than their block's mean) of the foreground, thinned; crossing
 * number 1 an ENDING, 3 a BIFURCATION, where the block and its neighbours are all foreground */
static void find_minutiae(Wsq *w, const float *mean)
{
	int rows = w->rows, cols = w->cols, r, c, k, steps, bits, stamp = 0;
	unsigned char *b = malloc((size_t) rows * cols);
	int *seen = calloc((size_t) rows * cols, sizeof *seen);
	size_t i;

	for (i = 0; i < (size_t) rows * cols; i++) {
		int by = i / cols / BLOCK, bx = i % cols / BLOCK;

		b[i] = foreground(w, by, bx) && w->pix[i] < mean[by * w->blocksX + bx];
	}
	thin(b, rows, cols);
	w->nMinutiae = 0;
	for (r = 1; r < rows - 1; r++)
		for (c = 1; c < cols - 1; c++) {
			int dir[3], n = 0, best = 0, by = r / BLOCK, bx = c / BLOCK, inner = 1;

			if (!b[i = (size_t) r * cols + c] || w->nMinutiae == MAX_POINTS)
				continue;
			bits = neighbours(b, i, cols, &steps);
			for (k = 0; k < 9; k++)
				inner &= foreground(w, by + k / 3 - 1, bx + k % 3 - 1);
			if (!inner || (steps != 1 && steps != 3))
				continue;
			/* each branch is followed from the first pixel of its run of neighbours */
			seen[i] = ++stamp;
			for (k = 0; k < 8; k++)
				if (bits >> k & 1)
					seen[i + DY[k] * cols + DX[k]] = stamp;
			for (k = 0; k < 8; k++)
				if ((bits >> k & 1) && !(bits >> (k + 7) % 8 & 1))
					dir[n++] = trace(b, seen, stamp, rows, cols, r, c, k);
			/* a bifurcation points along its stem, the branch farthest from the other two */
			for (k = 1; k < n; k++)
				if (angle_diff(dir[k], dir[(k + 1) % 3]) + angle_diff(dir[k], dir[(k + 2) % 3])
						> angle_diff(dir[best], dir[(best + 1) % 3]) + angle_diff(dir[best], dir[(best + 2) % 3]))
					best = k;
			w->minutiae[w->nMinutiae++] = (Feature) { c, r, steps == 1 ? 0 : 1, dir[best] };
		}
	free(b);
	free(seen);
}

/* cores and deltas: the Poincare index of the block orientation field on the ring of 12 blocks
 * around each inner block corner of the foreground; detections within 2 blocks are merged into
 * the mean of their corners */
static void find_cores(Wsq *w, const float *phi)
{
	static const int RY[12] = { -1, -1, -1, -1, 0, 1, 2, 2, 2, 2, 1, 0 }, RX[12] = { -1, 0, 1, 2, 2, 2, 2, 1, 0, -1, -1, -1 };
	int by, bx, k, j, n[MAX_POINTS];
	double sx[MAX_POINTS], sy[MAX_POINTS];

	w->nCores = 0;
	for (by = 1; by < w->blocksY - 2; by++)
		for (bx = 1; bx < w->blocksX - 2; bx++) {
			double index = 0;
			int inner = 1, type;

			for (k = 0; k < 16; k++)
				inner &= foreground(w, by + k / 4 - 1, bx + k % 4 - 1);
			for (k = 0; inner && k < 12; k++) {
				double d = phi[(by + RY[(k + 1) % 12]) * w->blocksX + bx + RX[(k + 1) % 12]]
						- phi[(by + RY[k]) * w->blocksX + bx + RX[k]];

				index += (d > M_PI ? d - 2 * M_PI : d <= -M_PI ? d + 2 * M_PI : d) / 2;
			}
			type = index > M_PI / 2 ? 0 : index < -M_PI / 2 ? 1 : -1;
			if (!inner || type < 0)
				continue;
			for (j = 0; j < w->nCores; j++)
				if (w->cores[j].type == type && fabs(sx[j] / n[j] - (bx + 1)) <= 2 && fabs(sy[j] / n[j] - (by + 1)) <= 2)
					break;
			if (j == w->nCores) {
				if (j == MAX_POINTS)
					continue;
				w->cores[w->nCores++].type = type;
				sx[j] = sy[j] = n[j] = 0;
			}
			sx[j] += bx + 1;
			sy[j] += by + 1;
			n[j]++;
		}
	for (j = 0; j < w->nCores; j++) {
		w->cores[j].x = lround(sx[j] * BLOCK / n[j]);
		w->cores[j].y = lround(sy[j] * BLOCK / n[j]);
	}
}

/* classifies the blocks of the input and finds its segmented box, minutiae and cores */
int wsq_analyse(Wsq *w)
{
	int by, bx, r, c, k;
	float *mean, *phi;

	if (!w->pix)
		return wsq_error(w, E_NO_INPUT_IMG_PRESENT, "no input image");
	if (w->analysed)
		return 1;
	w->blocksY = (w->rows + BLOCK - 1) / BLOCK;
	w->blocksX = (w->cols + BLOCK - 1) / BLOCK;
	w->blockClass = malloc(w->blocksY * w->blocksX);
	mean = malloc(w->blocksY * w->blocksX * sizeof *mean);
	phi = malloc(w->blocksY * w->blocksX * sizeof *phi);
	memset(w->counts, 0, sizeof w->counts);
	w->top = w->left = 1 << 30;
	w->bottom = w->right = -1;
	for (by = 0; by < w->blocksY; by++)
		for (bx = 0; bx < w->blocksX; bx++) {
			double s = 0, s2 = 0, gxx = 0, gyy = 0, gxy = 0, sd;
			int n = 0, r1 = (by + 1) * BLOCK < w->rows ? (by + 1) * BLOCK : w->rows;
			int c1 = (bx + 1) * BLOCK < w->cols ? (bx + 1) * BLOCK : w->cols;

			for (r = by * BLOCK; r < r1; r++)
				for (c = bx * BLOCK; c < c1; c++) {
					const unsigned char *p = w->pix + (size_t) r * w->cols + c;
					int gx = c > 0 && c < w->cols - 1 ? p[1] - p[-1] : 0;
					int gy = r > 0 && r < w->rows - 1 ? p[w->cols] - p[-w->cols] : 0;

					s += *p;
					s2 += *p * *p;
					n++;
					gxx += gx * gx;
					gyy += gy * gy;
					gxy += gx * gy;
				}
			k = by * w->blocksX + bx;
			mean[k] = s / n;
			phi[k] = atan2(2 * gxy, gxx - gyy);
			sd = sqrt(fmax(s2 / n - mean[k] * mean[k], 0));
			w->blockClass[k] = sd < FG_STDDEV ? Q_BKGRD : mean[k] < DARK_MEAN ? Q_DARK : mean[k] > LIGHT_MEAN ? Q_LIGHT
					: sd < POOR_STDDEV ? Q_POOR : Q_GOOD;
			w->counts[w->blockClass[k]]++;
			w->counts[Q_TOTAL]++;
			if (w->blockClass[k] != Q_BKGRD) {
				w->top = fmin(w->top, by * BLOCK);
				w->left = fmin(w->left, bx * BLOCK);
				w->bottom = fmax(w->bottom, r1 - 1);
				w->right = fmax(w->right, c1 - 1);
			}
		}
	if (w->bottom < 0) {
		w->top = w->left = 0;
		w->bottom = w->rows - 1;
		w->right = w->cols - 1;
	}
	find_minutiae(w, mean);
	find_cores(w, phi);
	free(mean);
	free(phi);
	return w->analysed = 1;
}

int wsq_quality_score(Wsq *w)
{
	int fg = w->counts[Q_TOTAL] - w->counts[Q_BKGRD];

	return fg ? 100 * w->counts[Q_GOOD] / fg : 0;
}

unsigned char *wsq_quality_image(Wsq *w, int format, size_t *len)
{
	unsigned char *pix, *out;
	size_t i;

	if (format <= F_AUTO || format > F_JP2L)
		return wsq_error(w, E_INVALID_QUAL_FORMAT, "no quality image format %d", format), NULL;
	if (!wsq_analyse(w))
		return NULL;
	pix = malloc((size_t) w->rows * w->cols);
	for (i = 0; i < (size_t) w->rows * w->cols; i++)
		pix[i] = CLASS_GREY[w->blockClass[i / w->cols / BLOCK * w->blocksX + i % w->cols / BLOCK]];
	out = wsq_encode(w, format, pix, w->rows, w->cols, wsq_input_res(w), len);
	free(pix);
	return out;
}

unsigned char *wsq_quality_key(Wsq *w, int format, int rows, int cols, size_t *len)
{
	unsigned char *pix, *out;
	int r;

	if (rows < 5)
		return wsq_error(w, E_INVALID_KEY_ROWS, "a key needs at least 5 rows"), NULL;
	if (cols < 1)
		return wsq_error(w, E_INVALID_KEY_COLS, "a key needs at least 1 column"), NULL;
	if (format <= F_AUTO || format > F_JP2L)
		return wsq_error(w, E_INVALID_KEY_FORMAT, "no key format %d", format), NULL;
	pix = malloc((size_t) rows * cols);
	for (r = 0; r < rows; r++)
		memset(pix + (size_t) r * cols, CLASS_GREY[r * 5 / rows], cols);
	out = wsq_encode(w, format, pix, rows, cols, wsq_input_res(w), len);
	free(pix);
	return out;
}
