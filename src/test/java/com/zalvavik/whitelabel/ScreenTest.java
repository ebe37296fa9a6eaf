/*
 * Base class for screen tests: before each test it starts a StandIn server, signs user 1 in and
 * selects bundle 1, and after the test it stops the server. The static helpers build activities
 * through Robolectric and follow or fetch the intents those activities start. They wait on the
 * main looper through StandIn.idleUntil until lists fill or dialogs appear, so tests can read
 * answers that the server delivers from other threads.
 */
package com.zalvavik.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.App;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A screen test: the server stand-in runs and user 1 is signed in, in bundle 1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * A new StandIn is built before every test, so each test gets its own server and session.
     */
    protected StandIn standIn;

    @Before
    public void startStandIn() throws Exception {
        standIn = new StandIn(1);
        // The bundle is set after the StandIn is built because the StandIn constructor resets it
        // to 0 before signing in.
        App.setBundleId(1);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /**
     * Runs the activity through its full start-up, ending visible, with the extras from params,
     * which may be null.
     */
    protected static <A extends Activity> A open(Class<A> screen, Bundle params) {
        Intent intent = new Intent(App.getContext(), screen);
        if (params != null) {
            intent.putExtras(params);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Opens the screen that a started-activity intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    protected static <A extends Activity> A follow(Intent intent) throws ClassNotFoundException {
        Class<A> screen = (Class<A>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Intent next(Activity activity) {
        // A condition that is already true makes idleUntil run the looper exactly once. The
        // started intent is then taken off the shadow's queue, so null means nothing was started,
        // and a second call returns the next intent.
        StandIn.idleUntil(() -> true);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The next screen that the activity starts once an answer has arrived.
     */
    protected static Intent awaitNext(Activity activity) {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it took. idleUntil fails after 10
        // seconds if no intent appears.
        StandIn.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static ListView list(Activity activity) {
        return activity.findViewById(R.id.lvList);
    }

    protected static ListView listOf(Activity activity, int rows) {
        ListView list = list(activity);
        // Waits until an adapter is set and holds exactly rows entries, and fails after 10 seconds
        // otherwise.
        StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    protected static View row(ListView list, int position) {
        // Asks the adapter for a new row view with no view to reuse, so a click on it reaches the
        // listeners the adapter attaches.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Picks the option with this label in the newest dialog.
     */
    protected static void choose(String label) {
        StandIn.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = dialog.getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Each option is compared through String.valueOf, so items that are not strings match
            // by their toString text.
            if (label.equals(String.valueOf(options.getAdapter().getItem(i)))) {
                shadowOf(options).performItemClick(i);
                StandIn.idleUntil(() -> true);
                return;
            }
        }
        // Reached only when no option matched the label.
        throw new AssertionError("no option " + label);
    }
}
