/*
 * Robolectric tests of the two web screens. SimpleWebActivity loads a page with the session key
 * appended, loads inline data, or loads a URL without the key. PopupWebviewActivity behaves
 * according to the flags in its start bundle: a title bar, download handling, PDF settings, and
 * actions once a page finishes loading. popup builds that bundle with the URL and at most one true
 * flag. The page-flow test calls onPageFinished directly with the URL a real page would reach, and
 * checks the session state and the screen each flow opens.
 */
package com.zalvavik.whitelabel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.ScreenTest;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.session.AppSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class WebPagesTest extends ScreenTest {
    private static Bundle popup(String flag, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // A null flag gives a plain popup with no special behaviour, as used for the page without
        // a title bar.
        if (flag != null) {
            bundle.putBoolean(flag, true);
        }
        return bundle;
    }

    @Test
    public void simplePageCarriesTheSessionKeyAndInlineDataAndAPageWithoutAKeyShow() {
        SimpleWebActivity page = open(SimpleWebActivity.class, SimpleWebActivity.generateParameterBundle("http://127.0.0.1/pages/guide", "Guide"));
        WebView web = page.findViewById(R.id.webView);
        // The session key is appended as a query parameter to a URL that had none.
        assertEquals("http://127.0.0.1/pages/guide?session_key=" + AppSession.curSessionKey(), shadowOf(web).getLastLoadedUrl());
        assertEquals("Guide", page.getTitle().toString());

        SimpleWebActivity inline = open(SimpleWebActivity.class, SimpleWebActivity.generateParameterBundle("<p>Hello</p>", "text/html", "UTF-8"));
        // The three-argument form is data, MIME type and encoding, loaded with a base URL; the
        // data reaches the WebView unchanged.
        assertEquals("<p>Hello</p>", shadowOf((WebView) inline.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertFalse(inline.isFinishing());

        // The false third argument loads the URL with no session key added, and the screen stays
        // open.
        SimpleWebActivity keyless = open(SimpleWebActivity.class, SimpleWebActivity.generateParameterBundle("http://127.0.0.1/p", "P", false));
        assertFalse(keyless.isFinishing());
        assertEquals("http://127.0.0.1/p", shadowOf((WebView) keyless.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void popupTitleBarDownloadsAndPdf() {
        Bundle titled = popup(null, "http://127.0.0.1/inbox");
        titled.putString("title", "New Enquiry");
        titled.putBoolean("showActionBar", true);
        PopupWebviewActivity page = open(PopupWebviewActivity.class, titled);
        assertEquals(View.VISIBLE, page.findViewById(R.id.action_bar).getVisibility());
        assertEquals("New Enquiry", text(page.getWindow().getDecorView(), R.id.web_title));
        WebView web = page.findViewById(R.id.wvPopup);
        assertEquals("http://127.0.0.1/inbox", shadowOf(web).getLastLoadedUrl());
        // A PDF download is handed off as an ACTION_VIEW intent for the same URL instead of being
        // fetched inside the page.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/file.pdf", "agent", "", "application/pdf", 10);
        Intent viewer = next(page);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("http://127.0.0.1/file.pdf", viewer.getDataString());
        page.findViewById(R.id.web_back).performClick();
        // The back button in the title bar closes the popup.
        assertTrue(page.isFinishing());

        PopupWebviewActivity plain = open(PopupWebviewActivity.class, popup(null, "http://127.0.0.1/x"));
        assertEquals(View.GONE, plain.findViewById(R.id.action_bar).getVisibility());

        // The PDF popup is set up and then paused, so the checks below run on a screen that is no
        // longer in front.
        ActivityController<PopupWebviewActivity> pdf = Robolectric.buildActivity(PopupWebviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PopupWebviewActivity.class).putExtras(popup("ISPDF", "http://127.0.0.1/a.pdf"))).setup().pause();
        WebView pdfView = pdf.get().findViewById(R.id.wvPopup);
        assertNotNull(shadowOf(pdfView).getWebChromeClient());
        assertTrue(pdfView.getSettings().getJavaScriptEnabled());
        // The ISPDF flag turns on JavaScript and a chrome client, and clears the WebView cache.
        assertTrue(shadowOf(pdfView).wasClearCacheCalled());
        // The popup counts as visible while merely paused and stops counting only once destroyed.
        assertTrue(App.isPopupVisible());
        pdf.stop().destroy();
        assertFalse(App.isPopupVisible());
    }

    @Test
    public void pageFlowsRegistrationInterceptSignInAndTeamCreated() throws Exception {
        PopupWebviewActivity registration = open(PopupWebviewActivity.class, popup("COMPLETEREGISTRATION", "http://127.0.0.1/register"));
        // The completion flag is read from the URL's query when loading finishes, not from page
        // content.
        registration.onPageFinished("http://127.0.0.1/register?Completed=TRUE");
        assertTrue(AppSession.getActiveSession().isRegistrationComplete());
        Intent main = next(registration);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Only the CLEAR_TASK bit is checked, so the main screen starts with the old task cleared
        // away.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        AppSession.getActiveSession().setLoginIntercept(true);
        PopupWebviewActivity intercept = open(PopupWebviewActivity.class, popup("LOGININTERCEPT", "http://127.0.0.1/login"));
        // Finishing on the revalidate path under the app's own web domain clears the intercept and
        // closes the popup.
        intercept.onPageFinished("https://" + intercept.getString(R.string.web_url_domain) + "/doRevalidatePlayerLogin");
        assertFalse(AppSession.getActiveSession().isLoginIntercept());
        assertTrue(intercept.isFinishing());

        AppSession.clear();
        PopupWebviewActivity noSession = open(PopupWebviewActivity.class, popup("COMPLETEREGISTRATION", "http://127.0.0.1/register"));
        // With no session at all the lower-case flag still opens the main screen, so both
        // spellings are accepted.
        noSession.onPageFinished("http://127.0.0.1/register?completed=true");
        assertEquals(MainActivity.class.getName(), next(noSession).getComponent().getClassName());

        PopupWebviewActivity signIn = open(PopupWebviewActivity.class, popup("SAMLLOGIN", "http://127.0.0.1/saml/login"));
        // The sign-in URL from the test server gets an encoded token and an empty parameter added,
        // and it must still log in user 3.
        signIn.onPageFinished(standIn.server.signIn(3).replace("success=true", "success=true&token=abc%3D%3D&empty="));
        assertEquals("3", AppSession.curUserId());
        assertTrue(AppSession.isLoggedIn());
        assertTrue(AppSession.getActiveSession().isRegistrationComplete());
        assertEquals(MainActivity.class.getName(), next(signIn).getComponent().getClassName());

        PopupWebviewActivity team = open(PopupWebviewActivity.class, popup("TEAMCREATE", "http://127.0.0.1/team/create"));
        team.onPageFinished("http://127.0.0.1/team/create?created=true");
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, because earlier steps may have sent others.
        assertEquals("com.zalvavik.TEAM_CREATED", broadcasts.get(broadcasts.size() - 1).getAction());
        assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("teamCreated", false));
        assertTrue(team.isFinishing());
    }
}
