/*
 * Wraps the AMap location client so the caller receives repeated location fixes. getLonLat records
 * privacy consent, creates a client, and configures high-accuracy fixes with addresses every 10
 * seconds. Each fix reaches the caller's listener through onLocationChanged. Destroy stops and
 * releases the client, and is needed to end the repeating updates.
 */
package org.renvomex.utils;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.renvomex.wenote.R;

/**
 * @功能描述: 集成AMap的功能
 */
public class MapUtilsEx implements AMapLocationListener {

    public interface LonLatListener {
        void getLonLat(AMapLocation amapLocation);
    }

    /**
     * It is assigned in getLonLat before startLocation, and every fix is passed to it.
     */
    private LonLatListener mLonLatListener;

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * @方法描述：定位成功后的回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mLonLatListener.getLonLat(aMapLocation);
    }

    /**
     * @param context 上下文
     * @方法描述：初始化AMap位置定位
     */
    public void getLonLat(Context context, LonLatListener lonLatListener) {

        try {
            // Consent is recorded before the client is built. If construction throws, a toast is
            // shown and the method returns, so no listener or option is set.
            AMapLocationClient.updatePrivacyAgree(context.getApplicationContext(), true);
            AMapLocationClient.updatePrivacyShow(context.getApplicationContext(), true, true);
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.chatlocationfailed), Toast.LENGTH_SHORT).show();
            return;
        }

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationListener(this);
        // 设置是否只定位一次
        locationOption.setOnceLocation(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(10000);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        mLonLatListener = lonLatListener;
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * @方法描述：停止定位操作
     */
    public void Destroy() {
        // The null check makes Destroy do nothing when no client was created or it was already
        // destroyed.
        if (locationClient != null) {
            locationClient.stopLocation();//停止定位
            locationClient.onDestroy();//销毁定位客户端
            locationClient = null;
            locationOption = null;
        }
    }

}
