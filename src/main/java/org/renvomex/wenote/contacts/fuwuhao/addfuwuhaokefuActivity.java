/*
 * Reuses the addqunmembersActivity picker and supplies only the title and the target: the member
 * list, its owner and the changed flag all come from myApp.mnew_userfuwuhaoActivity.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;

import java.util.ArrayList;

import org.renvomex.wenote.R;
import org.renvomex.wenote.contacts.biaoqian.biaoqianView;
import org.renvomex.wenote.contacts.qunliao.addqunmembersActivity;

/**
 * Picks contacts to add as support staff (kefu) of a service account: the group member picker,
 * but choices go straight into myApp.mnew_userfuwuhaoActivity.contactsview (the staff grid), so
 * that activity must exist while this one runs; it sends the changes with updatefuwuhaokefu.php
 * when it saves. Contacts already support staff are marked selected "0".
 */
public class addfuwuhaokefuActivity extends addqunmembersActivity {

    @Override
    protected String titleText() {
        return getString(R.string.userfuwuhaokefu);
    }

    @Override
    protected Activity membersOwner() {
        // membersOwner, members and markMembersChanged all dereference the same field, so it must
        // be set before this screen opens.
        return myApp.mnew_userfuwuhaoActivity;
    }

    @Override
    protected ArrayList<biaoqianView> members() {
        return myApp.mnew_userfuwuhaoActivity.contactsview;
    }

    @Override
    protected void markMembersChanged() {
        // The flag tells the settings screen that its staff list differs from what it loaded.
        myApp.mnew_userfuwuhaoActivity.contactsview_changed = true;
    }
}
