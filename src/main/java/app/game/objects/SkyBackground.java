/*
 * Holds the sky background layer: a quad mesh, the texture id and the scroll, alpha and vertical
 * offset values read by whatever draws it. The texture uses mirrored repeat on its first axis and
 * clamps on its second.
 */
package app.game.objects;

import support.mesh.MeshBuffers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import app.gfx.TextureLoader;

/**
 * Same layout as MountainBackground, but drawn at offsetY 0, 28 above the mountain layer.
 */
public class SkyBackground {
    public FloatBuffer vertices;
    public ShortBuffer indices;

    /**
     * Starts at 0. Nothing in this class changes it.
     */
    public float scrollX;
    public float alpha = 1.0f;
    public float offsetY;

    /**
     * -1 until a load is done. The constructor and reloadTexture set it from loadAsset.
     */
    public int textureId = -1;

    public SkyBackground() {
        scrollX = 0.0f;
        offsetY = 0.0f;

        vertices = MeshBuffers.createVertexBuffer(
                new RectF(0.0f, 0.0f, 2024.0f, 512.0f),
                new RectF(0.0f, 0.0f, 2024.0f, 512.0f),
                new PointF(1024.0f, 512.0f)
        );
        indices = MeshBuffers.createIndexBuffer();

        textureId = TextureLoader.loadAsset(
                "img/play_screen/background_sky.png",
                GLES20.GL_MIRRORED_REPEAT, GLES20.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Only the texture id is fetched again, with the constructor's wrap modes. The mesh, scroll
     * and offset are untouched.
     */
    public final void reloadTexture() {
        textureId = TextureLoader.loadAsset(
                "img/play_screen/background_sky.png",
                GLES20.GL_MIRRORED_REPEAT, GLES20.GL_CLAMP_TO_EDGE
        );
    }
}
