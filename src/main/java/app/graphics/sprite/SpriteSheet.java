/*
 * An eight-frame sheet in which each frame is a 200x200 quad sampling a different 200x200 cell of
 * one 1024x512 texture. Whoever draws it picks the current frame through frameIndex and places it
 * at position.
 */
package app.graphics.sprite;

import support.mesh.MeshBuffers;
import app.gfx.TextureLoader;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class SpriteSheet {
    public  float alpha = 1;
    public FloatBuffer[] frames = new FloatBuffer[8];
    public int columns = 4;
    /**
     * This must stay within 0..7 because it indexes frames directly.
     */
    public int frameIndex = 0;
    public float timer = 0;
    public PointF position;
    public ShortBuffer indexBuffer;
    public int texture = -1;

    public SpriteSheet(PointF position) {
        this.position = position;

        // Cells run four per row. For frame 5, column 5 % 4 = 1 and row 5 / 4 = 1, so it samples x
        // 200..400 and y 200..400; both rows fit in the 512-high texture.
        for (int i = 0; i < frames.length; i++) {
            frames[i] = MeshBuffers.createVertexBuffer(new RectF(
                            0,
                            0,
                            200, 200) ,
                    new RectF(
                            (i % columns) * 200,
                            (i / columns) * 200,
                            (i % columns) * 200 + 200,
                            (i / columns) * 200 + 200),
                    new PointF(1024, 512));
        }
        indexBuffer = MeshBuffers.createIndexBuffer();
        this.texture = TextureLoader.loadAsset("img/help_popup/help_sprite.png", GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    }
    /**
     * Fetches a fresh id from the same fixed path; like the constructor's load, it needs a current
     * GL context.
     */
    public final void reloadTexture() {
        this.texture = TextureLoader.loadAsset("img/help_popup/help_sprite.png", GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }

}
