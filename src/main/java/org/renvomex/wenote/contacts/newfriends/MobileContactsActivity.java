/*
 * Lists the phone numbers of the address book and shows, for each one, whether it belongs to one
 * of my contacts, to another member or to no member. load_mobile_contacts runs once READ_CONTACTS
 * is held. It normalises each number with split_number, drops repeats and marks local contacts
 * through is_my_contact. check_next and checked then ask the server about the remaining numbers
 * one at a time, each reply starting the next request. The adapter draws every row from the shared
 * mContacts list and its state string; onRestart rechecks members locally, and destroyed stops the
 * request chain.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.EasyPermissions;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Phone contacts (newfriendsActivity row 0): the numbers of the phone's address book
 * (ContactsContract) are matched against the members. Numbers of my contacts already in the local
 * wsuser/wsaddressbooks tables show "added"; every other number is checked one after another with
 * checktelnum.php. A member gets an "add" button that opens addfriendyanzhengActivity (back from
 * there, a number that became my contact shows "added"), a
 * non-member an "invite" button that opens the SMS app with the invitation text.
 */
public class MobileContactsActivity extends Activity implements EasyPermissions.PermissionCallbacks {

    /**
     * One address-book number; state decides which label and button the adapter shows, and a
     * non-empty state makes check_next skip the entry.
     */
    public static class MobileContact {
        public String name;
        public String phone;      // as stored in the address book
        public String areacode;   // area code sent to the server
        public String tel;        // number without area code, spaces or dashes
        public String state = "";  // "" not checked, "friend", "member", "nomember", "error"
        /**
         * Taken from the server's reply for a member only, and handed on to
         * addfriendyanzhengActivity by add_friend.
         */
        public String addfriendyanzhengswitch = "";
    }

    public App myApp;
    public Context mcontext;
    private CustomTitleBar titlebar;
    private ListView mListView;
    private TextView emptyText;
    private MobileContactsAdapter adapter;
    /**
     * Filled by load_mobile_contacts, updated in place by the checks and onRestart, and read by
     * the adapter for every row.
     */
    public List<MobileContact> mContacts = new ArrayList<MobileContact>();
    /**
     * Position in mContacts of the number being checked or due next; checked() advances it.
     */
    private int check_index;
    /**
     * Set in onDestroy so that replies arriving afterwards neither refresh the list nor start
     * another request.
     */
    private boolean destroyed;

    public interface CheckPermListener {
        void superPermission();
    }

    private CheckPermListener mpListener;

    /**
     * The listener is stored before the check so that, when permission must be requested,
     * onPermissionsAllGranted can still run it after the user answers; the request uses code 123.
     */
    public void checkPermission(CheckPermListener listener, int resString, String... mPerms) {
        mpListener = listener;
        if (EasyPermissions.hasPermissions(this, mPerms)) {
            if (mpListener != null)
                mpListener.superPermission();
        } else {
            EasyPermissions.requestPermissions(this, getString(resString), 123, mPerms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes this activity as the callbacks, so onPermissionsAllGranted and
        // onPermissionsDenied are the ones reached.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsAllGranted() {
        // Grant path after a request: runs the same listener that checkPermission runs directly
        // when the permission is already held.
        if (mpListener != null)
            mpListener.superPermission();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.perm_tip),
                R.string.setting, R.string.cancel, null, perms);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_mobile_contacts);
        mcontext = this;
        myApp = (App) getApplication();

        titlebar = (CustomTitleBar) findViewById(R.id.contacts_mobile_ctb);
        titlebar.setTitleText(getString(R.string.addshoujilianxiren));
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // Disabled before finish() so that further taps while the activity closes do
                // nothing more.
                titlebar.mLeftImageView.setEnabled(false);
                finish();
            }

            @Override
            public void onRightClickListener() {
            }
        });
        emptyText = (TextView) findViewById(R.id.contacts_mobile_empty);
        mListView = (ListView) findViewById(R.id.contacts_mobile_list);
        adapter = new MobileContactsAdapter();
        mListView.setAdapter(adapter);

        // The address book is read only once READ_CONTACTS is held; until then the list stays
        // empty.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                load_mobile_contacts();
            }
        }, R.string.contacts_perm_contacts, Manifest.permission.READ_CONTACTS);
    }

    /**
     * My area code without surrounding spaces or plus sign: " +86 " gives "86", and a null
     * user_areacode gives "", which split_number treats as having no own code.
     */
    private String my_areacode() {
        String areacode = myApp.user_areacode == null ? "" : myApp.user_areacode.trim();
        return areacode.replace("+", "");
    }

    /**
     * Reads every phone number of the address book (one row per distinct number), marks my
     * contacts and starts the membership checks.
     */
    public void load_mobile_contacts() {
        // Cleared first so that a second load does not append duplicates; seen holds the
        // areacode-tel keys already listed.
        mContacts.clear();
        Set<String> seen = new HashSet<String>();
        Cursor cur = null;
        try {
            // Phone rows sorted by display name; a contact with several numbers yields several
            // rows, each handled on its own.
            cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            while (cur != null && cur.moveToNext()) {
                String name = cur.getString(0);
                String number = cur.getString(1);
                if (number == null) {
                    continue;
                }
                MobileContact mc = new MobileContact();
                // A contact without a name is shown by its number.
                mc.name = name == null ? number : name;
                mc.phone = number;
                split_number(mc);
                // Skips numbers with no digits and repeats after normalising: with my area code
                // 86, "138 0000 0000" and "+86 13800000000" both give the key 86-13800000000, so
                // only the first is listed.
                if (mc.tel.length() == 0 || !seen.add(mc.areacode + "-" + mc.tel)) {
                    continue;
                }
                // A number found locally is already final, and check_next will not send it.
                if (is_my_contact(mc.tel)) {
                    mc.state = "friend";
                }
                mContacts.add(mc);
            }
        } catch (Exception e) {
            Log.w("MobileContactsActivity", "address book: " + e);
        }
        // Closed outside the try so the cursor is released even when reading failed part way; rows
        // read before the failure stay listed.
        if (cur != null) {
            cur.close();
        }
        emptyText.setVisibility(mContacts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        check_index = 0;
        // Starts the chain at the first entry; check_next skips the entries already marked.
        check_next();
    }

    /**
     * "+86 138-0000-0000" gives area code 86 and number 13800000000; a number without "+" gets my
     * own area code. Another country's code is 1 digit (1, 7), 2 digits (20, 27, 30, ...) or else
     * 3 digits, as the country calling codes are assigned.
     */
    public void split_number(MobileContact mc) {
        // Separators are removed first: "+44 (20) 7946-0000" becomes "+442079460000".
        String n = mc.phone.replaceAll("[\\s\\-()]", "");
        String area = my_areacode();
        if (n.startsWith("+")) {
            n = n.substring(1);
            // With my area code 86, "8613800000000" loses the 86 and keeps my code as its area
            // code.
            if (area.length() > 0 && n.startsWith(area)) {
                n = n.substring(area.length());
            } else if (n.length() > 3) {
                // The prefix length comes from the first digits. "15550100000" starts with 1 and
                // gives area 1. "442079460000" matches 44 and gives area 44 with tel 2079460000.
                // "85212345678" matches no two-digit pattern and gives area 852.
                int len = n.matches("[17].*") ? 1 : n.matches("(2[07]|3[0-469]|4[013-9]|5[1-8]|6[0-6]|8[1246]|9[0-58]).*") ? 2 : 3;
                area = n.substring(0, len);
                n = n.substring(len);
            }
        } else if (n.startsWith("00") && area.length() > 0 && n.startsWith("00" + area)) {
            n = n.substring(2 + area.length());
        }
        mc.areacode = area;
        // Any remaining non-digits are dropped, so an empty result means the number had no digits,
        // and load_mobile_contacts skips it.
        mc.tel = n.replaceAll("[^0-9]", "");
    }

    /**
     * True when a user with this number is among my contacts (wsaddressbooks joined to wsuser).
     */
    public boolean is_my_contact(String tel) {
        boolean found = false;
        Cursor cur = null;
        try {
            // Matches on the number without area code only; any query error counts as not found.
            cur = myApp.database.rawQuery("select a.lianxirenuserid from wsaddressbooks a, wsuser u"
                    + " where a.userid=? and a.lianxirenuserid=u.userid and u.mobilephone=?", new String[]{myApp.UserID, tel});
            found = cur.moveToFirst();
        } catch (Exception e) {
            found = false;
        }
        if (cur != null) {
            cur.close();
        }
        return found;
    }

    /**
     * Checks the next unchecked number; each answer starts the following check.
     */
    public void check_next() {
        // No new request is sent once the activity is destroyed.
        if (destroyed) {
            return;
        }
        // Skips entries that already have a state, such as local contacts, so only unchecked
        // numbers are sent.
        while (check_index < mContacts.size() && mContacts.get(check_index).state.length() > 0) {
            check_index++;
        }
        // End of the list: the chain stops until load_mobile_contacts resets check_index.
        if (check_index >= mContacts.size()) {
            return;
        }
        // The handler keeps this entry and writes its result straight into it.
        final MobileContact mc = mContacts.get(check_index);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "http://server.example/wenotes/checktelnum.php";
        RequestParams postparams = new RequestParams();
        postparams.put("areaCode", mc.areacode);
        postparams.put("tel", mc.tel);
        postparams.put("appversion", "1.0.1");
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Set first, so a non-200 status or a reply missing either key leaves the row on
                // the network-error text.
                mc.state = "error";
                if (statusCode == 200) {
                    try {
                        // Only the exact string YES marks a member; any other value marks
                        // nomember.
                        if (response.getString("telnum_already_exist").equals("YES")) {
                            mc.addfriendyanzhengswitch = response.getString("addfriendyanzhengswitch");
                            mc.state = "member";
                        } else {
                            mc.state = "nomember";
                        }
                    } catch (JSONException e) {
                    }
                }
                // Success and both failure handlers end in checked(), which keeps the chain going
                // with one request in flight at a time.
                checked();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                mc.state = "error";
                checked();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                mc.state = "error";
                checked();
            }
        };
        client.post(url, postparams, jsonHttpResponseHandler);
    }

    /**
     * Redraws the row just answered, then moves past it and asks about the next one.
     */
    private void checked() {
        if (destroyed) {
            return;
        }
        adapter.notifyDataSetChanged();
        check_index++;
        check_next();
    }

    /**
     * Back from addfriendyanzhengActivity: a number that has become one of my contacts shows "added".
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only members are rechecked, against the local tables, since the add screen may have made
        // them my contacts; other states stay as they are.
        for (MobileContact mc : mContacts) {
            if (mc.state.equals("member") && is_my_contact(mc.tel)) {
                mc.state = "friend";
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Passes the number without area code and the area code separately, plus the switch value from
     * the server's reply.
     */
    public void add_friend(MobileContact mc) {
        Intent intent = new Intent();
        intent.putExtra("nickname", mc.name);
        intent.putExtra("areacode", mc.areacode);
        intent.putExtra("phone", mc.tel);
        intent.putExtra("addfriendyanzhengswitch", mc.addfriendyanzhengswitch);
        intent.setClass(this, addfriendyanzhengActivity.class);
        startActivity(intent);
    }

    /**
     * Asks for confirmation, then opens an SMS composer addressed to the number as the address
     * book stores it.
     */
    public void invite(final MobileContact mc) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.lianxirennotsign))
                .setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String smsmsg;
                        // Devices set to Chinese get the _zh texts and all others the _en ones;
                        // the web page address is appended in both cases.
                        if (Locale.getDefault().getLanguage().equals("zh")) {
                            smsmsg = myApp.smsmessage1_zh + myApp.smsmessage2_zh + myApp.webpageaddress;
                        } else {
                            smsmsg = myApp.smsmessage1_en + myApp.smsmessage2_en + myApp.webpageaddress;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + mc.phone));
                        intent.putExtra("sms_body", smsmsg);
                        // Started only when some app handles smsto, since startActivity would
                        // otherwise throw ActivityNotFoundException.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), null)
                .create().show();
    }

    /**
     * Rows are the mContacts entries by position, and the row id is the position itself.
     */
    private class MobileContactsAdapter extends BaseAdapter {
        public int getCount() {
            return mContacts.size();
        }

        public Object getItem(int position) {
            return mContacts.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Rows are recycled, so every field set below is set again for each position.
                view = LayoutInflater.from(mcontext).inflate(R.layout.item_mobile_contact, null);
            }
            final MobileContact mc = mContacts.get(position);
            ((TextView) view.findViewById(R.id.mobile_contact_name)).setText(mc.name);
            ((TextView) view.findViewById(R.id.mobile_contact_phone)).setText(mc.phone);
            TextView state = (TextView) view.findViewById(R.id.mobile_contact_state);
            Button button = (Button) view.findViewById(R.id.mobile_contact_button);
            // Cleared so that a recycled row never keeps the previous entry's listener; only the
            // member and nomember branches set a new one.
            button.setOnClickListener(null);
            if (mc.state.equals("friend")) {
                state.setText(getString(R.string.contacts_mobile_friend));
                button.setVisibility(View.GONE);
            } else if (mc.state.equals("member")) {
                state.setText("");
                button.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.contacts_mobile_add));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        add_friend(mc);
                    }
                });
            } else if (mc.state.equals("nomember")) {
                state.setText("");
                button.setVisibility(View.VISIBLE);
                button.setText(getString(R.string.contacts_mobile_invite));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invite(mc);
                    }
                });
            } else if (mc.state.equals("error")) {
                state.setText(getString(R.string.networkerror));
                button.setVisibility(View.GONE);
            } else {
                state.setText(getString(R.string.contacts_mobile_checking));
                button.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    protected void onDestroy() {
        // Set before the superclass call so that any reply handled afterwards sees it.
        destroyed = true;
        super.onDestroy();
    }
}
