// Stand-in for the TT ad SDK: shared helpers that build the placeholder ad views and post callbacks.
package com.bykv.vk.openvk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Placeholder views, colours and main-thread posting shared by the stand-in ad objects. */
final class StandInAds {
    /** Landing page inside the app: the placeholder ads open nothing else. */
    static final int INTERACTION_TYPE = 3;
    /** Large image mode. */
    static final int IMAGE_MODE = 3;

    private StandInAds() {
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void postDelayed(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }

    static int colorFor(VfSlot slot) {
        String id = slot == null || slot.getCodeId() == null ? "" : slot.getCodeId();
        int h = id.hashCode();
        return Color.rgb(64 + ((h >> 16) & 0x7f), 64 + ((h >> 8) & 0x7f), 64 + (h & 0x7f));
    }

    static String titleFor(VfSlot slot) {
        return "Ad " + (slot == null || slot.getCodeId() == null ? "" : slot.getCodeId());
    }

    static Map<String, Object> extraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("request_id", UUID.randomUUID().toString());
        return info;
    }

    static int dp(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Express size in dp: the accepted express size, a zero height follows the image ratio. */
    static float[] expressSizeDp(Context context, VfSlot slot) {
        float w = slot.getExpressViewAcceptedWidth();
        float h = slot.getExpressViewAcceptedHeight();
        if (w <= 0) {
            w = context.getResources().getDisplayMetrics().widthPixels
                    / context.getResources().getDisplayMetrics().density;
        }
        if (h <= 0) {
            int iw = slot.getImgAcceptedWidth();
            int ih = slot.getImgAcceptedHeight();
            h = iw > 0 && ih > 0 ? w * ih / iw : w / 2;
        }
        return new float[]{w, h};
    }

    /** A solid-colour frame with the title in its middle. */
    static FrameLayout placeholder(Context context, VfSlot slot, int widthPx, int heightPx) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(colorFor(slot));
        frame.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
        TextView title = new TextView(context);
        title.setText(titleFor(slot));
        title.setTextColor(Color.WHITE);
        title.setGravity(Gravity.CENTER);
        frame.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    /** A small text button in the given corner of the frame. */
    static TextView cornerButton(FrameLayout frame, String text, int gravity) {
        Context context = frame.getContext();
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0x66000000);
        int pad = dp(context, 6);
        button.setPadding(pad, pad / 2, pad, pad / 2);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        lp.setMargins(pad, pad, pad, pad);
        frame.addView(button, lp);
        return button;
    }

    static Bitmap bitmap(VfSlot slot, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colorFor(slot));
        return bitmap;
    }

    /** Runs the action once the view is on screen: now if it is attached, else on attach. */
    static void whenShown(final View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    static <T> List<T> single(T item) {
        List<T> list = new ArrayList<>();
        list.add(item);
        return list;
    }
}
