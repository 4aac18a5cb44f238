/*
 * Shows a two-layer swipeable guide: a background banner and a foreground banner, each filled with
 * four local drawables. The foreground images are chosen from the device language and from a flag
 * character in the App's bak string. Tapping enter or skip opens MainActivity, shows its floating
 * ball through the App object, and finishes this activity.
 */
package org.renvomex.wenote;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import java.util.Locale;

public class GuideActivity extends Activity {
    private static final String TAG = GuideActivity.class.getSimpleName();

    public App myApp;

    private BGABanner mBackgroundBanner;
    private BGABanner mForegroundBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (App) this.getApplication();

        // initView must run first, because setListener and processLogic both use the banners it
        // looks up.
        initView();
        setListener();
        processLogic();
    }

    private void initView() {
        setContentView(R.layout.activity_guide);
        mBackgroundBanner = (BGABanner) findViewById(R.id.banner_guide_background);
        mForegroundBanner = (BGABanner) findViewById(R.id.banner_guide_foreground);
    }


    private void setListener() {
        // The enter button and the skip text share one delegate, so both lead to the same
        // hand-off.
        mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // myApp.mainActivity must already be non-null when the user taps, or these two
                // calls throw.
                myApp.mainActivity.show_suspendBall();
                myApp.mainActivity.mFloatballManager.show();
                GuideActivity.this.finish();
            }
        });
    }




    private void processLogic() {


        BGALocalImageSize localImageSize = new BGALocalImageSize(1000, 2000, 320, 640);
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        boolean isCH=false;

            // For example, a locale language of "zh" selects the images without the "en" suffix,
            // and any other language selects the "en" set.
            if (language.endsWith("zh")) {
              isCH=true;
            }


        // Pages appear in argument order, so the background shows images 1, 4, 2, 3; every
        // foreground list below also holds four images in that order.
        mBackgroundBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.uoko_guide_background_1,R.drawable.uoko_guide_background_4,R.drawable.uoko_guide_background_2,R.drawable.uoko_guide_background_3);

        // the fifth flag character of bak enables the advertisement guide page
        boolean advertisement_enabled = false;
        // bak must hold at least five characters, or substring throws
        // StringIndexOutOfBoundsException; for bak "00001" the character read is "1".
        if(myApp.bak.substring(4, 5).equals("1")){ advertisement_enabled = true; }

        // Only the third page depends on the flag: foreground_22 or foreground_22en when it is
        // set, foreground_2 or foreground_2en otherwise.
        if(advertisement_enabled){
            if(isCH){
                mForegroundBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.uoko_guide_foreground_1,R.drawable.uoko_guide_foreground_4,R.drawable.uoko_guide_foreground_22, R.drawable.uoko_guide_foreground_3);
            }else{
                mForegroundBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.uoko_guide_foreground_1en,R.drawable.uoko_guide_foreground_4en,R.drawable.uoko_guide_foreground_22en, R.drawable.uoko_guide_foreground_3en);
            }
        }else{
            if(isCH){
                mForegroundBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.uoko_guide_foreground_1,R.drawable.uoko_guide_foreground_4,R.drawable.uoko_guide_foreground_2, R.drawable.uoko_guide_foreground_3);
            }else{
                mForegroundBanner.setData(localImageSize, ImageView.ScaleType.FIT_XY,R.drawable.uoko_guide_foreground_1en,R.drawable.uoko_guide_foreground_4en,R.drawable.uoko_guide_foreground_2en, R.drawable.uoko_guide_foreground_3en);
            }
        }




    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so the background banner's view background is set to white
        // each time the activity returns to the front.
        mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }

}
