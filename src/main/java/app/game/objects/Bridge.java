/*
 * Builds a bridge as one static Box2D box, rotated by the given angle, plus a row of BridgeBlock
 * sprites laid along the same line for drawing. Pixel coordinates are divided by 40 to give Box2D
 * meters.
 */
package app.game.objects;

import android.graphics.PointF;

import java.util.ArrayList;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class Bridge {
    public float x;
    public float y;
    public float length;
    public float angle;
    public float angleDegrees;

    public Body body;
    public ArrayList<BridgeBlock> segments;

    public Bridge(PointF position, float allLength, float allAngle, World world, PointF worldPosition) {
        x = position.x;
        y = position.y;
        length = allLength;
        angle = allAngle;
        // Converts radians to degrees (180/π ≈ 57.2958), because BridgeBlock takes its angle in
        // degrees.
        angleDegrees = 57.295776f * angle;

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(x / 40.0f, y / 40.0f);
        body = world.createBody(bodyDef);

        PolygonShape shape = new PolygonShape();
        // The box centre sits half the length along the angle from the start point, raised 5 px.
        // For example, length 200 at angle 0 gives a half-length of 2.5 m and a centre of (2.5,
        // 0.125) m. The half-height 2.5/20 = 0.125 m makes the box 10 px thick.
        float l = allLength / 2.0f / 40.0f;
        float angleCos = (float)Math.cos(angle);
        float tx = (allLength / 2.0f) * angleCos / 40.0f;
        float angleSin = (float)Math.sin(angle);
        float ty = ((allLength / 2.0f) * angleSin + 5.0f) / 40.0f;
        shape.setAsBox(l, 2.5f / 20.0f, new Vec2(tx, ty), allAngle);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        body.createFixture(fixtureDef);
        // Type 3 is what BridgeContactListener checks before turning this fixture into a sensor.
        body.setUserData(new BodyTag(3));

        segments = new ArrayList<>();

        // Blocks step 43 px apart before scaling, and count rounds up. The scale makes count*43+7
        // equal the length. For example, length 200 gives count 5, scale 200/222 ≈ 0.90 and a step
        // of about 38.7 px.
        int count = (int)(allLength / 43.0f) + 1;
        float scale = allLength / (count * 43.0f + 7.0f);
        float sx = 43.0f * scale;
        for (int i = 0; i < count; i++) {
            float k = sx * i;
            segments.add(new BridgeBlock(
                    new PointF(
                            x + (float)Math.cos(allAngle) * k,
                            y + (float)Math.sin(allAngle) * k
                    ), angleDegrees, scale, worldPosition
            ));
        }
    }

    /**
     * Removes only the physics body. The segments list is left as it is.
     */
    public void destroy(World world) {
        world.destroyBody(body);
    }
}
