/*
 * Shows a lock-screen music card for the current track, fed by MusicInfo updates, and sends
 * play/pause, previous and next to the player through one of three interchangeable MusicController
 * strategies. A main-looper Handler orders cover flips, disc rotation and delayed playback checks.
 * After each control click it polls SystemUtils.isMusicPlaying once a second. If the expected
 * state never appears, it moves to the next ControlMode and rebuilds the controller. The volume
 * SeekBar writes the music stream volume, and a Settings ContentObserver pulls outside changes
 * back into it, while setNotificationCount switches between a tall unpacked layout and a short
 * packed one using combined height, cover-size, slide and background-alpha animations.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import static android.animation.PropertyValuesHolder.ofFloat;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.NotificationManager;
import com.jalmelor.lockscreen.lockscreen.NotificationManager.MusicInfoListener;
import com.jalmelor.lockscreen.lockscreen.guide.MusicInfo;
import com.jalmelor.lockscreen.util.AnimatorUtils;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.tormerio.app.framework.AppContext;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Must be inflated from a layout that has all the music_* ids, because onFinishInflate binds them
 * and later methods use them without null checks. The frame is also the click listener for both
 * button rows.
 */
public class MusicControlFrame extends LinearLayout implements View.OnClickListener {

    private View imageContainer;
    private ImageView coverImage;

    private Drawable background;
    private SeekBar volumeSeekBar;
    private PackViews packViews;
    private UnpackViews unpackViews;
    private AudioManager audioManager;
    private SettingsObserver settingsObserver;
    /**
     * Created lazily by setRotating and kept, so that on KitKat and later a pause can later resume
     * from the current angle.
     */
    private ObjectAnimator rotationAnimator;

    /**
     * Set true only by the delayed runnable in pack and false only by the one in unpack, so it
     * trails the start of each animation by 440 or 480 ms.
     */
    private boolean packed = false;
    private boolean playing = false;
    /**
     * The playback state that the last play/pause click expects. MSG_CHECK_MUSIC compares the real
     * state against it.
     */
    private boolean lastPlaying = false;
    /**
     * True while the cover shows its back (logo) side. animateCoverFlip(true) sets it and
     * animateCoverFlip(false) clears it, which turns repeated collapse or expand messages into
     * no-ops.
     */
    private boolean controlsExpanded = false;
    /**
     * True between the start and end of a SeekBar drag, so syncVolumeFromSystem does not move the
     * thumb under the finger.
     */
    private boolean volumeDragging = false;

    /**
     * Starts at 1, so the first count above 1 passed to setNotificationCount triggers pack.
     */
    private int notificationCount = 1;
    private int packedHeight;
    private int unpackedHeight;
    private int containerSmallHeight;
    private int containerLargeHeight;
    private int coverSmallSize;
    private int coverLargeSize;
    /**
     * Kept in SeekBar units, ten per step of the music stream, so stream volume 7 is stored as 70.
     */
    private int volume = 0;
    /**
     * Time of the last accepted click. A value of 0 lets the next click through at once.
     */
    private long lastClickTime = 0;
    private MusicInfo notificationInfo;
    private ControlMode controlMode;
    private MusicController controller;
    /**
     * Bound to the main looper, so every cover, rotation and check message runs on the UI thread,
     * and so does the settings observer built on this handler.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_COVER_COLLAPSE:
                // Dropping queued duplicates means a burst of collapse requests produces at most
                // one flip.
                handler.removeMessages(MSG_COVER_COLLAPSE);
                if (!controlsExpanded) {
                    animateCoverFlip(true);
                    return;
                } else {
                    return;
                }
            case MSG_COVER_EXPAND:
                handler.removeMessages(MSG_COVER_EXPAND);
                if (controlsExpanded) {
                    animateCoverFlip(false);
                    return;
                }
                return;
            case MSG_CHECK_MUSIC:
                // arg1 counts the retries left. While it is positive and the real state still
                // differs from lastPlaying, the check is posted again one second later with arg1
                // one lower, and once the two agree the buttons are synced. A chain started with
                // 10 reaches the arg1 0 branch about 11 seconds after the click.
                boolean actualPlaying = SystemUtils.isMusicPlaying(AppContext.getContext());
                if (msg.arg1 > 0) {
                    if (actualPlaying != lastPlaying) {
                        scheduleMusicCheck(msg);
                        return;
                    } else {
                        setPlaying(actualPlaying);
                        return;
                    }
                } else {
                    // Out of retries means the player never reached the expected state. The code
                    // switches to the next control mode and adopts the real state as the new
                    // expectation, so the next click starts from it.
                    Logger.warn("Music cannot control, change priority");
                    cycleControlMode();
                    lastPlaying = actualPlaying;
                    setPlaying(actualPlaying);
                    return;
                }
            case MSG_PAUSE_ROTATE:
                setRotating(false);
                return;
            case MSG_START_ROTATE:
                setRotating(true);
                return;
            default:
                return;
            }
        }
    };
    /**
     * Receives track updates only while attached. onAttachedToWindow registers it and
     * onDetachedFromWindow clears it.
     */
    private MusicInfoListener infoListener = new MusicInfoListener() {
        @Override
        public void onMusicChanged(MusicInfo notification) {
            setMusicNotificationInfo(notification);
        }
    };

    /**
     * Ways of reaching the player. cycleControlMode walks them in this order, and createController
     * maps each one to a MusicController.
     */
    public enum ControlMode {
        AUDIO_MANAGER_MEDIA_KEY,
        MEDIA_BUTTON_WITH_PACKAGE_NAME,
        NOTIFICATION_PENDING_INTENT
    }

    public MusicControlFrame(Context context) {
        this(context, null);
    }

    public MusicControlFrame(Context context, AttributeSet attrs) {
        super(context, attrs);

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // The observer shares the main-looper handler, so its onChange callbacks arrive on the UI
        // thread.
        settingsObserver = new SettingsObserver(handler);
        // controlMode is still null here, so this picks the default for the API level and builds
        // the first controller. As a result, controller is non-null before any click.
        cycleControlMode();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationManager.getCurrentInstance().setMusicListener(infoListener);
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, settingsObserver);
        // playing survives a detach. If music was already playing, the cover is flipped to its
        // front and the disc restarted, waiting the full 640 ms flip when the back side was
        // showing and 10 ms otherwise.
        if (playing) {
            handler.sendEmptyMessage(MSG_COVER_EXPAND);
            handler.sendEmptyMessageDelayed(MSG_START_ROTATE,
                    controlsExpanded ? COVER_FLIP_DURATION : 10);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationManager.getCurrentInstance().setMusicListener((MusicInfoListener) null);
        getContext().getContentResolver().unregisterContentObserver(settingsObserver);
        // Clears the queued expand, rotation-start and playback-check messages and cancels the
        // rotation. A later start then begins again from 0 degrees.
        handler.removeMessages(MSG_CHECK_MUSIC);
        handler.removeMessages(MSG_COVER_EXPAND);
        handler.removeMessages(MSG_START_ROTATE);
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views exist only after inflation, so binding and the dp-to-pixel sizes are done
        // here rather than in the constructor.
        bindViews(this);
        unpackedHeight = DisplayUtils.dpToPx(getContext(),
                UNPACKED_HEIGHT_DP);
        packedHeight = DisplayUtils.dpToPx(getContext(),
                PACKED_HEIGHT_DP);
        containerLargeHeight = DisplayUtils.dpToPx(getContext(),
                CONTAINER_LARGE_HEIGHT_DP);
        containerSmallHeight = DisplayUtils.dpToPx(getContext(),
                CONTAINER_SMALL_HEIGHT_DP);
        coverLargeSize = DisplayUtils.dpToPx(getContext(),
                COVER_LARGE_SIZE_DP);
        coverSmallSize = DisplayUtils.dpToPx(getContext(),
                COVER_SMALL_SIZE_DP);
    }
    
    protected void bindViews(View root) {
        imageContainer = findViewById(R.id.music_image_container);
        // A camera distance of eight screen heights flattens the perspective of the ROTATION_Y
        // flip in animateCoverFlip, so the turning card is not stretched toward the viewer.
        imageContainer.setCameraDistance(DisplayUtils.getScreenHeight(getContext()) * 8);
        ImageView imageView = (ImageView) root.findViewById(R.id.music_image_disc);
        coverImage = (ImageView) root.findViewById(R.id.music_image_cover);
        volumeSeekBar = (SeekBar) root.findViewById(R.id.music_volume_seekbar);
        
        // A tap on the disc image drives the cover flip, not playback.
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onCoverClick();
                ResultReporter.report(543, "", true);
            }

        });
        View background = findViewById(R.id.music_image_layout);
        // The drawable is kept so that pack and unpack can animate its alpha between 0 and 255. It
        // starts fully transparent.
        this.background = getContext().getResources().getDrawable(
                R.drawable.background_white_corner_alpha_20);
        this.background.setAlpha(0);
        background.setBackgroundDrawable(this.background);
        
        unpackViews = new UnpackViews(root);
        packViews = new PackViews(root);
        // The bar has ten units per volume step, so with a stream maximum of 15 it runs from 0 to
        // 150.
        volumeSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 10);
        
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 10;
        volumeSeekBar.setProgress(volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            // Progress at the start of a drag, compared at the end to report the direction. Equal
            // values report Louder.
            int startProgress = 0;
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                volumeDragging = false;
                Logger.debug("Music stop volume == " + seekBar.getProgress());
                try {
                    // Applies the final position again. progress / 10 truncates, so 87 sets volume
                    // 8. A SecurityException is swallowed, which leaves the bar where the user
                    // dropped it.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress() / 10, 0);
                    
                    int stopProgress = seekBar.getProgress();
                    ResultReporter.report(542, startProgress > stopProgress ? "Lower" : "Louder", true);
                } catch (SecurityException ex) {
                }
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                volumeDragging = true;
                startProgress = seekBar.getProgress();
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the system volume. The setProgress call in
                // syncVolumeFromSystem arrives with fromUser false, so it does not loop back into
                // setStreamVolume.
                if (fromUser) {
                    volume = progress;

                    try {
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress / 10, 0);
                    } catch (SecurityException ex) {
                    }
                }
            }
        });
    }

    /**
     * Takes a new track snapshot and ignores null, keeping the current track. The controller is
     * rebuilt only when there is no mode yet, no earlier track, or a different player package, so
     * a mode reached by cycling survives track changes within the same player.
     */
    public void setMusicNotificationInfo(MusicInfo notificationInfo) {
        Logger.debug("Music setInfo == " + notificationInfo);
        if (notificationInfo == null) {
            return;
        }

        if (controlMode == null || this.notificationInfo == null || !TextUtils.equals(this.notificationInfo.packageName,
                notificationInfo.packageName)) {
            controlMode = notificationInfo.controlType;
            // A player without a configured mode starts from the default one.
            if (controlMode == null) {
                cycleControlMode();
            } else {
                createController();
            }
        }
        this.notificationInfo = notificationInfo;
        // Reset so that the first control click for a new track is never throttled.
        lastClickTime = 0;

        // Album art is shown only when music is really playing and the cover faces front, falling
        // back to the notification's largeIcon and then to the logo. In every other case the logo
        // is shown, which matches the back side of the flip.
        boolean nowPlaying = SystemUtils.isMusicPlaying(getContext());
        if (nowPlaying && !controlsExpanded) {
            if (notificationInfo.albumArt != null) {
                coverImage.setImageBitmap(notificationInfo.albumArt);
            } else if (notificationInfo.notification.largeIcon != null) {
                coverImage.setImageBitmap(notificationInfo.notification.largeIcon);
            } else {
                coverImage.setImageResource(R.drawable.music_logo);
            }
        } else {
            coverImage.setImageResource(R.drawable.music_logo);
        }

        unpackViews.bindTrackInfo(this.notificationInfo);
        packViews.bindTrackInfo(this.notificationInfo);
        // Refreshes both play/pause icons and, if the state changed, queues the flip and rotation.
        setPlaying(nowPlaying);
    }

    /**
     * Play/pause or skip to previous/next. Limit to max speed of twice per
     * second.
     */
    @Override
    public void onClick(View v) {
        // Accepts at most one click per 500 ms. With clicks at 1000, 1400 and 1600 ms, the first
        // is taken, the second is ignored (400 ms gap), and the third is taken (600 ms gap).
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            // Stays empty for an unknown view id. The check is still scheduled and the empty
            // action is reported.
            String musicAction = "";

            switch (v.getId()) {
            case R.id.music_control_unpack_prev:
            case R.id.music_control_pack_prev:
                musicAction = "Previous";
                skipPrevious();
                break;
            case R.id.music_control_unpack_next:
            case R.id.music_control_pack_next:
                musicAction = "Next";
                skipNext();
                break;
            case R.id.music_control_unpack_playpause:
            case R.id.music_control_pack_playpause:
                musicAction = playing ? "Pause" : "Play";
                togglePlayPause();
                break;
            }

            // Starts a new chain of ten retries that confirms the player reacted to the command.
            scheduleMusicCheck(null);
            ResultReporter.report(544, musicAction, true);
        }
    }

    /**
     * Swaps both play/pause icons at once from the current playing flag, before the player
     * confirms. playing itself changes only later, through setPlaying from the check, while
     * lastPlaying records the state that MSG_CHECK_MUSIC waits for.
     */
    private void togglePlayPause() {
        // The two notification-based controllers report unavailable until a track has been
        // received. The icon swap below still happens.
        if (controller.isAvailable()) {
            controller.playPause();
        }
        lastPlaying = !playing;

        if (!playing) {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
        } else {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_play);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_play);
        }
    }

    /**
     * Previous and next leave lastPlaying unchanged, so the follow-up check expects the playback
     * state to stay as it was.
     */
    private void skipPrevious() {
        if (controller.isAvailable()) {
            controller.previous();
        }
    }

    private void skipNext() {
        if (controller.isAvailable()) {
            controller.next();
        }
    }

    /**
     * A null message starts a chain at 10 retries. Otherwise the count of the message being
     * handled is decremented and carried over, so a chain started at 10 reaches 0 on its eleventh
     * check.
     */
    private void scheduleMusicCheck(Message msg) {
        Message message = Message.obtain();
        message.what = MSG_CHECK_MUSIC;
        if (msg == null) {
            message.arg1 = 10;
        } else {
            message.arg1 = --msg.arg1;
        }

        handler.sendMessageDelayed(message, 1000);
    }

    /**
     * Icons are always refreshed, but animation messages are queued only when the state actually
     * changes.
     */
    private void setPlaying(boolean isPlaying) {
        Logger.debug("Music isPlaying == " + isPlaying);
        if (isPlaying) {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_pause);
        } else {
            packViews.playPauseButton.setImageResource(R.drawable.music_control_play);
            unpackViews.playPauseButton.setImageResource(R.drawable.music_control_play);
        }

        if (playing != isPlaying) {
            playing = isPlaying;
            // When starting, the rotation waits 640 ms if the cover was on its back, so the flip
            // finishes first, and 10 ms otherwise.
            long delayTime = 10;
            if (playing) {
                if (controlsExpanded) {
                    delayTime = MusicControlFrame.COVER_FLIP_DURATION;
                }
                handler.sendEmptyMessage(MSG_COVER_EXPAND);
                handler.sendEmptyMessageDelayed(MSG_START_ROTATE, delayTime);
            } else {
                // Stopping pauses the disc at once and flips the cover to its back 10 ms later.
                handler.sendEmptyMessage(MSG_PAUSE_ROTATE);
                handler.sendEmptyMessageDelayed(MSG_COVER_COLLAPSE, 10);
            }
        }
    }
    
    /**
     * Runs on every system setting change reported by SettingsObserver. Only whole stream steps
     * are compared, so a dragged in-between position such as 87 survives while the system reports
     * 8, but a system value of 9 snaps the bar to 90.
     */
    private void syncVolumeFromSystem() {
        
        if (audioManager == null || volumeSeekBar == null 
                || volumeDragging) {
            return;
        }
        
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (streamVolume != volume / 10) {
            volume = streamVolume * 10;
            volumeSeekBar.setProgress(volume);
        }
    }
    
    /**
     * Packs when the count moves from 1 to more than 1 and unpacks when it moves back to 1. In
     * other cases it only forces the layout height to match the packed flag. The new count is
     * stored last, so the comparisons above see the old one.
     */
    public void setNotificationCount(int notificationCount) {
        Logger.debug("doPack old == " + this.notificationCount + "  new == " + notificationCount + "  isPacked == " + packed + "  h == " + getHeight());
        if (this.notificationCount == 1 && notificationCount > 1 && !packed) {
            pack();
        } else if (this.notificationCount > 1 && notificationCount == 1 && packed) {
            unpack();
        } else if (packed && getHeight() != packedHeight) {
            ViewGroup.LayoutParams params = getLayoutParams();
            Logger.debug("doPack old h == " + params.height);
            params.height = packedHeight;
            setLayoutParams(params);
            requestLayout();
            Logger.debug("doPack new h == " + getHeight());
        } else if (!packed && getHeight() != unpackedHeight) {
            ViewGroup.LayoutParams params = getLayoutParams();
            Logger.debug("doPack old h == " + params.height);
            params.height = unpackedHeight;
            setLayoutParams(params);
            requestLayout();
            Logger.debug("doPack new h == " + getHeight());
        }
        this.notificationCount = notificationCount;
    }
    
    /**
     * Cycles AUDIO_MANAGER_MEDIA_KEY, then MEDIA_BUTTON_WITH_PACKAGE_NAME, then
     * NOTIFICATION_PENDING_INTENT, and back to the start. Below KitKat the media-key mode is
     * skipped, both as the default and on wrap-around. The method always ends by building a
     * matching controller.
     */
    private void cycleControlMode() {
        if (controlMode == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                controlMode = ControlMode.AUDIO_MANAGER_MEDIA_KEY;
            } else {
                controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
            }
            
        } else {
            switch (controlMode) {
            case AUDIO_MANAGER_MEDIA_KEY:
                controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                break;
            case MEDIA_BUTTON_WITH_PACKAGE_NAME:
                controlMode = ControlMode.NOTIFICATION_PENDING_INTENT;
                break;
            case NOTIFICATION_PENDING_INTENT:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    controlMode = ControlMode.AUDIO_MANAGER_MEDIA_KEY;
                } else {
                    controlMode = ControlMode.MEDIA_BUTTON_WITH_PACKAGE_NAME;
                }
                break;
            }
        }
        // Logs the controller that is about to be replaced, because createController runs after
        // this line.
        Logger.debug("toggle control is " + controller );
        createController();
    }
    
    /**
     * Replaces controller to match controlMode. controlMode must be non-null here, because
     * switching on a null enum throws NullPointerException.
     */
    private void createController() {
        switch (controlMode) {
        case AUDIO_MANAGER_MEDIA_KEY:
            controller = new AudioManagerController();
            break;
        case MEDIA_BUTTON_WITH_PACKAGE_NAME:
            controller = new MediaButtonController();
            break;
        case NOTIFICATION_PENDING_INTENT:
            controller = new PendingIntentController();
            break;
        default:
            break;
        }
    }
    
    /**
     * Views of the compact row shown while packed. Its buttons start non-clickable and only show
     * makes them clickable.
     */
    private class PackViews {

        ImageView playPauseButton;
        View prevButton;
        View nextButton;

        TextView titleView;
        TextView textView;

        PackViews(View root) {
            playPauseButton = (ImageView) root.findViewById(R.id.music_control_pack_playpause);
            prevButton = root.findViewById(R.id.music_control_pack_prev);
            nextButton = root.findViewById(R.id.music_control_pack_next);
            titleView = (TextView) root.findViewById(R.id.music_content_pack_title);
            textView = (TextView) root.findViewById(R.id.music_content_pack_text);

            playPauseButton.setOnClickListener(MusicControlFrame.this);
            prevButton.setOnClickListener(MusicControlFrame.this);
            nextButton.setOnClickListener(MusicControlFrame.this);

            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);
        }

        /**
         * Slides content and controls in from 103 dp to the right over 280 ms. Title, text,
         * previous, play/pause and next fade in 40 ms apart (delays 40 to 200 ms), all after a 40
         * ms set delay, so the last fade ends at about 440 ms.
         */
        void show() {
            View contentContainer = findViewById(R.id.music_content_pack_layout);
            contentContainer.setAlpha(1);
            contentContainer.setVisibility(VISIBLE);

            titleView.setAlpha(0);
            textView.setAlpha(0);

            bindTrackInfo(notificationInfo);

            Animator rightSlide = AnimatorUtils.createAnimator(contentContainer, ofFloat(
                    TRANSLATION_X, DisplayUtils.dpToPx(getContext(), 103), 0));
            rightSlide.setDuration(280);

            View controlLayout = findViewById(R.id.music_control_pack_layout);
            controlLayout.setAlpha(1);
            controlLayout.setVisibility(VISIBLE);

            prevButton.setAlpha(0);
            playPauseButton.setAlpha(0);
            nextButton.setAlpha(0);

            Animator leftSlide = AnimatorUtils.createAnimator(controlLayout, ofFloat(
                    TRANSLATION_X, DisplayUtils.dpToPx(getContext(), 103), 0));
            leftSlide.setDuration(280);

            Animator titleFade = AnimatorUtils.createAnimator(titleView, ofFloat(ALPHA, 0, 1));
            titleFade.setDuration(200);
            titleFade.setStartDelay(40);

            Animator textFade = AnimatorUtils.createAnimator(textView, ofFloat(ALPHA, 0, 1));
            textFade.setDuration(200);
            textFade.setStartDelay(80);

            Animator prevFade = AnimatorUtils.createAnimator(prevButton, ofFloat(ALPHA, 0, 1));
            prevFade.setDuration(200);
            prevFade.setStartDelay(120);

            Animator buttonFade = AnimatorUtils.createAnimator(playPauseButton, ofFloat(ALPHA,
                    0, 1));
            buttonFade.setDuration(200);
            buttonFade.setStartDelay(160);

            Animator nextFade = AnimatorUtils.createAnimator(nextButton, ofFloat(ALPHA, 0, 1));
            nextFade.setDuration(200);
            nextFade.setStartDelay(200);

            AnimatorSet slideSet = new AnimatorSet();
            slideSet.playTogether(rightSlide, leftSlide, titleFade, textFade, prevFade,
                    buttonFade, nextFade);
            slideSet.setStartDelay(40);
            slideSet.start();

            playPauseButton.setClickable(true);
            prevButton.setClickable(true);
            nextButton.setClickable(true);
        }

        /**
         * Fades both containers out over 120 ms and sets them GONE after the same 120 ms, so they
         * take no space once invisible. The buttons stop taking clicks at once.
         */
        void hide() {
            final View contentContainer = findViewById(R.id.music_content_pack_layout);
            Animator contentFade = AnimatorUtils.createAnimator(contentContainer,
                    ofFloat(ALPHA, 1, 0));
            contentFade.setDuration(120);

            final View controlContainer = findViewById(R.id.music_control_pack_layout);
            Animator controlFade = AnimatorUtils.createAnimator(controlContainer,
                    ofFloat(ALPHA, 1, 0));
            controlFade.setDuration(120);

            AnimatorSet fadeSet = new AnimatorSet();
            fadeSet.playTogether(contentFade, controlFade);
            fadeSet.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.setVisibility(GONE);
                    controlContainer.setVisibility(GONE);
                }
            }, 120);

            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);
        }

        /**
         * A null notification keeps the previous text.
         */
        void bindTrackInfo(MusicInfo notification) {
            if (notification != null) {
                titleView.setText(notification.title);
                textView.setText(notification.text);
            }
        }
    }

    /**
     * Views of the full-size layout shown while unpacked.
     */
    private class UnpackViews {

        ImageView playPauseButton;
        View prevButton;
        View nextButton;

        TextView titleView;
        TextView textView;

        UnpackViews(View root) {
            playPauseButton = (ImageView) root.findViewById(R.id.music_control_unpack_playpause);
            prevButton = root.findViewById(R.id.music_control_unpack_prev);
            nextButton = root.findViewById(R.id.music_control_unpack_next);

            titleView = (TextView) root.findViewById(R.id.music_content_unpack_title);
            textView = (TextView) root.findViewById(R.id.music_content_unpack_text);

            playPauseButton.setOnClickListener(MusicControlFrame.this);
            prevButton.setOnClickListener(MusicControlFrame.this);
            nextButton.setOnClickListener(MusicControlFrame.this);
        }

        /**
         * The set's 120 ms duration applies to both fades, which matches the GONE delay below.
         */
        void hide() {
            final View contentContainer = findViewById(R.id.music_content_unpack_layout);
            ObjectAnimator fadeOutContent = AnimatorUtils.createAnimator(contentContainer,
                    ofFloat(ALPHA, 1, 0));

            final View prevButtonLayout = findViewById(R.id.music_control_unpack_layout);
            ObjectAnimator fadeOutControl = AnimatorUtils.createAnimator(prevButtonLayout,
                    ofFloat(ALPHA, 1, 0));

            AnimatorSet fadeOutSet = new AnimatorSet();
            fadeOutSet.playTogether(fadeOutContent, fadeOutControl);
            fadeOutSet.setDuration(120);
            fadeOutSet.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentContainer.setVisibility(GONE);
                    prevButtonLayout.setVisibility(GONE);
                }
            }, 120);

            playPauseButton.setClickable(false);
            prevButton.setClickable(false);
            nextButton.setClickable(false);
        }

        /**
         * Makes both containers visible at alpha 0 before animating, then fades them in over 400
         * ms after a 40 ms delay. The buttons become clickable at once.
         */
        void show() {
            final View contentContainer = findViewById(R.id.music_content_unpack_layout);
            contentContainer.setVisibility(VISIBLE);
            contentContainer.setAlpha(0);

            bindTrackInfo(notificationInfo);

            ObjectAnimator fadeInContent = AnimatorUtils.createAnimator(contentContainer,
                    ofFloat(ALPHA, 0, 1));

            final View controlContainer = findViewById(R.id.music_control_unpack_layout);
            controlContainer.setVisibility(VISIBLE);
            controlContainer.setAlpha(0);

            ObjectAnimator fadeInControl = AnimatorUtils.createAnimator(controlContainer, ofFloat(
                    ALPHA, 0, 1));

            AnimatorSet fadeInSet = new AnimatorSet();
            fadeInSet.playTogether(fadeInContent, fadeInControl);
            fadeInSet.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeInSet.setStartDelay(40);
            fadeInSet.setDuration(400);
            fadeInSet.start();

            playPauseButton.setClickable(true);
            prevButton.setClickable(true);
            nextButton.setClickable(true);
        }

        void bindTrackInfo(MusicInfo notification) {
            if (notification != null) {
                titleView.setText(notification.title);
                textView.setText(notification.text);
            }
        }
    }

    /**
     * Registered for all of Settings.System, including descendants, in onAttachedToWindow. Any
     * change there, volume included, resyncs the SeekBar.
     */
    private class SettingsObserver extends ContentObserver {

        SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Logger.verbose("Settings change detected");
            syncVolumeFromSystem();
        }
    }

    /**
     * Strategy for sending transport commands. Callers check isAvailable before each command.
     */
    interface MusicController {
        boolean isAvailable();

        void playPause();

        void previous();

        void next();
    }

    /**
     * Injects media key events through AudioManager.dispatchMediaKeyEvent, which needs API 19, so
     * below that each command does nothing. It reports available at all times because it needs no
     * track data.
     */
    private class AudioManagerController implements MusicController {

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void playPause() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dispatchKeyEvent(KeyEvent.KEYCODE_MEDIA_PAUSE);
            }
        }

        @Override
        public void previous() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dispatchKeyEvent(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
            }
        }

        @Override
        public void next() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                dispatchKeyEvent(KeyEvent.KEYCODE_MEDIA_NEXT);
            }
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private void dispatchKeyEvent(int keyCode) {
            // PLAY and PAUSE are both sent as PLAY_PAUSE, so playPause toggles whatever state the
            // player is in.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            }

            long eventTime = System.currentTimeMillis();
            final KeyEvent up = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_UP, keyCode, 0);
            final KeyEvent down = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, keyCode, 0);
            Logger.debug("Music audioMgr keyevent");
            AudioManager am = (AudioManager) AppContext.getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            // A down event followed by an up event makes one key press.
            am.dispatchMediaKeyEvent(down);
            am.dispatchMediaKeyEvent(up);
        }
    }

    /**
     * Sends ACTION_MEDIA_BUTTON broadcasts to the package of the current track, so it needs a
     * track to be set.
     */
    private class MediaButtonController implements MusicController {

        @Override
        public boolean isAvailable() {
            return notificationInfo != null;
        }

        @Override
        public void playPause() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, notificationInfo.packageName);
        }

        @Override
        public void previous() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS, notificationInfo.packageName);
        }

        @Override
        public void next() {
            sendMediaButton(KeyEvent.KEYCODE_MEDIA_NEXT, notificationInfo.packageName);
        }

        /**
         * Each key press is two ordered broadcasts, down then up. An empty package name leaves the
         * intent untargeted, so any receiver registered for the action may get it.
         */
        private void sendMediaButton(int keycode, String packageName) {
            Logger.debug("Music MEDIA_BUTTON pkgName == " + packageName);
            Intent keyDown = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            keyDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keycode));
            if (!TextUtils.isEmpty(packageName)) {
                keyDown.setPackage(packageName);
            }
            getContext().sendOrderedBroadcast(keyDown, null);

            Intent keyUp = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
            keyUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keycode));
            if (!TextUtils.isEmpty(packageName)) {
                keyUp.setPackage(packageName);
            }
            getContext().sendOrderedBroadcast(keyUp, null);
        }
    }

    /**
     * Fires the PendingIntents taken from the player's notification. A command whose intent is
     * null does nothing.
     */
    private class PendingIntentController implements MusicController {

        @Override
        public boolean isAvailable() {
            return notificationInfo != null;
        }

        @Override
        public void playPause() {
            // While playing, the toggle intent is preferred, with the play intent as fallback.
            // While stopped, the play intent comes first and the toggle second.
            if (playing) {
                if (notificationInfo.playPauseIntent != null) {
                    sendPendingIntent(notificationInfo.playPauseIntent);
                } else if (notificationInfo.playIntent != null) {
                    sendPendingIntent(notificationInfo.playIntent);
                }
            } else {
                if (notificationInfo.playIntent != null) {
                    sendPendingIntent(notificationInfo.playIntent);
                } else if (notificationInfo.playPauseIntent != null) {
                    sendPendingIntent(notificationInfo.playPauseIntent);
                }
            }
        }

        @Override
        public void previous() {
            if (notificationInfo.previousIntent != null) {
                sendPendingIntent(notificationInfo.previousIntent);
            }
        }

        @Override
        public void next() {
            if (notificationInfo.nextIntent != null) {
                sendPendingIntent(notificationInfo.nextIntent);
            }
        }

        private void sendPendingIntent(PendingIntent intent) {
            Logger.debug("Music pending action == " + intent);
            if (intent != null) {
                // Any failure, such as a cancelled intent, is logged and dropped. The one-second
                // check then decides whether to switch modes.
                try {
                    intent.send();
                } catch (Exception ex) {
                    Logger.error("Music pending");
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Starting needs both the request and playing, so a rotation start queued before playback
     * stopped does nothing. The animator turns the disc container from 0 to 360 degrees every 15
     * s, linearly and without end.
     */
    private void setRotating(boolean rotating) {
        if (rotating && playing) {
            if (rotationAnimator == null) {
                rotationAnimator = AnimatorUtils.createAnimator(imageContainer,
                        ofFloat(ROTATION, 0, 360));
                rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setDuration(DISK_ROTATION_DURATION);
            }

            // On KitKat and later a paused animator resumes from its current angle, whereas start
            // would begin again from 0 degrees.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (rotationAnimator.isPaused()) {
                    rotationAnimator.resume();
                } else {
                    rotationAnimator.start();
                }
            } else {
                rotationAnimator.start();
            }
        } else {
            if (rotationAnimator != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (rotationAnimator.isRunning()) {
                        rotationAnimator.pause();
                    }
                } else {
                    // Below KitKat there is no pause, so end jumps to the final 360 degrees, which
                    // looks the same as 0.
                    rotationAnimator.end();
                }
            }
        }
    }

    /**
     * From the front, the cover stops the disc, flips to its back, flips front again after 10 s
     * and restarts rotation 640 ms after that, at 10640 ms. From the back, it flips front now,
     * replaces any queued rotation start and restarts after the 640 ms flip.
     */
    private void onCoverClick() {
        if (!controlsExpanded) {
            handler.sendEmptyMessage(MSG_PAUSE_ROTATE);
            handler.sendEmptyMessage(MSG_COVER_COLLAPSE);
            handler.sendEmptyMessageDelayed(MSG_COVER_EXPAND, COVER_LINGER_DURATION);
            handler.sendEmptyMessageDelayed(MSG_START_ROTATE, COVER_LINGER_DURATION
                    + COVER_FLIP_DURATION);
        } else {
            handler.sendEmptyMessage(MSG_COVER_EXPAND);
            handler.removeMessages(MSG_START_ROTATE);
            handler.sendEmptyMessageDelayed(MSG_START_ROTATE, COVER_FLIP_DURATION);
        }
    }

    /**
     * Each flip has two halves played in sequence. First the card turns 90 degrees while shrinking
     * to 0.8, lasting 280 ms (80 ms delay plus 200 ms). Then it turns the remaining 90 degrees
     * while growing back, with the set forcing 360 ms on both children, which gives the 640 ms of
     * COVER_FLIP_DURATION.
     */
    private void animateCoverFlip(boolean collapse) {
        if (collapse) {
            ObjectAnimator scaleDown = AnimatorUtils.createAnimator(imageContainer, ofFloat(SCALE_X, 1, 0.8f),
                    ofFloat(SCALE_Y, 1, 0.8f));
            scaleDown.setDuration(280);
            scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator flipSmall = AnimatorUtils.createAnimator(imageContainer,
                    ofFloat(ROTATION_Y, 0, 90));
            flipSmall.setStartDelay(80);
            flipSmall.setDuration(200);
            flipSmall.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet leftHalf = new AnimatorSet();
            leftHalf.playTogether(flipSmall, scaleDown);

            ObjectAnimator flipLarge = AnimatorUtils.createAnimator(imageContainer,
                    ofFloat(ROTATION_Y, 90, 180));
            flipLarge.setDuration(280);
            flipLarge.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator scaleUp = AnimatorUtils.createAnimator(imageContainer, ofFloat(SCALE_X, 0.8f, 1),
                    ofFloat(SCALE_Y, 0.8f, 1));
            scaleUp.setDuration(360);
            scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet rightHalf = new AnimatorSet();
            rightHalf.playTogether(flipLarge, scaleUp);
            rightHalf.setDuration(360);

            AnimatorSet wholeFlip = new AnimatorSet();
            wholeFlip.playSequentially(leftHalf, rightHalf);
            wholeFlip.start();
            // At 280 ms the card is edge-on, so the image is swapped while unseen. Turning the
            // image itself by 180 degrees cancels the container's 180, so the logo does not appear
            // mirrored.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverImage.setRotationY(180);
                    coverImage.setImageResource(R.drawable.music_logo);
                }
            }, 280);
        } else {
            ObjectAnimator scaleDown = AnimatorUtils.createAnimator(imageContainer, ofFloat(SCALE_X, 1, 0.8f),
                    ofFloat(SCALE_Y, 1, 0.8f));
            scaleDown.setDuration(280);
            scaleDown.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator flipSmall = AnimatorUtils.createAnimator(imageContainer,
                    ofFloat(ROTATION_Y, 180, 90));
            flipSmall.setStartDelay(80);
            flipSmall.setDuration(200);
            flipSmall.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet leftHalf = new AnimatorSet();
            leftHalf.playTogether(flipSmall, scaleDown);

            ObjectAnimator flipLarge = AnimatorUtils.createAnimator(imageContainer,
                    ofFloat(ROTATION_Y, 90, 0));
            flipLarge.setDuration(280);
            flipLarge.setInterpolator(new AccelerateDecelerateInterpolator());
            ObjectAnimator scaleUp = AnimatorUtils.createAnimator(imageContainer, ofFloat(SCALE_X, 0.8f, 1),
                    ofFloat(SCALE_Y, 0.8f, 1));
            scaleUp.setDuration(360);
            scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
            AnimatorSet rightHalf = new AnimatorSet();
            rightHalf.playTogether(flipLarge, scaleUp);
            rightHalf.setDuration(360);

            AnimatorSet wholeFlip = new AnimatorSet();
            wholeFlip.playSequentially(leftHalf, rightHalf);
            wholeFlip.start();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    coverImage.setRotationY(0);
                    // Without album art the logo stays. At 0 degrees the image needs no
                    // counter-rotation.
                    if (notificationInfo != null && notificationInfo.albumArt != null) {
                        coverImage.setImageBitmap(notificationInfo.albumArt);
                    }
                }
            }, 280);
        }

        // The flag changes when the flip starts, not when it ends.
        controlsExpanded = collapse;
    }

    /**
     * Returns early when packed is already true.
     */
    private void pack() {
        if (packed) {
            return;
        }

        // Offset in pixels toward the left. On a 1080 px wide screen at density 3 this gives 126 -
        // 540 = -414 px.
        final int translateToX = DisplayUtils.dpToPx(getContext(), 42) - DisplayUtils.getScreenWidth(getContext()) / 2;
        final View container = findViewById(R.id.music_image_container);
        Animator translate = AnimatorUtils.createAnimator(container, ofFloat(TRANSLATION_X, 0, translateToX));
        translate.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator resizeAnim = ValueAnimator.ofFloat(1, 0);
        resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = container.getLayoutParams();
                // Interpolates linearly from large to small. With pixel heights of 570 and 141, a
                // value of 0.5 gives 429 * 0.5 + 141 = 355.5, which truncates to 355.
                params.height = (int) ((containerLargeHeight - containerSmallHeight) * value + containerSmallHeight);
                container.setLayoutParams(params);
                params = coverImage.getLayoutParams();
                params.height = (int) ((coverLargeSize - coverSmallSize) * value + coverSmallSize);
                coverImage.setLayoutParams(params);
            }
        });
        resizeAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        final View volumeLayout = findViewById(R.id.music_volume_layout);
        ValueAnimator volumeAnim = ValueAnimator.ofFloat(1, 0);
        volumeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                volumeLayout.setAlpha(value);
            }
        });
        volumeAnim.setDuration(120);
        // The volume row is removed 80 ms in, while its fade is still running.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                volumeLayout.setVisibility(GONE);
            }
        }, 80);

        // Fades the rounded background in from transparent to opaque as the card shrinks.
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0, 255);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setAlpha((Integer) animation.getAnimatedValue());
            }
        });

        // Animates the frame's own layout height from the unpacked pixel size to the packed one.
        ValueAnimator heightAnim = ValueAnimator.ofInt(unpackedHeight, packedHeight);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });

        AnimatorSet packAnim = new AnimatorSet();
        packAnim.playTogether(volumeAnim, translate, heightAnim, resizeAnim, alphaAnim);
        // setDuration on the set gives every child 360 ms, volumeAnim included.
        packAnim.setDuration(PACK_UNPACK_DURATION);
        packAnim.start();
        // At 440 ms, after the 360 ms animation, packed becomes true and the height is pinned. If
        // the count fell back to 1 in the meantime, unpack starts at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("doPack setHeight, before == " + getHeight() + "  to == " + packedHeight);
                packed = true;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = packedHeight;
                setLayoutParams(params);
                if (notificationCount == 1) {
                    unpack();
                }
            }
        }, 440);

        // Volume cannot be dragged while packed, and the compact row takes over from the full
        // layout.
        volumeSeekBar.setEnabled(false);
        unpackViews.hide();
        packViews.show();
    }

    /**
     * Mirrors pack over 400 ms. The cover slides back from the same offset and grows to full size,
     * the volume row reappears at alpha 0 and fades in, and the background fades out. Returns
     * early unless packed is true.
     */
    private void unpack() {
        if (!packed) {
            return;
        }

        final int translateFromX = DisplayUtils.dpToPx(getContext(), 42) - DisplayUtils.getScreenWidth(getContext()) / 2;
        final View container = findViewById(R.id.music_image_container);
        ObjectAnimator translate = AnimatorUtils.createAnimator(container, ofFloat(TRANSLATION_X, translateFromX, 0));

        ValueAnimator resizeAnim = ValueAnimator.ofFloat(0, 1);
        resizeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.height = (int) ((containerLargeHeight - containerSmallHeight) * value + containerSmallHeight);
                container.setLayoutParams(params);
                params = coverImage.getLayoutParams();
                params.height = (int) ((coverLargeSize - coverSmallSize) * value + coverSmallSize);
                coverImage.setLayoutParams(params);
            }
        });

        final View volumeLayout = findViewById(R.id.music_volume_layout);
        volumeLayout.setVisibility(VISIBLE);
        volumeLayout.setAlpha(0f);
        ValueAnimator volumeAnim = ValueAnimator.ofFloat(0, 1);
        volumeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                volumeLayout.setAlpha(value);
            }
        });

        ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 0);
        alphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                background.setAlpha((Integer) animation.getAnimatedValue());
            }
        });

        ValueAnimator heightAnim = ValueAnimator.ofInt(packedHeight, unpackedHeight);
        heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                setLayoutParams(params);
            }
        });

        AnimatorSet unpackAnim = new AnimatorSet();
        unpackAnim.playTogether(translate, volumeAnim, heightAnim, resizeAnim, alphaAnim);
        unpackAnim.setDuration(400);
        unpackAnim.start();
        // At 480 ms packed becomes false and the height is pinned. If more than one notification
        // arrived in the meantime, pack runs again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("doPack setHeight, before == " + getHeight() + "  to == " + unpackedHeight);
                packed = false;
                ViewGroup.LayoutParams params = getLayoutParams();
                params.height = unpackedHeight;
                setLayoutParams(params);
                if (notificationCount > 1) {
                    pack();
                }
            }
        }, 480);

        // The volume bar is enabled again and the full rows replace the compact one.
        volumeSeekBar.setEnabled(true);
        unpackViews.show();
        packViews.hide();
    }

    /**
     * Handler message codes. Only their distinctness matters.
     */
    private static final int MSG_PAUSE_ROTATE = 500;
    private static final int MSG_START_ROTATE = 400;
    private static final int MSG_COVER_COLLAPSE = 200;
    private static final int MSG_COVER_EXPAND = 300;
    private static final int MSG_CHECK_MUSIC = 100;

    /**
     * How long a tapped cover stays on its back before flipping front, in milliseconds.
     */
    private static final int COVER_LINGER_DURATION = 10000;
    /**
     * Equals the length of one animateCoverFlip: a 280 ms first half plus a 360 ms second half.
     */
    private static final int COVER_FLIP_DURATION = 640;
    /**
     * Sizes in dp, converted to pixels in onFinishInflate and used by the pack and unpack
     * animations.
     */
    private static final int CONTAINER_LARGE_HEIGHT_DP = 190;
    private static final int CONTAINER_SMALL_HEIGHT_DP = 47;
    private static final int COVER_LARGE_SIZE_DP = 94;
    private static final float COVER_SMALL_SIZE_DP = 22.8F;
    private static final int DISK_ROTATION_DURATION = 15000;
    private static final int PACK_UNPACK_DURATION = 360;
    private static final int PACKED_HEIGHT_DP = 63;
    private static final int UNPACKED_HEIGHT_DP = 350;
}
