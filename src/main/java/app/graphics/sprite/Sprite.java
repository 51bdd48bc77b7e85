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
 * Textured quad drawn at position. Each draw overwrites the renderer's shared modelMatrix and
 * mvpMatrix, so neither keeps a value between sprites.
 */
public class Sprite {

    public float alpha = 1;
    public PointF position = new PointF();
    public FloatBuffer vertexBuffer;        //buffer holding the vertices
    public ShortBuffer indexBuffer;
    public int texture = -1;
    public String texturePath;

    public Sprite(PointF position, String texturePath, PointF textureAtlasSize, PointF spriteSize) {
        this.texturePath = texturePath;
        this.position = position;
        // Both rectangles are the same and anchored at 0,0, so the image must sit in the atlas's
        // top-left corner at its drawn size.
        vertexBuffer = MeshBuffers.createVertexBuffer( new RectF(0,0,spriteSize.x, spriteSize.y), new RectF(0,0,spriteSize.x,spriteSize.y), new PointF(textureAtlasSize.x, textureAtlasSize.y));
        indexBuffer = MeshBuffers.createIndexBuffer();
        // Loading here needs a current GL context; call loadTexture once the context is
        // recreated, because old texture ids no longer apply.
        this.texture = TextureLoader.loadAsset(this.texturePath, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);
    }


    /**
     * Only the buffer references are dropped; the texture id stays. Calling draw afterwards throws
     * NullPointerException.
     */
    public void release() {
        vertexBuffer = null;
        indexBuffer = null;
    }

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

        // Vertices are interleaved as 5 floats, 3 position then 2 texture, so the stride is 5*4 =
        // 20 bytes. The attribute pointer reads from the buffer's current position, so position(3)
        // on the next line starts the texture pointer 12 bytes in.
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
                position.x, position.y, 1f);

        // Calculate the projection and view transformation
        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix,
                0, renderer.modelMatrix, 0);
        // The result is projection * view * model.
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
