/*
 * Shows a full-screen popup that plays one audio file and tracks its progress. showPlayPop builds
 * the popup, starts playback through the Audio field, then starts a Timer that fires every second.
 * Each tick posts an empty Message to handler, which refreshes the progress bar and the
 * elapsed/total time text. The cancel button, audio completion and an outside touch all end in
 * popupWindow.dismiss. Its listener stops the audio and cancels the timer.
 */
package nortavio.ExeApp.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import nortavio.ExeApp.survey1.R;

public class RecordPlay {

    /**
     * A single Audio object is read by the dismiss listener, the cancel listener and the handler
     * alike.
     */
    Audio audio = new Audio();
    /**
     * Both views are assigned in showPlayPop before the timer starts, so handler never sees them
     * unset.
     */
    ProgressBar playProgressBar;
    TextView recordTimeTextView;

    /**
     * Kept as a field so the completion callback and the cancel button can close the same popup.
     */
    PopupWindow popupWindow;
    /**
     * Stored because playAudio takes only a path and hands this context to Audio.
     */
    Context context;

    /**
     * showPlayPop:播放音频进度弹出框
     *
     * @param context
     * @param view
     * @param path
     */
    public void showPlayPop(Context context, View view, String path) {
        this.context = context;
        View playView = LayoutInflater.from(context).inflate(R.layout.pop_play, null);
        recordTimeTextView = (TextView) playView.findViewById(R.id.recordTimeTextView);
        // The false focusable flag passed here is replaced by the later setFocusable(true).
        popupWindow = new PopupWindow(playView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        // A background drawable is needed on older Android versions for outside touches and the
        // back key to dismiss a PopupWindow.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // Every dismissal ends here. The Timer and its task are cancelled and nulled so no further
        // ticks are scheduled, though a message already queued can still reach handler.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                try {
                    if (audio != null) {
                        audio.stopPlayAudio();
                    }
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    if (mTimerTask != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Playback starts before setMax, so getDuration is read only after Audio has the path; a
        // null path skips playback but the popup still shows.
        playAudio(path);
        playProgressBar = (ProgressBar) playView.findViewById(R.id.playProgressBar);
        Button cancel = (Button) playView.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(onClickListener);

        playProgressBar.setMax(audio.getDuration());

        audio.setOnCompListener(new Audio.OnCompListener() {
            @Override
            public void onFinsh() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendMessage(new Message()); // 发送消息

            }
        };
        // Delay 0 and period 1000 ms give one refresh at once, then one per second. TimerTask runs
        // on the Timer's own thread, so it only posts a Message instead of touching views.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Built without a Looper argument, so messages are handled on the thread that constructed
     * RecordPlay.
     */
    Handler handler = new Handler() {// 刷新播放进度和时间

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            playProgressBar.setProgress(audio.getCurrentPosition());
            // Both positions are divided by 1000 with integer division before formatting, e.g.
            // 65999 becomes 65 whole seconds.
            recordTimeTextView.setText(TimeUtils.getRecordTime(audio.getCurrentPosition() / 1000)
                    + "/"
                    + TimeUtils.getRecordTime(audio.getDuration() / 1000));

        }
    };

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing afterwards runs the listener, which calls stopPlayAudio a second time and
            // cancels the timer.
            audio.stopPlayAudio();
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * 播放音频
     *
     * @param path
     */
    private void playAudio(String path) {
        if (path != null) {
            audio.playAudio(context, path);
        }
    }
}
