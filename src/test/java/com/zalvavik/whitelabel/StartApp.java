/*
 * Drives the app end to end on Robolectric with native graphics. It starts an ApiServer, builds
 * MainActivity, gives the sign-in popup the redirect target of the server's SAML login, then
 * builds the screen to show. The system properties port, user, screen, params and bundle steer the
 * run. After three seconds of looper idling it prints the visible texts of the window's view tree
 * and draws that tree into a PNG. The server is stopped in the finally block whatever happens.
 */
package com.zalvavik.whitelabel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.server.ApiServer;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.MainActivity;
import com.zalvavik.whitelabel.ui.PopupWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the app as a user opens it: starts the server stand-in, opens MainActivity, signs in
 * through the sign-in page's SAML answer, then shows MainActivity or the screen given by
 * -Dscreen (a class of the ui package) with -Dparams (key=value,… extras; true/false become
 * booleans). Prints the texts on the screen and saves it as target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        // The port comes from -Dport and is 0 when the property is unset.
        ApiServer server = new ApiServer(Integer.getInteger("port", 0));
        server.start();
        try {
            App.setApiUrl(server.getApiUrl());
            AppSession.clear();
            Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // With the session cleared, the intent that MainActivity starts is the one the sign-in
            // popup is built from.
            Intent signIn = shadowOf(main).getNextStartedActivity();
            PopupWebviewActivity popup = Robolectric.buildActivity(PopupWebviewActivity.class, signIn).setup().get();
            // The popup is told its page finished at the URL the server redirects to, as a web
            // view would report it, and this completes the sign-in.
            popup.onPageFinished(signInAnswer(server));
            // The intent started after sign-in becomes the screen to show when no -Dscreen is
            // given.
            Intent restart = shadowOf(popup).getNextStartedActivity();
            System.out.println("Signed in as " + AppSession.curUserName(false));

            String screen = System.getProperty("screen", "");
            Intent intent = screen.isEmpty() ? restart
                    : new Intent().setClassName(App.getContext(), "com.zalvavik.whitelabel.ui." + screen).putExtras(params());
            // The bundle from -Dbundle is set after sign-in and before the screen is built, so the
            // screen loads with it.
            if (!System.getProperty("bundle", "").isEmpty()) {
                App.setBundleId(Integer.parseInt(System.getProperty("bundle")));
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Waits a fixed three seconds, idling the looper every 50 ms, because nothing on an
            // arbitrary screen can be waited for.
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                StandIn.idleUntil(() -> true);
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen " + type.getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
            printTexts(root);
            save(root, type.getSimpleName());
        } finally {
            server.stop();
        }
    }

    private static String signInAnswer(ApiServer server) throws Exception {
        // Replaces /api/ in the API URL, so a URL ending in /api/ becomes one ending in
        // /saml/login?user_id=1 when -Duser is unset.
        URL url = new URL(server.getApiUrl().replace("/api/", "/saml/login?user_id=" + System.getProperty("user", "1")));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirects are not followed, so the Location header of the redirect answer itself is
        // read. It is null when the answer has no such header.
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getHeaderField("Location");
        } finally {
            connection.disconnect();
        }
    }

    private static Bundle params() {
        Bundle bundle = new Bundle();
        // For -Dparams=id=105,own=true the bundle gets the string id "105" and the boolean own
        // true. Only the first '=' splits a pair, pairs with no '=' or an empty key are skipped,
        // and an empty property gives an empty bundle.
        for (String pair : System.getProperty("params", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) {
                bundle.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                bundle.putString(key, value);
            }
        }
        return bundle;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass with text, such as a Button, is printed in tree order, indented by
        // two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws Exception {
        // Each side is at least 1 because Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs creates target/screens when it
        // is missing.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
