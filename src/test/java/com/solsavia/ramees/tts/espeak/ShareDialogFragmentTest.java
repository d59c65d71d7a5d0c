/*
 * Robolectric tests that show the share dialog in a bare AppCompatActivity, click one of its
 * buttons and inspect the intent the activity recorded as started, or the toast shown instead.
 */
package com.solsavia.ramees.tts.espeak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {
    /**
     * What onClickShare builds for this package; the shared text must end with it.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.solsavia.ramees.tts.espeak";

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    @Test
    public void sharesTheStoreLinkByMailAndFacebook() {
        ShareDialogFragment dialog = showAndClick(R.id.share_mail);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
        // A started share dismisses the dialog.
        assertFalse(dialog.isAdded());

        // Uses a fresh dialog, since the first one was dismissed.
        showAndClick(R.id.share_fb);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertTrue(facebook.getStringExtra(Intent.EXTRA_TEXT).endsWith(LINK));
    }

    @Test
    public void cancelDismissesWithoutSharing() {
        ShareDialogFragment dialog = showAndClick(R.id.btn_cancel_share);
        assertFalse(dialog.isAdded());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingAppGivesToast() {
        // With activity checking on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException; nothing handles the WhatsApp package here, so the toast shows
        // and the dialog stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareDialogFragment dialog = showAndClick(R.id.share_whatsapp);
        assertEquals("No app found to share with", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());
    }

    private ShareDialogFragment showAndClick(int id) {
        ShareDialogFragment dialog = new ShareDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "share");
        // Runs the pending fragment transaction so the dialog has a view to click.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(id).performClick();
        // Lets the click's effects, including the dismiss transaction, finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
