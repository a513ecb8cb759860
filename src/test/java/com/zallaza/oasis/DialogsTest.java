/*
 * Checks two custom dialogs inside a PushBoxActivity built by Robolectric. Each test shows a
 * dialog, confirms Robolectric recorded it as the latest dialog, then clicks its buttons and
 * asserts whether it is still showing.
 */
package com.zallaza.oasis;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zallaza.oasis.activityPushBox.PushBoxActivity;
import com.zallaza.oasis.customDialog.AppPermissionDialog;
import com.zallaza.oasis.customDialog.PushAgreeCustomDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class DialogsTest extends AppTestBase {

    /**
     * Host activity for the dialogs, rebuilt before every test so that no dialog from one test can
     * become the latest dialog in another.
     */
    private Activity screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(PushBoxActivity.class, PushBoxActivity.getLocalIntent(app)).setup().get();
    }

    @Test
    public void appPermissionDialogShowsWithTheCallersButtons() {
        AppPermissionDialog dialog = new AppPermissionDialog(screen);
        AtomicBoolean cancelled = new AtomicBoolean();
        // The cancel listener only records the click, so the dialog must still be showing
        // afterwards; only the ok listener dismisses it.
        dialog.setCancleButton(v -> cancelled.set(true));
        dialog.setOkButton(v -> dialog.dismiss());
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());

        dialog.findViewById(R.id.button_cancle).performClick();
        assertTrue(cancelled.get() && dialog.isShowing());
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushAgreeDialogShowsItsTextsAndOkCloses() {
        PushAgreeCustomDialog dialog = new PushAgreeCustomDialog(screen);
        dialog.setTitlemsg("Marketing push");
        dialog.setBodymsg("Agreed " + dialog.getCurrentDateFormat());
        // Passing false is expected to remove the info message from the layout entirely, so the
        // check is for View.GONE rather than INVISIBLE.
        dialog.setInfoMessageVisibility(false);
        dialog.show();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("Marketing push", ((TextView) dialog.findViewById(R.id.pop_title)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.info_message).getVisibility());

        // No ok listener is set in this test, so closing on ok must come from the dialog itself.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
    }
}
