/*
 * Base screen flags; update sets finished only when called while active.
 */
package app.game.screen;

public class Screen {

    public boolean active = false;
    public boolean finished = false;

    public void update() {
        if(!active) {
            return;
        }
        finished = true;
    }
}
