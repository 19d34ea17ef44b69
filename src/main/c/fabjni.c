/*
 * fabjni: native part of the shop's 3D screen.
 * calculateVolume(objPath) reads an OBJ model and returns {extentX, extentY, extentZ, volume}:
 * the size of its bounding box on each axis and the volume it encloses, summed over its faces
 * (each polygon split in a fan of triangles) as signed tetrahedra with the origin.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <math.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* OBJ index (1-based, or negative from the end) to a 0-based index, -1 when out of range */
static long vertex_index(const char *token, long count)
{
	long i = strtol(token, NULL, 10);
	if (i < 0)
		i = count + i;
	else
		i = i - 1;
	return (i >= 0 && i < count) ? i : -1;
}

static double tetra(const double *a, const double *b, const double *c)
{
	return (a[0] * (b[1] * c[2] - b[2] * c[1])
		- a[1] * (b[0] * c[2] - b[2] * c[0])
		+ a[2] * (b[0] * c[1] - b[1] * c[0])) / 6.0;
}

JNIEXPORT jfloatArray JNICALL
Java_com_bratero_shop_activities_FZ3DActivity_calculateVolume(JNIEnv *env, jobject thiz, jstring objPath)
{
	const char *path = (*env)->GetStringUTFChars(env, objPath, NULL);
	FILE *file = fopen(path, "r");
	(*env)->ReleaseStringUTFChars(env, objPath, path);
	if (file == NULL) {
		(*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "Cannot open the OBJ file");
		return NULL;
	}

	double *v = NULL;
	long count = 0, capacity = 0;
	double min[3] = { HUGE_VAL, HUGE_VAL, HUGE_VAL }, max[3] = { -HUGE_VAL, -HUGE_VAL, -HUGE_VAL };
	double volume = 0;
	char *line = NULL;
	size_t size = 0;

	while (getline(&line, &size, file) != -1) {
		if (line[0] == 'v' && (line[1] == ' ' || line[1] == '\t')) {
			if (count == capacity) {
				capacity = capacity ? capacity * 2 : 1024;
				v = realloc(v, capacity * 3 * sizeof(double));
			}
			double *p = v + 3 * count;
			if (sscanf(line + 2, "%lf %lf %lf", p, p + 1, p + 2) != 3)
				continue;
			for (int k = 0; k < 3; k++) {
				if (p[k] < min[k]) min[k] = p[k];
				if (p[k] > max[k]) max[k] = p[k];
			}
			count++;
		} else if (line[0] == 'f' && (line[1] == ' ' || line[1] == '\t')) {
			/* each token is v, v/vt, v/vt/vn or v//vn: only v counts */
			long first = -1, previous = -1;
			char *save = NULL;
			for (char *token = strtok_r(line + 2, " \t\r\n", &save); token; token = strtok_r(NULL, " \t\r\n", &save)) {
				long i = vertex_index(token, count);
				if (i < 0)
					continue;
				if (first < 0)
					first = i;
				else if (previous >= 0 && previous != first)
					volume += tetra(v + 3 * first, v + 3 * previous, v + 3 * i);
				previous = i;
			}
		}
	}
	free(line);
	free(v);
	fclose(file);

	jfloat result[4] = { 0, 0, 0, 0 };
	if (count > 0)
		for (int k = 0; k < 3; k++)
			result[k] = (jfloat) (max[k] - min[k]);
	result[3] = (jfloat) fabs(volume);
	jfloatArray array = (*env)->NewFloatArray(env, 4);
	(*env)->SetFloatArrayRegion(env, array, 0, 4, result);
	return array;
}
