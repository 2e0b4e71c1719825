// Stand-in for the GDT ad SDK: an express ad view showing a placeholder.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.StandInAdViews;

/**
 * One placeholder express ad. render() reports onRenderSuccess; onADExposure follows when the
 * view is on screen, onADClicked on a click and onADClosed from the corner mark.
 */
public class NativeExpressADView extends FrameLayout {
    /** Pattern type of the placeholder: a plain image ad. */
    private static final int PATTERN_IMAGE = 1;

    private NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private final AdData boundData = new AdData() {
        @Override
        public int getAdPatternType() {
            return PATTERN_IMAGE;
        }

        @Override
        public <T> T getProperty(Class<T> type) {
            return null;
        }
    };

    NativeExpressADView(Context context, String posId, ADSize size, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
        int[] px = StandInAdViews.sizePx(context, size == null ? 0 : size.getWidth(), size == null ? 0 : size.getHeight());
        setLayoutParams(new LayoutParams(px[0], px[1]));
        StandInAdViews.fill(this, posId);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        StandInAdViews.cornerButton(this, "\u00d7").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADClosed(NativeExpressADView.this);
                }
            }
        });
        StandInAdViews.whenShown(this, new Runnable() {
            @Override
            public void run() {
                if (NativeExpressADView.this.listener != null) {
                    NativeExpressADView.this.listener.onADExposure(NativeExpressADView.this);
                }
            }
        });
    }

    public AdData getBoundData() {
        return boundData;
    }

    public void setMediaListener(NativeExpressMediaListener listener) {
        this.mediaListener = listener;
    }

    public void render() {
        StandInAdViews.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(NativeExpressADView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
        mediaListener = null;
    }
}
