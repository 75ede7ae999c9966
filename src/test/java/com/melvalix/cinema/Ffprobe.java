package com.melvalix.cinema;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: what FFmpeg's ffprobe and ffmpeg programs say of a file, or make one.
 */
public final class Ffprobe {
	private Ffprobe() {
	}

	/** "codec_type=video", "width=320", "duration=6.0..." lines of the file's streams and format. */
	public static String probe(String path) throws IOException, InterruptedException {
		return run("ffprobe", "-v", "error", "-show_entries",
			"stream=codec_type,codec_name,width,height:format=duration", "-of", "default=nw=1", path);
	}

	public static double duration(String path) throws IOException, InterruptedException {
		final String kProbe = probe(path);
		final int kAt = kProbe.indexOf("duration=");
		return Double.parseDouble(kProbe.substring(kAt + 9).split("\\s")[0]);
	}

	/** A sine tone of the given length, as .mp3. */
	public static File tone(File dir, int seconds) throws IOException, InterruptedException {
		final File kFile = new File(dir, "tone.mp3");
		run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
			kFile.getPath());
		return kFile;
	}

	private static String run(String... command) throws IOException, InterruptedException {
		final Process kProcess = new ProcessBuilder(command).redirectErrorStream(true).start();
		final String kOut = new String(kProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		kProcess.waitFor();
		return kOut;
	}
}
