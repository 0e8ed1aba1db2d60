/*
 * Robolectric tests for the library screens. The privacy and agreement screen must open on the tab
 * named by an extra and load that page's URL. The other-apps card must expand and link to the
 * store. The feedback form must refuse empty text and post real text to a local server. That
 * server is started once for the class by a JUnit class rule, and its base address is written to
 * PREF_FEEDBACK_URL before the form sends. The host helper puts a single fragment into a bare
 * AppCompatActivity.
 */
package com.obvarex.android.libcommonsv7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.storelinks.PrivacyFragment;
import app.ui.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.privilia.android.myglocations.Screen;
import com.privilia.android.myglocations.StandIn;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LibCommonsTest {

    /**
     * As a ClassRule it starts before the first test and stops after the last, so all tests share
     * one server.
     */
    @ClassRule
    public static final StandIn server = new StandIn();

    @Test
    public void privacyAndAgreementOpenOnTheAskedPage() {
        // The three extras give both page URLs and the page to show. "AGREEMENT" must select the
        // second of the two tabs, index 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndAgreementActivity.class)
                .putExtra("com.obvarex.android.libcommonsv7.intentExtraName_url_privacy", "https://example.org/privacy.html")
                .putExtra("com.obvarex.android.libcommonsv7.intentExtraName_url_agreement", "https://example.org/agreement.html")
                .putExtra("com.obvarex.android.libcommonsv7.intentExtraName_privacy_agreement", "AGREEMENT");
        PrivacyAndAgreementActivity activity = Robolectric.buildActivity(PrivacyAndAgreementActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(1, tabs.getSelectedTabPosition());
        boolean agreementShown = false;
        // More than one PrivacyFragment can be attached at once, so only a page whose view is on
        // screen counts. The |= lets any shown page with the agreement URL pass.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof PrivacyFragment && page.getView() != null && page.getView().isShown()) {
                WebView web = page.getView().findViewById(R.id.webview);
                agreementShown |= "https://example.org/agreement.html".equals(shadowOf(web).getLastLoadedUrl());
            }
        }
        assertTrue(agreementShown);
    }

    @Test
    public void otherAppsCardsOpenAndLinkToTheStore() {
        AllAppsFragment apps = host(new AllAppsFragment());
        // The card's starting visibility is not fixed, so the test only expects the click on the
        // layout to change it.
        int shown = apps.allMyLocationsContent.getVisibility();
        apps.allMyLocationsLayout.performClick();
        assertTrue(apps.allMyLocationsContent.getVisibility() != shown);

        // The download link sits inside the card. It must start an ACTION_VIEW intent for the
        // store's app-details URL.
        apps.allMyLocationsLayout.findViewById(R.id.tvDownload).performClick();
        Intent opened = shadowOf(apps.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void feedbackIsRefusedEmptyThenSentAndConfirmed() throws Exception {
        AppUtils.putStringPref(RuntimeEnvironment.getApplication(), "PREF_FEEDBACK_URL", server.base);
        FeedbackFragment form = host(new FeedbackFragment());
        // With no text, a toast with emptyFeedback appears and the button stays enabled, so the
        // user can type and send again.
        form.sendButton.performClick();
        assertEquals(form.getString(R.string.emptyFeedback), ShadowToast.getTextOfLatestToast());
        assertTrue(form.sendButton.isEnabled());

        // The quotes, the newline and the trailing space are there to check how the text is
        // cleaned. The sent body must end with "|Please add `dark` maps": quotes became backticks,
        // the newline a space, and the trailing space was dropped.
        form.feedbackEdit.setText("Please add \"dark\"\nmaps ");
        form.sendButton.performClick();
        // Sending does not finish within the click, so this polls with a limit of 500 until the
        // success dialog appears.
        Screen.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 500);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(form.getString(R.string.feedbackSuccess), shadowOf(dialog).getMessage().toString());
        assertTrue(server.read("/z3/jsp2/feedbackReceived.jsp").endsWith("|Please add `dark` maps"));
        // Confirming the success dialog must finish the hosting activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.getActivity().isFinishing());
    }

    private static <T extends Fragment> T host(T fragment) {
        // Any fragment can be tested here without its real screen. commitNow attaches it and
        // builds its view before returning, so callers can read its fields at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
