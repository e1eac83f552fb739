/*
 * Drives the folder chooser under Robolectric. It seeds the mounted external storage with folders,
 * opens the activity, and checks the listing, going into a row and back up with the bar's back
 * item, making a folder through the dialog, and the result handed back.
 */
package com.belnofen.click.root.master.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnofen.click.root.master.R;
import com.belnofen.click.root.master.model.DirectoryItem;
import com.belnofen.click.root.master.ui.activity.DirectoryChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserActivityTest {

    /**
     * Joins every adapter item's name with single spaces and trims the trailing one, so alpha then
     * beta gives "alpha beta" and an empty adapter gives "".
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(((DirectoryItem) list.getAdapter().getItem(i)).name).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void browsesCreatesAndReturnsAFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // mkdirs makes beta and its child inner in one call; the listing is expected as alpha
        // before beta whatever the creation order.
        new File(root, "beta/inner").mkdirs();
        new File(root, "alpha").mkdirs();
        DirectoryChooserActivity activity = Robolectric.setupActivity(DirectoryChooserActivity.class);
        ListView list = activity.findViewById(android.R.id.list);
        TextView current = activity.findViewById(R.id.current_directory);
        assertEquals("alpha beta", names(list));

        // open "beta", then go back up with the bar's back item
        shadowOf(list).performItemClick(1);
        assertEquals(root.getPath() + "/beta/", current.getText().toString());
        assertEquals("inner", names(list));
        ViewGroup actions = activity.findViewById(R.id.action_container);
        // Relies on child order in the action container: back is second to last and new folder is
        // last.
        actions.getChildAt(actions.getChildCount() - 2).performClick();
        assertEquals(root.getPath() + "/", current.getText().toString());

        // the new-folder dialog creates nothing for an empty name
        actions.getChildAt(actions.getChildCount() - 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the name field still empty, the left button keeps the dialog open and leaves the
        // listing unchanged.
        dialog.findViewById(R.id.btn_left).performClick();
        assertTrue(dialog.isShowing());
        assertEquals("alpha beta", names(list));
        ((EditText) dialog.findViewById(R.id.folder_name)).setText("gamma");
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(root, "gamma").isDirectory());
        assertEquals("alpha beta gamma", names(list));

        // Confirms the folder shown now, the root, which comes back under extra_directory with
        // RESULT_OK while the activity finishes.
        activity.findViewById(R.id.btn_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(root.getPath() + "/",
                shadowOf(activity).getResultIntent().getStringExtra("extra_directory"));
        assertTrue(activity.isFinishing());
    }
}
