/*
 * Hosts the game's OpenGL ES 2.0 surface, installs a GameRenderer as its renderer, and forwards
 * activity lifecycle and window focus changes to that renderer. Touch input is routed through the
 * renderer's state: the sound button is checked first, then the play screen's pause button when
 * phase is 1, then the popup chosen by screenState. One event can act on all three. The renderer
 * field is cast to GameRenderer in every handler.
 */
package com.talsavo.bridgeTheWall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.assets.GameRenderer;
import app.assets.SoundManager;
import app.graphics.sprite.PositionedSprite;
import app.graphics.sprite.Tile;
import app.game.screen.PlayScreen;
import app.game.screen.StartPopup;

public class GameSurfaceView  extends GLSurfaceView
{
    /**
     * Assigned only when the device reports OpenGL ES 2.0 support; otherwise it stays null.
     */
    public Renderer renderer;

    public GameSurfaceView (Context context){
        super(context);
        initRenderer(context);
    }

    public GameSurfaceView (Context context, AttributeSet attrs){
        super (context, attrs);
        initRenderer(context);
    }

    public GameSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        // GLSurfaceView has no defStyle constructor, so defStyle is not passed on.
        super(context, attrs);
        initRenderer(context);

    }

    public void onReady()
    {

    }

    public final void initRenderer(Context context)
    {
        ActivityManager activityManager
              = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
        ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0; a 3.0
        // device reports 0x30000 and passes.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

        // When this check fails, the else branch casts the context to Activity and finishes it, so
        // the view is meant to be created by an Activity.
        if (supportsEs2)
        {
            setEGLContextClientVersion(2);
            renderer = new GameRenderer(context);
            setRenderer(renderer);
        }
        else
            ((Activity) context).finish();
    }

    public void onStop()
    {

    }

    public Renderer getRenderer()
    {
        return renderer;
    }

    @Override
    public void onPause()
    {
        // The superclass call pauses the GL rendering thread before the renderer is told.
        super.onPause();
        ((GameRenderer) renderer).onSurfacePaused();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((GameRenderer) renderer).onSurfaceResumed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        ((GameRenderer) renderer).setWindowFocus(hasFocus);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        super.surfaceDestroyed(holder);
        ((GameRenderer) renderer).onSurfaceDestroyed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e)
    {
        // Each block below reads the renderer's public fields directly.
        GameRenderer r = (GameRenderer) renderer;
        if(r.soundButton != null)
        {
            int soundAction = e.getAction();
            Tile btn = r.soundButton;

            // Screen pixels become world coordinates so they can be compared with the sprite's
            // position plus its bounds.
            PointF soundTouch = r.toWorldPoint(e.getX(),e.getY());
            SoundManager sManager = r.soundManager;

            // Only a solid sound button reacts, and only on release.
            if(btn.solid)
            {
                if(soundAction == MotionEvent.ACTION_UP)
                {
                    // toggle the sound button when released inside its bounds
                    if((soundTouch.x > (btn.x + btn.bounds.left)) && (soundTouch.x < (btn.x + btn.bounds.right)) &&
                            (soundTouch.y > (btn.y + btn.bounds.top))  && (soundTouch.y < ( btn.y + btn.bounds.bottom)))
                    {
                        // The visible flag doubles as the sound on/off state.
                        btn.visible = !btn.visible;
                        btn.selected = true;
                        sManager.playSound(sManager.buttonSoundId);
                    }

                }
            }
        }
        // The pause button is only considered while phase equals 1 and the play screen is active.
        if(r.phase == 1)
        {
            PlayScreen playScreen = r.game;
            if(playScreen.active == true)
            {
                PointF p = playScreen.game.toWorldPoint(e.getX(), e.getY());

                int action = e.getAction();

                // Focus is set on press only, so later move or release events leave it unchanged.
                if(action == MotionEvent.ACTION_DOWN)
                    playScreen.focus = p;

                PositionedSprite pause = playScreen.pauseButton;
                SoundManager sManager = playScreen.soundManager;

                if(pause.visible)
                {
                    if(action == MotionEvent.ACTION_UP)
                    {
                        // The comparisons are strict, so touches exactly on an edge miss; with
                        // pause.x 100 and bounds left -20, right 20, x must lie strictly between
                        // 80 and 120.
                        if((p.x > (pause.x + pause.bounds.left)) && (p.x < (pause.x + pause.bounds.right)) &&
                                (p.y > (pause.y + pause.bounds.top))  && (p.y < (pause.y + pause.bounds.bottom)))
                        {
                            pause.pressed = true;
                            sManager.playSound(sManager.buttonSoundId);
                        }
                    }
                }
            }
        }

        // Only one popup gets the event: 0 and any unlisted value do nothing.
        switch (r.screenState)
        {
            case 0:
                break;
            case 1:
                StartPopup mPopup = r.menuPopup;
                if( mPopup.active == true)
                {
                    // All six menu buttons receive the same release point, and each handleTouch
                    // decides for itself whether it was hit.
                    if(e.getAction() == MotionEvent.ACTION_UP)
                    {
                        PointF m = mPopup.game.toWorldPoint(e.getX(), e.getY());

                        mPopup.playButton.handleTouch(m, mPopup.game.soundManager);
                        mPopup.helpButton.handleTouch(m, mPopup.game.soundManager);
                        mPopup.moreGamesButton.handleTouch(m, mPopup.game.soundManager);
                        mPopup.websiteButton.handleTouch(m, mPopup.game.soundManager);
                        mPopup.shareButton.handleTouch(m, mPopup.game.soundManager);
                        mPopup.rateButton.handleTouch(m, mPopup.game.soundManager);
                    }
                }
                break;
            case 2:
                r.pausedPopup.onTouchEvent(e);
                break;
            case 3:
                r.quitPopup.onTouchEvent(e);
                break;
            case 4:
                r.helpPopup.onTouchEvent(e);
                break;

            case 5:
                r.scorePopup.onTouchEvent(e);
                break;


        }

        // Returning true claims the gesture, so the view keeps receiving its move and release
        // events.
        return true;
    }
}
