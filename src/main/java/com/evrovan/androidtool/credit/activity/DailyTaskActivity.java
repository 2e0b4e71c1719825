package com.evrovan.androidtool.credit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrovan.androidtool.BaseActivity;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.account.PersonalCenterFragment;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.util.DataCacheHelper;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.Utils;

import de.greenrobot.event.EventBus;

/**
 * Today's coin tasks: signing in, a speed-up clean and downloading apps. Opening it marks the
 * daily task as seen for today.
 */
public class DailyTaskActivity extends BaseActivity {

    private static final String EXTRA_FROM_HOME = "is_from_home";

    private static final int TASK_SIGN = 0;
    private static final int TASK_SPEED_UP = 1;
    private static final int TASK_DOWNLOAD = 2;

    public static void intent2DailyTaskActivity(Activity activity, boolean isFromHome) {
        Intent intent = new Intent(activity, DailyTaskActivity.class);
        intent.putExtra(EXTRA_FROM_HOME, isFromHome);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        setTitle("每日任务");
        PreferenceUtil.setLastDateInDailyTask(this, Utils.getTime(0));
        ListView listView = (ListView) findViewById(R.id.list_view);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        adapter.add("每日签到  +" + DataCacheHelper.getInstance().getPcUserSignCoins() + "金币");
        adapter.add("清理加速  +" + DataCacheHelper.getInstance().getPcSpeedUpCoins() + "金币");
        adapter.add("下载应用赚金币");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case TASK_SIGN:
                        // The personal center page this screen came from signs in and shows the result.
                        EventBus.getDefault().post(new PersonalCenterFragment.SignEvent());
                        finish();
                        break;
                    case TASK_SPEED_UP:
                        Intent clean = new Intent(DailyTaskActivity.this, CleanCacheActivity.class);
                        clean.putExtra("from", "daily_task");
                        startActivity(clean);
                        break;
                    case TASK_DOWNLOAD:
                        DownloadTaskActivity.intent2DownloadTaskActivity(DailyTaskActivity.this, "daily_task",
                                getIntent().getBooleanExtra(EXTRA_FROM_HOME, false));
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
