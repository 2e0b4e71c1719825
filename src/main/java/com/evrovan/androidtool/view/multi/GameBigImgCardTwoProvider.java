/*
 * Binds a card with a banner image and the first app of the bean's app list, showing its icon,
 * name and an outlined state button. A holder kept in the view's tag lets a reused view skip
 * inflation. Before binding, each call clears the name, icon, button and click listener. If the
 * app list is empty or anything else throws, the card is left in that cleared state and the error
 * is logged. A tap opens AppDetailsActivity through AppDetailsClickListener, which sends no
 * pingback.
 */
package com.evrovan.androidtool.view.multi;

import android.app.Activity;
import android.content.Context;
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
import com.evrovan.androidtool.view.AppStateButton;
import com.evrovan.androidtool.view.multi.base.BaseCardProvider;
import com.evrovan.androidtool.view.multi.base.CardProviderEntry;

import java.util.Map;

public class GameBigImgCardTwoProvider extends BaseCardProvider {

    public GameBigImgCardTwoProvider(String pageName, Map<String, CardProviderEntry> map) {
        // The page name gets a fixed suffix. For example, "home" becomes
        // "home.GameBigImgCardTwoProvid".
        super(pageName + ".GameBigImgCardTwoProvid", map);
    }

    @Override
    public View getView(View convertView, final Activity activity, Object item, Object model, final Handler handler, int position) {
        // With no item, the view passed in is returned untouched, which may be null.
        if (item == null) return convertView;

        final HugeItemBean bean = (HugeItemBean) item;
        onCardBind(bean);
        View contentView = convertView;
        GameBigImgCardTwoViewHolder gameBigImgCardTwoViewHolder;
        try {
            if (convertView != null) {
                gameBigImgCardTwoViewHolder = (GameBigImgCardTwoViewHolder) contentView.getTag();
            } else {
                contentView = LayoutInflater.from(activity).inflate(R.layout.item_game_big_img_card_2, null);
                gameBigImgCardTwoViewHolder = new GameBigImgCardTwoViewHolder();
                gameBigImgCardTwoViewHolder.bigImage = (ImageView) contentView.findViewById(R.id.mBigImage);
                gameBigImgCardTwoViewHolder.iconView = (ImageView) contentView.findViewById(R.id.ic_app);
                gameBigImgCardTwoViewHolder.stateButton = (AppStateButton) contentView.findViewById(R.id.btn);
                gameBigImgCardTwoViewHolder.nameView = (TextView) contentView.findViewById(R.id.app_name);
                // The outlined style is set only when the view is created, and it stays on every
                // later reuse of that view.
                gameBigImgCardTwoViewHolder.stateButton.setSolid(false);
                contentView.setTag(gameBigImgCardTwoViewHolder);
            }

            // The banner is requested before the app list is read, so it still loads when the list
            // is empty.
            Glide.with(activity)
                    .load(bean.getPath())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(gameBigImgCardTwoViewHolder.bigImage);

            // These fields are cleared before the list is read. If reading it throws, no name,
            // icon, button or listener is left from the previous binding. INVISIBLE keeps the
            // button's space in the layout.
            gameBigImgCardTwoViewHolder.nameView.setText("");
            gameBigImgCardTwoViewHolder.iconView.setImageDrawable(null);
            gameBigImgCardTwoViewHolder.stateButton.setVisibility(View.INVISIBLE);
            contentView.setOnClickListener(null);
            // Only the first app is used. An empty list throws here, and the card stays cleared.
            final BaseItemBean item1 = (BaseItemBean) bean.getApps().get(0);
            onAppBind(item1.aid);
            // An animated icon is used when one is present; otherwise the static icon is used.
            String icon = TextUtils.isEmpty(item1.gifIcon) ? item1.icon : item1.gifIcon;
            IconLoader.loadIcon(activity, gameBigImgCardTwoViewHolder.iconView, icon, 5);
            gameBigImgCardTwoViewHolder.stateButton.setAnimateViewId(R.id.ic_app);
            final AppEntry appEntry = item1.getAppEntry();
            // These fields are set before the entry reaches the button and the click listener, so
            // both carry TAG as the current page.
            appEntry.curPage = TAG;
            appEntry.prePage = "default";
            gameBigImgCardTwoViewHolder.stateButton.setAppEntry(appEntry);
            gameBigImgCardTwoViewHolder.stateButton.setVisibility(View.VISIBLE);
            gameBigImgCardTwoViewHolder.stateButton.setOnMessageHandleListener(new MessageHandleListener() {
                @Override
                public void onMessageHandle() {
                    // When the status for this app equals 100, any pending message 15 is removed
                    // and a new one is handled directly and at once, not queued.
                    if (DownloadManager.getInstance().queryDownloadStatus(item1) == 100) {
                        Message message = Message.obtain();
                        handler.removeMessages(15);
                        message.what = 15;
                        message.obj = item1;
                        handler.handleMessage(message);
                    }
                }
            });
            gameBigImgCardTwoViewHolder.nameView.setText(item1.name);
            // The listener is attached last, so it exists only when every step above succeeded.
            contentView.setOnClickListener(new AppDetailsClickListener(activity, appEntry));
        } catch (Exception e) {
            Log.e(TAG, "Failed to bind card", e);
        }
        return contentView;
    }

    /**
     * An inner, non-static class, so it reads the provider's TAG. It keeps the context and entry
     * from the bind that created it.
     */
    class AppDetailsClickListener implements View.OnClickListener {
        private AppEntry appEntry;
        private Context context;

        public AppDetailsClickListener(Context context, AppEntry appEntry) {
            this.appEntry = appEntry;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, AppDetailsActivity.class);
            intent.putExtra("app_entry", appEntry);//这两个参数是
            intent.putExtra("refer_page", TAG);//给详情页面的
            context.startActivity(intent);
        }
    }

    /**
     * Holds the card's views so a reused view can be rebound without lookups.
     */
    public static class GameBigImgCardTwoViewHolder {
        public ImageView bigImage;
        public ImageView iconView;
        public TextView nameView;
        public AppStateButton stateButton;

        public GameBigImgCardTwoViewHolder() {
        }
    }
}
