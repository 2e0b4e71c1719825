/*
 * Shows a prompt with the stored trash size highlighted in the title, plus ignore and confirm
 * buttons. onCreate fills in the texts, makes this activity the click listener for both buttons
 * and the outer view, sends a show pingback and records the show time. onClick may send a pingback
 * or open a cleaning screen, and then closes the activity.
 */
package com.evrovan.androidtool.notification.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.androidtool.MobileTools;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.clean.CleanCacheActivity;
import com.evrovan.androidtool.clean.CleanReportActivity;
import com.evrovan.androidtool.clean.CleanStateManager;
import com.evrovan.androidtool.util.PreferenceUtil;
import com.evrovan.androidtool.util.SizeFormatter;
import com.evrovan.pingbacktool.PingbackSender;

public class LauncherCleanGuideDialog extends Activity implements View.OnClickListener {
    private TextView mTitle;
    private TextView mContent;
    private Button mIgnoreBtn;
    private Button mOkBtn;
    private View mOuterView;
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_permission_guide_clean);
        mContext = this;

        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mIgnoreBtn = (Button) findViewById(R.id.btn_ignore);
        mOkBtn = (Button) findViewById(R.id.ok);
        mOuterView = findViewById(R.id.outer);

        // The formatted size fills the string resource's placeholder inside an orange font tag,
        // and Html.fromHtml turns that into coloured text.
        String title = getResources().getString(R.string.clean_guide_title,
                "<font color=\"#FF6600\">" + SizeFormatter.formatSize(MobileTools.getInstance(),PreferenceUtil.getTrashSize(LauncherCleanGuideDialog.this)) + "</font>");
        mTitle.setText(Html.fromHtml(title));
        mContent.setText(R.string.clean_guide_content);
        mIgnoreBtn.setText(R.string.clean_guide_ignore);
        mOkBtn.setText(R.string.clean_guide_confirm);

        mIgnoreBtn.setOnClickListener(this);
        mOkBtn.setOnClickListener(this);
        // A tap on the outer view matches no case in onClick, so it only finishes the activity and
        // sends no pingback.
        mOuterView.setOnClickListener(this);

        PingbackSender.send("launcher_clean_guide_show");
        // The time is stored when the prompt is shown, not when a button is pressed, so it is set
        // even if the user leaves without tapping.
        NotificationPermissionUtil.setLauncherCleanGuideTime(this, System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ignore:
                PingbackSender.send("launcher_clean_guide_ignore");
                break;
            case R.id.ok:
                // The report screen opens when CleanStateManager says a report should be shown;
                // otherwise the cache-clean screen opens with "from" set to 9.
                if (CleanStateManager.getInstance().shouldShowReport()) {
                    startActivity(new Intent(this, CleanReportActivity.class));
                } else {
                    Intent intent = new Intent(getApplicationContext(), CleanCacheActivity.class);
                    intent.putExtra("from", 9);
                    startActivity(intent);
                }
                PingbackSender.send("launcher_clean_guide_confirm");
                break;
        }
        // Runs after every case, so any tap closes the prompt.
        finish();
    }
}
