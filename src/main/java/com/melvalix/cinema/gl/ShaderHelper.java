/*
 * Turns GLSL source into a linked OpenGL ES 2.0 program. On a compile or link failure it logs the
 * driver's info log and returns 0 instead of throwing, so callers must test the result against 0.
 */
package com.melvalix.cinema.gl;

import android.opengl.GLES20;
import android.util.Log;

public class ShaderHelper {
	protected ShaderHelper() { throw new UnsupportedOperationException(); }

	/**
	 * Compiles and links both shaders; 0 when either step fails.
	 */
	public static int createProgram(String vertex_source, String fragment_source) {
		// Both shaders are compiled even if the first one fails; a failed shader comes back as 0
		// and no program is created.
		final int kVertex = compile(GLES20.GL_VERTEX_SHADER, vertex_source);
		final int kFragment = compile(GLES20.GL_FRAGMENT_SHADER, fragment_source);
		int program = 0;
		if (kVertex != 0 && kFragment != 0) {
			program = GLES20.glCreateProgram();
			GLES20.glAttachShader(program, kVertex);
			GLES20.glAttachShader(program, kFragment);
			GLES20.glLinkProgram(program);
			final int[] kStatus = new int[1];
			GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, kStatus, 0);
			if (kStatus[0] == 0) {
				Log.e(ShaderHelper.class.toString(), "link: " + GLES20.glGetProgramInfoLog(program));
				deleteProgram(program);
				program = 0;
			}
		}
		// The program keeps the attached shaders alive; the names can go.
		GLES20.glDeleteShader(kVertex);
		// glDeleteShader ignores 0, so a shader that failed to compile needs no check here.
		GLES20.glDeleteShader(kFragment);
		return program;
	}

	public static void deleteProgram(int program) {
		if (program != 0) GLES20.glDeleteProgram(program);
	}

	/**
	 * Returns the shader name. When compiling fails it logs the info log, deletes the shader and
	 * returns 0.
	 */
	private static int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		final int[] kStatus = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, kStatus, 0);
		if (kStatus[0] == 0) {
			Log.e(ShaderHelper.class.toString(), "compile: " + GLES20.glGetShaderInfoLog(shader));
			GLES20.glDeleteShader(shader);
			shader = 0;
		}
		return shader;
	}
}
