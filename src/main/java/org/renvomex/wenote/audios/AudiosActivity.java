/*
 * Shows audio tags of one category as a row of horizontally scrolling tab labels over a ViewPager
 * of AudioListFragment pages. Loading runs as a chain of callbacks: onCreate sets up the
 * CommonRequest SDK, get_xmCategoriesList fetches categories, get_music_xmTagsList fetches that
 * category's tags, and init_music_xmTagsList builds the views. getData reorders and filters
 * music_xmTagsList in place before the tabs and fragments are built, so tab i, page i and fragment
 * index i all refer to the same entry. Page-scroll events pass through a Handler to move an
 * underline under the current tab, while page selection recolors the tabs and centers the selected
 * one.
 */
package org.renvomex.wenote.audios;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;

public class AudiosActivity extends FragmentActivity {
    /**
     * Filled by the category request callback and read only by get_music_xmTagsList, which runs
     * from that same callback.
     */
    private List<Category> xmCategoriesList;

    /**
     * Holds the tag list from the tag request, and getData later rewrites it in place, so its
     * final order is the order of the tabs and pages.
     */
    public List<Tag> music_xmTagsList;
    public Context mcontext;
    public App myApp;

    @Override
    public void onBackPressed() {
        Log.w("AudiosActivity=","AudiosActivity");
        exit();
    }
    private void exit(){
        finish();
    }

    private KProgressHUD hud;

    private CustomTitleBar titlebar;
    /**
     * Shows a cancellable spinner and starts the category request. Every path through the chain
     * dismisses the spinner: the error branch here, or one of the three branches in
     * get_music_xmTagsList.
     */
    private void get_xmCategoriesList() {
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();


        Map<String, String> map = new HashMap<>();
        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList object) {
                Log.w("getCategories=","onSuccess");
                // The spinner stays up on success because the tag request is chained directly from
                // here.
                xmCategoriesList = object.getCategories();
                get_music_xmTagsList();
            }

            @Override
            public void onError(int code, String message) {
                Log.w("getCategories=","onError");
                hud.dismiss();
            }
        });
    }
    /**
     * Finds the first category whose name equals the fixed literal and requests its tags with type
     * "0". The category list must already be set, so this is called only from the category success
     * callback.
     */
    private void get_music_xmTagsList() {
        Category musicCategory = null;
        for(Category mcategory:xmCategoriesList){
            if(mcategory.getCategoryName().equals("音乐")){
                musicCategory = mcategory;
                break;
            }
        }
        if(musicCategory != null) {
            Map<String, String> map = new HashMap<>();
            // The id is sent as text by concatenating it with an empty string.
            map.put("category_id", "" + musicCategory.getId());
            map.put("type", "0");
            CommonRequest.getTags(map, new IDataCallBack<TagList>() {
                @Override
                public void onSuccess(TagList object) {
                    hud.dismiss();
                    Log.w("getCategories=", "onSuccess");
                    music_xmTagsList = object.getTagList();
                    // The views are built only after the tags arrive, so a failed or empty request
                    // leaves the pager without an adapter.
                    init_music_xmTagsList();
                }

                @Override
                public void onError(int code, String message) {
                    hud.dismiss();
                    Log.w("getCategories=", "onError");
                }
            });
        }else{
            // No matching category means no tag request, so the spinner must be closed here.
            hud.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audios);

        myApp = (App)getApplication();
        // Registers this activity on the application object so that other code can reach it
        // through App.
        myApp.audiosActivity = this;

        titlebar = findViewById(R.id.id_lognsign_title);
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClickListener() {
                Log.w("AudiosActivity=","你点击了标题栏左按钮");
                exit();
            }

            @Override
            public void onRightClickListener() {
            }
        });

        mcontext = this;

        // The SDK singleton is given its key and package id before init, and all of this happens
        // before the first request in get_xmCategoriesList.
        CommonRequest mXimalaya = CommonRequest.getInstanse();
        String appkey = "YOUR_APP_KEY";
        mXimalaya.setAppkey(appkey);
        String pkgname = "org.renvomex.wenote";
        mXimalaya.setPackid(pkgname);
        String secret = "YOUR_APP_SECRET";
        mXimalaya.init(this, secret);
        // 开启 https
        CommonRequest.getInstanse().init(mcontext, secret);
        CommonRequest.getInstanse().setUseHttps(true);

        // Starts the asynchronous loading chain, so onCreate returns before any tab exists.
        get_xmCategoriesList();

    }

    private void init_music_xmTagsList() {

        // initView must run first because getData's result goes to setChangelView, which uses the
        // views it looks up. Java evaluates getData before setChangelView runs.
        initView();
        setChangelView(getData());//设置频道列表和横向滚动的Layout
    }

    private HorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mColumnContent;
    private ViewPager mViewPager;
    public ArrayList<Fragment> fragments;
    private TextView indicateTV; //划线的view
    private LinearLayout.LayoutParams indicateParams;
    private FragmentPagerAdapter mAdapetr;
    private void initView() {
        mColumnHorizontalScrollView =  findViewById(R.id.mColumnHorizontalScrollView_IntegralShop);
        mColumnContent =  findViewById(R.id.mRadioGroup_content_IntegralShop);
        mViewPager =  findViewById(R.id.mViewPager_IntegralShop);
        indicateTV =  findViewById(R.id.indicateId);
        // This params object is kept and mutated later by initIndicator and initStartAnimation to
        // set the underline's width and left margin.
        indicateParams = (LinearLayout.LayoutParams)indicateTV.getLayoutParams();
    }
    private void setChangelView(ArrayList<TitleData> newsClassifies) {
        // The order matters: tabs must exist before initFragment, and initIndicator calls
        // selectMode, which returns early when fragments is still empty.
        if(newsClassifies != null) {
            initColumnData(newsClassifies);
            initTabColumn();
            initFragment();
            initIndicator();
        }
    }
    private ArrayList<TitleData> mTitleDatas = new ArrayList<>();
    /**
     * 初始化栏目数据
     * @param newsClassifies
     */
    private void initColumnData(ArrayList<TitleData> newsClassifies) {
        mTitleDatas = newsClassifies;
    }
    /**
     * 初始化Column栏目项
     */
    private int columnSelectIndex = 0;
    /**
     * Rebuilds one TextView per title in mTitleDatas, and child index i matches page i. The gray
     * color is set first and is replaced by the highlight color for the selected index.
     */
    private void initTabColumn() {
        mColumnContent.removeAllViews();
        int count = mTitleDatas.size();
        for(int i = 0 ; i < count; i++){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each tab has 15px on both sides, 30px in all. initStartAnimation adds the same 30
            // when it sizes and places the underline.
            params.setMargins(15, 0, 15, 0);
            TextView localTextView = new TextView(this);
            if (Build.VERSION.SDK_INT < 23) {
                localTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            } else {
                localTextView.setTextAppearance(R.style.top_category_scroll_view_item_text);
            }
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setText(mTitleDatas.get(i).getArname());
            if (Build.VERSION.SDK_INT >= 23) {
                localTextView.setTextColor(getResources().getColorStateList(R.color.gray, getTheme()));
            }else{
                localTextView.setTextColor(getResources().getColorStateList(R.color.gray));
            }
            // columnSelectIndex is never reassigned in this class, so the first tab starts
            // highlighted.
            if (columnSelectIndex == i) {
                if (Build.VERSION.SDK_INT >= 23) {
                    localTextView.setTextColor(getResources().getColorStateList(R.color.colorTitle, getTheme()));
                }else{
                    localTextView.setTextColor(getResources().getColorStateList(R.color.colorTitle));
                }
            }
            mColumnContent.addView(localTextView, i, params);
        }

        // Setting the container to wrap its content lets the row grow wider than the screen, so
        // the HorizontalScrollView can scroll it.
        LinearLayout.LayoutParams columuParams = (LinearLayout.LayoutParams)mColumnContent.getLayoutParams();
        columuParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mColumnContent.setLayoutParams(columuParams);

        // Click listeners are attached after all children are added, because setModelClick loops
        // over the current child count.
        setModelClick();
    }

    /**
     * Creates one page per tag, with index set to its position in the reordered music_xmTagsList.
     * That list has the same length as mTitleDatas because getData built the titles from it.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        int count = mTitleDatas.size();

        for(int i = 0; i < music_xmTagsList.size();i++){
            AudioListFragment tab = new AudioListFragment();
            tab.audiosActivity = this;
            tab.index = i; // 这里应该是 index ，就是 Tag 的列表
            fragments.add(tab);
        }
        mViewPager.removeAllViews();
        // The off-screen limit equals the tab count, so the pager keeps every page alive once it
        // is created.
        mViewPager.setOffscreenPageLimit(count);
        // Before a new adapter replaces the old one, the old adapter is asked to drop its
        // fragments.
        if(mAdapetr != null){
            mAdapetr.clearFragment();
        }
        mAdapetr = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(mAdapetr);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());

    }

    private void initIndicator() {
        selectMode(0);

        // The underline starts with zero width and no margin, and the first onPageScrolled event
        // gives it its real size and position.
        indicateParams.width=0;
        indicateParams.setMargins(0,0,0,0);
        indicateTV.setLayoutParams(indicateParams);
    }
    /**
     * Sizes the underline to the tab at position and places it after all earlier tabs. Example:
     * with tab widths 100 and 80, position 1 gives width 80+30=110 and left margin 100+30=130.
     */
    private void initStartAnimation(int position, float positionOffset) {
        if (fragments.isEmpty()) {
            indicateTV.setVisibility(View.GONE);
        }else{
            indicateTV.setVisibility(View.VISIBLE );
        }
        Log.w("position=",""+position);
        // Position comes from the pager, so the tab row must have a child at every page index.
        TextView mtextView = (TextView) mColumnContent.getChildAt(position);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mtextView.measure(w, h);
        // The width used is the laid-out width from getWidth, and the 30 added to it matches the
        // two 15px tab margins.
        int measuredWidthTicketNum = mtextView.getWidth();
        indicateParams.width=measuredWidthTicketNum+30;
        int leftmargin=0;
        for (int k = 0; k < position; k++) {
            TextView textView = (TextView) mColumnContent.getChildAt(k);
            textView.measure(w, h);
            leftmargin += textView.getWidth()+30;
        }
        indicateParams.setMargins(leftmargin,0,0,0);
        indicateTV.setLayoutParams(indicateParams);
    }
    /**
     * 选择的Column里面的Tab
     *
     * @param index
     */
    private void selectMode(int index) {
        // With no pages there is nothing to select, which also keeps initIndicator from running
        // before initFragment.
        if (fragments.isEmpty()) {
            return;
        }
        TextView selTextView=null;
        // Every tab is reset to gray, and only the tab at index is given the title color.
        for (int j = 0; j < mColumnContent.getChildCount(); j++) {
            TextView checkView = (TextView) mColumnContent.getChildAt(j);
            if (Build.VERSION.SDK_INT >= 23) {
                checkView.setTextColor(getResources().getColor(R.color.gray, getTheme()));
            }else{
                checkView.setTextColor(getResources().getColor(R.color.gray));
            }
            if (j == index) {
                selTextView = checkView;
                if (Build.VERSION.SDK_INT >= 23) {
                    selTextView.setTextColor(getResources().getColor(R.color.colorTitle, getTheme()));
                }else{
                    selTextView.setTextColor(getResources().getColor(R.color.colorTitle));
                }
            }
        }

        if( selTextView != null ) {
            int leftpx,rightpx;
            leftpx = selTextView.getLeft();
            rightpx = selTextView.getRight();
            // The scroll target puts the tab's center at the middle of the screen. Example: with
            // left 400, right 600 and a screen 1080 wide, 400-540+100 gives -40.
            int swpx = this.getResources().getDisplayMetrics().widthPixels;

            // 将选中的栏目滚动到屏幕中间
            mColumnHorizontalScrollView.scrollTo(leftpx - swpx/2 + (rightpx - leftpx) / 2 , 0);
        }
    }
    /**
     * 栏目数据源页面监听器
     *
     */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            // Every scroll event is sent as a Message carrying the position and the boxed float
            // offset, and the Handler applies it later on its own thread.
            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.obj = positionOffset;
            handler.sendMessage(msg);
        }
        @Override
        public void onPageSelected(int position) {
            // Called for swipes and for tab clicks alike, since a click sets the current item.
            selectMode(position);
        }
    }
    /**
     * The Handler is created while the activity is being constructed, which ties it to that
     * thread's looper, and it unboxes the offset that onPageScrolled packed into obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initStartAnimation(msg.arg1,(Float)msg.obj);
        }
    };
    /**
     * 设置频道点击监听
     */
    private void setModelClick() {
        int count = mColumnContent.getChildCount();
        for (int i = 0; i < count ; i++) {
            TextView localView = (TextView) mColumnContent.getChildAt(i);
            // The tag stores the child's index, so the shared click code can read back which page
            // to open.
            localView.setTag(i);
            localView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) (v.getTag());
                    mViewPager.setCurrentItem(pos);
                }
            });
        }
    }
    /**
     * 获取屏幕宽度
     */
    private int getWindowsWidth(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
    /**
     * Splits the tags into three groups by name: tags whose name contains the first literal, tags
     * whose name contains the second literal, and all the rest. The first literal is checked
     * first, so a tag whose name matches both goes to the first group.
     */
    private ArrayList<TitleData> getData() {
        ArrayList<TitleData> newsClassifies;
        newsClassifies = new ArrayList<>();

        List<Tag> music_xmTagsList_run = new ArrayList<>();  // 运动
        List<Tag> music_xmTagsList_norun = new ArrayList<>();
        List<Tag> music_xmTagsList_jingpin = new ArrayList<>();

        for(int i=0;i<music_xmTagsList.size();i++) {
            Tag mXMTag = music_xmTagsList.get(i);
            if(mXMTag.getTagName().contains("运动")){
                music_xmTagsList_run.add(mXMTag);
            }else if(mXMTag.getTagName().contains("精品")){
                music_xmTagsList_jingpin.add(mXMTag);
            }else{
                music_xmTagsList_norun.add(mXMTag);
            }
        }
        // Rewrites the shared list in place with the first group first and then the rest. Tags in
        // the second-literal group are left out, so they get no tab and no page.
        music_xmTagsList.clear();
        music_xmTagsList.addAll(music_xmTagsList_run);
        music_xmTagsList.addAll(music_xmTagsList_norun);

        // The temporary lists are emptied here because their tags have already been copied into
        // music_xmTagsList.
        music_xmTagsList_run.clear();
        music_xmTagsList_norun.clear();
        music_xmTagsList_jingpin.clear();

        // Each title's id is its new list position, and its name is the tag name, which gives tab
        // i for tag i.
        for(int i=0;i<music_xmTagsList.size();i++){
            Tag mXMTag = music_xmTagsList.get(i);
            TitleData classify = new TitleData();
            classify.setId(i);
            classify.setArname(mXMTag.getTagName());
            newsClassifies.add(classify);
        }

        return  newsClassifies;
    }

    @Override
    protected void onDestroy(){
        // The SDK resources are released before the activity finishes destroying itself.
        CommonRequest.release();
        super.onDestroy();
    }
}
