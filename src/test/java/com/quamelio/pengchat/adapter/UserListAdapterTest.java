/*
 * Renders UserListAdapter rows directly through getView, with no ListView. It checks the role
 * label, the name column and the letter avatar shown for the user's own entry and for another
 * contact.
 */
package com.quamelio.pengchat.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.database.PengContact;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserListAdapterTest {
    /**
     * Builds a contact with a fixed second mobile number, so a row with a null name shows a value
     * that can be told apart from the first mobile.
     */
    private static PengContact contact(String mobile, String friendName, String name) {
        PengContact c = new PengContact();
        c.setMobile(mobile);
        c.setSecondMobile("13800000000");
        c.setFriendName(friendName);
        c.setName(name);
        return c;
    }

    /** A search result row: the user's own entry is marked as such; without an avatar a name's last character shows. */
    @Test
    public void ownEntryIsMarkedAndRowsWithoutAvatarShowAnInitial() {
        Context ctx = RuntimeEnvironment.getApplication();
        ArrayList<PengContact> users = new ArrayList<PengContact>();
        users.add(contact("1001", "5", null));
        users.add(contact("2002", "6", "王小明"));
        // The third argument is the user's own mobile; the row whose mobile equals it, "1001", is
        // the own entry.
        UserListAdapter adapter = new UserListAdapter(ctx, users, "1001");
        FrameLayout parent = new FrameLayout(ctx);

        View own = adapter.getView(0, null, parent);
        assertEquals(ctx.getString(R.string.forward_options_title_mine), text(own, R.id.user_role));
        // With no name, the own row's nickname column shows the second mobile number rather than
        // the friend name "5".
        assertEquals("13800000000", text(own, R.id.user_nickname));

        View other = adapter.getView(1, null, parent);
        assertEquals(ctx.getString(R.string.user_list_role_contact), text(other, R.id.user_role));
        assertEquals("王小明", text(other, R.id.user_nickname));
        // "王小明" gives "明", its last character, because the row has no avatar.
        assertEquals("明", text(other, R.id.initial));
        assertEquals(View.GONE, other.findViewById(R.id.avatar).getVisibility());
    }

    /**
     * Reads a TextView in the row as a plain String; a cast failure means the id names another
     * kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
