/*
 * A Box2D contact callback that turns a bridge fixture into a sensor once the car chassis touches
 * it. From then on, the bridge no longer pushes back on colliding bodies. The other three
 * callbacks do nothing.
 */
package app.game.objects;

import android.util.Log;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.contacts.Contact;

public class BridgeContactListener implements ContactListener {
    @Override
    public void beginContact(Contact contact) {
        Body bodyA = contact.getFixtureA().getBody();
        BodyTag tagA = (BodyTag) bodyA.getUserData();
        Body bodyB = contact.getFixtureB().getBody();
        BodyTag tagB = (BodyTag) bodyB.getUserData();

        // Bodies without a BodyTag, such as the wheels and walls, end the check. A user data
        // object of another type would make the cast throw.
        if (tagA == null) { return; }
        if (tagB == null) { return; }

        // Fixture order within a contact is not fixed, so both orders of chassis (1) and bridge
        // (3) are checked.
        if (tagA.type == 1 && tagB.type == 3) {
            contact.getFixtureB().setSensor(true);
        } else if (tagA.type == 3 && tagB.type == 1) {
            contact.getFixtureA().setSensor(true);
        }

        // This runs for every pair of tagged bodies, whether or not a fixture was changed.
        Log.d("Box2dBodyContactList", "Bridge set to sensor!");
    }

    @Override
    public void endContact(Contact contact) {
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse contactImpulse) {
    }
}
