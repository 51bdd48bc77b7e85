/*
 * Runs the game's frame loop on the GL thread. onSurfaceCreated builds the single textured shader
 * program and reloads textures for whichever screen objects still exist. onDrawFrame first updates
 * state when updateReady is set: the sound toggle, fixed-step physics, scoring, platform spawning
 * and culling, bridge joints and popup transitions. It then draws the play screen, the active
 * popup and the sound button when drawReady is set. screenState picks the popup (1 start, 2
 * paused, 3 quit, 4 help, 5 score, 0 none), and updateRunState derives both ready flags from the
 * lifecycle callbacks.
 */
package app.assets;

import support.mesh.MeshBuffers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import app.gfx.TextureLoader;
import app.graphics.sprite.Tile;
import app.game.objects.Bridge;
import app.game.objects.Wall;
import app.prefs.SettingsStore;
import app.game.screen.HelpPopup;
import app.game.screen.PausedPopup;
import app.game.screen.PlayScreen;
import app.game.screen.QuitPopup;
import app.game.screen.ScorePopup;
import app.game.screen.StartPopup;

import com.talsavo.bridgeTheWall.R;
import com.talsavo.bridgeTheWall.TalsavoGameActivity;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	/**
	 * Written only by updateRunState: drawing needs a resumed view and a live surface, and
	 * updating also needs window focus.
	 */
	public boolean drawReady = false;
	public boolean updateReady = false;
	public boolean hasWindowFocus = false;
	/**
	 * Set by onInterstitialAdClosed and consumed on the next update frame, where it brings up the
	 * score popup.
	 */
	public boolean adClosed = false;
	public boolean adShown = false;
	/**
	 * Milliseconds of the last full-screen ad; starting it at construction time means the first ad
	 * also waits the 40 second gap.
	 */
	public Long lastAdTime = new Date().getTime();
	public float[] modelMatrix = new float[16];
	public float[] projectionMatrix = new float[16];
	public float[] mvpMatrix = new float[16];
	// view * model, kept apart so that no product is written over one of its own factors.
	public float[] modelViewMatrix = new float[16];
	public float[] viewMatrix = new float[16];
	public Context context;
	public PlayScreen game;
	public int lastScore = 0;
	/**
	 * 0 until the PlayScreen is built on the first update frame, 1 from then on; drawing of the
	 * play screen also waits for 1.
	 */
	public int phase = 0;
	/**
	 * Set again whenever updating stops, so the first frame after a resume measures a zero time
	 * step and takes the forced-pause branch.
	 */
	public boolean firstFrame = true;
	public int screenState = 0;
	public long lastFrameTime;
	public SoundManager soundManager;
	public Tile soundButton;
	public StartPopup menuPopup;
	public PausedPopup pausedPopup;
	public HelpPopup helpPopup;
	public QuitPopup quitPopup;
	public ScorePopup scorePopup;
	/**
	 * Viewport size and letterbox offsets in surface pixels, with projectionScale surface pixels
	 * per scene unit; all are recomputed in onDrawFrame after a size change.
	 */
	public int viewHeight = 540;
	public int viewWidth = 960;
	public int offsetX = 0;
	public int offsetY = 0;
	public float projectionScale = 1;
	public boolean resumed = false;
	public SettingsStore settings;
	public int positionAttrib;
	public int texCoordsAttrib;
	public int programId;
	public int textureUniform;
	public int matrixUniform;
	public int alphaUniform;
	public boolean surfaceCreated = false;
	public boolean viewportDirty = false;
	public int surfaceHeight = 0;
	public int surfaceWidth = 0;
	
	public GameRenderer(Context context) {
		this.context = context;
		settings=new SettingsStore(context);
		// The settings store is built first because the sound manager is handed it.
		this.soundManager = new SoundManager(this.context,this.settings);
		this.soundManager.loadSound(0);
	}
	
	/**
	 * Undoes the letterbox: subtract the offset, divide by the scale. On a 2400x1080 surface the
	 * scale is 2 and offsetX is 240, so x = 1200 maps to (1200 - 240) / 2 = 480, the scene's
	 * middle.
	 */
	public PointF toWorldPoint(float x,float y){
		return new PointF((x-offsetX)/projectionScale,(y-offsetY)/projectionScale);
	}
	
	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		Log.d("GL2GameSurfaceRenderer","onSurfaceCreated ");
		GLES20.glClearColor(0f,0f,0f,1f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colour is added unscaled, which suits premultiplied colours; the fragment shader
        // multiplies all four channels by the alpha uniform, so fades stay premultiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE,GLES20.GL_ONE_MINUS_SRC_ALPHA);
        
        // Eye at (0,540,-5) looking along +z with up (0,-1,0) gives view y = 540 - y, so scene y
        // grows downward from the top edge, and z from -5 to 1 falls inside the 0 to 6 depth range
        // set by orthoM.
        Matrix.setLookAtM(viewMatrix,0,0,540,-5,0,540,0,0,-1,0);
        
        // Receives the link status from glGetProgramiv.
        int[] intBuffer = new int[1];
		int vertexShaderHandle = MeshBuffers.loadShader("attribute vec4 a_position;attribute vec2 a_texCoords;uniform mat4 u_VPMatrix;varying vec2 v_texCoords;void main(){gl_Position = u_VPMatrix * a_position;v_texCoords = a_texCoords;}", GLES20.GL_VERTEX_SHADER);
		// A zero handle means the shader did not compile; each failure is logged and leaves
		// programId at 0.
		if (vertexShaderHandle == 0)
		{
			Log.d("Load Program", "Vertex Shader Failed");
			programId = 0;
		} else {
			int fragmentShaderHandle = MeshBuffers.loadShader("precision mediump float;varying vec2 v_texCoords;uniform sampler2D u_texId;uniform float a_alpha;void main(){gl_FragColor = texture2D(u_texId, v_texCoords) * a_alpha;}", GLES20.GL_FRAGMENT_SHADER);
			if (fragmentShaderHandle == 0)
			{
				Log.d("Load Program", "Fragment Shader Failed");
				programId = 0;
			} else {
				programId = GLES20.glCreateProgram();
				GLES20.glAttachShader(programId, vertexShaderHandle);
				GLES20.glAttachShader(programId, fragmentShaderHandle);
				GLES20.glLinkProgram(programId);
				GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, intBuffer, 0);
				if (intBuffer[0] <= 0)
				{
					Log.d("Load Program", "Linking Failed");
					programId = 0;
				} else {
					// After a good link the program keeps the compiled code, so the shader objects
					// can be deleted.
					GLES20.glDeleteShader(vertexShaderHandle);
					GLES20.glDeleteShader(fragmentShaderHandle);
				}
			}
		}
		// These names must match the shader sources above; a_alpha is looked up as a uniform
		// despite its prefix.
		positionAttrib = GLES20.glGetAttribLocation(programId, "a_position");
		texCoordsAttrib = GLES20.glGetAttribLocation(programId, "a_texCoords");
        textureUniform = GLES20.glGetUniformLocation(programId, "u_texId");
        matrixUniform = GLES20.glGetUniformLocation(programId, "u_VPMatrix");
    	alphaUniform = GLES20.glGetUniformLocation(programId, "a_alpha");
        GLES20.glUseProgram(programId);
		// The two attribute arrays are enabled once per context; each draw only repoints them.
		GLES20.glEnableVertexAttribArray(positionAttrib);
		GLES20.glEnableVertexAttribArray(texCoordsAttrib);
		
		// Cached texture ids belong to the lost context, so the cache is emptied before anything
		// reloads.
		TextureLoader.cache.clear();
		TextureBunch.loadTextures(TextureBunch.commonTextures);
		
		// Only objects still referenced get reloaded, and each group's shared texture set is
		// loaded before that group's members reload their own.
		if(soundButton!=null){
			soundButton.reloadTextures();
		}
		if(menuPopup!=null){
			TextureBunch.loadTextures(TextureBunch.startPopupTextures);
			menuPopup.overlay.loadTexture();
			menuPopup.panel.loadTexture();
		}
		if(pausedPopup!=null){
			TextureBunch.loadTextures(TextureBunch.pausedPopupTextures);
			pausedPopup.dimmer.loadTexture();
			pausedPopup.pausedPanel.loadTexture();
		}
		if(quitPopup!=null){
			TextureBunch.loadTextures(TextureBunch.quitPopupTextures);
			quitPopup.overlay.loadTexture();
			quitPopup.panel.loadTexture();
		}
		if(helpPopup!=null){
			TextureBunch.loadTextures(TextureBunch.helpPopupTextures);
			helpPopup.dimmer.loadTexture();
			helpPopup.background.loadTexture();
			helpPopup.sheet.reloadTexture();
		}
		if(game!=null){
			TextureBunch.loadTextures(TextureBunch.playScreenTextures);
			game.scoreDisplay.reloadTexture();
			game.pauseButton.loadTexture();
			game.skyBackground.reloadTexture();
			game.mountainBackground.reloadTexture();
			game.car.reloadTextures();
			for(int i=0;i<game.platforms.size();i++){
				game.platforms.get(i).loadTextures();
			}
			for(int i=0;i<game.ropes.size();i++){
				Bridge rope = game.ropes.get(i);
				for(int j=0;j<rope.segments.size();j++){
					rope.segments.get(j).reloadTexture();
				}
			}
		}
		if(scorePopup!=null){
			TextureBunch.loadTextures(TextureBunch.scorePopupTextures);
			scorePopup.overlay.loadTexture();
			scorePopup.panel.loadTexture();
			scorePopup.scoreDisplay.reloadTexture();
		}
		// Set last so updateRunState can enable frames only once the program and textures exist.
		surfaceCreated = true;
		updateRunState();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		Log.d("GL2GameSurfaceRenderer","onSurfaceChanged");
		surfaceWidth = width;
		surfaceHeight = height;
		viewportDirty = true;
	}
	
	@Override
	public void onDrawFrame(GL10 unused) {
		long time = System.currentTimeMillis();
		if(updateReady) {
			if(firstFrame){
				lastFrameTime = time;
			}
			// Elapsed milliseconds as seconds; on the first frame after a resume this is 0.
			float timeDifference = (int)(time - lastFrameTime) / 1000f;
			// Built on the first update frame at scene (10,10); visible stands for sound on and
			// chooses the texture drawn below.
			if(soundButton == null) {
				soundButton = new Tile(10,10,settings.isSoundOn,"img/common/sound_button_on.png","img/common/sound_button_off.png",new PointF(64,64),new RectF(0,0,64,64),new RectF(-10,-10,70,56));
			}
			// The toggle's state is stored and committed to preferences at once, and the car sound
			// is paused, or resumed when the game isn't paused, to match.
			if(soundButton.selected){
				settings.isSoundOn = soundButton.visible;
				SharedPreferences.Editor editor =settings.getEditor();
				editor.putBoolean("isObjectSoundOn",settings.isSoundOn);
				editor.commit();
				if(game!=null){
					if(!game.settings.isSoundOn){
						game.pauseCarSound();
					}else if(!game.paused){
						game.resumeCarSound();
					}
				}
			}
			// Closing an ad is what finally shows the score popup that was prepared when the car
			// fell.
			if(adClosed){
				adClosed = false;
				adShown = false;
				setScreenState(5);
			}
			// The play screen is built once, paused, behind the start menu.
			if(phase==0) {
				game = new PlayScreen(this);
				game.pause();
				phase = 1;
				createMenuPopup();
				setScreenState(1);
			} else if(phase==1) {
				// This is cleared on every phase-1 frame, so pauseRequested only holds for the frame in
				// which the pause button was seen.
				game.pauseRequested = false;
				// Frames longer than 100 ms skip this whole block, including spawning and the
				// pause button check, so a stall never feeds one huge step into the physics.
				if(!(game.paused)&&timeDifference<0.1f) {
					// Fixed-step physics; the remainder is used to interpolate the car's drawn pose.
					game.stepAccumulator = game.stepAccumulator + timeDifference;
					// 0.016666668 is 1/60 s. With a 0.04 s frame and an empty accumulator, two
					// steps run, 0.00667 is left over, and f becomes 0.4.
					while(game.stepAccumulator>=0.016666668f) {
						// Before every step, the pre-step pose is saved.
						game.car.previousChassisPosition = game.car.chassisBody.getPosition().clone();
						game.car.previousChassisAngle = game.car.chassisBody.getAngle();
						game.car.previousFrontWheelPosition = game.car.frontWheelBody.getPosition().clone();
						game.car.previousFrontWheelAngle = game.car.frontWheelBody.getAngle();
						game.car.previousRearWheelPosition = game.car.rearWheelBody.getPosition().clone();
						game.car.previousRearWheelAngle = game.car.rearWheelBody.getAngle();
						game.world.step(0.016666668f,6,2);
						game.world.clearForces();
						game.stepAccumulator = game.stepAccumulator - 0.016666668f;
					}
					// Fraction of one step left over, from 0 up to just under 1.
					float f = game.stepAccumulator / 0.016666668f;
					// Null until at least one physics step has saved a pre-step pose.
					if(game.car.previousChassisPosition!=null) {
						// Body positions are scaled by 40 into scene pixels, and angles by
						// 57.295776 from radians to degrees. Each value is the current pose moved
						// toward the saved pre-step pose by f, so f = 0 draws the current pose
						// exactly.
						PointF bodyPosition = new PointF(game.car.chassisBody.getPosition().x * 40f, game.car.chassisBody.getPosition().y * 40f);
						PointF previousBodyPosition = new PointF(game.car.previousChassisPosition.x * 40f, game.car.previousChassisPosition.y * 40f);
						PointF previousPosition = new PointF(game.car.originX,game.car.originY);
						game.car.originX = bodyPosition.x + ((previousBodyPosition.x - bodyPosition.x) * f);
						game.car.originY = bodyPosition.y + ((previousBodyPosition.y - bodyPosition.y) * f);
						float chassisAngle = game.car.chassisBody.getAngle();
						game.car.chassisAngleDegrees = (chassisAngle + ((game.car.previousChassisAngle - chassisAngle) * f)) * 57.295776f;
						// movement holds this frame's movement of the drawn chassis origin in
						// pixels, not an absolute place.
						game.car.movement.x = game.car.originX - previousPosition.x;
						game.car.movement.y = game.car.originY - previousPosition.y;
						PointF frontWheelPosition = new PointF(game.car.frontWheelBody.getPosition().x * 40f, game.car.frontWheelBody.getPosition().y * 40f);
						PointF previousFrontWheelPosition = new PointF(game.car.previousFrontWheelPosition.x * 40f, game.car.previousFrontWheelPosition.y * 40f);
						game.car.frontWheelPosition.x  = frontWheelPosition.x + ((previousFrontWheelPosition.x - frontWheelPosition.x) * f);
						game.car.frontWheelPosition.y  = frontWheelPosition.y + ((previousFrontWheelPosition.y - frontWheelPosition.y) * f);
						float frontWheelAngle = game.car.frontWheelBody.getAngle();
						game.car.frontWheelAngleDegrees = (frontWheelAngle + ((game.car.previousFrontWheelAngle - frontWheelAngle) * f)) * 57.295776f;
						PointF rearWheelPosition = new PointF(game.car.rearWheelBody.getPosition().x * 40f, game.car.rearWheelBody.getPosition().y * 40f);
						PointF previousRearWheelPosition = new PointF(game.car.previousRearWheelPosition.x * 40f, game.car.previousRearWheelPosition.y * 40f);
						game.car.rearWheelPosition.x = rearWheelPosition.x + ((previousRearWheelPosition.x - rearWheelPosition.x) * f);
						game.car.rearWheelPosition.y = rearWheelPosition.y + ((previousRearWheelPosition.y - rearWheelPosition.y) * f);
						float rearWheelAngle = game.car.rearWheelBody.getAngle();
						game.car.rearWheelAngleDegrees = (rearWheelAngle + ((game.car.previousRearWheelAngle - rearWheelAngle) * f)) * 57.295776f;
					}
					game.updateCamera();
					// cameraOffset.x goes negative as the camera moves right, so 40 scene pixels
					// count as one metre: an offset of -1230 gives -30.75, truncated to -30, shown
					// as "30m".
					game.score = Math.abs((int)(game.cameraOffset.x / 40));
					String scoreText = game.score+"m";
					if(game.scoreDisplay.text != scoreText){
						game.scoreDisplay.text = scoreText;
						game.scoreDisplay.layout();
					}
					// The sky scrolls at 0.1 and the mountains at 0.3 of the car's movement. Each
					// offset wraps by 1024 once it passes -1024.
					game.skyBackground.scrollX = game.skyBackground.scrollX + (-(game.car.getMovement().x)*0.1f);
					if(game.skyBackground.scrollX<-1024){
						game.skyBackground.scrollX = game.skyBackground.scrollX+1024;
					}
					game.mountainBackground.scrollX = game.mountainBackground.scrollX + (-(game.car.getMovement().x)*0.3f);
					if(game.mountainBackground.scrollX<-1024){
						game.mountainBackground.scrollX = game.mountainBackground.scrollX+1024;
					}
					// nextSpeedUpScore is the next score threshold. Each time it is passed, the
					// threshold rises by 10 and the motor speed by 0.3, capped at 20. At most one
					// rise happens per frame.
					if(game.score>game.nextSpeedUpScore){
						game.nextSpeedUpScore = game.nextSpeedUpScore+10;
						game.car.motorSpeed = game.car.motorSpeed + 0.3f;
						if(game.car.motorSpeed>20){
							game.car.motorSpeed = 20;
						}
						game.car.frontMotor.setMotorSpeed(game.car.motorSpeed);
						game.car.rearMotor.setMotorSpeed(game.car.motorSpeed);
						game.updateCarVolume();
					}
					// A wall is added once the next spawn point enters the 960-wide screen:
					// nextPlatform.x = 1500 with offset -600 gives 900, so it spawns;
					// spawnPlatform is then called.
					if(game.nextPlatform.x + game.cameraOffset.x < 960) {
						game.platforms.add(new Wall(game.nextPlatform,game.nextGap,game.world,game.cameraOffset));
						game.spawnPlatform();
					}
					// focus holds one touch in screen terms. It is shifted into world coordinates
					// and cleared, so each touch is tested once. Any wall end within 80 /
					// projectionScale of it (40 at scale 2) is marked and plays the joint sound.
					// When the facing ends of two neighbouring walls are both marked,
					// connectPlatforms joins them. One touch can mark ends of several walls.
					if(game.focus!=null) {
						PointF worldFocus = new PointF(game.focus.x-game.cameraOffset.x,game.focus.y-game.cameraOffset.y);
						game.focus = null;
						for(int i=0;i<game.platforms.size();i++) {
							Wall wall = game.platforms.get(i);
							if(!wall.isTouchingLeft()){
								float distance=game.distance(worldFocus,new PointF(wall.x,wall.y));
								if(distance<80/getProjectionScale()) {
									wall.touchingLeft = true;
					  				game.soundManager.playSound(game.soundManager.bridgeJointSoundId);
					  				if(i>0) {
						  				Wall prevWall = game.platforms.get(i-1);
						  				if(prevWall.isTouchingRight()) {
						  					game.connectPlatforms(prevWall,wall);
						  				}
					  				}
								}
							}
							if(!wall.isTouchingRight()){
								float distance = game.distance(worldFocus,new PointF(wall.x+wall.width,wall.y));
								if(distance<80/getProjectionScale()) {
									wall.touchingRight = true;
					  				game.soundManager.playSound(game.soundManager.bridgeJointSoundId);
					  				if(i<game.platforms.size()-1) {
						  				Wall nextWall = game.platforms.get(i+1);
						  				if(nextWall.isTouchingLeft()) {
						  					game.connectPlatforms(wall,nextWall);
						  				}
					  				}
								}
							}
						}
					}
					// Walls whose right edge lies left of the screen's left edge in world terms
					// are destroyed in the physics world and removed; i-- keeps the loop from
					// skipping the element that shifts into slot i.
					for(int i=0;i<game.platforms.size();i++) {
						Wall wall = game.platforms.get(i);
						if(wall.x+wall.width<Math.abs(game.cameraOffset.x)) {
							wall.destroy(game.world);
							game.platforms.remove(i);
							i--;
						}
					}
					// Ropes are culled the same way, using their start x plus length.
					for(int i=0;i<game.ropes.size();i++) {
						Bridge rope = game.ropes.get(i);
						if(rope.x+rope.length<Math.abs(game.cameraOffset.x)) {
							rope.destroy(game.world);
							game.ropes.remove(i);
							i--;
						}
					}
					// Because y grows downward, originY beyond 750 means the car has dropped well
					// below the 540 bottom edge. fallen then marks the run as over for the branch
					// below.
					if(game.car.originY>750) {
						game.pause();
						game.fallen = true;
					}
					// The press is consumed here; pauseRequested carries it to the popup handling
					// just below.
					if(game.pauseButton.pressed) {
						game.pauseButton.pressed = false;
						game.pause();
						game.pauseRequested = true;
					}
				}
				// Normal handling runs when the run isn't finished and this is not a fresh frame
				// without a popup or ad. Otherwise, as on the first frame after regaining focus
				// mid-run, the else branch forces the paused popup.
				if(!game.finished&&(!(firstFrame)||screenState!=0||adShown)){
					if(game.pauseRequested){
			  			game.active = false;
			  			createPausedPopup();
			  			setScreenState(2);
					}else{
				  		if(game.fallen){
				  			game.active = false;
				  			game.fallen = false;
				  			lastScore = game.score;
				  			createScorePopup();
				  			long now = new Date().getTime();
				  			boolean showAd;
				  			// Without a loaded ad, one is requested and the score popup opens at
				  			// once. With one loaded, it shows only if more than 40000 ms have
				  			// passed since the last ad. While the ad is up, screenState stays 0
				  			// and the ready score popup waits for adClosed.
				  			if(!((TalsavoGameActivity)context).isFullScreenAdLoaded()){
				  				((TalsavoGameActivity)context).loadFullScreenAd();
				  				showAd = false;
				  			}else{
				  				showAd = now - lastAdTime > 40000;
				  			}
				  			if(showAd){
				  				adShown = true;
				  				Log.d("GL2GameSurfaceRenderer","showFullScreenAd");
				  				lastAdTime = new Date().getTime();
				  				((TalsavoGameActivity)context).showFullScreenAd();
				  			}else{
				  				setScreenState(5);
				  			}
				  		}
					}
				}else{
		  			if(game.finished){
		  				game.finished = false;
		  			}
		  			game.active = false;
		  			game.pause();
		  			createPausedPopup();
		  			setScreenState(2);
				}
			}
			// Each popup case clears its result flags, turns at most one pressed button into a
			// result (first match in else-if order), then acts on that result. Acting sets
			// screenState to 0 before releasing the popup, so the draw switch never reaches a
			// released popup.
			switch(screenState) {
				case 1:
					// Here closed means play was pressed and opened means help was pressed.
					menuPopup.closed = false;
					menuPopup.opened = false;
					if(menuPopup.playButton.pressed) {
						menuPopup.active = false;
						menuPopup.playButton.pressed = false;
						menuPopup.closed = true;
					}else if(menuPopup.helpButton.pressed) {
						menuPopup.active = false;
						menuPopup.helpButton.pressed= false;
						menuPopup.opened = true;
					}else if(menuPopup.moreGamesButton.pressed) {
						menuPopup.moreGamesButton.pressed=false;
						// Store and website links open in whatever handles ACTION_VIEW; if none
						// exists or access is refused, the error is only logged.
						try {
							menuPopup.game.context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
						}catch(SecurityException e) {
							Log.d("StartPopup", "SecurityException Error");
						}catch(ActivityNotFoundException e) {
							Log.d("StartPopup", "ActivityNotFoundException Error");
						}
					}else if(menuPopup.websiteButton.pressed){
						menuPopup.websiteButton.pressed = false;						
						try {
							menuPopup.game.context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://sites.google.com/view/examplesite/home")));
						}catch(SecurityException e) {
							Log.d("StartPopup", "SecurityException Error");
						}catch(ActivityNotFoundException e) {
							Log.d("StartPopup", "ActivityNotFoundException Error");
						}
					}else if(menuPopup.shareButton.pressed) {
						menuPopup.shareButton.pressed = false;
						String shareBody = "Car Bridge Connect - very amazing Car Bridge connect game, Free download app using below link. https://play.google.com/store/apps/details?id="+menuPopup.game.context.getPackageName();
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,menuPopup.game.context.getString(R.string.app_name));
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						menuPopup.game.context.startActivity(Intent.createChooser(sharingIntent,"Share via"));
					}else if(menuPopup.rateButton.pressed){
						menuPopup.rateButton.pressed = false;
						try {
							menuPopup.game.context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+menuPopup.game.context.getPackageName())));
						}catch(SecurityException e) {
							Log.d("StartPopup", "SecurityException Error");
						}catch(ActivityNotFoundException e) {
							Log.d("StartPopup", "ActivityNotFoundException Error");
						}
					}
					// finished is set outside this method and leads to the quit popup; play
					// resumes the run already built, and help opens the help popup.
					if(menuPopup.finished) {
						menuPopup.finished = false;
						screenState = 0;
						releaseStartPopup();
						quitPopup = new QuitPopup(this);
						setScreenState(3);
					} else if(menuPopup.closed) {
						screenState = 0;
						releaseStartPopup();
						game.resume();
						game.active = true;
					}else if(menuPopup.opened) {
						screenState = 0;
						releaseStartPopup();
						helpPopup = new HelpPopup(this);
						setScreenState(4);
					}
				break;
				case 2:
					// Resume or finished continues the run, restart resets and continues, and menu
					// returns to the start popup with a reset game behind it.
					pausedPopup.pendingResume = false;
					pausedPopup.pendingRestart = false;
					pausedPopup.pendingMenu = false;
					if(pausedPopup.resumeButton.pressed) {
						pausedPopup.active = false;
						pausedPopup.resumeButton.pressed = false;
						pausedPopup.pendingResume = true;
						Log.d("PausedPopup","resumeButtonTouched");
					}else if(pausedPopup.restartButton.pressed) {
						pausedPopup.active = false;
						pausedPopup.restartButton.pressed = false;
						pausedPopup.pendingRestart = true;
					}else if(pausedPopup.menuButton.pressed) {
						pausedPopup.active = false;
						pausedPopup.menuButton.pressed = false;
						pausedPopup.pendingMenu = true;
					}
					if(pausedPopup.pendingResume||pausedPopup.finished){
						pausedPopup.finished = false;
						screenState = 0;
						releasePausedPopup();
						game.resume();
						game.active = true;
					}else if(pausedPopup.pendingRestart){
						Log.d("GL2GameSurfaceRenderer","pausedPopup.restartButtonTouched");
						screenState = 0;
						releasePausedPopup();
						game.reset();
						game.resume();
						game.active = true;
					}else if(pausedPopup.pendingMenu){
						screenState = 0;
						releasePausedPopup();
						createMenuPopup();
						setScreenState(1);
						game.reset();
					}
				break;
				case 3:
					quitPopup.closed = false;
					quitPopup.opened = false;
					if(quitPopup.yesButton.pressed) {
						quitPopup.active = false;
						quitPopup.yesButton.pressed = false;
						quitPopup.closed = true;
					}else if(quitPopup.noButton.pressed) {
						quitPopup.active = false;
						quitPopup.noButton.pressed = false;
						quitPopup.opened = true;
					}
					// "No", or finished, returns to the start popup; "yes" ends the activity.
					if(quitPopup.opened||quitPopup.finished) {
						quitPopup.finished = false;
						screenState = 0;
						quitPopup.overlay.release();
						quitPopup.panel.release();
						TextureBunch.unloadTextures(TextureBunch.quitPopupTextures);
						quitPopup = null;
						createMenuPopup();
						setScreenState(1);
			 		}else if(quitPopup.closed) {
			    		((TalsavoGameActivity)context).finish();
			 		}
				break;
				case 4:
					// The help sheet advances one frame every 1/3 s of update time and wraps to 0,
					// so a three-frame sheet loops once a second; at most one frame advances per
					// update.
					HelpPopup popup = helpPopup;
					helpPopup.dismissed = false;
					if(popup.closeButton.pressed) {
						popup.active = false;
						popup.closeButton.pressed = false;
						popup.dismissed = true;
					}
					popup.sheet.timer +=timeDifference;
					if(popup.sheet.timer>=0.33333334f) {
						popup.sheet.timer = popup.sheet.timer - 0.33333334f;
						popup.sheet.frameIndex++;
						if(popup.sheet.frameIndex==popup.sheet.frames.length) {
							popup.sheet.frameIndex = 0;
						}
					}
					if(popup.dismissed||popup.finished) {
						popup.finished = false;
						screenState = 0;
						popup.dimmer.release();
						popup.background.release();
						TextureBunch.unloadTextures(TextureBunch.helpPopupTextures);
						helpPopup = null;
						createMenuPopup();
			    		setScreenState(1);
			 		}
				break;
				case 5:
					// Left starts a new run right away; right returns to the start popup over a
					// reset game.
					scorePopup.closed = false;
			  		scorePopup.opened = false;
			  		if(scorePopup.leftButton.pressed) {
			  			scorePopup.active = false;
			  			scorePopup.leftButton.pressed = false;
			  			scorePopup.closed = true;
			  		}else if(scorePopup.rightButton.pressed) {
			  			scorePopup.active = false;
			  			scorePopup.rightButton.pressed = false;
			  			scorePopup.opened = true;
			  		}
			  		if(scorePopup.closed) {
			  			screenState = 0;
			  			releaseScorePopup();
			  			game.reset();
			  			game.resume();
			  			game.active = true;
			  		}else if(scorePopup.opened) {
			  			screenState = 0;
			  			releaseScorePopup();
			  			createMenuPopup();
			  			setScreenState(1);
			  			game.reset();
			  		}
				break;
				default:
				break;
			}
			// Stored only after all updating, so the next frame's step measures from this frame's
			// start.
			lastFrameTime = time;
			firstFrame = false;
		}
		if(drawReady) {
			// Fits the 960x540 scene to the surface by the limiting side: on 1280x1024 the aspect
			// 1.25 is below 1.78, so scale = 1280/960 = 1.333, viewHeight = 720 and offsetY =
			// (1024 - 720) / 2 = 152.
			if (viewportDirty) {
				// Letterbox the 960x540 scene into the surface.
				viewportDirty = false;
				float viewAspectRatio = (float)surfaceWidth/(float)surfaceHeight;
				float targetAspectRatio = 960/540f;
				if(viewAspectRatio>=targetAspectRatio){
					projectionScale  = surfaceHeight/540f;
				} else {
					projectionScale = (float)surfaceWidth/960f;
				}
				Log.d("GL2GameSurfaceRenderer", "projectionScale: " + projectionScale);
				viewWidth  = (int) (960 * projectionScale);
				offsetX	= (int) (((float)surfaceWidth-(960 * projectionScale))/2f);
				viewHeight = (int) (540 * projectionScale);
				offsetY = (int) (((float)surfaceHeight-(540 * projectionScale))/2f);
				GLES20.glViewport(offsetX,offsetY,viewWidth,viewHeight);
				GLES20.glScissor(offsetX,offsetY,viewWidth,viewHeight);
				Matrix.orthoM(projectionMatrix,0,0,960,0,540,0,6);
			}
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
			// Drawing order sets layering: play screen, then any popup, then the sound button on
			// top of both.
			if(phase==1) {
				game.draw(this);
			}
			switch(screenState) {
				case 1:
					menuPopup.draw(this);
				break;
				case 2:
					pausedPopup.draw(this);
				break;
				case 3:
					quitPopup.draw(this);
				break;
				case 4:
					helpPopup.draw(this);
				break;
				case 5:
					scorePopup.draw(this);
				break;
				default:
				break;
			}
			if(soundButton!=null) {
	 		    GLES20.glUniform1f(alphaUniform,soundButton.alpha);
	 		    soundButton.vertexBuffer.position(0);
	 		    // Vertices are interleaved as xyz then uv, five floats (20 bytes) each; moving the
	 		    // buffer position to 3 points the texture coordinates at the uv part.
	 		    GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false,5 * 4, soundButton.vertexBuffer);
	 		    soundButton.vertexBuffer.position(3);
	 		    GLES20.glVertexAttribPointer(texCoordsAttrib, 2, GLES20.GL_FLOAT, false,5 * 4, soundButton.vertexBuffer);
	 		    Matrix.setIdentityM(modelMatrix,0);
	 		    Matrix.translateM(modelMatrix, 0,soundButton.x,soundButton.y,1.0f);
	 		    // Model, then view, then projection, giving projection * view * model for the
	 		    // shader.
	 		    Matrix.multiplyMM(modelViewMatrix, 0,viewMatrix,0,modelMatrix,0);
	 		    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, modelViewMatrix, 0);
	 		    GLES20.glUniformMatrix4fv(matrixUniform, 1, false, mvpMatrix, 0);
	 		    GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
	 		    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,(soundButton.visible)?soundButton.texture:soundButton.overlayTexture);
				GLES20.glUniform1i(textureUniform,0);
			    // Six indices draw the button's quad as two triangles.
			    GLES20.glDrawElements(GLES20.GL_TRIANGLES, 6,GLES20.GL_UNSIGNED_SHORT, soundButton.indexBuffer);
			}
		}
		// Holds frames to roughly 16 ms: if update and draw took 5 ms, the thread sleeps 11 ms; a
		// slow frame sleeps not at all.
		int sleepTime = (int)(16 - (System.currentTimeMillis() - time));
		if(sleepTime>0){
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException ignore) {}
		}
	}
	
	public float getProjectionScale(){
		return this.projectionScale;
	}
	
	/**
	 * States 1 and 2 also show the banner ad with a fixed gravity value; no state hides it here.
	 */
	public final void setScreenState(int state){
		this.screenState = state;
		if(state==1||state==2){
			((TalsavoGameActivity)this.context).setBannerAdGravity(49);
			((TalsavoGameActivity)this.context).setBannerAdVisible(true);
		}
	}
	
	public void setWindowFocus(boolean hasFocus) {
		Log.d("GL2GameSurfaceRenderer", "onWindowFocusChanged : "+hasFocus);
		this.hasWindowFocus = hasFocus;
		updateRunState();
		if(!this.hasWindowFocus){
			Log.d("GL2GameSurfaceRenderer", "focus goes out");
		}
	}
	
	/**
	 * Drawing continues without window focus, showing a frozen frame, but updating stops. Stopping
	 * also resets firstFrame and pauses the car sound.
	 */
	public final void updateRunState(){
		updateReady = this.resumed && this.hasWindowFocus && this.surfaceCreated;
		drawReady = this.resumed && this.surfaceCreated;
		if(!updateReady){
			firstFrame = true;
			if(game!=null){
				game.pauseCarSound();
			}
		}
	}

	/**
	 * Each lifecycle call flips one input flag and re-derives the ready flags from all of them.
	 */
	public void onSurfaceResumed() {
		Log.d("GL2GameSurfaceRenderer", "onSurfaceResumed");
		this.resumed = true;
		updateRunState();
	}

	public void onSurfacePaused() {
		Log.d("GL2GameSurfaceRenderer", "onSurfacePaused");
		this.resumed = false;
		updateRunState();
	}

	public void onSurfaceDestroyed() {
		Log.d("GL2GameSurfaceRenderer", "onSurfaceDestroyed");
		surfaceCreated = false;
		updateRunState();
	}

	/**
	 * Only raises a flag; the score popup is opened by the next update frame on the GL thread.
	 */
	public void onInterstitialAdClosed() {
		Log.d("GL2GameSurfaceRenderer", "onInterstitialAdClosed");
		adClosed  = true;
	}
	
	/**
	 * Each create call replaces the field with a new popup; the matching release must run before
	 * that popup's state is left.
	 */
	public final void createPausedPopup(){
		pausedPopup = new PausedPopup(this);
	}

	public final void createScorePopup(){
		scorePopup = new ScorePopup(this,lastScore);
	}
	
	public final void createMenuPopup(){
		menuPopup = new StartPopup(this);
	}

	/**
	 * Frees the popup's own quads and its group textures, then drops it; the caller must already
	 * have moved screenState away, since drawing would dereference the null field.
	 */
	public final void releasePausedPopup(){
		pausedPopup.dimmer.release();
		pausedPopup.pausedPanel.release();
		TextureBunch.unloadTextures(TextureBunch.pausedPopupTextures);
		pausedPopup = null;
	}

	public final void releaseScorePopup(){
		scorePopup.overlay.release();
		scorePopup.panel.release();
		// The score text's glyph and index buffers are dropped along with the popup.
		scorePopup.scoreDisplay.glyphBuffers=null;
		scorePopup.scoreDisplay.indexBuffer=null;
		TextureBunch.unloadTextures(TextureBunch.scorePopupTextures);
		scorePopup = null;
	}

	public final void releaseStartPopup(){
		menuPopup.overlay.release();
		menuPopup.panel.release();
		TextureBunch.unloadTextures(TextureBunch.startPopupTextures);
		menuPopup = null;
	}
}
