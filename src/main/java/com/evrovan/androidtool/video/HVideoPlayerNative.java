package com.evrovan.androidtool.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.evrovan.androidtool.model.AppEntry;
import com.evrovan.pingbacktool.PingbackSender;

import java.util.HashMap;
import java.util.Map;

/** List video view: poster, title and play button, then the video; tap pauses, corner button toggles full screen. */
public class HVideoPlayerNative extends FrameLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_COMPLETE = 6;
    public static final int STATE_ERROR = 7;

    /** The same playback state under the two names the lists read. */
    public int currentState = STATE_NORMAL;
    public int playState = STATE_NORMAL;

    private VideoView mVideoView;
    private ImageView mPoster;
    private ImageView mPlayButton;
    private ImageView mFullScreenButton;
    private TextView mTitle;

    private VideoPlayInfo mInfo;
    private AppEntry mAppEntry;
    private int mScreenType;
    private boolean mFullScreen;
    private int mOldOrientation;

    public HVideoPlayerNative(Context context) {
        super(context);
        init(context);
    }

    public HVideoPlayerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mPoster = new ImageView(context);
        mPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPoster, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setShadowLayer(2, 0, 1, 0x80000000);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mTitle.setPadding(pad, pad, pad, pad);
        addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mPlayButton = new ImageView(context);
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        addView(mPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mFullScreenButton = new ImageView(context);
        mFullScreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        mFullScreenButton.setVisibility(GONE);
        addView(mFullScreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));

        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        mPoster.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        mVideoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == STATE_PLAYING) {
                    pause();
                } else if (currentState == STATE_PAUSE) {
                    resume();
                }
            }
        });
        mFullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPoster.setVisibility(GONE);
                mTitle.setVisibility(GONE);
                mFullScreenButton.setVisibility(VISIBLE);
                setState(STATE_PLAYING);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                showPoster();
                setState(STATE_COMPLETE);
                HVideoPlayer.clearCurrent(HVideoPlayerNative.this);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showPoster();
                setState(STATE_ERROR);
                HVideoPlayer.clearCurrent(HVideoPlayerNative.this);
                return true;
            }
        });
    }

    /** screenType 1 is a list item. */
    public void bindVideo(VideoPlayInfo info, int screenType, AppEntry appEntry) {
        if (mInfo != null && info != null && TextUtils.equals(mInfo.videoUrl, info.videoUrl)) {
            return;
        }
        release();
        mInfo = info;
        mScreenType = screenType;
        mAppEntry = appEntry;
        mTitle.setText(info == null ? "" : info.title);
        if (info != null && !TextUtils.isEmpty(info.posterUrl)) {
            try {
                Glide.with(getContext()).load(info.posterUrl).into(mPoster);
            } catch (Exception e) {
            }
        }
    }

    public void startVideo() {
        if (mInfo == null || TextUtils.isEmpty(mInfo.videoUrl)) {
            return;
        }
        if (currentState == STATE_PAUSE) {
            resume();
            return;
        }
        HVideoPlayer.setCurrent(this);
        setState(STATE_PREPARING);
        mPlayButton.setVisibility(GONE);
        mVideoView.setVideoURI(Uri.parse(mInfo.videoUrl));
        Map<String, String> map = new HashMap<String, String>();
        map.put("cur_page", String.valueOf(mInfo.curPage));
        map.put("pos", String.valueOf(mInfo.position));
        map.put("type", String.valueOf(mScreenType));
        if (mAppEntry != null) {
            map.put("appid", String.valueOf(mAppEntry.appid));
        }
        PingbackSender.send("video_play", map);
    }

    public void startPlay() {
        startVideo();
    }

    public void pause() {
        if (currentState == STATE_PLAYING) {
            mVideoView.pause();
            mPlayButton.setVisibility(VISIBLE);
            setState(STATE_PAUSE);
        }
    }

    private void resume() {
        mPlayButton.setVisibility(GONE);
        mVideoView.start();
        setState(STATE_PLAYING);
        HVideoPlayer.setCurrent(this);
    }

    /** Stops playback and shows the poster again. */
    public void release() {
        if (mFullScreen) {
            exitFullScreen();
        }
        if (currentState != STATE_NORMAL) {
            mVideoView.stopPlayback();
        }
        showPoster();
        setState(STATE_NORMAL);
        HVideoPlayer.clearCurrent(this);
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** Full screen turns the screen sideways and hides the status bar; the view stays in its row. */
    public void enterFullScreen() {
        Activity activity = findActivity();
        if (activity == null || mFullScreen) {
            return;
        }
        mFullScreen = true;
        mOldOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public void exitFullScreen() {
        Activity activity = findActivity();
        if (!mFullScreen) {
            return;
        }
        mFullScreen = false;
        if (activity != null) {
            activity.setRequestedOrientation(mOldOrientation);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void showPoster() {
        mPoster.setVisibility(VISIBLE);
        mTitle.setVisibility(VISIBLE);
        mPlayButton.setVisibility(VISIBLE);
        mFullScreenButton.setVisibility(GONE);
    }

    private void setState(int state) {
        currentState = state;
        playState = state;
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (currentState != STATE_NORMAL) {
            release();
        }
    }
}
