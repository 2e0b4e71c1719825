/*
 * Binds a card that shows a large banner image and the first app of the bean's app list: its icon,
 * name, download count, size and a state button. The holder in the view's tag lets a reused view
 * skip inflation and lookups. onCardBind and onAppBind, inherited from BaseCardProvider, report
 * the card and the shown app before the view is filled. A tap opens AppDetailsActivity and sends a
 * click pingback. When the state button reports a finished download, message 15 is passed to the
 * handler. Any failure is logged and the app fields are cleared.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.R;
import com.evrovan.androidtool.details.AppDetailsActivity;
import com.evrovan.androidtool.downloads.DownloadManager;
import com.evrovan.androidtool.interfaces.MessageHandleListener;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.androidtool.model.BaseItemBean;
import com.evrovan.androidtool.model.HugeItemBean;
import com.evrovan.androidtool.util.IconLoader;
import com.evrovan.androidtool.util.Utils;
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.multi.base.BaseCardProvider;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;
import com.evrovan.androidtool.classic.pingback.PingbackHelper;

import java.util.Map;

public class GameBigImgCardOneProvider extends BaseCardProvider {

    public GameBigImgCardOneProvider(String pageName, Map<String, CardProviderEntry> map) {
        // The page name gets a fixed suffix before it is passed to the base class. For example,
        // "home" becomes "home.GameBigImgCardOneProvid".
        super(pageName + ".GameBigImgCardOneProvid", map);
    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object model, final Handler handler, int position) {
        // With no item, the view passed in is returned untouched. It may be null.
        if (item == null) return convertView;

        final HugeItemBean bean = (HugeItemBean) item;
        // The card is reported before any view work, so it is reported even when binding later
        // fails.
        onCardBind(bean);
        View contentView = convertView;
        // This starts as null so the catch can tell whether a holder exists. If inflation or the
        // tag cast fails, it stays null and the clearing step is skipped.
        GameBigImgCardOneViewHolder gameBigImgCardOneViewHolder = null;
        try {
            if (convertView != null) {
                gameBigImgCardOneViewHolder = (GameBigImgCardOneViewHolder) contentView.getTag();
            } else {
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_game_big_img_card_1, null);
                gameBigImgCardOneViewHolder = new GameBigImgCardOneViewHolder();
                gameBigImgCardOneViewHolder.bigImage = (ImageView) contentView.findViewById(R.id.mBigImage);
                gameBigImgCardOneViewHolder.iconView = (ImageView) contentView.findViewById(R.id.ic_app);
                gameBigImgCardOneViewHolder.stateButton = (AppStateButton) contentView.findViewById(R.id.btn);
                gameBigImgCardOneViewHolder.nameView = (TextView) contentView.findViewById(R.id.app_name);
                gameBigImgCardOneViewHolder.downloadCountView = (TextView) contentView.findViewById(R.id.downloadtime);
                gameBigImgCardOneViewHolder.sizeView = (TextView) contentView.findViewById(R.id.downloadsize);
                contentView.setTag(gameBigImgCardOneViewHolder);
            }

            // The banner is requested before the app list is read, so it is still loaded when the
            // list turns out to be empty.
            Glide.with(activity)
                    .load(bean.getPath())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(gameBigImgCardOneViewHolder.bigImage);

            // Only the first app is shown. An empty list throws here, and the catch clears the
            // app fields left from a previous binding.
            final BaseItemBean item1 = (BaseItemBean) bean.getApps().get(0);
            onAppBind(item1.aid);
            // An animated icon is used when one is present; otherwise the static icon is used.
            String icon = TextUtils.isEmpty(item1.gifIcon) ? item1.icon : item1.gifIcon;
            IconLoader.loadIcon(activity, gameBigImgCardOneViewHolder.iconView, icon, 5);
            gameBigImgCardOneViewHolder.stateButton.setAnimateViewId(R.id.ic_app);
            final AppEntry appEntry = item1.getAppEntry();
            // Both fields are set before the entry reaches the button and the click intent, so
            // both carry TAG as the current page and "default" as the previous page.
            appEntry.curPage = TAG;
            appEntry.prePage = "default";
            // The button is shown again because an earlier failed bind of this reused view set it
            // to GONE.
            gameBigImgCardOneViewHolder.stateButton.setVisibility(View.VISIBLE);
            gameBigImgCardOneViewHolder.stateButton.setAppEntry(appEntry);
            gameBigImgCardOneViewHolder.stateButton.setOnMessageHandleListener(new MessageHandleListener() {
                @Override
                public void onMessageHandle() {
                    // This runs only when the download status for this app equals 100. Pending
                    // messages with what 15 are removed first, and handleMessage is called
                    // directly, so the new message is handled at once on the calling thread and
                    // not queued.
                    if (DownloadManager.getInstance().queryDownloadStatus(item1) == 100) {
                        Message message = Message.obtain();
                        handler.removeMessages(15);
                        message.what = 15;
                        message.obj = item1;
                        handler.handleMessage(message);
                    }
                }
            });
            gameBigImgCardOneViewHolder.nameView.setText(item1.name);
            // The raw download count goes through Utils.formatDownloadCount before it is
            // displayed.
            String downloadCount = Utils.formatDownloadCount(activity, item1.dc);
            gameBigImgCardOneViewHolder.downloadCountView.setText(downloadCount);
            gameBigImgCardOneViewHolder.sizeView.setText(item1.size);
            // The listener is replaced on each bind, so a tap opens the app bound in this call.
            // The pingback is sent after the activity is started.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, AppDetailsActivity.class);
                    intent.putExtra("app_entry", appEntry);//这两个参数是
                    intent.putExtra("refer_page", TAG);//给详情页面的
                    activity.startActivity(intent);
                    PingbackHelper.sendClick(appEntry.appid, view);

                }
            });
        } catch (Exception e) {
            Log.e(TAG, "bind card failed", e);
            // The old listener is removed so a card that failed to bind cannot open the details of
            // the app shown before.
            if (contentView != null) contentView.setOnClickListener(null);
            if (gameBigImgCardOneViewHolder != null) {
                gameBigImgCardOneViewHolder.iconView.setImageDrawable(null);
                gameBigImgCardOneViewHolder.nameView.setText("");
                gameBigImgCardOneViewHolder.downloadCountView.setText("");
                gameBigImgCardOneViewHolder.sizeView.setText("");
                gameBigImgCardOneViewHolder.stateButton.setVisibility(View.GONE);
            }
        }
        // Any error above is logged, and the view is returned with its app fields cleared.
        return contentView;
    }

    /**
     * Holds the card's views so a reused view can be rebound without lookups.
     */
    public static class GameBigImgCardOneViewHolder {
        public ImageView bigImage;
        public ImageView iconView;
        public TextView nameView;
        public AppStateButton stateButton;
        public TextView downloadCountView;
        public TextView sizeView;

        public GameBigImgCardOneViewHolder() {
        }
    }
}
