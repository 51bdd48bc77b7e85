/*
 * Builds a car in Box2D as a box chassis and two circle wheels, joined by motorised revolute
 * joints. It also keeps the textures and quad meshes used to draw the parts. Pixel positions are
 * divided by 40 to give Box2D meters. draw writes the vertex attributes, computes the
 * model-view-projection matrix in the renderer's shared matrix fields and draws one quad for
 * whatever buffer, position, angle and texture it is given.
 */
package app.game.objects;

import support.mesh.MeshBuffers;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

import app.assets.GameRenderer;
import app.gfx.TextureLoader;

public class Car {
    /**
     * A texture field of -1 means no id has been loaded yet. Both are set in the constructor and
     * again by reloadTextures.
     */
    public int bodyTexture = -1;
    public int wheelTexture = -1;

    public FloatBuffer bodyVertices;
    public FloatBuffer wheelVertices;
    public ShortBuffer indices;

    public Body chassisBody;
    public Body frontWheelBody;
    public Body rearWheelBody;

    public float previousRearWheelAngle;
    public float chassisAngleDegrees;
    public float previousChassisAngle;

    /**
     * Starts at (0, 0). getMovement returns this same object, not a copy.
     */
    public PointF movement;
    public float frontWheelAngleDegrees;
    public float rearWheelAngleDegrees;

    /**
     * Box2D revolute motor speed in radians per second. It is copied into both joint defs when the
     * car is built.
     */
    public float motorSpeed;
    public RevoluteJoint frontMotor;
    public RevoluteJoint rearMotor;

    public Vec2 previousRearWheelPosition;
    public Vec2 previousChassisPosition;
    public Vec2 previousFrontWheelPosition;

    public PointF worldOffset;
    public float originX;
    public float originY;

    public PointF frontWheelPosition;
    public PointF rearWheelPosition;
    public float previousFrontWheelAngle;

    public float alpha;

    public Car(PointF position, World world, PointF worldPosition) {
        alpha = 1.0f;
        bodyTexture = -1;
        this.movement = new PointF();
        frontWheelAngleDegrees = 0.0f;
        rearWheelAngleDegrees = 0.0f;
        motorSpeed = 5.0f;
        wheelTexture = -1;

        originX = position.x;
        originY = position.y;

        // Wheel centres are 25 px along y from the chassis origin, with the front wheel 40 px
        // ahead on x and the rear wheel 44 px behind.
        frontWheelPosition = new PointF(originX + 40.0f, originY + 25.0f);
        rearWheelPosition = new PointF(originX - 44.0f, originY + 25.0f);

        // Keeps the caller's PointF itself, so later changes to it show here.
        worldOffset = worldPosition;

        bodyVertices = MeshBuffers.createVertexBuffer(
                -32.0f, -128.0f,
                32.0f, 128.0f
        );

        wheelVertices = MeshBuffers.createVertexBuffer(
                -32.0f, -32.0f,
                32.0f, 32.0f
        );

        // One index buffer is shared by the body and wheel quads. draw uses its first 6 indices.
        indices = MeshBuffers.createIndexBuffer();

        bodyTexture = TextureLoader.loadAsset(
                "img/play_screen/car_body.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );

        wheelTexture = TextureLoader.loadAsset(
                "img/play_screen/car_wheel.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );

        // The chassis is a dynamic body at the origin in meters. For example, an origin of (200,
        // 100) px becomes (5, 2.5) m.
        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(originX / 40.0f, originY / 40.0f);
        bodyDef.type = BodyType.DYNAMIC;

        chassisBody = world.createBody(bodyDef);

        PolygonShape chassisShape = new PolygonShape();
        // Half-extents of a 150×30 px box: 1.875 m by 0.375 m.
        float fx = 150.0f / 2.0f / 40.0f;
        float fy = 30.0f / 2.0f / 40.0f;

        chassisShape.setAsBox(fx, fy);

        FixtureDef chassisFixtureDef = new FixtureDef();
        chassisFixtureDef.shape = chassisShape;
        // Low density with full friction on the chassis. The wheels get the same density and
        // Box2D's default friction.
        chassisFixtureDef.density = 0.1f;
        chassisFixtureDef.friction = 1.0f;

        chassisBody.createFixture(chassisFixtureDef);
        // Type 1 is what BridgeContactListener looks for. The wheels get no tag, so their contacts
        // are ignored there.
        chassisBody.setUserData(new BodyTag(1));

        BodyDef wheelDef = new BodyDef();
        wheelDef.position.set(
                frontWheelPosition.x / 40.0f,
                frontWheelPosition.y / 40.0f
        );
        wheelDef.type = BodyType.DYNAMIC;
        frontWheelBody = world.createBody(wheelDef);

        CircleShape wheelShape = new CircleShape();
        // A 50 px diameter gives a radius of 25 px, or 0.625 m.
        wheelShape.m_radius = 50.0f / 2.0f / 40.0f;

        FixtureDef wheelFixtureDef = new FixtureDef();
        wheelFixtureDef.density = 0.1f;
        wheelFixtureDef.shape = wheelShape;

        frontWheelBody.createFixture(wheelFixtureDef);

        BodyDef rearWheelDef = new BodyDef();
        rearWheelDef.position.set(
                rearWheelPosition.x / 40.0f,
                rearWheelPosition.y / 40.0f
        );
        rearWheelDef.type = BodyType.DYNAMIC;

        rearWheelBody = world.createBody(rearWheelDef);

        CircleShape rearWheelShape = new CircleShape();
        rearWheelShape.m_radius = 50.0f / 2.0f / 40.0f;

        FixtureDef rearWheelFixtureDef = new FixtureDef();
        rearWheelFixtureDef.density = 0.1f;
        rearWheelFixtureDef.shape = rearWheelShape;

        rearWheelBody.createFixture(rearWheelFixtureDef);

        RevoluteJointDef frontJointDef = new RevoluteJointDef();
        // initialize takes the anchor in world coordinates. Using the wheel's centre makes each
        // wheel turn about its own middle.
        frontJointDef.initialize(
                chassisBody,
                frontWheelBody,
                frontWheelBody.getWorldCenter()
        );

        frontJointDef.motorSpeed = motorSpeed;
        // Both joints get the same speed and torque cap, so both wheels drive together. Changing
        // motorSpeed later does not reach the joints; the new speed must be set on frontMotor and
        // rearMotor.
        frontJointDef.maxMotorTorque = 10000.0f;
        frontJointDef.enableMotor = true;

        // createJoint returns a Joint. The cast holds because the def is a RevoluteJointDef.
        this.frontMotor = (RevoluteJoint)world.createJoint(frontJointDef);

        RevoluteJointDef rearJointDef = new RevoluteJointDef();
        rearJointDef.initialize(
                chassisBody,
                rearWheelBody,
                rearWheelBody.getWorldCenter()
        );

        rearJointDef.motorSpeed = motorSpeed;
        rearJointDef.maxMotorTorque = 10000.0f;
        rearJointDef.enableMotor = true;

        this.rearMotor = (RevoluteJoint)world.createJoint(rearJointDef);
    }

    public PointF getMovement() {
        return movement;
    }

    /**
     * Refreshes both texture ids. The meshes and physics bodies are left unchanged.
     */
    public final void reloadTextures() {
        bodyTexture = TextureLoader.loadAsset(
                "img/play_screen/car_body.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );
        wheelTexture = TextureLoader.loadAsset(
                "img/play_screen/car_wheel.png",
                GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE
        );
    }

    /**
     * Draws one quad, with the buffer, pixel position, angle in degrees and texture chosen by the
     * caller. Each vertex holds 5 floats, 3 for position and 2 for texture coords, which gives a
     * stride of 20 bytes.
     */
    public final void draw(GameRenderer renderer, FloatBuffer buffer, PointF position, float angle, int textureId) {
        ((Buffer) buffer).position(0);
        GLES20.glVertexAttribPointer(
                renderer.positionAttrib,
                3,
                GLES20.GL_FLOAT,
                false,
                20,
                buffer
        );

        ((Buffer) buffer).position(3);
        GLES20.glVertexAttribPointer(
                renderer.texCoordsAttrib,
                2,
                GLES20.GL_FLOAT,
                false,
                20,
                buffer
        );

        Matrix.setIdentityM(renderer.modelMatrix, 0);
        // Translates, then rotates about z, so the quad turns about its own origin before being
        // moved. The z translation is 1.
        Matrix.translateM(renderer.modelMatrix, 0, position.x, position.y, 1.0f);
        Matrix.rotateM(renderer.modelMatrix, 0, angle, 0.0f, 0.0f, 1.0f);
        // Computes MVP = projection × view × model. The result goes into renderer fields that
        // every later draw overwrites.
        Matrix.multiplyMM(renderer.modelViewMatrix, 0, renderer.viewMatrix, 0, renderer.modelMatrix, 0);
        Matrix.multiplyMM(renderer.mvpMatrix, 0, renderer.projectionMatrix, 0, renderer.modelViewMatrix, 0);

        GLES20.glUniformMatrix4fv(renderer.matrixUniform, 1, false, renderer.mvpMatrix, 0);

        // Binds the texture to whichever unit is active. The sampler uniform is pointed at unit 0.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(renderer.textureUniform, 0);
        // The same alpha applies to every part drawn through this car.
        GLES20.glUniform1f(renderer.alphaUniform, alpha);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES,
                6,
                GLES20.GL_UNSIGNED_SHORT,
                indices
        );
    }
}
