/*
 * Shows one news category as a pull-to-refresh list and fetches its items page by page from a JSON
 * web service. get_mNewses builds the request URL from the activity's current endpoint and this
 * fragment's category, parses the reply into News objects in mNewses, and hands the list to
 * NewsListAdapter. The first page is requested when the fragment first becomes visible; pulling up
 * asks for the next page while the last page held at least 20 items, and GetDataTask only ends the
 * refresh animation. newsActivity and index must be set before onCreateView runs and before the
 * fragment becomes visible, because both read them. Endpoint health is shared with the activity: a
 * failed reply can mark the current endpoint bad and retry.
 */
package org.renvomex.wenote.news;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvomex.utils.widget.SwipeLayoutManager;
import org.renvomex.wenote.App;
import org.renvomex.wenote.R;

public class NewsListFragment extends Fragment {
    /**
     * Taken from newsActivity in onCreateView.
     */
    public App myApp;
    private PullToRefreshListView mListView;
    private NewsListAdapter adapter;
    public NewsActivity newsActivity;
    /**
     * Position of this fragment's category in newsActivity.mTypeList.
     */
    public int index;
    /**
     * Number of items in the last page received; 20 or more means another page may exist.
     * onCreateView starts it at 20 so that the first pull-up is allowed.
     */
    public int returnnum;
    /**
     * Page number sent as the page parameter; 1 rebuilds the list and higher values append to it.
     */
    public int pageno = 1;
    /**
     * All items loaded so far, across pages.
     */
    public ArrayList<News> mNewses;
    /**
     * Endpoint used by the request in flight, kept so the reply can mark that same endpoint good
     * or bad.
     */
    public JuHeNewsUrl current_juHeNewsUrl;
    public int NewsUrl_index;
    /**
     * Progress spinner for the current request; each call to get_mNewses replaces it.
     */
    private KProgressHUD hud;

    /**
     * Sends one page request; the reply is handled later in the callbacks, each of which dismisses
     * the spinner first.
     */
    private void get_mNewses(){
        //播放动画
        hud = KProgressHUD.create(newsActivity)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(newsActivity.getString(R.string.Please_Waiting))
                .setCancellable(true);
        hud.show();

        if(mNewses==null){
            mNewses = new ArrayList<News>();
        }
        // The first page starts the list afresh, a following page is added to it. Clearing does
        // not blank the screen, because the adapter holds its own copy until updateListView is
        // called.
        if (pageno == 1) {
            mNewses.clear();
        }

        String mType = newsActivity.mTypeList.get(index).getEnglishType();
        AsyncHttpClient client = new AsyncHttpClient();
        NewsUrl_index = newsActivity.get_NewsUrl_index();
        // The endpoint index is asked from the activity on every call, so a retry after a bad
        // endpoint may use a different one.
        current_juHeNewsUrl = newsActivity.mNewsUrlList.get(NewsUrl_index);
        // The stored URL carries the placeholder "juhetype", which is swapped for the category's
        // English type, and the page to fetch is added.
        String url = current_juHeNewsUrl.url.replace("juhetype",mType) + "&page=" + pageno;
        Log.w("url",url);
        // Socket and connection timeouts of 60000 ms, one minute each.
        client.getHttpClient().getParams().setParameter("http.socket.timeout", 60000);
        client.getHttpClient().getParams().setParameter("http.connection.timeout", 60000);
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hud.dismiss();
                // Only HTTP 200 is parsed; any other status shows the network error toast.
                if (statusCode == 200) {
                    try {
                        // Read before the reason check, so a reply without error_code throws
                        // JSONException and ends in the error toast.
                        String error_code = response.getString("error_code");
                        // A reply whose reason equals the service's success text marks the
                        // endpoint good before its items are read.
                        if(response.getString("reason").equals("成功的返回"))
                        {
                            newsActivity.set_JuHeNewsUrl_isOK(current_juHeNewsUrl,true);
                            JSONObject result = response.getJSONObject("result");
                            if(result!=null)
                            {
                                // Items are read only when stat is "1"; any other stat leaves both
                                // the list and the adapter unchanged.
                                if(result.getString("stat").equals("1"))
                                {
                                    // A missing "data" array is treated as an empty page:
                                    // returnnum becomes 0 and no item is added.
                                    JSONArray arr_news = null;
                                    try {
                                        arr_news = result.getJSONArray("data");
                                    }catch (Exception e){
                                        arr_news = null;
                                    }

                                    if(arr_news!=null)
                                    {
                                        // Set before parsing so the pull listener knows whether a
                                        // further page may exist; for example, a page of 7 items
                                        // sets returnnum to 7 and stops later page loads.
                                        returnnum = arr_news.length();
                                        for (int i = 0; i < arr_news.length(); i++) {
                                            JSONObject dic = arr_news.getJSONObject(i);
                                            News med = new News();
                                            // getString returns the text "null" for a JSON null,
                                            // which is mapped to an empty string. A missing key
                                            // here throws JSONException and jumps to the error
                                            // toast: items already added stay in mNewses, but the
                                            // adapter is not updated.
                                            if(!dic.getString("uniquekey").equals("null")){
                                                med.uniquekey = dic.getString("uniquekey") ;
                                            }else {
                                                med.uniquekey = "";
                                            }
                                            if(!dic.getString("title").equals("null")){
                                                med.title = dic.getString("title") ;
                                            }else {
                                                med.title = "";
                                            }
                                            if(!dic.getString("date").equals("null")){
                                                med.date = dic.getString("date") ;
                                            }else {
                                                med.date = "";
                                            }
                                            if(!dic.getString("category").equals("null")){
                                                med.category = dic.getString("category") ;
                                            }else {
                                                med.category = "";
                                            }
                                            if(!dic.getString("author_name").equals("null")){
                                                med.author_name = dic.getString("author_name") ;
                                            }else {
                                                med.author_name = "";
                                            }
                                            if(!dic.getString("url").equals("null")){
                                                med.url = dic.getString("url") ;
                                            }else {
                                                med.url = "";
                                            }
                                            // Each thumbnail key is wrapped so that a missing or
                                            // null value becomes an empty string, because the
                                            // adapter calls length() on all three to choose the
                                            // row layout.
                                            try {
                                                if (!dic.getString("thumbnail_pic_s").equals("null")) {
                                                    med.thumbnail_pic_s = dic.getString("thumbnail_pic_s");
                                                } else {
                                                    med.thumbnail_pic_s = "";
                                                }
                                            }catch (Exception e){
                                                med.thumbnail_pic_s = "";
                                            }
                                            try {
                                                if (!dic.getString("thumbnail_pic_s02").equals("null")) {
                                                    med.thumbnail_pic_s02 = dic.getString("thumbnail_pic_s02");
                                                } else {
                                                    med.thumbnail_pic_s02 = "";
                                                }
                                            }catch (Exception e){
                                                med.thumbnail_pic_s02 = "";
                                            }
                                            try {
                                                if (!dic.getString("thumbnail_pic_s03").equals("null")) {
                                                    med.thumbnail_pic_s03 = dic.getString("thumbnail_pic_s03");
                                                } else {
                                                    med.thumbnail_pic_s03 = "";
                                                }
                                            }catch (Exception e){
                                                med.thumbnail_pic_s03 = "";
                                            }
                                            mNewses.add(med);
                                        }
                                        // The whole accumulated list is handed over, so the shown
                                        // list grows by one page on each successful pull-up.
                                        adapter.updateListView(mNewses);
                                    }else{
                                        returnnum = 0;
                                        adapter.updateListView(mNewses);
                                    }
                                }
                            }
                        }else {
                            // Error code 10012 marks the current endpoint bad; any other code
                            // leaves its state as it was.
                            Log.w("10012","10012");
                            if(error_code.equals("10012")){
                                newsActivity.set_JuHeNewsUrl_isOK(current_juHeNewsUrl,false);
                            }

                            // If the activity still reports a usable endpoint, the same page is
                            // requested again, possibly from another endpoint; otherwise the error
                            // toast is shown.
                            if(newsActivity.check_NewsUrl_isok()){
                                get_mNewses();
                            }else {
                                Toast.makeText(newsActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } catch (JSONException e) {
                        // A missing key or a wrong value type anywhere in the reply ends here.
                        Toast.makeText(newsActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(newsActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
                }
            }

            // Both failure callbacks, one for JSON error bodies and one for plain text, dismiss
            // the spinner and show the error toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                hud.dismiss();
                Toast.makeText(newsActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                hud.dismiss();
                Toast.makeText(newsActivity, getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
            }
        };
        // Returns at once; the handler runs when the reply arrives.
        client.get(url, jsonHttpResponseHandler);
    }

    /**
     * newsActivity must already be set, since myApp is read from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View albumlayout = inflater.inflate(R.layout.fragment_news_list, container, false);
        myApp = newsActivity.myApp;

        if (mNewses == null) {
            mNewses = new ArrayList<>();
        }

        // Assumes full pages of 20 items, so pulling up is allowed before any page has arrived.
        returnnum = 20;

        mListView = (PullToRefreshListView) albumlayout.findViewById(R.id.list_news);
        // BOTH enables pull-down as well as pull-up.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter copies mNewses, which may already hold items if the view is created again.
        adapter = new NewsListAdapter(getActivity(), mNewses);
        adapter.newsListFragment = this;
        mListView.setAdapter(adapter);

        mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // While pulling, the labels tell whether another page will be fetched, using the
                // same 20-item test as onPullUpToRefresh.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {

                    if (returnnum>=20) {
                        mListView.getLoadingLayoutProxy().setPullLabel(
                                getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(
                                getString(R.string.shanglaformoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel(
                                getString(R.string.issearching));
                    } else {
                        mListView.getLoadingLayoutProxy().setPullLabel(
                                getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setReleaseLabel(
                                getString(R.string.nomoredata));
                        mListView.getLoadingLayoutProxy().setRefreshingLabel(
                                ("")
                        );
                    }
                }
                if (state == PullToRefreshBase.State.RELEASE_TO_REFRESH) {
                }
                if (state == PullToRefreshBase.State.REFRESHING) {
                }
            }
        });

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down does not refetch; it only ends the refresh animation after
                // GetDataTask's short pause.
                new GetDataTask(NewsListFragment.this).execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: a first page of 20 items leaves returnnum at 20, so this asks for page
                // 2; a page of 7 then sets it to 7, and later pull-ups fetch nothing.
                if (returnnum >= 20) {
                    pageno = pageno + 1;
                    get_mNewses();
                }
                //异步刷新
                new GetDataTask(NewsListFragment.this).execute();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A touch scroll closes any swipe layout left open, through the shared
                // SwipeLayoutManager instance.
                if (scrollState  == SCROLL_STATE_TOUCH_SCROLL ) {
                    SwipeLayoutManager.getInstance().closeCurrentLayout();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return albumlayout;
    }

    /**
     * Ensures the first page is requested only once, the first time this fragment becomes visible.
     */
    protected boolean isDataInitiated = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isDataInitiated) {
            isDataInitiated = true;
            get_mNewses();
        }
    }

    /**
     * Replaces the application's album list with a copy of list, or with an empty list on null;
     * the list view itself is not touched.
     */
    public void updateListView(List<Album> list) {
        if (list == null) {
            myApp.xmAlbumList = new ArrayList<Album>();
        } else {
            if (myApp.xmAlbumList != null) {
                myApp.xmAlbumList.clear();
            }
            myApp.xmAlbumList = null;
            myApp.xmAlbumList = new ArrayList<Album>();
            myApp.xmAlbumList.addAll(list);
        }
    }

    /**
     * Ends the list's refresh animation on the UI thread after a short background pause.
     */
    private static class GetDataTask extends AsyncTask<Void, Void, String[]> {
        /**
         * Weak, so a pending task does not keep the fragment alive; if the fragment has been
         * collected, onPostExecute does nothing.
         */
        private WeakReference<NewsListFragment> activityReference;

        GetDataTask(NewsListFragment context) {
            activityReference = new WeakReference<>(context);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            // Simulates a background job.
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            // onPostExecute does not read these strings; it only passes them on to the superclass.
            String[] results = new String[]{"", "", "", "", ""};
            return results;
        }

        @Override
        protected void onPostExecute(String[] result) {
            NewsListFragment activity = activityReference.get();
            if (activity != null) {
                // Runs on the UI thread, where the list view may be touched.
                activity.mListView.onRefreshComplete();
                super.onPostExecute(result);
            }
        }
    }
}
