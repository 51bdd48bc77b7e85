/*
 * Builds a wall as a static Box2D box whose corner sits at the given position. It also holds
 * meshes and texture ids for drawing the wall strip and the bridge-joint image. draw sets the
 * vertex attributes, a translate-only model matrix and one quad draw for any buffer and texture
 * passed to it. touchingLeft and touchingRight start false and are only read in this class.
 */
package app.game.objects;

import support.mesh.MeshBuffers;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

import app.assets.GameRenderer;
import app.gfx.TextureLoader;

public class Wall {
    public boolean touchingRight;
    public boolean touchingLeft;

    public int wallTexture = -1;
    public int jointTexture = -1;

    public float width;
    public float y;
    public float x;

    /**
     * Keeps the caller's PointF itself, so later changes to it show here.
     */
    public PointF offset;
    public FloatBuffer jointVertices;
    public FloatBuffer wallVertices;

    public ShortBuffer indices;
    public Body body;

    public float alpha = 1.0f;

    public Wall(PointF position, float allWidth, World world, PointF allOffset) {
        touchingLeft = false;
        touchingRight = false;
        wallTexture = -1;
        jointTexture = -1;
        width = allWidth;
        x = position.x;
        y = position.y;

        offset = allOffset;

        // The wall mesh is as wide as the wall. loadTextures gives its texture GL_REPEAT on the
        // first axis.
        wallVertices = MeshBuffers.createVertexBuffer(
                new RectF(0.0f, 0.0f, width, 512.0f),
                new RectF(0.0f, 0.0f, width, 512.0f),
                new PointF(256.0f, 512.0f)
        );

        jointVertices = MeshBuffers.createVertexBuffer(
                -16.0f, -16.0f,
                16.0f, 16.0f
        );

        indices = MeshBuffers.createIndexBuffer();
        // Textures load before the physics body is made. loadTextures can be called again to
        // refresh both ids.
        loadTextures();

        BodyDef bodyDef = new BodyDef();
        // The body keeps Box2D's default static type and is placed at position/40 in meters.
        bodyDef.position.set(x / 40.0f, y / 40.0f);

        body = world.createBody(bodyDef);

        PolygonShape  shape = new PolygonShape();
        float hx = width / 2.0f / 40.0f;
        float hy = 5.0f / 40.0f;
        // An offset equal to the half-extents puts the box's corner at the body origin, so the box
        // spans x 0 to width and y 0 to 10 px. For example, width 400 gives hx 5 m and a box from
        // (0, 0) to (10, 0.25) m.
        shape.setAsBox(hx, hy, new Vec2(hx, hy), 0.0f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // No BodyTag is set, so BridgeContactListener ignores contacts with this wall.
        body.createFixture(fixtureDef);
    }

    /**
     * Both ids are fetched from loadAsset, with the wall texture repeating on its first axis and
     * the joint image clamped.
     */
    public final void loadTextures() {
        wallTexture = TextureLoader.loadAsset(
                "img/play_screen/wall.png",
                GLES20.GL_REPEAT, GLES20.GL_CLAMP_TO_EDGE
        );
        jointTexture = TextureLoader.loadAsset(
                "img/play_screen/bridge_joint.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Works like Car.draw but without rotation. Vertices hold 5 floats at a stride of 20 bytes,
     * with position at offset 0 and texture coords at 3. position is in pixels and z is 1.
     */
    public final void draw(GameRenderer renderer, FloatBuffer buffer, PointF position, int textureId) {
        ((Buffer) buffer).position(0);
        GLES20.glVertexAttribPointer(
                renderer.positionAttrib,
                3,
                GLES20.GL_FLOAT,
                false, 20,
                buffer
        );

        ((Buffer) buffer).position(3);
        GLES20.glVertexAttribPointer(
                renderer.texCoordsAttrib,
                2,
                GLES20.GL_FLOAT,
                false, 20,
                buffer
        );

        Matrix.setIdentityM(renderer.modelMatrix, 0);
        // The model matrix only translates, so the quad is drawn axis-aligned at the given
        // position.
        Matrix.translateM(renderer.modelMatrix, 0, position.x, position.y, 1.0f);
        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix, 0, renderer.modelMatrix, 0);
        Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.projectionMatrix, 0, renderer.modelViewMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.matrixUniform, 1, false, renderer.mvpMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(renderer.textureUniform, 0);
        // One alpha value is shared by both the wall and joint quads drawn through this object.
        GLES20.glUniform1f(renderer.alphaUniform, alpha);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                6,
                GLES20.GL_UNSIGNED_SHORT,
                indices
        );
    }

    /**
     * Removes only the physics body. The GL buffers and texture ids are kept.
     */
    public void destroy(World world) {
        world.destroyBody(body);
    }

    public boolean isTouchingLeft() {
        return touchingLeft;
    }

    public boolean isTouchingRight() {
        return touchingRight;
    }
}
