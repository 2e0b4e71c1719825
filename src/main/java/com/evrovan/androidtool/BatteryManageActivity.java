package com.evrovan.androidtool;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.util.Utils;

/** Shows the battery's state: level, charging, health, temperature, voltage and capacity. */
public class BatteryManageActivity extends SuperBaseActivity {

    /**
     * The battery's design capacity in mAh, from the platform's power profile, or else estimated
     * from the charge counter and level; 0 when neither is known.
     */
    public static double queryBatteryCapacity(Context context) {
        try {
            Class<?> profileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object profile = profileClass.getConstructor(Context.class).newInstance(context);
            double capacity = (Double) profileClass.getMethod("getBatteryCapacity").invoke(profile);
            if (capacity > 0) {
                return capacity;
            }
        } catch (Throwable e) {
            // no power profile on this platform
        }
        if (context != null && Build.VERSION.SDK_INT >= 21) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (bm != null) {
                int counter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (counter > 0 && percent > 0 && percent != Integer.MIN_VALUE) {
                    return counter / 1000.0 * 100 / percent;
                }
            }
        }
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        TextView info = new TextView(this);
        int pad = Utils.dp2px(this, 16);
        info.setPadding(pad, pad, pad, pad);
        info.setTextSize(15);
        info.setLineSpacing(0, 1.4f);
        scroll.addView(info);
        setContentView(scroll);
        setTitle("电池管理");
        info.setText(describe());
    }

    private String describe() {
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        StringBuilder sb = new StringBuilder();
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            int health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            int voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            sb.append("电量：").append(scale > 0 ? level * 100 / scale : level).append("%\n");
            sb.append("状态：").append(status == BatteryManager.BATTERY_STATUS_CHARGING ? "充电中"
                    : status == BatteryManager.BATTERY_STATUS_FULL ? "已充满" : "未充电").append('\n');
            sb.append("健康：").append(health == BatteryManager.BATTERY_HEALTH_GOOD ? "良好" : "需注意").append('\n');
            sb.append("温度：").append(temperature / 10.0).append("℃\n");
            sb.append("电压：").append(voltage).append("mV\n");
        }
        double capacity = queryBatteryCapacity(this);
        if (capacity > 0) {
            sb.append("容量：").append((int) capacity).append("mAh\n");
        }
        return sb.toString();
    }
}
