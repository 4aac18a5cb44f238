/*
 * Edits one link of the public account held in myApp.userfuwuhao.fuwuhao: either the homepage
 * string or one menu entry, picked by the "linkname" intent extra. Menu entries are stored as
 * "name$link". getmenulink and getmenulinkname split them on the first "$". init_mtextviewex loads
 * only the link part into the EditText, and onBackPressed writes it back joined to the unchanged
 * name. Back, the title bar's left button and the Done/Enter action all go through onBackPressed,
 * which saves and finishes.
 */
package org.renvomex.wenote.contacts.fuwuhao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

//自定义公众号 主页及菜单链接

public class fuwuhao_linkActivity extends Activity {
    public EditText mtextviewex;
    public App myApp;


    /**
     * Set once in onCreate from the intent, as "homepage" or a "menuN" name. Both init_mtextviewex
     * and onBackPressed branch on it, so a value neither matches loads an empty field and saves
     * nothing.
     */
    public String linkname;


    private CustomTitleBar titlebar;

    /**
     * Strips spaces, CR and LF, and is used only to test whether a loaded link is blank.
     */
    public String removeSpaceAndNewline(String str) {
        str = str.replace(" ", "");//半角
        str = str.replace("\r", "");//回车 键盘 enter, 0x000D
        str = str.replace("\n", "");//换行
        return str;
    }

    /**
     * "$" separates a menu's name from its link, so it is removed from user input before saving:
     * "a$b" becomes "ab".
     */
    public String remove$(String str) {
        str = str.replace("$", "");//半角
        return str;
    }


    /**
     * Returns the text before the first "$", so "News$abc" gives "News". With no "$", indexOf
     * returns -1 and substring throws. A null menu also throws. Both cases are caught and "" is
     * returned.
     */
    public String getmenulinkname(String menu) {
        String menuname = "";
        String menufenge = "$";

        try {
            int index = menu.indexOf(menufenge);
            menuname = menu.substring(0, index);

        } catch (Exception e) {
        }
        return menuname;
    }

    /**
     * Returns the text after the first "$", so "News$abc" gives "abc". With no "$", index + 1 is 0
     * and the whole string comes back, so "abc" gives "abc". A null menu is caught and gives "".
     */
    public String getmenulink(String menu) {
        String menulink = "";
        String menufenge = "$";

        try {
            int index = menu.indexOf(menufenge);
            menulink = menu.substring(index + 1);

        } catch (Exception e) {
        }

        return menulink;
    }


    /**
     * Fills the field from the shared record for the current linkname. The homepage is shown as
     * stored, while a menu entry shows just its link part.
     */
    public void init_mtextviewex() {

        // Stays null when linkname matches none of the branches below, and the blank check then
        // turns that into an empty field.
        String mlink = null;


        // Each if tests a distinct name, so at most one assigns mlink. The menu names handled are
        // menu1 to menu3 and menu10 to menu39, the same set as in onBackPressed.
        if(linkname.equals("homepage")){mlink = myApp.userfuwuhao.fuwuhao.homepage;}

        if(linkname.equals("menu1")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu1);}
        if(linkname.equals("menu10")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu10);}
        if(linkname.equals("menu11")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu11);}
        if(linkname.equals("menu12")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu12);}
        if(linkname.equals("menu13")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu13);}
        if(linkname.equals("menu14")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu14);}
        if(linkname.equals("menu15")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu15);}
        if(linkname.equals("menu16")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu16);}
        if(linkname.equals("menu17")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu17);}
        if(linkname.equals("menu18")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu18);}
        if(linkname.equals("menu19")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu19);}
        if(linkname.equals("menu2")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu2);}
        if(linkname.equals("menu20")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu20);}
        if(linkname.equals("menu21")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu21);}
        if(linkname.equals("menu22")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu22);}
        if(linkname.equals("menu23")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu23);}
        if(linkname.equals("menu24")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu24);}
        if(linkname.equals("menu25")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu25);}
        if(linkname.equals("menu26")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu26);}
        if(linkname.equals("menu27")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu27);}
        if(linkname.equals("menu28")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu28);}
        if(linkname.equals("menu29")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu29);}
        if(linkname.equals("menu3")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu3);}
        if(linkname.equals("menu30")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu30);}
        if(linkname.equals("menu31")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu31);}
        if(linkname.equals("menu32")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu32);}
        if(linkname.equals("menu33")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu33);}
        if(linkname.equals("menu34")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu34);}
        if(linkname.equals("menu35")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu35);}
        if(linkname.equals("menu36")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu36);}
        if(linkname.equals("menu37")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu37);}
        if(linkname.equals("menu38")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu38);}
        if(linkname.equals("menu39")){mlink = getmenulink(myApp.userfuwuhao.fuwuhao.menu39);}



        // A null or whitespace-only link shows an empty field rather than the blanks.
        if (mlink == null || removeSpaceAndNewline(mlink).length() == 0) {
            mtextviewex.setText("");
        } else {
            mtextviewex.setText(mlink);
        }

    }


    @Override
    public void onBackPressed() {


        // Read straight from the field. Apart from dropping "$", nothing is trimmed, so leading or
        // trailing spaces are saved.
        String mtextviewex_text = mtextviewex.getText().toString();
        mtextviewex_text = remove$(mtextviewex_text);//菜单格式 名称$链接, 删除输入中的$


        // The homepage is stored as the edited text alone, with no name part or separator.
        if(linkname.equals("homepage")){ myApp.userfuwuhao.fuwuhao.homepage = mtextviewex_text;}

        // Each menu keeps its existing name and takes the new link. For example, menu1 "News$old"
        // with input "new" becomes "News$new". An entry without "$" has the name "", so it becomes
        // "$new".
        if(linkname.equals("menu1")){ myApp.userfuwuhao.fuwuhao.menu1 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu1) + "$" + mtextviewex_text;}
        if(linkname.equals("menu10")){ myApp.userfuwuhao.fuwuhao.menu10 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu10) + "$" + mtextviewex_text;}
        if(linkname.equals("menu11")){ myApp.userfuwuhao.fuwuhao.menu11 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu11) + "$" + mtextviewex_text;}
        if(linkname.equals("menu12")){ myApp.userfuwuhao.fuwuhao.menu12 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu12) + "$" + mtextviewex_text;}
        if(linkname.equals("menu13")){ myApp.userfuwuhao.fuwuhao.menu13 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu13) + "$" + mtextviewex_text;}
        if(linkname.equals("menu14")){ myApp.userfuwuhao.fuwuhao.menu14 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu14) + "$" + mtextviewex_text;}
        if(linkname.equals("menu15")){ myApp.userfuwuhao.fuwuhao.menu15 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu15) + "$" + mtextviewex_text;}
        if(linkname.equals("menu16")){ myApp.userfuwuhao.fuwuhao.menu16 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu16) + "$" + mtextviewex_text;}
        if(linkname.equals("menu17")){ myApp.userfuwuhao.fuwuhao.menu17 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu17) + "$" + mtextviewex_text;}
        if(linkname.equals("menu18")){ myApp.userfuwuhao.fuwuhao.menu18 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu18) + "$" + mtextviewex_text;}
        if(linkname.equals("menu19")){ myApp.userfuwuhao.fuwuhao.menu19 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu19) + "$" + mtextviewex_text;}
        if(linkname.equals("menu2")){ myApp.userfuwuhao.fuwuhao.menu2 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu2) + "$" + mtextviewex_text;}
        if(linkname.equals("menu20")){ myApp.userfuwuhao.fuwuhao.menu20 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu20) + "$" + mtextviewex_text;}
        if(linkname.equals("menu21")){ myApp.userfuwuhao.fuwuhao.menu21 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu21) + "$" + mtextviewex_text;}
        if(linkname.equals("menu22")){ myApp.userfuwuhao.fuwuhao.menu22 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu22) + "$" + mtextviewex_text;}
        if(linkname.equals("menu23")){ myApp.userfuwuhao.fuwuhao.menu23 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu23) + "$" + mtextviewex_text;}
        if(linkname.equals("menu24")){ myApp.userfuwuhao.fuwuhao.menu24 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu24) + "$" + mtextviewex_text;}
        if(linkname.equals("menu25")){ myApp.userfuwuhao.fuwuhao.menu25 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu25) + "$" + mtextviewex_text;}
        if(linkname.equals("menu26")){ myApp.userfuwuhao.fuwuhao.menu26 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu26) + "$" + mtextviewex_text;}
        if(linkname.equals("menu27")){ myApp.userfuwuhao.fuwuhao.menu27 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu27) + "$" + mtextviewex_text;}
        if(linkname.equals("menu28")){ myApp.userfuwuhao.fuwuhao.menu28 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu28) + "$" + mtextviewex_text;}
        if(linkname.equals("menu29")){ myApp.userfuwuhao.fuwuhao.menu29 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu29) + "$" + mtextviewex_text;}
        if(linkname.equals("menu3")){ myApp.userfuwuhao.fuwuhao.menu3 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu3) + "$" + mtextviewex_text;}
        if(linkname.equals("menu30")){ myApp.userfuwuhao.fuwuhao.menu30 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu30) + "$" + mtextviewex_text;}
        if(linkname.equals("menu31")){ myApp.userfuwuhao.fuwuhao.menu31 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu31) + "$" + mtextviewex_text;}
        if(linkname.equals("menu32")){ myApp.userfuwuhao.fuwuhao.menu32 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu32) + "$" + mtextviewex_text;}
        if(linkname.equals("menu33")){ myApp.userfuwuhao.fuwuhao.menu33 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu33) + "$" + mtextviewex_text;}
        if(linkname.equals("menu34")){ myApp.userfuwuhao.fuwuhao.menu34 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu34) + "$" + mtextviewex_text;}
        if(linkname.equals("menu35")){ myApp.userfuwuhao.fuwuhao.menu35 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu35) + "$" + mtextviewex_text;}
        if(linkname.equals("menu36")){ myApp.userfuwuhao.fuwuhao.menu36 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu36) + "$" + mtextviewex_text;}
        if(linkname.equals("menu37")){ myApp.userfuwuhao.fuwuhao.menu37 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu37) + "$" + mtextviewex_text;}
        if(linkname.equals("menu38")){ myApp.userfuwuhao.fuwuhao.menu38 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu38) + "$" + mtextviewex_text;}
        if(linkname.equals("menu39")){ myApp.userfuwuhao.fuwuhao.menu39 = getmenulinkname(myApp.userfuwuhao.fuwuhao.menu39) + "$" + mtextviewex_text;}





        // Reached whatever linkname matched, including none, so the activity always closes here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuwuhao_link);
        myApp = (App) getApplication();

        Intent mintent = getIntent();
        // Read before init_mtextviewex and before any save path, since both call linkname.equals.
        linkname = mintent.getStringExtra("linkname");//homepage menu1菜单名字,menu2.。。menu39


        //////////////标题栏///////////////
        titlebar = (CustomTitleBar) findViewById(R.id.id_ctb);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                // The left button shares the back path, so it also saves before closing.
                onBackPressed();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        mtextviewex = (EditText)findViewById(R.id.user_qianming);

        // Called after findViewById, since it writes into mtextviewex.
        init_mtextviewex();



        mtextviewex.setFocusable(true);
        // Places the cursor after the loaded link.
        mtextviewex.setSelection(mtextviewex.getText().length());

        mtextviewex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done or a hardware Enter hides the keyboard, then saves and closes through
                // onBackPressed. Returning true below consumes every editor action, including ones
                // that do not match.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘

                    onBackPressed();
                }


                return true;
            }

        });
        // Sets the IME action to Done, which the listener above checks for.
        mtextviewex.setImeOptions(EditorInfo.IME_ACTION_DONE);


        mtextviewex.setFocusableInTouchMode(true);
        mtextviewex.requestFocus();
        // The keyboard is requested 998 ms later on the Timer's own thread, after the focus
        // request above.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) mtextviewex.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mtextviewex, 0);
            }
        }, 998);

    }
}
