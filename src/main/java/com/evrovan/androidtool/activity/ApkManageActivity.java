package com.evrovan.androidtool.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.androidtool.R;
import com.evrovan.androidtool.activity.base.SuperBaseActivity;
import com.evrovan.androidtool.downloads.DownloadPathManager;
import com.evrovan.androidtool.util.SetupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The installation packages: the downloaded apks, each with its size; tapping one installs it. */
public class ApkManageActivity extends SuperBaseActivity {

    private final List<File> mApks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_simple_list);
        File[] files = DownloadPathManager.getInstance(this).getDownloadDir("apk").listFiles();
        List<String> rows = new ArrayList<>();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".apk")) {
                    mApks.add(file);
                    rows.add(file.getName() + "  " + Formatter.formatFileSize(this, file.length()));
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.list_view);
        TextView empty = (TextView) findViewById(R.id.empty_view);
        empty.setText(R.string.apk_manage_empty);
        list.setEmptyView(empty);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SetupHelper.getInstance().install(mApks.get(position).getAbsolutePath(), 1, false);
            }
        });
    }
}
