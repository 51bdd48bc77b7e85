/*
 * Holds the mountain background layer: a quad mesh, the texture id and the scroll, alpha and
 * vertical offset values read by whatever draws it. The texture uses mirrored repeat on its first
 * axis and clamps on its second.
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
 * The mountain layer is drawn at offsetY 28, that much lower than the sky layer.
 */
public class MountainBackground {
    public FloatBuffer vertices;
    public ShortBuffer indices;

    /**
     * Starts at 0. Nothing in this class changes it.
     */
    public float scrollX;
    public float alpha = 1.0f;
    public float offsetY;

    /**
     * -1 means no texture has been loaded. The constructor and reloadTexture set it from
     * loadAsset.
     */
    public int textureId = -1;

    public MountainBackground() {
        scrollX = 0.0f;
        offsetY = 28.0f;

        vertices = MeshBuffers.createVertexBuffer(
                new RectF(0.0f, 0.0f, 2024.0f, 512.0f),
                new RectF(0.0f, 0.0f, 2024.0f, 512.0f),
                new PointF(1024.0f, 512.0f)
        );
        indices = MeshBuffers.createIndexBuffer();

        textureId = TextureLoader.loadAsset(
                "img/play_screen/background_mountain.png",
                GLES20.GL_MIRRORED_REPEAT, GLES20.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Refreshes only textureId, with the same wrap modes as the constructor. The mesh, scroll and
     * offset stay as they are.
     */
    public final void reloadTexture() {
        textureId = TextureLoader.loadAsset(
                "img/play_screen/background_mountain.png",
                GLES20.GL_MIRRORED_REPEAT, GLES20.GL_CLAMP_TO_EDGE
        );
    }
}
