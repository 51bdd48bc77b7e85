package app.graphics.sprite;

import support.mesh.MeshBuffers;
import app.assets.GameRenderer;
import app.gfx.TextureLoader;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Draws like Sprite but from x and y. draw does not check visible, so callers must skip hidden
 * sprites themselves.
 */
public class PositionedSprite
{
    public float alpha = 1;
    public boolean visible = true;
    public boolean pressed = false;
    public boolean clickable = true;
    public float x = 0;
    public float y = 0;
    public RectF bounds;

    public FloatBuffer vertexBuffer;
    public ShortBuffer indexBuffer;
    public int texture;
    public String texturePath;

    public PositionedSprite(float x,
                            float y,
                            String texturePath,
                            PointF textureAtlasSize,
                            RectF spriteSize, RectF bounds) {
        this.x = x;
        this.y = y;
        this.texturePath = texturePath;
        this.bounds = bounds;
        // spriteSize is both the quad and the texture region, so the region may lie anywhere in
        // the atlas but is drawn at its own pixel size.
        vertexBuffer = MeshBuffers.createVertexBuffer(spriteSize, spriteSize, new PointF(textureAtlasSize.x, textureAtlasSize.y));
        indexBuffer = MeshBuffers.createIndexBuffer();
        loadTexture();
    }

    /**
     * Final because the constructor calls it, so a subclass cannot run code here before its own
     * fields are set. Call it again once the GL context is recreated.
     */
    public final void loadTexture() {
        this.texture = TextureLoader.loadAsset(this.texturePath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * the draw method
     * draws the sprite
     * @param renderer - the renderer holding the shader handles and matrices
     */
    public void draw(GameRenderer renderer) {
        GLES20.glUniform1f(renderer.alphaUniform, this.alpha);

        // Interleaved layout is 3 position plus 2 texture floats, a 20-byte stride. position(3)
        // offsets the texture pointer by 3 floats.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(renderer.positionAttrib,
                3, GLES20.GL_FLOAT, false,
                5*4, vertexBuffer);
        vertexBuffer.position(3);
        // (# of coordinate values * 4 bytes per float)
        GLES20.glVertexAttribPointer(renderer.texCoordsAttrib, 2,
                GLES20.GL_FLOAT, false,
                5*4, vertexBuffer);
        // reset the Model Matrix to the Identitiy Matrix
        Matrix.setIdentityM(renderer.modelMatrix, 0);
        // repositioning
        Matrix.translateM(renderer.modelMatrix, 0,
                x, y, 1f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix,
                0, renderer.modelMatrix, 0);
        // The result is projection * view * model, as in Sprite.
        Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.projectionMatrix,
                0, renderer.modelViewMatrix, 0);
        // send the modelviewprojection matrix to the shader
        GLES20.glUniformMatrix4fv(renderer.matrixUniform, 1, false,
                renderer.mvpMatrix, 0);

        // bind the texture to be used
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // set the textureUniform handle in the shader to 0
        // so our shader knows to
        // use the texture stored in GL_TEXTURE0
        GLES20.glUniform1i(renderer.textureUniform, 0);
        // drawing the sprite
        // 6 = number of elements (2 triangles)
        // GLES20.GL_UNSIGNED_SHORT = the index's type (shorts)
        // indexBuffer = pointer to the index array
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,
                GLES20.GL_UNSIGNED_SHORT, indexBuffer);

    }
}
