/*
 * Drives the app's three dialog types on a plain Activity. It covers TipsDialog's two buttons and
 * single-button mode, SelectDialog's list rows and footer button in single and multi mode, and
 * LoadingDialog's one-at-a-time rule. Every listener appends a label to pressed, so the recorded
 * order shows which listener fired and when.
 */
package com.quamelio.pengchat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.pengchat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit makes a new test-class instance per test, so each test has its own activity and its
     * own pressed list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ArrayList<String> pressed = new ArrayList<String>();

    /**
     * Builds, wires and shows a TipsDialog; the positive listener records "ok" and the negative
     * one "cancel".
     */
    private TipsDialog tips(boolean single) {
        TipsDialog d = new TipsDialog(activity);
        d.setDialogTitle("T");
        d.setSingleButton(single);
        d.setOnPositiveListener(v -> pressed.add("ok"));
        d.setOnNegativeListener(v -> pressed.add("cancel"));
        d.show();
        return d;
    }

    @Test
    public void tipsDialogButtonsCallTheirListenerAndClose() {
        TipsDialog d = tips(false);
        assertEquals("T", ((TextView) d.findViewById(R.id.title)).getText().toString());
        // cancel triggers the negative listener and must also close the dialog.
        d.findViewById(R.id.cancel).performClick();
        assertFalse(d.isShowing());
        d = tips(false);
        // subscribe is the positive button.
        d.findViewById(R.id.subscribe).performClick();
        assertFalse(d.isShowing());

        d = tips(true);
        // In single-button mode the cancel button is hidden, and the positive one still works.
        assertEquals(View.GONE, d.findViewById(R.id.cancel).getVisibility());
        d.findViewById(R.id.subscribe).performClick();
        assertFalse(d.isShowing());
        // There is one entry per click, in click order: cancel from the first dialog, then ok from
        // the second and the third.
        assertEquals(Arrays.asList("cancel", "ok", "ok"), pressed);
    }

    @Test
    public void selectDialogHandsPressedPositionAndFooterPress() {
        SelectDialog.Builder b = new SelectDialog.Builder(activity);
        b.setSelectItems(new ArrayList<String>(Arrays.asList("voice", "video")));
        b.setMode(SelectDialog.SINGLE_SELECT_MODE);
        // The listener receives the clicked row view, its position and its selected state.
        b.setViewClickListener((v, position, selected) ->
                pressed.add(((TextView) v).getText() + "@" + position));
        SelectDialog d = b.create();
        d.show();
        // In single-select mode, with no positive button set, the footer button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.positiveButton).getVisibility());
        ListView list = (ListView) d.findViewById(R.id.select_list);
        // The row is built straight from the adapter instead of being laid out by the ListView.
        // Its click still reaches the listener with position 1 and the text "video".
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(Arrays.asList("video@1"), pressed);

        // The same builder is reused, so the second dialog gets multi mode and a footer button
        // whose listener dismisses it.
        b.setMode(SelectDialog.MULTI_SELECT_MODE);
        b.setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss());
        d = b.create();
        d.show();
        d.findViewById(R.id.positiveButton).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void recycledSelectRowShowsTheStateOfItsNewItem() {
        SelectDialog.Builder b = new SelectDialog.Builder(activity);
        b.setSelectItems(new ArrayList<String>(Arrays.asList("a", "b", "c")));
        b.setViewClickListener((v, position, selected) -> pressed.add(position + ":" + selected));
        // The dialog is never shown; only its list adapter is used.
        ListView list = (ListView) b.create().findViewById(R.id.select_list);
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        // Row 0's view, already clicked and selected, is recycled for item 2. Its status indicator
        // must show item 2's state, which is unselected.
        row = list.getAdapter().getView(2, row, list);
        assertFalse(row.findViewById(R.id.status_text).isSelected());
        row.performClick();
        // Each click reports true for the item it was made on, so selection follows the item and
        // not the recycled view.
        assertEquals(Arrays.asList("0:true", "2:true"), pressed);
    }

    @Test
    public void loadingDialogShowsOneAtATime() {
        LoadingDialog.showLoading(activity, "", "first", false);
        ProgressDialog first = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Showing a second loading dialog closes the first, so at most one is on screen.
        LoadingDialog.showLoading(activity, "", "second", false);
        assertFalse(first.isShowing());
        assertTrue(LoadingDialog.isLoading());
        // Cancelling the dialog itself also clears isLoading.
        ShadowDialog.getLatestDialog().cancel();
        assertFalse(LoadingDialog.isLoading());
        // hideLoading with nothing showing must not throw, and isLoading stays false.
        LoadingDialog.hideLoading();
        assertFalse(LoadingDialog.isLoading());
    }
}
