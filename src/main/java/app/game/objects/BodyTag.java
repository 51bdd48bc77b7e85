/*
 * An int type stored as body user data: 1 marks the car chassis, 3 a bridge.
 */
package app.game.objects;

public class BodyTag {
    public int type;

    public BodyTag(int startType) {
        type = startType;
    }
}
