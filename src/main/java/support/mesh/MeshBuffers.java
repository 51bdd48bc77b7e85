package support.mesh;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Builds the quad buffers every draw reads and compiles the shaders. A vertex is 5 floats (x, y,
 * z, u, v), so the stride is 20 bytes and uv starts at float 3. Buffers are direct and in native
 * order, as GL needs.
 */
public class MeshBuffers {

    /**
     * Corners go top left, bottom left, bottom right, top right; u and v are the region divided by
     * the atlas size. For example, region 0..50 of a 64 wide atlas gives u 0 to 0.78.
     */
    public static FloatBuffer createVertexBuffer(RectF quad, RectF textureRegion, PointF atlasSize) {
        float u0 = textureRegion.left / atlasSize.x;
        float v0 = textureRegion.top / atlasSize.y;
        float u1 = textureRegion.right / atlasSize.x;
        float v1 = textureRegion.bottom / atlasSize.y;
        float[] vertices = {
                quad.left, quad.top, 0, u0, v0,
                quad.left, quad.bottom, 0, u0, v1,
                quad.right, quad.bottom, 0, u1, v1,
                quad.right, quad.top, 0, u1, v0
        };
        FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * A quad over the whole texture. The y extent comes first: Car passes its body as -32, -128,
     * 32, 128, a quad 256 wide and 64 high around the 150 x 30 chassis.
     */
    public static FloatBuffer createVertexBuffer(float top, float left, float bottom, float right) {
        return createVertexBuffer(new RectF(left, top, right, bottom), new RectF(0, 0, 1, 1), new PointF(1, 1));
    }

    /**
     * The two triangles of a quad: 0, 1, 2 and 0, 2, 3.
     */
    public static ShortBuffer createIndexBuffer() {
        short[] indices = {0, 1, 2, 0, 2, 3};
        ShortBuffer buffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(indices);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    /**
     * Compiles one shader of the given type; returns its handle, or 0 when it fails to compile.
     */
    public static int loadShader(String source, int shaderType) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.d("MeshBuffers", GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
