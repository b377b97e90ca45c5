/*
 * Two Robolectric tests start the app as a launcher would and print the texts of the screen they
 * reach. launch resolves the package's launch intent to an activity class and runs it through
 * setup. The signed-in test first grabs an open order so the home list has a group to wait for;
 * the signed-out test follows the started intents to the login screen.
 */
package com.zalnenex.soft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zalnenex.soft.ui.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app from its launcher activity, through the manifest's application, and prints the
 * texts of the screen it shows (the README's start command runs this class).
 */
public class LaunchTest extends AppTestBase {

    /**
     * Loads the launch intent's component class by name, so the test follows whichever activity
     * the manifest marks as launcher.
     */
    @SuppressWarnings("unchecked")
    private Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void signedInStartShowsHomeWithOrders() throws Exception {
        String mobile = signedInCoach("123456");
        // Grabbing the first open order gives the home list a group, which the wait below needs.
        post("/grab/order", "token", server.tokenOf(mobile), "grab_id", "" + server.openGrabIds().get(0));
        Activity home = launch();
        ExpandableListView list = home.findViewById(R.id.content_listview);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        TextView startWork = home.findViewById(R.id.tv_start_work);
        assertTrue(startWork.isShown());
        System.out.println("Screen " + home.getClass().getSimpleName() + ": " + texts(home));
    }

    @Test
    public void signedOutStartGoesToLogin() throws Exception {
        Activity home = launch();
        // Signed out, the launched activity finishes rather than staying on its own screen.
        waitFor(() -> home.isFinishing());
        Intent next = nextStarted();
        // Skips other started intents until the one for the login activity.
        while (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println("Screen " + login.getClass().getSimpleName() + ": " + texts(login));
    }
}
