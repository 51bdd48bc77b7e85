/*
 * Holds one drawable bridge plank: its position, angle in degrees, scale, a quad mesh and the
 * bridge_block texture id. The world offset PointF is kept by reference.
 */
package app.game.objects;

import support.mesh.MeshBuffers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gfx.TextureLoader;

public class BridgeBlock {
    public float x;
    public float y;
    public float angle;
    public FloatBuffer vertices;
    public ShortBuffer indices;
    public PointF worldOffset;
    public float size;

    public int textureId;
    public float alpha;

    public BridgeBlock(PointF position, float allAngle, float allSize, PointF allOffset) {
        textureId = -1;
        alpha = 1.0f;
        size = 1.0f;
        x = position.x;
        y = position.y;
        angle = allAngle;
        size = allSize;
        worldOffset = allOffset;

        // The first rectangle starts at x 0, which matches Bridge placing each block's position at
        // its start along the line.
        vertices = MeshBuffers.createVertexBuffer(
                new RectF(0.0f, -42.0f, 50.0f, 8.0f),
                new RectF(0.0f, 0.0f, 50.0f, 50.0f),
                new PointF(64.0f, 64.0f)
        );
        indices = MeshBuffers.createIndexBuffer();

        textureId = TextureLoader.loadAsset(
                "img/play_screen/bridge_block.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Refreshes only textureId. The vertex and index buffers stay as they were built in the
     * constructor.
     */
    public final void reloadTexture() {
        textureId = TextureLoader.loadAsset(
                "img/play_screen/bridge_block.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );
    }
}
