/*
 * Robolectric swaps this class in for the static GLES20 calls during tests. Every glGen* and
 * glCreate* call draws from one shared counter, so buffers, textures, framebuffers, renderbuffers,
 * programs and shaders all get distinct, increasing names starting at 1. A few calls append a
 * short string to calls, in call order, for tests to check. This class never clears calls or
 * resets nextName, so both carry over between uses in the same class loader.
 */
package com.galranor.C3DEngine;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

/** Test shadow of GLES20: hands out GL names and records the calls the engine's results show in. */
@Implements(GLES20.class)
public class GlRecorder {
    /**
     * Package-private so tests in this package can read it, or clear it between cases. Entries
     * look like "bufferData 48" or "viewport 640x480".
     */
    static final List<String> calls = new ArrayList<>();
    private static int nextName = 1;

    /**
     * Fills only names[offset] and ignores n, so asking for several names at once sets just the
     * first slot.
     */
    private static void gen(int[] names, int offset) {
        names[offset] = nextName++;
    }

    @Implementation protected static void glGenBuffers(int n, int[] names, int offset) { gen(names, offset); }
    @Implementation protected static void glGenTextures(int n, int[] names, int offset) { gen(names, offset); }
    @Implementation protected static void glGenFramebuffers(int n, int[] names, int offset) { gen(names, offset); }
    @Implementation protected static void glGenRenderbuffers(int n, int[] names, int offset) { gen(names, offset); }
    @Implementation protected static int glCreateProgram() { return nextName++; }
    @Implementation protected static int glCreateShader(int type) { return nextName++; }
    /**
     * Any queried parameter, including compile or link status, reads as 1.
     */
    @Implementation protected static void glGetShaderiv(int shader, int name, int[] params, int offset) { params[offset] = 1; }
    @Implementation protected static void glGetProgramiv(int program, int name, int[] params, int offset) { params[offset] = 1; }
    @Implementation protected static void glBufferData(int target, int size, Buffer data, int usage) { calls.add("bufferData " + size); }
    /**
     * The two overloads log "buffer" and "array" differently. This lets a test tell whether
     * indices came from a bound element buffer or from a client-side Buffer.
     */
    @Implementation protected static void glDrawElements(int mode, int count, int type, int offset) { calls.add("drawElements buffer " + count); }
    @Implementation protected static void glDrawElements(int mode, int count, int type, Buffer indices) { calls.add("drawElements array " + count); }
    @Implementation protected static void glBindTexture(int target, int texture) { calls.add("bindTexture " + texture); }
    @Implementation protected static void glVertexAttrib4f(int index, float x, float y, float z, float w) { calls.add("color " + x + " " + y + " " + z + " " + w); }
    @Implementation protected static void glViewport(int x, int y, int width, int height) { calls.add("viewport " + width + "x" + height); }
    @Implementation protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) { calls.add("attach " + texture); }
}
