package com.evrovan.androidtool;

import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.event.ChargeLockStartEvent;
import com.evrovan.androidtool.lockscreen.LockSlider;
import com.evrovan.androidtool.util.Utils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The lock screen shown while charging: clock, charge level with the time left, the posted
 * notices and recommendation, and an ad; ChargeLockPresenter fills it. Swipe to unlock.
 */
public class ChargeLockActivity extends SuperBaseActivity implements LockView {

    private TextView timeView;
    private TextView dateView;
    private TextView chargeView;
    private LinearLayout beansLayout;
    private final List<LockItem> beans = new ArrayList<>();
    private ChargeLockPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 27) {
            setShowWhenLocked(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(getResources().getColor(R.color.charge_lock_bg));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = Utils.dp2px(this, 16);
        content.setPadding(pad, pad * 3, pad, pad);

        timeView = text(56);
        content.addView(timeView, centered());
        dateView = text(15);
        content.addView(dateView, centered());
        chargeView = text(14);
        LinearLayout.LayoutParams chargeParams = centered();
        chargeParams.topMargin = pad;
        content.addView(chargeView, chargeParams);

        beansLayout = new LinearLayout(this);
        beansLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams beansParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        beansParams.topMargin = pad;
        content.addView(beansLayout, beansParams);

        FrameLayout adContainer = new FrameLayout(this);
        adContainer.setVisibility(View.GONE);
        content.addView(adContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView tip = text(14);
        tip.setText(R.string.lock_slide_tip);
        content.addView(tip, centered());

        root.addView(new LockSlider(this, content));
        root.addView(content);
        setContentView(root);

        EventBus.getDefault().post(new ChargeLockStartEvent());
        presenter = new ChargeLockPresenter(this, adContainer, this);
        presenter.start();
    }

    private TextView text(int sizeSp) {
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sizeSp);
        return tv;
    }

    private LinearLayout.LayoutParams centered() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        return lp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    protected void onPause() {
        presenter.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.stop();
        super.onDestroy();
    }

    @Override
    public Collection<LockItem> getBeans() {
        return new ArrayList<>(beans);
    }

    /** An item takes the place of one of the same kind, else it is added at the top. */
    @Override
    public void addBean(LockItem item) {
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isSameType(item)) {
                LockItem old = beans.remove(i);
                beans.add(i, item);
                renderBeans();
                presenter.onBeanRemoved(old);
                presenter.onBeanUpdated(item);
                return;
            }
        }
        beans.add(0, item);
        renderBeans();
        presenter.onBeanAdded(item);
    }

    private void renderBeans() {
        beansLayout.removeAllViews();
        int pad = Utils.dp2px(this, 10);
        for (final LockItem item : beans) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.setBackgroundResource(R.drawable.common_lock_rec_bg);
            TextView title = text(14);
            TextView sub = text(12);
            if (item instanceof ChargeLockPresenter.AdBean) {
                ChargeLockPresenter.AdBean ad = (ChargeLockPresenter.AdBean) item;
                if (ad.icon != null) {
                    ImageView icon = new ImageView(this);
                    icon.setImageDrawable(ad.icon);
                    int size = Utils.dp2px(this, 32);
                    LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
                    iconParams.rightMargin = pad;
                    row.addView(icon, iconParams);
                }
                title.setText(ad.title);
                sub.setText(ad.time);
            } else if (item instanceof ChargeLockPresenter.RecBean) {
                ChargeLockPresenter.RecBean rec = (ChargeLockPresenter.RecBean) item;
                title.setText(rec.title);
                sub.setText(TextUtils.isEmpty(rec.button) ? rec.subTitle : rec.subTitle + "  " + rec.button);
            }
            LinearLayout texts = new LinearLayout(this);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(title);
            texts.addView(sub);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onBeanClicked(item);
                }
            });
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rowParams.bottomMargin = Utils.dp2px(this, 4);
            beansLayout.addView(row, rowParams);
        }
    }

    @Override
    public void setCurrentTime(String time) {
        timeView.setText(time);
    }

    @Override
    public void setCurrentDate(String date) {
        dateView.setText(date);
    }

    @Override
    public void setChargeProgress(int level, int remainMinutes, int status) {
        StringBuilder sb = new StringBuilder();
        if (status == BatteryManager.BATTERY_STATUS_FULL || level >= 100) {
            sb.append("已充满 ").append(level).append('%');
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            sb.append("充电中 ").append(level).append('%');
            if (remainMinutes > 0) {
                sb.append("  预计").append(remainMinutes / 60 > 0 ? remainMinutes / 60 + "小时" : "")
                        .append(remainMinutes % 60).append("分钟充满");
            }
        } else {
            sb.append("电量 ").append(level).append('%');
        }
        chargeView.setText(sb.toString());
    }

    @Override
    public void quit() {
        finish();
    }
}
