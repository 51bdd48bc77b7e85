/*
 * A map tile that holds one quad mesh and two texture ids, one for a base image and one for an
 * overlay, plus its position, bounds and visible, solid and selected flags. Both textures load at
 * construction and reload together.
 */
package app.graphics.sprite;

import support.mesh.MeshBuffers;
import app.gfx.TextureLoader;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Tile
{

    public float alpha = 1;
    public boolean visible = true;
    public boolean solid = true;
    public boolean selected = false;

    /**
     * The mesh is built from spriteSize only, so x and y do not move it; whoever draws the tile
     * has to translate by them.
     */
    public float x;
    public float y;
    public RectF bounds;

    public FloatBuffer vertexBuffer;        //buffer holding the vertices
    public ShortBuffer indexBuffer;

    public int texture;
    public int overlayTexture;

    public String basePath;
    public String overlayPath;

    public Tile(float x, float y, boolean visible, String texturePath,
                String overlayPath, PointF textureAtlasSize, RectF spriteSize, RectF r)
    {
        this.x = x;
        this.y = y;
        this.visible = visible;
        this.basePath = texturePath;
        this.overlayPath = overlayPath;
        this.bounds = r;
        // The same spriteSize rect serves as both the quad geometry and the texture region within
        // the atlas, so the tile shows exactly the atlas area it measures.
        vertexBuffer = MeshBuffers.createVertexBuffer(spriteSize, spriteSize, new PointF(textureAtlasSize.x, textureAtlasSize.y));
        indexBuffer = MeshBuffers.createIndexBuffer();

        // The base texture loads first, then the overlay, each from its own path with edge
        // clamping on both axes.
        this.texture = TextureLoader.loadAsset(basePath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        this.overlayTexture = TextureLoader.loadAsset(overlayPath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    }

    /**
     * Both ids are refreshed from the stored paths, which stay unchanged, so texture and
     * overlayTexture point at the same images again.
     */
    public final void reloadTextures() {
        this.texture = TextureLoader.loadAsset(basePath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
        this.overlayTexture = TextureLoader.loadAsset(overlayPath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }
}
