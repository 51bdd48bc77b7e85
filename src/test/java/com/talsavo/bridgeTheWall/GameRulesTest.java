/*
 * Checks one rule per test behind the game's jobs: wall spawning by score band, the height offset,
 * bridge geometry in world units of 40 pixels, button hit tests, label layout, letterboxing, sound
 * limits, the contact that turns a bridge into a sensor, quad buffers and the texture cache. The
 * @Before launch gives each test a live renderer, whose physics world, sound pool and GL surface
 * the classes under test are built on.
 */
package com.talsavo.bridgeTheWall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;

import app.assets.SoundManager;
import app.game.objects.BodyTag;
import app.game.objects.Bridge;
import app.game.objects.BridgeContactListener;
import app.game.objects.Wall;
import app.game.screen.PlayScreen;
import app.gfx.TextLabel;
import app.gfx.TextureLoader;
import app.graphics.sprite.Button;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import support.mesh.MeshBuffers;

/**
 * The rules the jobs rest on, each through the game's own classes in the launched game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends GameTestBase {

    @Before
    public void start() {
        launch();
    }

    @Test
    public void wallsSpawnWithGapsAndShiftsByScoreBand() {
        PlayScreen game = game();
        Wall last = game.platforms.get(game.platforms.size() - 1);
        float right = last.x + last.width;
        // Scores 100, 101, 201 and 301 fall in four bands; each row gives min and max gap in x,
        // min and max nextGap, and a base shift in y that may be up to 50 more. At score 101, for
        // example, the next wall starts 200 to 300 past the right end of the wall that was last
        // before the loop and moves 30 to 80 in y.
        int[] scores = {100, 101, 201, 301};
        float[][] bands = {{150, 200, 300, 500, 0}, {200, 300, 200, 400, 30}, {300, 400, 200, 300, 60}, {400, 500, 300, 450, 80}};
        for (int band = 0; band < scores.length; band++) {
            game.score = scores[band];
            float[] b = bands[band];
            for (int i = 0; i < 40; i++) {
                game.spawnPlatform();
                float gapX = game.nextPlatform.x - right;
                float shiftY = Math.abs(game.nextPlatform.y - last.y);
                assertTrue(gapX >= b[0] && gapX <= b[1]);
                assertTrue(game.nextGap >= b[2] && game.nextGap <= b[3]);
                assertTrue(shiftY >= b[4] - 0.001f && shiftY <= b[4] + 50.001f);
            }
        }
    }

    @Test
    public void randomOffsetPrefersHeightsBetween150And400() {
        for (int i = 0; i < 20; i++) {
            // 390 + 30 would pass 400, so the offset is subtracted, giving 360; 100 - 30 would
            // fall under 150, so it is added, giving 130; with 250 neither 450 nor -50 is in range
            // and -50 comes back. Twenty repeats show no randomness in these cases.
            assertEquals(360, game().randomOffset(390, 30, 0), 0);
            assertEquals(130, game().randomOffset(100, 30, 0), 0);
            assertEquals(-50, game().randomOffset(200, 250, 0), 0);
        }
    }

    @Test
    public void bridgeSpansFromInsideOneWallToInsideTheNext() {
        PlayScreen game = game();
        // The bridge runs from (545, 285), 5 inside the first wall's right end at 550, to (705,
        // 325), so its length is hypot(160, 40), about 164.9, and its body sits at 545 / 40 =
        // 13.625 world units.
        game.connectPlatforms(game.platforms.get(0), game.platforms.get(1));
        Bridge bridge = game.ropes.get(0);
        assertEquals(545, bridge.x, 0);
        assertEquals(285, bridge.y, 0);
        assertEquals(Math.hypot(160, 40), bridge.length, 0.01);
        assertEquals(Math.atan2(40, 160), bridge.angle, 0.0001);
        assertEquals(4, bridge.segments.size());
        assertEquals(545 / 40f, bridge.body.getPosition().x, 0.0001f);

        // A flat 400 long bridge has 10 segments; segment 1 has size 400 / 437, about 0.915, and
        // lies at x 43 times that, about 39.36.
        Bridge flat = new Bridge(new PointF(0, 0), 400, 0, game.world, game.cameraOffset);
        assertEquals(10, flat.segments.size());
        assertEquals(400 / 437f, flat.segments.get(1).size, 0.0001f);
        assertEquals(43 * 400 / 437f, flat.segments.get(1).x, 0.001f);
        PolygonShape shape = (PolygonShape) flat.body.getFixtureList().getShape();
        // The body's shape centroid is 5 along, half of 400 over 40, and 0.125 down.
        assertEquals(5, shape.m_centroid.x, 0.0001f);
        assertEquals(0.125f, shape.m_centroid.y, 0.0001f);
    }

    @Test
    public void buttonsTakeOnlyTouchesStrictlyInsideWhileEnabled() {
        SoundManager sound = renderer.soundManager;
        Button button = new Button(new PointF(100, 100), new PointF(50, 50));
        // The button spans 100 to 150 on each axis and its edges count as outside, so (100, 120),
        // (150, 120) and (120, 150) miss, while (101, 149) hits only once the button is enabled
        // again.
        button.handleTouch(new PointF(100, 120), sound);
        button.handleTouch(new PointF(150, 120), sound);
        button.handleTouch(new PointF(120, 150), sound);
        assertFalse(button.pressed);
        button.enabled = false;
        button.handleTouch(new PointF(120, 120), sound);
        assertFalse(button.pressed);
        button.enabled = true;
        button.handleTouch(new PointF(101, 149), sound);
        assertTrue(button.pressed);
    }

    @Test
    public void textLabelPlacesTextByTypeAndAlignAndMapsGlyphs() {
        TextLabel label = new TextLabel(100, 50, "1xm", "0123456789m", "img/play_screen/score_num_sprite.png", 512, 64, 10, 20, 1, 3);
        // Each character maps to its index in "0123456789m": '1' to 1, 'm' to 10, and 'x', not in
        // the set, to 0.
        assertArrayEquals(new int[]{1, 0, 10}, label.glyphIndices);
        // At scale 1, type 1 with align 3 leaves the label at its origin (100, 50); the later
        // pairs show how scale, type and align move it, and with origin 0 type 3 and align 1 land
        // where type 5 and align 5 did from (100, 50).
        assertLayout(label, 1, 3, 100, 50);
        label.scale = 2;
        assertLayout(label, 2, 4, 40, 10);
        assertLayout(label, 5, 5, 70, 30);
        label.originX = 0;
        label.originY = 0;
        assertLayout(label, 3, 1, 70, 30);
    }

    private static void assertLayout(TextLabel label, int type, int textAlign, float x, float y) {
        label.type = type;
        label.textAlign = textAlign;
        label.layout();
        assertEquals(x, label.x, 0);
        assertEquals(y, label.y, 0);
    }

    @Test
    public void letterboxScalesTheSceneAndTouchesMapBack() {
        // A 2400 x 1080 surface is wider than 960 x 540: the scale is 1080 / 540 = 2, the scene is
        // 1920 wide and centred with offsetX (2400 - 1920) / 2 = 240.
        renderer.onSurfaceChanged(null, 2400, 1080);
        frame();
        assertEquals(2, renderer.projectionScale, 0);
        assertEquals(240, renderer.offsetX);
        assertEquals(0, renderer.offsetY);
        assertEquals(1920, renderer.viewWidth);
        // Touch (340, 160) maps back to ((340 - 240) / 2, 160 / 2) = (50, 80), and the play
        // button's scaled point still starts the run.
        PointF world = renderer.toWorldPoint(340, 160);
        assertEquals(50, world.x, 0);
        assertEquals(80, world.y, 0);
        tap(330 * 2 + 240, 191 * 2);
        assertEquals(0, renderer.screenState);

        // A 960 x 720 surface keeps scale 1 and bars the height instead: offsetY = (720 - 540) / 2
        // = 90.
        renderer.onSurfaceChanged(null, 960, 720);
        frame();
        assertEquals(1, renderer.projectionScale, 0);
        assertEquals(0, renderer.offsetX);
        assertEquals(90, renderer.offsetY);
    }

    @Test
    public void soundPlaysOnlyLoadedIdsWhileOnAndClampsVolume() {
        SoundManager sound = renderer.soundManager;
        ShadowSoundPool pool = shadowOf(sound.soundPool);
        ShadowSoundPool.Playback engine = pool.getResourcePlaybacks(R.raw.car_running).get(0);
        // The engine sound started at launch plays at volume 0.25 and loops without end, as loop
        // -1 means in SoundPool.
        assertEquals(0.25f, engine.leftVolume, 0);
        assertEquals(-1, engine.loop);

        pool.clearPlayed();
        // An id that was never loaded plays nothing and returns -1; volume arguments above 1 are
        // clamped to 1; with sound off playSound returns -1 and nothing is played.
        assertEquals(-1, sound.play(-1, 1, 5, false));
        sound.play(sound.bridgeJointSoundId, 3, 5, false);
        assertEquals(1f, pool.getResourcePlaybacks(R.raw.bridge_joint_added).get(0).leftVolume, 0);
        sound.settings.isSoundOn = false;
        assertEquals(-1, sound.playSound(sound.bridgeCreatedSoundId));
        assertFalse(pool.wasResourcePlayed(R.raw.bridge_created_sound));
    }

    @Test
    public void onlyTheChassisTurnsABridgeIntoASensor() {
        // A world separate from the game, with the game's contact listener: a box tagged
        // BodyTag(1) falls onto one bridge and an untagged box onto another 1000 units away; after
        // 60 steps of 1/60 s only the first bridge's fixture has become a sensor.
        World world = new World(new Vec2(0, 9.8f), true);
        world.setContactListener(new BridgeContactListener());
        PointF offset = new PointF();
        Bridge underChassis = new Bridge(new PointF(0, 200), 400, 0, world, offset);
        Bridge underWheel = new Bridge(new PointF(1000, 200), 400, 0, world, offset);
        Body chassis = dropBox(world, 200, 180);
        chassis.setUserData(new BodyTag(1));
        dropBox(world, 1200, 180);
        for (int i = 0; i < 60; i++) {
            world.step(1 / 60f, 6, 2);
        }
        assertTrue(underChassis.body.getFixtureList().isSensor());
        assertFalse(underWheel.body.getFixtureList().isSensor());
    }

    /**
     * Makes a dynamic 0.4 x 0.4 box of density 1 at a point given in pixels, divided by 40 into
     * world units.
     */
    private static Body dropBox(World world, float x, float y) {
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        def.position.set(x / 40, y / 40);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.2f, 0.2f);
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = 1;
        body.createFixture(fixture);
        return body;
    }

    @Test
    public void quadsMapTheRegionOverTheAtlasInTwoTriangles() {
        // Region 0..50 of a 64 x 64 atlas gives u and v up to 50 / 64 = 0.78125, with corners in
        // the order top left, bottom left, bottom right, top right.
        FloatBuffer quad = MeshBuffers.createVertexBuffer(new RectF(0, -42, 50, 8), new RectF(0, 0, 50, 50), new PointF(64, 64));
        float[] vertices = new float[20];
        quad.get(vertices);
        float u = 50 / 64f;
        assertArrayEquals(new float[]{0, -42, 0, 0, 0, 0, 8, 0, 0, u, 50, 8, 0, u, u, 50, -42, 0, u, 0}, vertices, 0);
        // The four argument form takes the y extent first, so vertex 0 is (-128, -32); float 13 is
        // the u of the bottom right corner, 1 over the whole texture.
        FloatBuffer body = MeshBuffers.createVertexBuffer(-32, -128, 32, 128);
        assertEquals(-128, body.get(0), 0);
        assertEquals(-32, body.get(1), 0);
        assertEquals(1, body.get(13), 0);
        ShortBuffer indices = MeshBuffers.createIndexBuffer();
        short[] order = new short[6];
        indices.get(order);
        assertArrayEquals(new short[]{0, 1, 2, 0, 2, 3}, order);
    }

    @Test
    public void texturesAreCachedByPathAndMissingOnesAreNot() {
        // A second load of the same path returns the cached handle whatever size is passed;
        // unloading removes the entry, and a missing file returns 0 and is never cached.
        int sky = TextureLoader.loadAsset("img/play_screen/background_sky.png", 0, 0);
        assertEquals(sky, TextureLoader.loadAsset("img/play_screen/background_sky.png", 1, 1));
        TextureLoader.unloadAsset("img/play_screen/background_sky.png");
        assertFalse(TextureLoader.cache.containsKey("asset_img/play_screen/background_sky.png"));
        assertEquals(0, TextureLoader.loadAsset("img/none.png", 0, 0));
        assertFalse(TextureLoader.cache.containsKey("asset_img/none.png"));
    }
}
