/*
 * Drives SplashActivity under Robolectric through its privacy-consent screen. On a first launch
 * the privacy view is visible and its text carries two clickable agreement links, each of which
 * opens WebActivity on a page address taken from string resources. Cancel only shows a toast and
 * leaves the dialog up, while confirm stores the "privacy_has_agreed" flag, logs SDK start-up
 * under the MiCommplatform and MMAdSdk tags, starts MainActivity and finishes. Consent is read
 * back from the shared preferences named after the package, so a test that writes the flag there
 * first skips the dialog.
 */
package com.jaltalor.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaltalor.AppTestBase;
import com.jaltalor.game.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import ad.mi.R;

public class SplashActivityTest extends AppTestBase {
    /**
     * Reads the same preference file and key the activity is expected to write; the default of
     * false means a missing key counts as not agreed.
     */
    private boolean agreed(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("privacy_has_agreed", false);
    }

    /** Opens the page of the clickable span that covers the phrase, and checks WebActivity loads it. */
    static void assertLinkOpens(android.app.Activity activity, TextView text, String phrase, int page) {
        // The cast needs the TextView to hold spanned text; if the text were set as a plain
        // String, this throws ClassCastException and the test fails.
        Spanned spanned = (Spanned) text.getText();
        int at = spanned.toString().indexOf(phrase);
        // Exactly one ClickableSpan must cover the phrase, with matching start and end; if the
        // phrase is missing, at is -1 and the checks below fail.
        ClickableSpan[] links = spanned.getSpans(at, at + phrase.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(at, spanned.getSpanStart(links[0]));
        assertEquals(at + phrase.length(), spanned.getSpanEnd(links[0]));
        // Only the colour span over the phrase's first character is checked; for "《用户协议》" that is
        // "《".
        assertEquals(activity.getColor(R.color.blue_font),
                spanned.getSpans(at, at + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        // The span is clicked directly with the TextView as its widget; Robolectric records the
        // started intent instead of switching activities, and getNextStartedActivity hands it
        // back.
        links[0].onClick(text);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // This expects WebActivity to make a WebView the first child of the content frame; the
        // address it last loaded must equal the string resource passed as page.
        WebView view = (WebView) ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(activity.getString(page), shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void firstLaunchShowsThePrivacyTextWithBothAgreementLinks() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_view).getVisibility());
        TextView text = splash.findViewById(R.id.tv_content);
        // The whole text must equal privacy_msg, so the links can only add spans and must not
        // change the characters.
        assertEquals(splash.getString(R.string.privacy_msg), text.getText().toString());
        assertLinkOpens(splash, text, "《用户协议》", R.string.user_protocol);
        assertLinkOpens(splash, text, "《隐私政策》", R.string.privacy_policy);
    }

    @Test
    public void cancelKeepsTheDialogAndDoesNotStartTheGame() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_cancel).performClick();
        assertEquals(splash.getString(R.string.not_agree_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.privacy_view).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(agreed(splash));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void confirmSavesConsentStartsTheSdksAndTheGame() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.btn_confirm).performClick();
        assertTrue(agreed(splash));
        assertEquals(View.GONE, splash.findViewById(R.id.privacy_view).getVisibility());
        // ShadowLog keeps every log line, so a non-empty list for each tag shows that both SDKs
        // were started during the click.
        assertFalse(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("MMAdSdk").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The config answer arrives in the background, so the test polls until setCfg(1) appears
        // before it reads the request that was sent.
        waitFor(() -> unity().contains("AndroidBridge.setCfg(1)"));
        String request = requests("/heliescape").get(0);
        // Each key is matched only as a quoted JSON key followed by a colon, so the values are not
        // checked.
        for (String key : new String[]{"pkg", "version", "uid", "sdk_int", "model"}) {
            assertTrue(request, request.contains("\"" + key + "\":"));
        }
    }

    @Test
    public void laterLaunchGoesStraightToTheGame() {
        Context app = com.jaltalor.game.App.inst();
        // commit() writes synchronously, so the flag is already stored when SplashActivity reads
        // it during setup.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("privacy_has_agreed", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.privacy_view).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ShadowLog.getLogsForTag("MiCommplatform").isEmpty());
    }
}
