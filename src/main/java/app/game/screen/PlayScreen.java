/*
 * Runs the driving level: a Box2D world holds the car and a chain of platforms, bridges join
 * platforms, and draw renders it all through the renderer's shared matrices and shader slots. The
 * constructor loads assets and creates the world. initLevel then builds the car and the first two
 * platforms, sets the camera and plans the next platform. reset destroys the tracked bodies and
 * calls initLevel again. cameraOffset is one PointF handed to each Car, Wall and Bridge as it is
 * built, and updateCamera changes it in place.
 */
package app.game.screen;

import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.assets.GameRenderer;
import app.assets.SoundManager;
import app.assets.TextureBunch;
import app.gfx.TextLabel;
import app.game.objects.Bridge;
import app.game.objects.BridgeBlock;
import app.game.objects.BridgeContactListener;
import app.game.objects.Car;
import app.game.objects.MountainBackground;
import app.game.objects.SkyBackground;
import app.game.objects.Wall;
import app.graphics.sprite.PositionedSprite;
import app.prefs.SettingsStore;

import java.util.ArrayList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.World;

public class PlayScreen extends Screen {

    /**
     * Screen point where the camera holds the car; updateCamera subtracts the car origin from it.
     */
    public static final PointF CAR_SCREEN_POSITION = new PointF(240, 270);

    public GameRenderer game;
    public SoundManager soundManager;
    public SettingsStore settings;
    public PointF focus;

    public SkyBackground skyBackground;
    public MountainBackground mountainBackground;
    public Car car;
    public ArrayList<Wall> platforms;
    public ArrayList<Bridge> ropes;
    public PositionedSprite pauseButton;
    public TextLabel scoreDisplay;

    /**
     * Stream id of the engine loop, -1 until one is started. reset keeps it, so a restarted level
     * reuses the same stream.
     */
    public int carSoundId = -1;

    /**
     * reset replaces this with a fresh PointF before initLevel, so the objects built at that point
     * receive the new instance.
     */
    public PointF cameraOffset;

    /**
     * reset puts this, score and nextSpeedUpScore back to 0, 0 and 10.
     */
    public float stepAccumulator = 0;
    public int score = 0;
    public int nextSpeedUpScore = 10;

    public PointF nextPlatform;
    public float nextGap;

    public boolean fallen = false;
    public boolean paused = false;
    public boolean pauseRequested = false;

    /**
     * Gravity is +9.8 on y, and screen y grows downward here, so bodies fall down the screen.
     */
    public World world;

    public PlayScreen(GameRenderer game) {
        super();

        platforms = new ArrayList<>();
        ropes = new ArrayList<>();
        nextPlatform = new PointF();

        this.game = game;
        this.soundManager = game.soundManager;
        this.settings = game.settings;

        TextureBunch.loadTextures(TextureBunch.playScreenTextures);
        game.soundManager.loadSound(1);

        world = new World(new Vec2(0, 9.8f), true);
        world.setContactListener(new BridgeContactListener());

        // Created before initLevel runs, since Car and Wall are built with it.
        cameraOffset = new PointF();

        this.scoreDisplay = new TextLabel(945, 15, "0m", "0123456789m", "img/play_screen/score_num_sprite.png", 512, 64, 32, 44, 2, 3);

        this.pauseButton = new PositionedSprite(15, 479, "img/play_screen/pause_button.png", new PointF(64, 64), new RectF(0, 0, 64, 64), new RectF(-10, -10, 60, 56));

        this.skyBackground = new SkyBackground();
        this.mountainBackground = new MountainBackground();

        this.initLevel();
    }

    /**
     * The bridge is anchored 5 units inside the left platform's right edge and 5 inside the right
     * one's left edge, each at its platform's y. Its length is the distance between the anchors
     * and its angle is the atan2 in radians. Example: walls (x 0, width 550, y 285) and (x 700, y
     * 325) give anchors (545, 285) and (705, 325), so the length is about 164.9 and the angle
     * about 0.245.
     */
    public final void connectPlatforms(Wall leftWall, Wall rightWall) {
        PointF connectionFrom = new PointF(leftWall.x + leftWall.width - 5, leftWall.y);
        PointF connectionTo = new PointF(rightWall.x + 5, rightWall.y);

        PointF bridgeSize = new PointF(PointF.length(connectionTo.x - connectionFrom.x , connectionTo.y - connectionFrom.y), 0);
        float bridgeAngle = (float)Math.atan2(connectionTo.y - connectionFrom.y, connectionTo.x - connectionFrom.x);

        ropes.add(new Bridge(connectionFrom, bridgeSize.x, bridgeAngle, world, cameraOffset));
        soundManager.playSound(soundManager.bridgeCreatedSoundId);
    }

    /**
     * Only plans the next platform and creates no Wall. It works from the last list entry, so
     * platforms must not be empty. Higher score bands widen both the step past the last right edge
     * and the y change: 150 to 200 with 0 to 50 up to score 100, then 200 to 300 with 30 to 80,
     * then 300 to 400 with 60 to 110, and 400 to 500 with 80 to 130 above 300.
     */
    public final void spawnPlatform() {
        Wall lastPlatform = platforms.get(platforms.size() - 1);
        float lastPlatformRight = lastPlatform.x + lastPlatform.width;

        if(score <= 100) {
            nextPlatform.x = lastPlatformRight + (float) Math.random() * 50 + 150;
            nextPlatform.y = randomOffset(lastPlatform.y, 0, 50);
            // nextGap ranges per band are 300 to 500, 200 to 400, 200 to 300, then 300 to 450.
            nextGap = (float) Math.random() * 200 + 300;
        } else if(score > 100 && score <= 200) {
            nextPlatform.x = lastPlatformRight + (float) Math.random() * 100 + 200;
            nextPlatform.y = randomOffset(lastPlatform.y, 30, 50);
            nextGap = (float) Math.random() * 200 + 200;
        } else if(score > 200 && score <= 300) {
            nextPlatform.x = lastPlatformRight + (float) Math.random() * 100 + 300;
            nextPlatform.y = randomOffset(lastPlatform.y, 60, 50);
            nextGap = (float) Math.random() * 100 + 200;
        } else {
            nextPlatform.x = lastPlatformRight + (float) Math.random() * 100 + 400;
            nextPlatform.y = randomOffset(lastPlatform.y, 80, 50);
            nextGap = (float) Math.random() * 150 + 300;
        }
    }

    /**
     * Does nothing until a stream has been started.
     */
    public final void pauseCarSound() {
        if(carSoundId != -1) {
            soundManager.soundPool.pause(carSoundId);
        }
    }

    /**
     * Volume is motorSpeed / 20, so a motorSpeed of 20 maps to 1. The returned stream id is kept
     * for later pause, resume and volume calls; the sound setting is not checked here.
     */
    public final void playCarSound() {
        Log.d("PlayScreen", "playCarRunningSound");

        float volume = car.motorSpeed / 20;
        carSoundId = soundManager.play(soundManager.carRunningSoundId, volume, 5, true);
    }

    /**
     * Joints are destroyed before the bodies they link. Destroying a Box2D body also destroys its
     * joints, so doing the bodies first would leave the later destroyJoint calls acting on joints
     * already removed. car stays null only until initLevel builds a new one.
     */
    public void reset() {
        world.destroyJoint(car.frontMotor);
        world.destroyJoint(car.rearMotor);
        world.destroyBody(car.chassisBody);
        world.destroyBody(car.frontWheelBody);
        world.destroyBody(car.rearWheelBody);
        car = null;

        // Empties each list from the front, destroying each body before dropping its object.
        while(platforms.size() > 0) {
            Wall p = platforms.get(0);
            world.destroyBody(p.body);
            platforms.remove(0);
        }

        while(ropes.size() > 0) {
            Bridge b = ropes.get(0);
            world.destroyBody(b.body);
            ropes.remove(0);
        }

        stepAccumulator = 0;
        cameraOffset = new PointF();

        score = 0;
        nextSpeedUpScore = 10;

        this.initLevel();
    }

    /**
     * Shows the score and pause button again; the engine sound comes back only if sound is on.
     */
    public void resume() {
        paused = false;

        scoreDisplay.enabled = true;
        pauseButton.clickable = true;

        if(settings.isSoundOn) {
            resumeCarSound();
        }
    }

    /**
     * If no stream exists yet, this starts one through playCarSound. Otherwise it resumes the
     * existing stream, and only when the sound manager's own setting is on.
     */
    public final void resumeCarSound() {
        Log.d("PlayScreen", "resumeCarRunningSound");
        if(carSoundId == -1) {
            Log.d("PlayScreen", "playCarRunningSound");
            playCarSound();
        } else {
            if(soundManager.settings.isSoundOn) {
                soundManager.soundPool.resume(carSoundId);
            }
            Log.d("PlayScreen", "resumeSound");
        }
    }

    /**
     * Needs a live car; initLevel calls it right after building one. Example: car.originY 300
     * gives offset y -30.
     */
    public final void updateCamera() {
        // x always follows the car. Example: car.originX 1000 gives offset x -760.
        cameraOffset.x = CAR_SCREEN_POSITION.x - car.originX;
        // y follows only while car.originY is at most 390. Below that the view stops moving and the
        // car can drop out of sight.
        if(car.originY <= 390)
            cameraOffset.y = CAR_SCREEN_POSITION.y - car.originY;
    }

    /**
     * Both channels use motorSpeed / 20, the same mapping as playCarSound.
     */
    public final void updateCarVolume() {
        soundManager.soundPool.setVolume(carSoundId, car.motorSpeed / 20, car.motorSpeed / 20);
    }

    /**
     * Drawn back to front: sky, mountains, platforms, car, bridge segments, joint markers, then the
     * score and pause button.
     */
    public void draw(GameRenderer game) {
        // Only texture unit 0 is used: every draw below binds its texture there and points the
        // sampler at 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1f(game.alphaUniform, 1);

        // Each vertex is five floats, hence the 20-byte stride. Positions begin at float 0 and
        // texture coordinates at float 3 of the same buffer.
        skyBackground.vertices.position(0);
        GLES20.glVertexAttribPointer(game.positionAttrib, 3, GLES20.GL_FLOAT, false, 20, skyBackground.vertices);
        skyBackground.vertices.position(3);
        GLES20.glVertexAttribPointer(game.texCoordsAttrib, 2, GLES20.GL_FLOAT, false, 20, skyBackground.vertices);

        // The model matrix is a plain translation by scroll and offset, combined as projection
        // times view times model into the matrix uniform.
        Matrix.setIdentityM(game.modelMatrix, 0);
        Matrix.translateM(game.modelMatrix, 0, skyBackground.scrollX, skyBackground.offsetY, 1);
        Matrix.multiplyMM(game.modelViewMatrix, 0, game.viewMatrix, 0, game.modelMatrix, 0);
        Matrix.multiplyMM(game.mvpMatrix, 0, game.projectionMatrix, 0, game.modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(game.matrixUniform, 1, false, game.mvpMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, skyBackground.textureId);
        GLES20.glUniform1i(game.textureUniform, 0);
        GLES20.glUniform1f(game.alphaUniform, skyBackground.alpha);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, skyBackground.indices);

        mountainBackground.vertices.position(0);
        GLES20.glVertexAttribPointer(game.positionAttrib, 3, GLES20.GL_FLOAT, false, 20, mountainBackground.vertices);
        mountainBackground.vertices.position(3);
        GLES20.glVertexAttribPointer(game.texCoordsAttrib, 2, GLES20.GL_FLOAT, false, 20, mountainBackground.vertices);

        Matrix.setIdentityM(game.modelMatrix, 0);
        Matrix.translateM(game.modelMatrix, 0, mountainBackground.scrollX, mountainBackground.offsetY, 1);
        Matrix.multiplyMM(game.modelViewMatrix, 0, game.viewMatrix, 0, game.modelMatrix, 0);
        Matrix.multiplyMM(game.mvpMatrix, 0, game.projectionMatrix, 0, game.modelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(game.matrixUniform, 1, false, game.mvpMatrix, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mountainBackground.textureId);
        GLES20.glUniform1i(game.textureUniform, 0);
        GLES20.glUniform1f(game.alphaUniform, mountainBackground.alpha);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, mountainBackground.indices);

        // Platform
        for(int i = 0; i < platforms.size(); ++i) {
            Wall platform = platforms.get(i);
            platform.draw(game, platform.wallVertices, new PointF(platform.x + platform.offset.x, platform.y + platform.offset.y), platform.wallTexture);
        }

        // Car Chassis
        car.draw(game, car.bodyVertices,
                new PointF(car.worldOffset.x + car.originX, car.worldOffset.y + car.originY),
                car.chassisAngleDegrees,
                car.bodyTexture);

        // Car Wheel front
        car.draw(game, car.wheelVertices,
                new PointF(car.worldOffset.x + car.frontWheelPosition.x, car.worldOffset.y + car.frontWheelPosition.y),
                car.frontWheelAngleDegrees,
                car.wheelTexture);

        // Car Wheel rear
        car.draw(game, car.wheelVertices,
                new PointF(car.worldOffset.x + car.rearWheelPosition.x, car.worldOffset.y + car.rearWheelPosition.y),
                car.rearWheelAngleDegrees,
                car.wheelTexture);

        for(int ri = 0; ri < ropes.size(); ++ri) {
            Bridge rope = ropes.get(ri);

            for(int si = 0; si < rope.segments.size(); ++si) {
                BridgeBlock segment = rope.segments.get(si);

                segment.vertices.position(0);
                GLES20.glVertexAttribPointer(game.positionAttrib, 3, GLES20.GL_FLOAT, false, 20, segment.vertices);
                segment.vertices.position(3);
                GLES20.glVertexAttribPointer(game.texCoordsAttrib, 2, GLES20.GL_FLOAT, false, 20, segment.vertices);

                Matrix.setIdentityM(game.modelMatrix, 0);
                // The segment is moved to its position, then turned about it by angle in degrees,
                // the unit Matrix.rotateM takes.
                Matrix.translateM(game.modelMatrix, 0, segment.x + segment.worldOffset.x, segment.y + segment.worldOffset.y, 1);
                Matrix.rotateM(game.modelMatrix, 0, segment.angle, 0, 0, 1);
                Matrix.multiplyMM(game.modelViewMatrix, 0, game.viewMatrix, 0, game.modelMatrix, 0);
                Matrix.multiplyMM(game.mvpMatrix, 0, game.projectionMatrix, 0, game.modelViewMatrix, 0);
                // Scaling the finished MVP on the right acts first on model coordinates: x is
                // stretched by segment.size, y is kept and z is flattened to 0.
                Matrix.scaleM(game.mvpMatrix, 0, segment.size, 1, 0);
                GLES20.glUniformMatrix4fv(game.matrixUniform, 1, false, game.mvpMatrix, 0);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, segment.textureId);
                GLES20.glUniform1i(game.textureUniform, 0);
                GLES20.glUniform1f(game.alphaUniform, segment.alpha);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6, GLES20.GL_UNSIGNED_SHORT, segment.indices);
            }
        }

        // Platform Joints
        for(int i = 0; i < platforms.size(); ++i) {
            Wall platform = platforms.get(i);

            // Markers sit 3 units in from the left or right edge and 3 down from the platform's y.
            if(platform.touchingLeft) {
                platform.draw(game, platform.jointVertices, new PointF(platform.x + platform.offset.x + 3, platform.y + platform.offset.y + 3), platform.jointTexture);
            }
            if(platform.touchingRight) {
                platform.draw(game, platform.jointVertices, new PointF(platform.x + platform.offset.x + platform.width - 3, platform.y + platform.offset.y + 3), platform.jointTexture);
            }
        }

        // pause clears enabled and clickable, so both stay hidden while paused.
        if(scoreDisplay.enabled) {
            scoreDisplay.draw(game);
        }

        if(pauseButton.clickable) {
            pauseButton.draw(game);
        }
    }

    /**
     * Moves val by a random dif in [min, min + maxOffset), trying to stay between 150 and 400. A
     * coin flip may first try val - dif, which is kept if above 150. Otherwise val + dif is kept
     * if below 400, and failing that val - dif is returned whatever its value. Example: val 390,
     * dif 30 and the flip for adding give 420, which is rejected, so 360 is returned.
     */
    public final float randomOffset(float val, float min, float maxOffset) {
        float dif = (float)Math.random() * maxOffset + min;
        boolean posOrNeg = Math.floor(Math.random() * 2) == 0;
        float result;

        if(posOrNeg) {
            result = val - dif;
            if(result > 150) {
                return result;
            }
        }

        result = val + dif;
        if(result < 400) {
            return result;
        } else {
            return val - dif;
        }
    }

    public final float distance(PointF p1, PointF p2) {
        return PointF.length(p2.x - p1.x, p2.y - p1.y);
    }

    /**
     * Screen.update marks the screen finished when active. Since active is not cleared, the button
     * sound plays on every call while active.
     */
    @Override
    public void update() {
        super.update();
        if(super.active) {
            game.soundManager.playSound(game.soundManager.buttonSoundId);
        }
    }

    /**
     * p2 must be added last because spawnPlatform plans from the final list entry, and
     * updateCamera must come after the new car is built.
     */
    public final void initLevel() {
        car = new Car(new PointF(240, 235), world, cameraOffset);
        Wall p1 = new Wall(new PointF(0, 285), 550, world, cameraOffset);
        platforms.add(p1);
        Wall p2 = new Wall(new PointF(700, 325), 400, world, cameraOffset);
        platforms.add(p2);

        updateCamera();

        this.spawnPlatform();
        // The engine stream starts once per screen and is paused at once if the level is built
        // while paused. Volume is then set from the new car either way.
        if(carSoundId == -1) {
            this.playCarSound();
            if(paused) {
                this.pauseCarSound();
            }
        }
        this.updateCarVolume();
    }

    /**
     * Hides the score and pause button and pauses any running engine stream.
     */
    public void pause() {
        paused = true;

        scoreDisplay.enabled = false;
        pauseButton.clickable = false;

        pauseCarSound();
    }
}
