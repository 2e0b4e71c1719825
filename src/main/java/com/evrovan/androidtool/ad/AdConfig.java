/*
 * Holds the ad settings for one page: whether ads are on, the order of ad sources, a show limit,
 * local filtering and frequency settings. Instances come only from the static factories, either
 * copied from a server item or built as presets. copyPriority turns the priority codes into the
 * queue of AdSource values that loaders poll in order.
 */
package com.evrovan.androidtool.ad;

import android.text.TextUtils;

import com.evrovan.androidtool.interfaces.NonProguard;
import com.evrovan.androidtool.model.AdConfigItem;

import java.util.Deque;
import java.util.LinkedList;

public class AdConfig implements NonProguard {
    public String status = "1";//状态值，1为开启，0为关闭
    public String[] priority = new String[] {"1", "4", "3", "2"};   //cps优先级，1 穿山甲 2 优量汇 3 qd 4广点通
    public int showLimit = 2;   //展示次数
    public int filter = 1;  //本地筛选过滤，1为开启， 0关闭
    public String interval; //频控配置

    private AdConfig(){}

    /**
     * Copies the fields; a missing status keeps the default "1". AdConfigManager passes only items
     * whose priority is not empty.
     */
    public static AdConfig get(AdConfigItem item){
        AdConfig config = new AdConfig();
        config.status = item.status != null ? item.status : config.status;
        config.showLimit = item.showLimit;
        config.priority = item.priority;
        config.interval = item.interval;
        config.filter = item.filter;
        return config;
    }

    public static AdConfig get(){
        AdConfig config = new AdConfig();
        return config;
    }

    /**
     * These presets serve AdConfigManager.getAdConfig when a page has no stored config; each
     * changes only priority, and getDefaultShowLimit also changes showLimit.
     */
    public static AdConfig getNoQdTT(){
        AdConfig config = new AdConfig();
        config.priority = new String[]{"4","2"};
        return config;
    }

    public static AdConfig getNoYY(){
        AdConfig config = new AdConfig();
        config.priority = new String[]{"1","4","3"};
        return config;
    }
    //默认广告展示次数为3
    public static AdConfig getDefaultShowLimit(){
        AdConfig config = new AdConfig();
        config.priority = new String[]{"1","4","3"};
        config.showLimit = 3;
        return config;
    }

    /**
     * Maps codes in array order: {"1","4","3","2"} gives TT, GDT, QD, YY. Unknown codes are
     * dropped, a repeated code is queued twice, and an empty array gives an empty queue.
     */
    public static Deque<AdSource> copyPriority(String[] priority) {
        Deque<AdSource> queue = new LinkedList<>();
        for (String adCodeid: priority) {
            if(TextUtils.equals(adCodeid, "1")){
                queue.add(AdSource.TT);
            } else if(TextUtils.equals(adCodeid, "3")){
                queue.add(AdSource.QD);
            } else if(TextUtils.equals(adCodeid, "2")){
                queue.add(AdSource.YY);
            } else if(TextUtils.equals(adCodeid, "4")){
                queue.add(AdSource.GDT);
            }
        }
        return queue;
    }

    public enum AdSource{
        TT, QD, YY, GDT
    }
}
