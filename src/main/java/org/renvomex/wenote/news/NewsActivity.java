/*
 * Shows a horizontally scrolling row of category tabs above a ViewPager of NewsListFragment pages,
 * one page per entry in mTypeList, and keeps the tab highlight, the row's scroll position and an
 * underline indicator in step with the pager. onCreate builds the URL list and the category list,
 * looks up the views, turns the categories into TitleData titles, then rebuilds tabs, pages and
 * indicator in that order. Tab clicks move the pager, and pager callbacks highlight the selected
 * tab and, through a main-thread Handler, resize and shift the indicator. Each page holds a
 * reference back to this activity, and Message_SingleTap opens HttpActivity with an item's
 * category and URL.
 */
package org.renvomex.wenote.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import java.util.ArrayList;
import java.util.List;

import org.renvomex.wenote.App;
import org.renvomex.wenote.CustomTitleBar;
import org.renvomex.wenote.R;
import org.renvomex.wenote.audios.TitleData;
import org.renvomex.wenote.chat.chathttp.HttpActivity;

/**
 * Lives from onCreate to onDestroy, and while alive it is reachable through App.newsActivity and
 * through each page's newsActivity field.
 */
public class NewsActivity extends FragmentActivity
{
    /**
     * Set to this in onCreate, so it is null before onCreate runs.
     */
    public Context mcontext;
    /**
     * onCreate stores this activity in the application object, so other code holding the App can
     * call back into the current news screen.
     */
    public App myApp;
    private CustomTitleBar titlebar;
    private HorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mColumnContent;
    private ViewPager mViewPager;
    /**
     * One NewsListFragment per category, in mTypeList order; selectMode and initStartAnimation
     * check whether it is empty, so initFragment must run before either of them.
     */
    public ArrayList<Fragment> fragments;
    private NewsFragmentPagerAdapter mAdapetr;
    /**
     * Ordered categories; a type's list index is also its tab index and the index field of its
     * page.
     */
    public List<Type> mTypeList;
    /**
     * Underline under the tabs; indicateParams is the view's own LayoutParams object, changed in
     * place and reapplied with setLayoutParams after each change.
     */
    private TextView indicateTV;
    private LinearLayout.LayoutParams indicateParams;
    private ArrayList<TitleData> mTitleDatas = new ArrayList<TitleData>();
    /**
     * Only read while building tabs, and nothing in this class changes it, so the first tab starts
     * highlighted.
     */
    private int columnSelectIndex = 0;
    /**
     * Created with the no-arg constructor while the activity is being built on the main thread, so
     * messages are handled there; handleMessage expects arg1 to hold a tab position and obj to
     * hold a Float, and any other obj type would fail the cast.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            initStartAnimation(msg.arg1, (Float) msg.obj);
        }
    };

    private KProgressHUD hud;
    /**
     * Candidate request URLs, each with an isOK flag; the order of the list is the order in which
     * get_NewsUrl_index looks for a usable entry.
     */
    public List<JuHeNewsUrl> mNewsUrlList;

    /**
     * Passes the item's category under "mtitle" and its url under "mUrl" to HttpActivity, which
     * reads those keys to show the page.
     */
    public void Message_SingleTap(News news)
    {
        Log.w("\u65b0\u95fb", "\u5355\u51fb");

        Intent intent = new Intent();

        intent.putExtra("mtitle", news.category);
        intent.putExtra("mUrl", news.url);
        intent.setClass(this, HttpActivity.class);

        startActivity(intent);
    }

    /**
     * Logs the double tap and does nothing else.
     */
    public void Message_DoubleTap(News news)
    {
        Log.w("\u65b0\u95fb", "\u53cc\u51fb");
    }

    private void exit()
    {
        finish();
    }

    /**
     * Routes back presses through exit(), so the back key and the title bar's left button close
     * the screen the same way.
     */
    @Override
    public void onBackPressed()
    {
        Log.w("AudiosActivity=", "AudiosActivity");
        exit();
    }

    private void initData()
    {

        mTypeList = new ArrayList<Type>();
        mTypeList.add(new Type("top", "\u5934\u6761"));
        mTypeList.add(new Type("shehui", "\u793e\u4f1a"));
        mTypeList.add(new Type("guonei", "\u56fd\u5185"));
        mTypeList.add(new Type("guoji", "\u56fd\u9645"));
        mTypeList.add(new Type("yule", "\u5a31\u4e50"));
        mTypeList.add(new Type("tiyu", "\u4f53\u80b2"));
        mTypeList.add(new Type("junshi", "\u519b\u4e8b"));
        mTypeList.add(new Type("keji", "\u79d1\u6280"));
        mTypeList.add(new Type("caijing", "\u8d22\u7ecf"));
        mTypeList.add(new Type("shishang", "\u65f6\u5c1a"));
    }

    /**
     * Returns true as soon as one entry has isOK set; an empty list gives false, and calling it
     * before init_mNewsUrlList throws because the list is still null.
     */
    public boolean check_NewsUrl_isok()
    {
        int i = 0;
        boolean b = false;
        for (i = 0; i < mNewsUrlList.size(); i++)
        {
            JuHeNewsUrl juHeNewsUrl = mNewsUrlList.get(i);
            if (juHeNewsUrl.isOK)
            {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Returns the index of the first entry with isOK set; with none set it returns 0, the same
     * value as when entry 0 is usable, so callers must check check_NewsUrl_isok first. Example:
     * flags false, false, true give 2; all false give 0.
     */
    public int get_NewsUrl_index()
    {
        int i = 0;
        int k = 0;
        for (i = 0; i < mNewsUrlList.size(); i++)
        {
            JuHeNewsUrl juHeNewsUrl = mNewsUrlList.get(i);
            if (juHeNewsUrl.isOK)
            {
                k = i;
                break;
            }
        }
        return k;
    }

    /**
     * Changes the entry object itself, which the list holds, so later check and index calls see
     * it. Example: with every flag true, marking entry 0 false moves get_NewsUrl_index from 0 to
     * 1.
     */
    public void set_JuHeNewsUrl_isOK(JuHeNewsUrl juHeNewsUrl, boolean misOK)
    {
        juHeNewsUrl.isOK = misOK;
    }

    /**
     * Every entry starts with isOK true, so until one is marked false get_NewsUrl_index returns 0.
     */
    private void init_mNewsUrlList()
    {
        mNewsUrlList = new ArrayList<JuHeNewsUrl>();
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_01", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_02", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_03", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_04", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_05", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_06", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_07", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_08", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_06", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_09", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_10", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_11", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_12", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_13", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_14", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_15", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_14", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_16", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_17", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_18", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_19", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_20", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_21", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_22", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_23", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_24", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_25", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_15", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_26", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_27", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_28", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_29", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_30", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_31", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_32", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_33", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_34", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_35", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_21", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_36", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_37", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_38", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_39", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_40", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_41", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_42", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_43", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_44", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_45", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_46", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_47", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_48", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_49", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_50", true));
        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_51", true));

        mNewsUrlList.add(new JuHeNewsUrl("https://v.juhe.cn/toutiao/index?type=juhetype&key=YOUR_JUHE_KEY_52", true));
    }

    /**
     * The setup order matters: initData must run before getData, which reads mTypeList, and
     * initView must run before setChangelView, which fills the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        myApp = (App) getApplication();
        myApp.newsActivity = this;
        titlebar = (CustomTitleBar) findViewById(R.id.id_lognsign_title);
        // Only the left button has an action; it finishes the activity like the back key.
        titlebar.setOnTitleBarClickListener(new CustomTitleBar.TitleBarClickListener()
        {

            @Override
            public void onLeftClickListener()
            {
                Log.w("AudiosActivity=", "\u4f60\u70b9\u51fb\u4e86\u6807\u9898\u680f\u5de6\u6309\u94ae");
                exit();
            }

            @Override
            public void onRightClickListener()
            {
            }
        });
        mcontext = this;

        // The URL list is built before any page is created, so pages that reach it through
        // newsActivity find it filled.
        init_mNewsUrlList();
        initData();
        initView();
        ArrayList<TitleData> mDatas = getData();
        setChangelView(mDatas);
    }

    /**
     * The cast of the indicator's LayoutParams holds only if indicateTV's parent in the layout is
     * a LinearLayout; otherwise a ClassCastException is thrown here.
     */
    private void initView()
    {
        mColumnHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView_IntegralShop);
        mColumnContent = (LinearLayout) findViewById(R.id.mRadioGroup_content_IntegralShop);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager_IntegralShop);
        indicateTV = (TextView) findViewById(R.id.indicateId);
        indicateParams = (LinearLayout.LayoutParams) indicateTV
                .getLayoutParams();

    }

    /**
     * Rebuilds the column tabs, pages and indicator from the given titles.
     */
    private void setChangelView(ArrayList<TitleData> lists)
    {
        // A null list leaves tabs and pages unbuilt. Tabs come before the indicator because
        // selectMode reads the tab views, and pages come before it because selectMode reads
        // fragments.
        if (lists != null)
        {
            initColumnData(lists);
            initTabColumn();
            initFragment();
            initIndicator();
        }
    }

    /**
     * Stores the column titles.
     */
    private void initColumnData(ArrayList<TitleData> lists)
    {
        // Replaces the reference rather than copying, so the caller's list becomes the title list.
        this.mTitleDatas = lists;
    }

    /**
     * Creates one text tab per column title.
     */
    @SuppressWarnings("deprecation")
    private void initTabColumn()
    {
        // Clears old tabs first so a rebuild does not append a second set.
        mColumnContent.removeAllViews();
        int count = mTitleDatas.size();
        for (int i = 0; i < count; i++)
        {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins of 15 on each side give every tab 30 extra pixels of row width, the same 30
            // that initStartAnimation adds to each tab.
            params.setMargins(15, 0, 15, 0);
            TextView localTextView = new TextView(this);
            // The one-argument setTextAppearance and the theme-aware getColorStateList exist from
            // API 23; older devices use the deprecated forms.
            if (Build.VERSION.SDK_INT < 23)
                localTextView.setTextAppearance(this,
                        R.style.top_category_scroll_view_item_text);
            else
                localTextView
                        .setTextAppearance(R.style.top_category_scroll_view_item_text);
            localTextView.setGravity(Gravity.CENTER);
            localTextView.setText(mTitleDatas.get(i).getArname());
            if (Build.VERSION.SDK_INT >= 23)
                localTextView.setTextColor(getResources().getColorStateList(
                        R.color.gray, getTheme()));
            else
                localTextView.setTextColor(getResources().getColorStateList(
                        R.color.gray));
            // Only the tab at columnSelectIndex gets the title colour; all others stay gray.
            if (columnSelectIndex == i)
            {
                if (Build.VERSION.SDK_INT >= 23)
                    localTextView.setTextColor(getResources()
                            .getColorStateList(R.color.colorTitle, getTheme()));
                else
                    localTextView.setTextColor(getResources()
                            .getColorStateList(R.color.colorTitle));
            }
            mColumnContent.addView(localTextView, i, params);
        }
        // Wrapping the row's width lets it grow past the screen so the HorizontalScrollView can
        // scroll it.
        LinearLayout.LayoutParams columuParams = (LinearLayout.LayoutParams) mColumnContent
                .getLayoutParams();
        columuParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        mColumnContent.setLayoutParams(columuParams);
        // Click listeners are attached only after all tabs exist, since setModelClick walks the
        // current children.
        setModelClick();
    }

    /**
     * Creates the news list pages and attaches them to the pager.
     */
    private void initFragment()
    {
        fragments = new ArrayList<Fragment>();
        int size = mTitleDatas.size();
        // Loops over mTypeList while the page limit uses mTitleDatas; both come from mTypeList in
        // onCreate, so the counts match.
        for (int i = 0; i < mTypeList.size(); i++)
        {
            NewsListFragment tag = new NewsListFragment();
            tag.newsActivity = this;
            tag.index = i;
            fragments.add(tag);
        }
        mViewPager.removeAllViews();
        // Keeping as many offscreen pages as there are categories keeps every page created; with
        // ten categories the limit is ten.
        mViewPager.setOffscreenPageLimit(size);
        // The previous adapter is cleared before being replaced so its pages do not remain with
        // the fragment manager.
        if (mAdapetr != null)
            mAdapetr.clearFragment();

        mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        // Each rebuild also adds another page listener, so each rebuild adds one more listener.
        mViewPager.setAdapter(mAdapetr);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Resets the indicator under the tabs.
     */
    private void initIndicator()
    {
        // Highlights the first tab and scrolls to it; this does nothing if there are no pages.
        selectMode(0);
        // Zero width keeps the indicator from taking space until initStartAnimation sizes it.
        indicateParams.width = 0;
        indicateParams.setMargins(0, 0, 0, 0);
        indicateTV.setLayoutParams(indicateParams);
    }

    /**
     * Moves and resizes the indicator to the tab at the given position.
     */
    private void initStartAnimation(final int position, float positionOffset)
    {
        // Hides the indicator when there are no pages.
        if (fragments.isEmpty())
            indicateTV.setVisibility(View.GONE);
        else
            indicateTV.setVisibility(View.VISIBLE);
        Log.w("position=", "" + position);

        // The pager position is used as a tab index, which holds because there is one tab per
        // page.
        TextView mtextView = (TextView) mColumnContent.getChildAt(position);
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        mtextView.measure(spec, spec);
        // Width plus 30 spans the tab and its two margins. Example: tab widths 80, 100, 120 and
        // position 2 give width 150 and left margin (80+30)+(100+30)=240.
        int measuredWidthTicketNum = mtextView.getWidth();
        indicateParams.width = measuredWidthTicketNum + 30;
        int leftmargin = 0;
        // Sums each earlier tab's width and margins to find where this tab starts in the row.
        for (int i = 0; i < position; i++)
        {
            TextView textView = (TextView) mColumnContent.getChildAt(i);
            textView.measure(spec, spec);
            leftmargin += textView.getWidth() + 30;

        }
        indicateParams.setMargins(leftmargin, 0, 0, 0);
        indicateTV.setLayoutParams(indicateParams);

    }

    /**
     * Highlights the selected tab and scrolls it towards the centre.
     */
    private void selectMode(int position)
    {
        if (fragments.isEmpty())
            return;
        TextView selTextView = null;
        // Every tab is reset to gray first, so only the selected tab keeps the title colour.
        for (int i = 0; i < mColumnContent.getChildCount(); i++)
        {
            TextView textView = (TextView) mColumnContent.getChildAt(i);
            if (Build.VERSION.SDK_INT >= 23)
                textView.setTextColor(getResources().getColor(R.color.gray,getTheme()));
            else
                textView.setTextColor(getResources().getColor(R.color.gray));

            if (i == position)
            {
                selTextView = textView;
                if (Build.VERSION.SDK_INT >= 23)
                    selTextView.setTextColor(getResources().getColor(R.color.colorTitle,getTheme()));
                else
                    selTextView.setTextColor(getResources().getColor(R.color.colorTitle));

            }
        }
        // Scrolls so the tab's centre lines up with the screen's centre. Example: left 900, right
        // 1000 on a 1080-pixel screen give 900-540+50=410; a negative result such as
        // 300-540+60=-180 is clamped to 0 by HorizontalScrollView.
        if (selTextView != null)
        {
            int left = selTextView.getLeft();
            int right = selTextView.getRight();
            int sw = getResources().getDisplayMetrics().widthPixels;
            mColumnHorizontalScrollView.scrollTo(left - sw / 2 + (right - left)
                    / 2, 0);

        }

    }

    /**
     * Switches the pager page when a tab is clicked.
     */
    private void setModelClick()
    {
        for (int i = 0; i < mColumnContent.getChildCount(); i++)
        {
            TextView textView = (TextView) mColumnContent.getChildAt(i);
            // The tab's index is stored as an Integer tag so one listener shape can read back
            // which tab was clicked.
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int index = (Integer) v.getTag();
                    // If the page changes, the pager calls onPageSelected, which then highlights
                    // the tab.
                    mViewPager.setCurrentItem(index);
                }
            });
        }
    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixes)
        {
            // Position and offset are sent to the main-thread handler, with the offset boxed as a
            // Float to match the cast in handleMessage.
            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.obj = offset;
            handler.sendMessage(msg);

        }

        @Override
        public void onPageSelected(int position)
        {
            // Highlighting follows the settled page, while onPageScrolled moves the indicator
            // during the drag.
            selectMode(position);

        }
    }

    /**
     * Returns the screen width in pixels.
     */
    @SuppressWarnings("unused")
    private int getWindowsWidth(Activity activity)
    {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        return screenWidth;
    }

    /**
     * Builds the column titles from the news types.
     */
    private ArrayList<TitleData> getData()
    {
        // Each category becomes a TitleData whose id is its list index and whose shown name is its
        // display name, so the tab order follows mTypeList.
        List<Type> strings = mTypeList;
        ArrayList<TitleData> NewsClassify = new ArrayList<TitleData>();
        for (int i = 0; i < strings.size(); i++)
        {
            Type mtype = strings.get(i);
            TitleData classify = new TitleData();
            classify.setId(i);
            classify.setArname(mtype.getChineseType());
            NewsClassify.add(classify);
        }
        return NewsClassify;
    }

    @Override
    protected void onDestroy()
    {
        // CommonRequest is released before the superclass finishes destroying the activity.
        CommonRequest.release();
        super.onDestroy();
    }
}
