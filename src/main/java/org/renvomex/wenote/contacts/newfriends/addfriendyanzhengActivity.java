/*
 * Screen where the user edits a short message and then asks the server to add the contact given by
 * the area code and phone passed in the Intent. The message field starts as the "iam" string
 * followed by the user's nickname, or followed by the "not set" string. The title bar's right
 * button starts add_lianxi_ren, which shows a spinner, resets three result flags and posts the
 * request. On a "YES" reply the handler copies the returned contact and user fields into shared
 * App fields while holding myApp.lock_wsaddressbooks. add_lianxi_ren_done then reads the flags to
 * either save locally, broadcast and close, or show a dialog. A clear icon on the field is shown
 * or hidden by the focus and text listeners this class implements itself.
 */
package org.renvomex.wenote.contacts.newfriends;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

/**
 * Registers itself as user_name's focus listener and text watcher, so onFocusChange and
 * onTextChanged can keep the clear icon in step with focus and field content.
 */
public class addfriendyanzhengActivity extends Activity implements View.OnFocusChangeListener,
        TextWatcher {
    private CustomTitleBar titlebar;
    public EditText user_name;
    /**
     * Tracks whether user_name has focus; onTextChanged only changes the icon while this is true.
     * It is set to true in onCreate before the listener is attached, because requestFocus may not
     * report a change.
     */
    public boolean hasFoucs;
    public Drawable mClearDrawable;
    /**
     * Read from the Intent; "1" selects one title and hint pair and any other value selects the
     * other, and a null value would make equals in onCreate throw.
     */
    public String addfriendyanzhengswitch;
    public String areacode;
    public String phone;
    public String nickname;
    /**
     * The Application object, which holds the user id, the nickname, the lock, the shared contact
     * fields and mainActivity.
     */
    public App myApp;
    public TextView yanzhengliuyan;
    private KProgressHUD hud;
    /**
     * The three flags below are reset at the start of each request and read by add_lianxi_ren_done
     * to pick the outcome.
     */
    public boolean addfriend;
    public boolean isnetworkok;
    public boolean islianxirenmax;
    /**
     * Removes only spaces, carriage returns and line feeds, so tabs stay; for example " a\nb "
     * becomes "ab". onCreate uses it to treat a nickname made only of these characters as unset.
     */
    public String removeSpaceAndNewline(String str) {
        return str.replace(" ", "").replace("\r", "")
                .replace("\n", "");
    }
    /**
     * Closes the screen with no other work; add_lianxi_ren_done also calls it after a successful
     * add.
     */
    public void onBackPressed(){
        finish();
    }
    public void add_lianxi_ren() {
        // The spinner is kept in a field so that add_lianxi_ren_done can dismiss it from any
        // callback path.
        hud = KProgressHUD.create(addfriendyanzhengActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        // Resetting here stops a result from an earlier attempt on this screen from steering the
        // new one.
        addfriend=false;
        isnetworkok=false;
        islianxirenmax=false;
        AsyncHttpClient client = new AsyncHttpClient();
        String url="https://notesapp.example/wenotes/addlianxiren.php";
        RequestParams postparams = new RequestParams();
        postparams.put("userid", myApp.UserID);
        postparams.put("areaCode",areacode);
        postparams.put("tel",phone);
        // Sends the whole field text, including the "iam" prefix if the user left it in place.
        postparams.put("beizhu", user_name.getText().toString());
        postparams.put("appversion","1.0.1");
        client.post(url, postparams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Taken before the shared App fields are written and released only after
                // add_lianxi_ren_done, so on success the local writes in mainActivity also run
                // while it is held.
                myApp.lock_wsaddressbooks.lock();
                // Only status 200 sets isnetworkok; any other status reaching onSuccess leaves it
                // false, and the network error dialog is shown.
                if(statusCode==200) {
                    isnetworkok = true;
                    try {
                        String  returnstatus=response.getString("returnstatus");
                        if(returnstatus.equals("YES")) {
                            addfriend=true;
                            myApp.wsaddressbooks_userid = response.getString("wsaddressbooks_userid");
                            myApp.wsaddressbooks_lianxirenuserid = response.getString("wsaddressbooks_lianxirenuserid");
                            myApp.wsaddressbooks_wsaddressbookstongbuid = response.getString("wsaddressbooks_wsaddressbookstongbuid");
                            myApp.wsaddressbooks_lianxirentype = response.getString("wsaddressbooks_lianxirentype");
                            myApp.wsaddressbooks_beizhu = response.getString("wsaddressbooks_beizhu");
                            myApp.wsuser_userid = response.getString("wsuser_userid");
                            myApp.wsuser_wsusertongbuid = response.getString("wsuser_wsusertongbuid");

                            // org.json's getString returns the text "null" for a JSON null, so
                            // each optional field is compared with that text and stored as ""
                            // instead.
                            if (!response.getString("wsuser_customvoiceid").equals("null"))
                                myApp.wsuser_customvoiceid = response.getString("wsuser_customvoiceid");
                            else
                                myApp.wsuser_customvoiceid = "";
                            if (!response.getString("wsuser_customvoice").equals("null"))
                                myApp.wsuser_customvoice = response.getString("wsuser_customvoice");
                            else
                                myApp.wsuser_customvoice = "";


                            if (!response.getString("wsuser_headiconid").equals("null"))
                                myApp.wsuser_headiconid = response.getString("wsuser_headiconid");
                            else
                                myApp.wsuser_headiconid = "";
                            // The icon arrives as Base64 text and is decoded into a Bitmap;
                            // decodeByteArray yields null if the bytes are not an image.
                            if (!response.getString("wsuser_headicon").equals("null")) {
                                byte[] aaa = Base64.decode(response.getString("wsuser_headicon"), Base64.DEFAULT);
                                myApp.wsuser_headicon = BitmapFactory.decodeByteArray(aaa, 0, aaa.length);
                            } else myApp.wsuser_headicon = null;


                            // The build date, area code and phone are copied without the "null"
                            // check, so they can hold the text "null".
                            myApp.wsuser_builddate=response.getString("wsuser_builddate");
                            if (!response.getString("wsuser_headiconsmall").equals("null")) {
                                byte[] aaa = Base64.decode(response.getString("wsuser_headiconsmall"), Base64.DEFAULT);
                                myApp.wsuser_headiconsmall = BitmapFactory.decodeByteArray(aaa, 0, aaa.length);
                            } else myApp.wsuser_headiconsmall = null;
                            if (!response.getString("wsuser_creditlevel").equals("null"))
                                myApp.wsuser_creditlevel = response.getString("wsuser_creditlevel");
                            else
                                myApp.wsuser_creditlevel = "";
                            if (!response.getString("wsuser_wshao").equals("null"))
                                myApp.wsuser_wshao = response.getString("wsuser_wshao");
                            else
                                myApp.wsuser_wshao = "";
                            if (!response.getString("wsuser_currentcity").equals("null"))
                                myApp.wsuser_currentcity = response.getString("wsuser_currentcity");
                            else
                                myApp.wsuser_currentcity = "";
                            if (!response.getString("wsuser_nickname").equals("null"))
                                myApp.wsuser_nickname = response.getString("wsuser_nickname");
                            else
                                myApp.wsuser_nickname = "";
                            if (!response.getString("wsuser_xingbie").equals("null"))
                                myApp.wsuser_xingbie = response.getString("wsuser_xingbie");
                            else
                                myApp.wsuser_xingbie = "";
                            if (!response.getString("wsuser_userlevel").equals("null")) {
                                myApp.wsuser_userlevel = response.getString("wsuser_userlevel");
                            } else
                                myApp.wsuser_userlevel = "";
                            myApp.wsuser_areacode = response.getString("wsuser_areacode");
                            myApp.wsuser_mobilephone = response.getString("wsuser_mobilephone");
                        }
                        else if(returnstatus.equals("lianxirenmax")){
                            Log.w("联系人个数达到上限","上限");
                            islianxirenmax=true;
                            String tuijian_viplevel=response.getString("tuijian_viplevel");
                            Log.w("推荐用户购买的用户级别是",tuijian_viplevel);
                            // Level "0" shows the fixed system message; any other level replaces
                            // the placeholder "jibie" in the upgrade text, so level "2" puts "2"
                            // where "jibie" was.
                            if(tuijian_viplevel.equals("0")){
                                String warning = getString(R.string.lianxirenupdatevip_sys);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }else {
                                String warning = getString(R.string.lianxirenupdatevip).replace("jibie", tuijian_viplevel);
                                String title = getString(R.string.notice);
                                String msg = warning;
                                displaymsg(title, msg);
                            }
                        }
                        else
                            addfriend=false;
                    } catch (JSONException e) {
                    }
                }
                // Called while the lock is still held, then the lock is released.
                add_lianxi_ren_done();
                myApp.lock_wsaddressbooks.unlock();
            }
            // Both failure callbacks skip the lock and leave isnetworkok false, so
            // add_lianxi_ren_done dismisses the spinner and shows the network error dialog.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                add_lianxi_ren_done(); }
            @Override
            public void onFailure(int statusCode, Header[] headers, String string, Throwable throwable) {
                add_lianxi_ren_done();   }
        });
    }
    /**
     * Clearing focus first hides the clear icon through onFocusChange before the spinner appears.
     */
    public void rightbuttonpress(){
        user_name.clearFocus();
        add_lianxi_ren();
    }
    public void add_lianxi_ren_done(){
        hud.dismiss();
        // Success needs both a 200 reply and a "YES" status.
        if(isnetworkok&&addfriend){
            // Writes the App fields filled by the handler into local storage through mainActivity.
            // The broadcast and the close come after this.
            myApp.mainActivity.write_friend_user_info_to_local_wsuser();
            myApp.mainActivity.write_friend_user_info_to_local_wsaddressbooks();
            // Local broadcast with action "ContactsChanged", delivered only to receivers in this
            // app's process so that contact lists can refresh.
            Intent intent = new Intent("ContactsChanged");
            intent.putExtra("message", "This is my message ContactsChanged!");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            onBackPressed();
        }else if(!islianxirenmax){
            String warning=getString(R.string.networkerror);
            String title=getString(R.string.notice);
            String msg=warning;
            displaymsg(title, msg);
        }
    }
    /**
     * Shows a one-button dialog; the empty click listener means the button only dismisses it.
     */
    public void displaymsg(String title, String message) {
        Dialog alertDialog = new AlertDialog.Builder(this).
                setTitle(title).
                setMessage(message).
                setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).
                create();
        alertDialog.show();
    }
       @Override
       protected void onCreate(Bundle savedInstanceState) {
               // The extras are read as Serializable and cast to String, so each must have been
               // put as a String.
               super.onCreate(savedInstanceState);
               setContentView(R.layout.activity_addfriendyanzheng);
               Intent intent = getIntent();
               addfriendyanzhengswitch=(String)intent.getSerializableExtra("addfriendyanzhengswitch");
               areacode=(String)intent.getSerializableExtra("areacode");
               phone=(String)intent.getSerializableExtra("phone");
               nickname=(String)intent.getSerializableExtra("nickname");
                  myApp = ((App) getApplication());
                  titlebar =(CustomTitleBar) findViewById(R.id.id_ctb);
                  titlebar.setRightTextVisible(true);
                  titlebar.setRightText(getString(R.string.smssend));
                  titlebar.setRightTextColor(Color.parseColor("#FF4DBA7A"));
                  yanzhengliuyan = (TextView) findViewById(R.id.yanzhengliuyan);
                  // The switch extra only chooses the title and hint text; the request sent later
                  // is the same either way.
                  if(addfriendyanzhengswitch.equals("1")){
                        titlebar.setTitleText(getString(R.string.friendyanzheng));
                        yanzhengliuyan.setText(getString(R.string.friendyanzhengmsg));
                  }else {
                        titlebar.setTitleText(getString(R.string.friendliuyan));
                        yanzhengliuyan.setText(getString(R.string.friendliuyanmsg));
                  }

                  titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
                       @Override
                       public void onLeftClickListener() {
                                         finish();
                       }
                       @Override
                       public void onRightClickListener() {
                                         rightbuttonpress();
                       }
                  });

                  user_name = (EditText) findViewById(R.id.user_name);
                  // Prefills the field with the "iam" string followed by the nickname, or by the
                  // "not set" string when the nickname is null or only whitespace.
                  if(myApp.nickname==null)
                     user_name.setText(getString(R.string.iam)+getString(R.string.user_not_set));
                  else if(removeSpaceAndNewline(myApp.nickname).length()==0){
                      user_name.setText(getString(R.string.iam)+getString(R.string.user_not_set));
                  }
                  else
                     user_name.setText(getString(R.string.iam) + myApp.nickname);
                  user_name.setFocusable(true);
                  hasFoucs = true;
                  user_name.setOnFocusChangeListener(this);
                  user_name.addTextChangedListener(this);
                  // Moves the cursor to the end of the prefilled text so typing appends to it.
                  user_name.setSelection(user_name.getText().length());
                  user_name.setOnTouchListener(new View.OnTouchListener() {
                      @Override
                      public boolean onTouch(View v, MotionEvent event) {
                          // A tap on the clear icon at the right edge empties the field
                          if (event.getAction() == MotionEvent.ACTION_DOWN) {
                              // Index 2 is the right drawable, which exists only while the clear
                              // icon is shown. A touch counts when its x is past width minus total
                              // right padding, which includes the icon; with width 600 and padding
                              // 70, x must exceed 530. Returning false lets the EditText still
                              // handle the touch.
                              if (user_name.getCompoundDrawables()[2] != null) {
                                  boolean status = event.getX() > (user_name.getWidth() - user_name.getTotalPaddingRight());
                                  if (status) user_name.setText("");
                              }
                          }
                          return false;
                      }
                  });
                 user_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                       @Override
                       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                           boolean handled = true;
                           // event is null for plain IME actions, so it is checked before reading
                           // the key code. Done or Enter saves the text, without the "iam"
                           // prefix, as myApp.nickname and
                           // closes the screen without sending the request.
                           if ((actionId == EditorInfo.IME_ACTION_DONE)||((event != null)&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                               InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                               imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                 String text=user_name.getText().toString();
                                 String iam=getString(R.string.iam);
                                 myApp.nickname=text.startsWith(iam)?text.substring(iam.length()):text;
                               finish();
                           }else  handled=false;
                           return handled;
                       }
                  });
                  // Makes the keyboard show a Done action, which the editor listener above
                  // handles.
                  user_name.setImeOptions(EditorInfo.IME_ACTION_DONE);
                  // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to
                  // 50 by 50 pixels here before the icon is ever attached.
                  mClearDrawable = getResources().getDrawable(R.drawable.delete_selector);
                  mClearDrawable.setBounds(0, 0, 50, 50);
                  // Sets the initial icon state from the prefilled text, which is never empty
                  // here.
                  setClearIconVisible(user_name.getText().length() > 0);
                  user_name.setFocusableInTouchMode(true);
                  user_name.requestFocus();
                  // java.util.Timer runs the task once on its own background thread after 998
                  // milliseconds, then asks the input method to show the keyboard for the focused
                  // field.
                  final Timer timer = new Timer();
                  timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputManager =
                                    (InputMethodManager) user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(user_name, 0);
                        }
                   }, 998);
       }
      /**
       * Losing focus always hides the icon; gaining focus shows it only if there is text.
       */
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
             hasFoucs = hasFocus;
             if (hasFocus) setClearIconVisible(user_name.getText().length() > 0);
             else setClearIconVisible(false);
      }
      /**
       * Replaces only the right drawable and keeps the left, top and bottom ones that are already
       * set.
       */
      protected void setClearIconVisible(boolean visible) {
             Drawable right = visible ? mClearDrawable : null;
             user_name.setCompoundDrawables(user_name.getCompoundDrawables()[0],
                     user_name.getCompoundDrawables()[1],
                     right, user_name.getCompoundDrawables()[3]);
      }
      /**
       * Required by TextWatcher; no work is needed before a change.
       */
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
             // Keeps the icon in step with typing, so it disappears when the field becomes empty
             // and comes back with the first character.
             if (hasFoucs) setClearIconVisible(s.length() > 0);
      }
      /**
       * Required by TextWatcher; onTextChanged already handles the icon.
       */
      @Override
      public void afterTextChanged(Editable s) {
      }
}
