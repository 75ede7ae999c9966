/*
 * libcinema: the native side of com.melvalix.cinema.jni.NativeCaller. The encoding is handed to
 * FFmpeg's ffmpeg program: the frame encoder feeds raw frames to one ffmpeg process through a
 * pipe, and the image-sequence + music conversion runs one ffmpeg process in the background.
 */
#include <jni.h>
#include <pthread.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <unistd.h>

#define JNI(name) Java_com_melvalix_cinema_jni_NativeCaller_##name

extern char **environ;

/* Frame encoder (VideoConverter's algorithm 1) */
static char enc_path[4096];
static int enc_width, enc_height, enc_bit_rate, enc_fps, enc_keyframe, enc_bframes;
static int enc_ready = 0;
static int enc_ended = 0;
static pid_t enc_pid = -1;
static int enc_fd = -1;
static long long enc_frames = 0;
static long long start_time = 0;
static int in_width = 0, in_height = 0, in_format = -1; /* the scaling context */

/* Image sequence + music conversion */
static pthread_mutex_t convert_lock = PTHREAD_MUTEX_INITIALIZER;
static volatile int converting = 0;
static volatile int convert_result = 0;

/* FFmpeg's pixel format codes (AVPixelFormat) that the camera frames come in */
static const char *pixel_format_name(int format)
{
	switch (format) {
	case 0: return "yuv420p";
	case 25: return "nv12";
	case 26: return "nv21";
	default: return NULL;
	}
}

/* Starts argv[0] from PATH; in_fd and out_fd, when given, receive pipes to its stdin and stdout. */
static pid_t spawn(char *const argv[], int *in_fd, int *out_fd)
{
	int in_pipe[2] = { -1, -1 }, out_pipe[2] = { -1, -1 };
	posix_spawn_file_actions_t actions;
	pid_t pid = -1;

	if ((in_fd && pipe(in_pipe) != 0) || (out_fd && pipe(out_pipe) != 0))
		return -1;
	posix_spawn_file_actions_init(&actions);
	if (in_fd) {
		posix_spawn_file_actions_adddup2(&actions, in_pipe[0], 0);
		posix_spawn_file_actions_addclose(&actions, in_pipe[1]);
	}
	if (out_fd) {
		posix_spawn_file_actions_adddup2(&actions, out_pipe[1], 1);
		posix_spawn_file_actions_addclose(&actions, out_pipe[0]);
	}
	if (posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) != 0)
		pid = -1;
	posix_spawn_file_actions_destroy(&actions);
	if (in_fd) {
		close(in_pipe[0]);
		*in_fd = in_pipe[1];
	}
	if (out_fd) {
		close(out_pipe[1]);
		*out_fd = out_pipe[0];
	}
	return pid;
}

/* Waits for the process; true when it exited with 0. */
static int wait_success(pid_t pid)
{
	int status = 0;
	if (pid <= 0 || waitpid(pid, &status, 0) != pid)
		return 0;
	return WIFEXITED(status) && WEXITSTATUS(status) == 0;
}

static int write_all(int fd, const unsigned char *data, size_t size)
{
	while (size > 0) {
		ssize_t written = write(fd, data, size);
		if (written <= 0)
			return 0;
		data += written;
		size -= (size_t) written;
	}
	return 1;
}

static size_t frame_size(void)
{
	return (size_t) in_width * in_height * 3 / 2;
}

/* The encoder process starts with the first frame, once the incoming frames' size is known. */
static int ensure_encoder(void)
{
	char in_size[32], out_scale[32], rate[16], bit_rate[16], gop[16], bframes[16];

	if (!enc_ready || enc_ended || in_width <= 0)
		return 0;
	if (enc_pid > 0)
		return 1;
	snprintf(in_size, sizeof in_size, "%dx%d", in_width, in_height);
	snprintf(out_scale, sizeof out_scale, "scale=%d:%d", enc_width, enc_height);
	snprintf(rate, sizeof rate, "%d", enc_fps);
	snprintf(bit_rate, sizeof bit_rate, "%d", enc_bit_rate);
	snprintf(gop, sizeof gop, "%d", enc_keyframe);
	snprintf(bframes, sizeof bframes, "%d", enc_bframes);
	{
		char *const argv[] = { "ffmpeg", "-y", "-loglevel", "error", "-f", "rawvideo",
			"-pix_fmt", (char *) pixel_format_name(in_format), "-s", in_size, "-r", rate, "-i", "-",
			"-vf", out_scale, "-c:v", "mpeg4", "-b:v", bit_rate, "-g", gop, "-bf", bframes,
			"-pix_fmt", "yuv420p", "-f", "mp4", enc_path, NULL };
		enc_pid = spawn(argv, &enc_fd, NULL);
	}
	enc_frames = 0;
	return enc_pid > 0;
}

static int write_frame(const unsigned char *frame)
{
	if (!ensure_encoder() || !write_all(enc_fd, frame, frame_size()))
		return 0;
	enc_frames++;
	return 1;
}

/* Closes the encoder's input and waits for it to finish the file. */
static int finish_encoder(void)
{
	int success;
	if (enc_pid <= 0)
		return 0;
	close(enc_fd);
	success = wait_success(enc_pid);
	enc_fd = -1;
	enc_pid = -1;
	return success;
}

JNIEXPORT jboolean JNICALL JNI(initFFmpegFromNative)(JNIEnv *env, jclass cls, jstring video_path,
	jint width, jint height, jint bit_rate, jint fps, jint keyframe_interval, jint bframe_count)
{
	const char *path = (*env)->GetStringUTFChars(env, video_path, NULL);
	finish_encoder();
	snprintf(enc_path, sizeof enc_path, "%s", path);
	(*env)->ReleaseStringUTFChars(env, video_path, path);
	enc_width = width;
	enc_height = height;
	enc_bit_rate = bit_rate;
	enc_fps = fps;
	enc_keyframe = keyframe_interval;
	enc_bframes = bframe_count;
	enc_ended = 0;
	start_time = 0;
	enc_ready = enc_path[0] != '\0' && width > 0 && height > 0 && fps > 0;
	return enc_ready;
}

/* Finishes the file and hands whether it was written to NativeCaller.onFFmpegEncodeResult. */
JNIEXPORT void JNICALL JNI(writeFFmpegEndCodeFromNative)(JNIEnv *env, jclass cls)
{
	jboolean success = finish_encoder() ? JNI_TRUE : JNI_FALSE;
	jmethodID on_result = (*env)->GetStaticMethodID(env, cls, "onFFmpegEncodeResult", "(Z)V");
	enc_ended = 1;
	if (on_result != NULL)
		(*env)->CallStaticVoidMethod(env, cls, on_result, success);
}

JNIEXPORT void JNICALL JNI(releaseFFmpegFromNative)(JNIEnv *env, jclass cls)
{
	finish_encoder();
	enc_ready = 0;
}

JNIEXPORT jboolean JNICALL JNI(initScaleingContextFromNative)(JNIEnv *env, jclass cls,
	jint width, jint height, jint format)
{
	if (width <= 0 || height <= 0 || pixel_format_name(format) == NULL)
		return JNI_FALSE;
	in_width = width;
	in_height = height;
	in_format = format;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL JNI(releaseScaleingContextFromNative)(JNIEnv *env, jclass cls)
{
	in_width = in_height = 0;
	in_format = -1;
}

JNIEXPORT jboolean JNICALL JNI(readyFFmpegFromNative)(JNIEnv *env, jclass cls)
{
	return enc_ready;
}

JNIEXPORT void JNICALL JNI(setStartRecordTimeFromNative)(JNIEnv *env, jclass cls, jlong time)
{
	start_time = time;
}

/* One frame; with a start time, the frame is repeated or dropped to stand at its time. */
JNIEXPORT jboolean JNICALL JNI(encodeFFmpegFromNative)(JNIEnv *env, jclass cls, jbyteArray data,
	jint size, jlong time, jint width, jint height, jint format)
{
	long long target;
	jbyte *frame;
	int success = 1;

	if (width != in_width || height != in_height || format != in_format
		|| (size_t) size < frame_size() || (*env)->GetArrayLength(env, data) < size)
		return JNI_FALSE;
	target = start_time > 0 ? (time - start_time) * enc_fps / 1000 : enc_frames;
	if (target < enc_frames)
		return enc_pid > 0;
	frame = (*env)->GetByteArrayElements(env, data, NULL);
	do {
		success = write_frame((const unsigned char *) frame);
	} while (success && enc_frames <= target);
	(*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);
	return success;
}

/* A black frame. */
JNIEXPORT jboolean JNICALL JNI(encodeFFmpegDummyFromNative)(JNIEnv *env, jclass cls)
{
	unsigned char *frame;
	int success;
	size_t luma = (size_t) in_width * in_height;

	if (in_width <= 0)
		return JNI_FALSE;
	frame = malloc(frame_size());
	memset(frame, 16, luma);
	memset(frame + luma, 128, frame_size() - luma);
	success = write_frame(frame);
	free(frame);
	return success;
}

/* Writes the picture faded from black to full over n frames (to black when fade_out). */
static int write_fade(const unsigned char *picture, unsigned char *frame, int n, int fade_out)
{
	size_t luma = (size_t) in_width * in_height, i;
	int step;
	for (step = 1; step <= n; step++) {
		float alpha = fade_out ? 1.0f - (float) step / n : (float) step / n;
		for (i = 0; i < frame_size(); i++) {
			int base = i < luma ? 16 : 128;
			frame[i] = (unsigned char) (base + (picture[i] - base) * alpha);
		}
		if (!write_frame(frame))
			return 0;
	}
	return 1;
}

/* A JPEG, decoded to the incoming frames' size and format, faded in and out. */
JNIEXPORT jboolean JNICALL JNI(encodeFFmpegImageFromNative)(JNIEnv *env, jclass cls,
	jstring image_path, jint fadein_time, jint fadeout_time)
{
	char scale[32];
	const char *path;
	unsigned char *picture, *frame;
	size_t got = 0;
	ssize_t n;
	int out_fd = -1, success;
	pid_t pid;

	if (!ensure_encoder())
		return JNI_FALSE;
	snprintf(scale, sizeof scale, "scale=%d:%d", in_width, in_height);
	path = (*env)->GetStringUTFChars(env, image_path, NULL);
	{
		char *const argv[] = { "ffmpeg", "-loglevel", "error", "-i", (char *) path, "-vf", scale,
			"-frames:v", "1", "-f", "rawvideo", "-pix_fmt", (char *) pixel_format_name(in_format),
			"-", NULL };
		pid = spawn(argv, NULL, &out_fd);
	}
	(*env)->ReleaseStringUTFChars(env, image_path, path);
	picture = malloc(frame_size());
	frame = malloc(frame_size());
	while (pid > 0 && got < frame_size() && (n = read(out_fd, picture + got, frame_size() - got)) > 0)
		got += (size_t) n;
	if (out_fd >= 0)
		close(out_fd);
	success = wait_success(pid) && got == frame_size();
	if (success) {
		int in_frames = fadein_time * enc_fps / 1000, out_frames = fadeout_time * enc_fps / 1000;
		success = in_frames + out_frames > 0
			? write_fade(picture, frame, in_frames, 0) && write_fade(picture, frame, out_frames, 1)
			: write_frame(picture);
	}
	free(picture);
	free(frame);
	return success;
}

struct convert_job {
	char *argv[40];
	char *output;
};

static void *run_convert(void *arg)
{
	struct convert_job *job = arg;
	int success = wait_success(spawn(job->argv, NULL, NULL)) && access(job->output, F_OK) == 0;
	int i;
	for (i = 0; job->argv[i] != NULL; i++)
		free(job->argv[i]);
	free(job);
	pthread_mutex_lock(&convert_lock);
	convert_result = success;
	converting = 0;
	pthread_mutex_unlock(&convert_lock);
	return NULL;
}

/* Starts the conversion in the background; false when one is running or it can't start. */
JNIEXPORT jboolean JNICALL JNI(encodeImageAndAudioFromNative)(JNIEnv *env, jclass cls,
	jstring image_path, jstring mp3_path, jstring output_path, jint width, jint height,
	jint frame_rate, jint time, jint bgm_start_time)
{
	const char *pattern, *music, *output;
	char number[32];
	struct convert_job *job;
	pthread_t thread;
	int argc = 0, started;

	pthread_mutex_lock(&convert_lock);
	if (converting) {
		pthread_mutex_unlock(&convert_lock);
		return JNI_FALSE;
	}
	converting = 1;
	convert_result = 0;
	pthread_mutex_unlock(&convert_lock);

	job = calloc(1, sizeof *job);
	pattern = (*env)->GetStringUTFChars(env, image_path, NULL);
	music = mp3_path ? (*env)->GetStringUTFChars(env, mp3_path, NULL) : NULL;
	output = (*env)->GetStringUTFChars(env, output_path, NULL);
#define ARG(s) (job->argv[argc++] = strdup(s))
	ARG("ffmpeg"); ARG("-y"); ARG("-loglevel"); ARG("error");
	snprintf(number, sizeof number, "%d", frame_rate);
	ARG("-framerate"); ARG(number); ARG("-start_number"); ARG("0"); ARG("-i"); ARG(pattern);
	if (music && music[0] != '\0') {
		snprintf(number, sizeof number, "%d", bgm_start_time);
		ARG("-ss"); ARG(number); ARG("-i"); ARG(music);
		ARG("-map"); ARG("0:v"); ARG("-map"); ARG("1:a"); ARG("-c:a"); ARG("aac");
		snprintf(number, sizeof number, "%d", time);
		ARG("-t"); ARG(number);
	}
	snprintf(number, sizeof number, "%dx%d", width, height);
	ARG("-s"); ARG(number); ARG("-c:v"); ARG("mpeg4"); ARG("-pix_fmt"); ARG("yuv420p");
	ARG("-f"); ARG("mp4");
	job->output = ARG(output);
#undef ARG
	(*env)->ReleaseStringUTFChars(env, image_path, pattern);
	if (music)
		(*env)->ReleaseStringUTFChars(env, mp3_path, music);
	(*env)->ReleaseStringUTFChars(env, output_path, output);

	started = pthread_create(&thread, NULL, run_convert, job) == 0;
	if (started) {
		pthread_detach(thread);
	} else {
		int i;
		for (i = 0; i < argc; i++)
			free(job->argv[i]);
		free(job);
		converting = 0;
	}
	return started;
}

JNIEXPORT jboolean JNICALL JNI(isNowConvertingImageAndAudioFromNative)(JNIEnv *env, jclass cls)
{
	return converting;
}

JNIEXPORT jboolean JNICALL JNI(getImageAndAudioConvertResultFromNative)(JNIEnv *env, jclass cls)
{
	return convert_result;
}

JNIEXPORT jboolean JNICALL JNI(testJni)(JNIEnv *env, jclass cls)
{
	return JNI_TRUE;
}
