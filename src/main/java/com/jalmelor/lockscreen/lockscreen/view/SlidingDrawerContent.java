/*
 * Builds the quick-settings panel in the lock-screen drawer. It holds toggles for flashlight,
 * Wi-Fi, Bluetooth, mobile data, sound profile and vibrate, plus a brightness slider, a calculator
 * shortcut and a memory ball that counts free memory down after a boost. onFinishInflate binds the
 * views, loads per-state icon arrays and registers with SystemSettingManager, whose
 * onSysStateChanged callbacks swap icons by using the reported state as an array index. A Wi-Fi,
 * Bluetooth or mobile-data click stores the pre-toggle state in a Message and posts it delayed to
 * toggleHandler. The handler then compares that state with the current one to log success or
 * failure and re-enables the button. Event-bus and memory listeners live only between
 * onAttachedToWindow and onDetachedFromWindow.
 */
package com.jalmelor.lockscreen.lockscreen.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.SystemSettingManager;
import com.jalmelor.lockscreen.SystemSettingManager.SysState;
import com.jalmelor.lockscreen.SystemSettingManager.SysStateListener;
import com.jalmelor.lockscreen.lockscreen.LaunchIntentProvider;
import com.jalmelor.lockscreen.lockscreen.LockScreenManager;
import com.jalmelor.lockscreen.lockscreen.boost.BallAnimationView;
import com.jalmelor.lockscreen.lockscreen.boost.MemoryInfoManager;
import com.jalmelor.lockscreen.lockscreen.boost.MemoryInfoManager.MemoryInfoListener;
import com.jalmelor.lockscreen.lockscreen.guide.GuideType;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click handler, brightness seek bar listener, system-state listener,
 * memory listener and event-bus listener, so all of these callbacks share the fields below.
 */
public class SlidingDrawerContent extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SysStateListener, MemoryInfoListener, com.tormerio.commons.event.Listener {
    /**
     * Runs the delayed toggle checks, keyed by what (100 Wi-Fi, 101 Bluetooth, 103 mobile data),
     * with arg1 holding the state read before the toggle; it also runs the delayed brightness
     * dimming.
     */
    private Handler toggleHandler;
    private ImageView flashlightButton;
    private ImageView wifiButton;
    private ImageView bluetoothButton;
    private ImageView soundProfileButton;
    private ImageView dataButton;
    private ImageView vibrateButton;
    private SeekBar brightnessSeekBar;
    private BallAnimationView ballAnimation;
    private View ballAnimationContainer;
    private TextView memoryText;
    /**
     * Bounds of the post-boost countdown: memoryBefore is taken when the ball is tapped,
     * memoryAfter when the black-hole animation ends.
     */
    private int memoryBefore;
    private int memoryAfter;
    private int currentMemory;
    /**
     * Icon resource ids indexed directly by the integer state SystemSettingManager reports, so a
     * state at or beyond an array's length would throw; loadStateDrawables must fill these before
     * any lookup.
     */
    private int[] vibrateStateDrawables;
    private int[] bluetoothStateDrawables;
    private int[] mobileDataStateDrawables;
    private int[] soundStateDrawables;
    private int[] wifiStateDrawables;
    /**
     * Direction of the pending toggle, set in onClick before toggling and read by the handler to
     * report Open or Close.
     */
    private boolean wifiTurningOn;
    private boolean bluetoothTurningOn;
    /**
     * Last progress seen by onProgressChanged; onSysStateChanged compares system brightness with
     * it so the slider is not reset to the value it already shows.
     */
    private int brightnessProgress;
    /**
     * Progress when the current drag began, kept so onStopTrackingTouch can tell the drag
     * direction.
     */
    private int brightnessTrackingStart;
    /**
     * Cleared when turning the flashlight on throws; while it stays true, detaching releases the
     * flashlight if it is off.
     */
    private boolean ownsFlashlight = true;

    public SlidingDrawerContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The no-argument Handler binds to the looper of the thread that constructs this view, so
        // handleMessage runs there and may touch the buttons.
        toggleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 100:
                        List<String> wifi = new ArrayList<String>();
                        wifi.add("Result");
                        if (wifiTurningOn) {
                            wifi.add("Open");
                        } else {
                            wifi.add("Close");
                        }
                        // A state unchanged after the delay counts as failure: if Wi-Fi was in
                        // state X at the click and is still X 1500 ms later, the list ends
                        // Result2, Fail and a toast is shown; any other value gives Success.
                        if (SystemSettingManager.getInstance().getSysState(SysState.WIFI) == msg.arg1) {
                            wifi.add("Result2");
                            wifi.add("Fail");

                            ThemeAppliedToast.makeText(getContext(), getContext().getString(R.string.mainfram_status_wifi_failed), 1500).show();
                        } else {
                            wifi.add("Result2");
                            wifi.add("Success");
                        }

                        // The list sent is four entries, for example Result, Open, Result2,
                        // Success.
                        EventLogger.logEvent("Toggle_Wifi_Clicked", wifi);
                        GoogleAnalyticsUtils.trackEvent(109, wifi);

                        // Re-enables the button that onClick disabled, so each toggle has at most
                        // one check in flight from the UI.
                        wifiButton.setEnabled(true);
                        break;

                    case 101:
                        List<String> bluetooth = new ArrayList<String>();
                        bluetooth.add("Result");
                        if (bluetoothTurningOn) {
                            bluetooth.add("Open");
                        } else {
                            bluetooth.add("Close");
                        }
                        if (SystemSettingManager.getInstance().getSysState(SysState.BLUETOOTH) == msg.arg1) {
                            bluetooth.add("Result2");
                            bluetooth.add("Fail");

                            ThemeAppliedToast.makeText(getContext(), getContext().getString(R.string.mainfram_status_bluetooth_failed), 1500).show();
                        } else {
                            bluetooth.add("Result2");
                            bluetooth.add("Success");
                        }

                        EventLogger.logEvent("Toggle_Bluetooth_Clicked", bluetooth);
                        GoogleAnalyticsUtils.trackEvent(110, bluetooth);

                        bluetoothButton.setEnabled(true);
                        break;

                    case 103:
                        // Same flow as Wi-Fi, checked against the mobile-data state and posted by
                        // onClick with a 2000 ms delay.
                        List<String> mobileData = new ArrayList<String>();
                        mobileData.add("Result");
                        if (bluetoothTurningOn) {
                            mobileData.add("Open");
                        } else {
                            mobileData.add("Close");
                        }
                        if (SystemSettingManager.getInstance().getSysState(SysState.MOBILE_DATA) == msg.arg1) {
                            mobileData.add("Result2");
                            mobileData.add("Fail");

                            ThemeAppliedToast.makeText(getContext(), getContext().getString(R.string.mainfram_status_mobile_data_failed), 1500).show();
                        } else {
                            mobileData.add("Result2");
                            mobileData.add("Success");
                        }

                        EventLogger.logEvent("Toggle_MobileData_Clicked", mobileData);
                        GoogleAnalyticsUtils.trackEvent(112, mobileData);

                        dataButton.setEnabled(true);
                        break;
                }
            }
        };
    }

    public SlidingDrawerContent(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingDrawerContent(Context context) {
        this(context, null);
    }

    /**
     * Children exist only once inflation finishes, so all findViewById lookups happen here, not in
     * the constructor; displays are seeded from current state before any listener registers.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        flashlightButton = (ImageView) findViewById(R.id.flashlight);
        flashlightButton.setOnClickListener(this);
        // The icon reflects the flashlight state at inflate time; later changes are reflected only
        // by this view's own clicks.
        boolean flashlightOn = com.tormerio.flashlight.Flashlight.getInstance().isOn();
        flashlightButton.setImageResource(flashlightOn ? R.drawable.toggle_flashlight_open : R.drawable.toggle_flashlight);
        findViewById(R.id.calculator).setOnClickListener(this);

        wifiButton = (ImageView) findViewById(R.id.wifi);
        wifiButton.setOnClickListener(this);
        bluetoothButton = (ImageView) findViewById(R.id.bluetooth);
        bluetoothButton.setOnClickListener(this);

        soundProfileButton = (ImageView) findViewById(R.id.sound_profile);
        soundProfileButton.setOnClickListener(this);
        dataButton = (ImageView) findViewById(R.id.data);
        dataButton.setOnClickListener(this);
        vibrateButton = (ImageView) findViewById(R.id.vibrate);
        vibrateButton.setOnClickListener(this);

        brightnessSeekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
        // Progress is passed to setBrightness unchanged, so the bar spans the same 0 to 255 range
        // as the brightness values.
        brightnessSeekBar.setMax(255);
        // Set before the change listener is attached, so this seeding neither writes brightness
        // back nor updates brightnessProgress.
        brightnessSeekBar.setProgress(SystemSettingManager.getInstance().getBrightness());
        brightnessSeekBar.setOnSeekBarChangeListener(this);


        memoryText = (TextView) findViewById(R.id.txt_ball_memory);
        ballAnimation = (BallAnimationView) findViewById(R.id.ball_animation);

        // Shows the current available memory at once; refresh then asks the manager for a fresh
        // reading.
        memoryBefore = currentMemory = MemoryInfoManager.getInstance().getAvailableMemory();
        memoryText.setText("" + currentMemory);
        ballAnimation.colorForLevel(currentMemory);
        MemoryInfoManager.getInstance().refresh();

        // Both settings buttons only post a request on the event bus and report the tap;
        // navigation is left to whoever listens for these events.
        findViewById(R.id.btn_system_settings).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tormerio.commons.event.EventManager.sendEvent("EVENT_GOTO_SYSTEM_SETTINGS");
                ResultReporter.report(538, "", true);
            }
        });
        findViewById(R.id.btn_locker_settings).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                com.tormerio.commons.event.EventManager.sendEvent("EVENT_GOTO_LOCKER_SETTINGS");

                ResultReporter.report(539, "", true);
            }
        });
        ballAnimationContainer = findViewById(R.id.ball_animation_container);
        // On preset lock types the ball is hidden; the click listener is still attached, but a
        // GONE view receives no taps.
        if (SystemUtils.isPresetLockType()) {
            ballAnimationContainer.setVisibility(View.GONE);
        }
        ballAnimationContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap shrinks the ball to zero over 400 ms, with an anticipating overshoot,
                // records memoryBefore and asks for the black-hole animation; the ball regrows
                // only when EVENT_BLACK_HOLE_ANIMATION_END reaches onEvent.
                ObjectAnimator shrink = ObjectAnimator.ofPropertyValuesHolder(ballAnimationContainer,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 0f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
                shrink.setInterpolator(new AnticipateInterpolator(2));
                shrink.setDuration(400);
                shrink.start();

                memoryBefore = MemoryInfoManager.getInstance().getAvailableMemory();
                com.tormerio.commons.event.EventManager.sendEvent("EVENT_SHOW_BLACK_HOLE");
                ResultReporter.report(534, "", true);
            }
        });


        // Must precede updateToggleIcons and the registration below, because both index the state
        // arrays.
        loadStateDrawables();
        // The listener is added before the enableSysState calls, so any callback those calls
        // trigger finds the view and arrays ready.
        SystemSettingManager.getInstance().addListener(this);
        SystemSettingManager.getInstance().enableSysState(SysState.WIFI);
        SystemSettingManager.getInstance().enableSysState(SysState.BLUETOOTH);
        SystemSettingManager.getInstance().enableSysState(SysState.AUTO_ROTATE);
        SystemSettingManager.getInstance().enableSysState(SysState.MOBILE_DATA);
        SystemSettingManager.getInstance().enableSysState(SysState.SOUND_PROFILE);
        SystemSettingManager.getInstance().enableSysState(SysState.AIRPLANE_MODE);
        SystemSettingManager.getInstance().enableSysState(SysState.BRIGHTNESS);

        updateToggleIcons();

    }

    /**
     * Registrations here are paired with the removals in onDetachedFromWindow, so a detached
     * drawer receives no bus or memory events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        com.tormerio.commons.event.EventManager.addListener("EVENT_LIGHT_SCROLLER", this);
        com.tormerio.commons.event.EventManager.addListener("EVENT_BLACK_HOLE_ANIMATION_END", this);
        MemoryInfoManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.tormerio.commons.event.EventManager.removeListener(this);
        MemoryInfoManager.getInstance().removeListener(this);
        // The flashlight is released only if it is off and no turn-on failure was seen; a lit
        // flashlight is left on after this view goes away.
        if (ownsFlashlight && !com.tormerio.flashlight.Flashlight.getInstance().isOn()) {
            com.tormerio.flashlight.Flashlight.getInstance().release();
        }
    }

    /**
     * Handles the two bus events registered in onAttachedToWindow; any other name falls through
     * the switch.
     */
    @Override
    public void onEvent(String eventName, com.tormerio.commons.log.Event event) {
        switch (eventName) {
            case "EVENT_LIGHT_SCROLLER":
                // While the light-scroller guide count is below 1, the drawer is opened first so
                // the dimming can be seen; on every path brightness is dimmed and the count is
                // incremented.
                if (LockScreenPrefs.getGuideAppearCount(GuideType.TYPE_LIGHT_SCROLLER) < 1) {
                    if (getParent() != null && getParent() instanceof SlidingDrawer) {
                        ((SlidingDrawer) getParent()).openDrawer(true);
                    }

                    dimBrightnessGradually();
                    LockScreenPrefs.incrementGuideAppearCount(GuideType.TYPE_LIGHT_SCROLLER);

                } else {
                    dimBrightnessGradually();
                    LockScreenPrefs.incrementGuideAppearCount(GuideType.TYPE_LIGHT_SCROLLER);
                }

                break;

            case "EVENT_BLACK_HOLE_ANIMATION_END":
                ObjectAnimator expand = ObjectAnimator.ofPropertyValuesHolder(ballAnimationContainer,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
                expand.setDuration(300);
                expand.start();

                // Read after the boost so the countdown runs from the tap-time value down to this
                // one.
                memoryAfter = MemoryInfoManager.getInstance().getAvailableMemory();

                final int interpolateDuration = 40;

                // Count the memory value down step by step once the ball has grown back
                for (int i = memoryBefore; i >= memoryAfter; i--) {
                    final int value = i;
                    // Posts one step per unit, 40 ms apart, after a 300 ms wait matching the
                    // expand: with before 60 and after 57 it shows 60 at 300 ms, 59 at 340, 58 at
                    // 380 and 57 at 420. If memoryAfter is above memoryBefore, nothing is posted.
                    postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            memoryText.setText("" + (value));
                            // Blends the ball color between the before and after levels according
                            // to where value sits between them.
                            ballAnimation.interpolateColor(value, memoryBefore, memoryAfter);
                        }
                    }, (memoryBefore - i) * interpolateDuration + 300);
                }

                com.tormerio.commons.log.Logger.debug("MemoryBoost", "boost before ram is " + memoryBefore + " and after ram is " + memoryAfter);

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh Message per click; only the toggle branches fill and send it.
        Message msg = Message.obtain();
        switch (v.getId()) {
            case R.id.flashlight:
                // When on, it is turned off and released; otherwise turnOn is tried, and
                // isTurnOnSucceeded decides between Open and Fail. A thrown exception clears
                // ownsFlashlight and shows a no-access toast instead of a report.
                boolean flashlightOn = com.tormerio.flashlight.Flashlight.getInstance().isOn();
                if (flashlightOn) {
                    com.tormerio.flashlight.Flashlight.getInstance().turnOff();
                    com.tormerio.flashlight.Flashlight.getInstance().release();

                    ResultReporter.report(106, "Closed", true);
                } else {
                    try {
                        com.tormerio.flashlight.Flashlight.getInstance().turnOn();

                        if (com.tormerio.flashlight.Flashlight.getInstance().isTurnOnSucceeded())
                            ResultReporter.report(106, "Open", true);
                        else
                            ResultReporter.report(106, "Fail", true);
                    } catch (Exception e) {
                        ownsFlashlight = false;
                        ThemeAppliedToast.makeText(com.tormerio.app.framework.AppContext.getContext(), R.string.application_no_access, Toast.LENGTH_SHORT).show();
                    }
                }

                // Re-read after the attempt, so a failed turn-on leaves the off icon in place.
                flashlightOn = com.tormerio.flashlight.Flashlight.getInstance().isOn();

                flashlightButton.setImageResource(flashlightOn ? R.drawable.toggle_flashlight_open : R.drawable.toggle_flashlight);
                break;

            case R.id.calculator:
                if (startCalculator()) {
                    // Runs only when the calculator activity started, passing whether the gesture
                    // lock is active.
                    LockScreenManager.getInstance().applyFlag(LockScreenPrefs.isGestureLockActive());

                    ResultReporter.report(107, "Success", true);
                } else {
                    ResultReporter.report(107, "Fail", true);
                }
                break;

            case R.id.wifi:
                // The pending direction is the inverse of the current enabled state.
                if (SystemSettingManager.getInstance().isWifiEnabled())
                    wifiTurningOn = false;
                else
                    wifiTurningOn = true;

                // The state is captured and the check queued before toggleWifi runs, so arg1 is
                // the pre-toggle value; removeMessages drops any earlier pending check so only the
                // latest click is judged.
                msg.arg1 = SystemSettingManager.getInstance().getSysState(SysState.WIFI);
                msg.what = 100;
                toggleHandler.removeMessages(100);
                toggleHandler.sendMessageDelayed(msg, 1500);

                SystemSettingManager.getInstance().toggleWifi();
                wifiButton.setEnabled(false);
                break;

            case R.id.data:
                // Below Lollipop, data is toggled here with a 2000 ms check; on Lollipop and later
                // the panel only asks for the system mobile-data settings, and the button is never
                // disabled.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    msg.arg1 = SystemSettingManager.getInstance().getSysState(SysState.MOBILE_DATA);
                    msg.what = 103;
                    toggleHandler.removeMessages(103);
                    toggleHandler.sendMessageDelayed(msg, 2000);

                    SystemSettingManager.getInstance().toggleMobileData();
                    dataButton.setEnabled(false);
                } else {
                    com.tormerio.commons.event.EventManager.sendEvent("EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS");
                }
                break;

            case R.id.sound_profile:
                // Logged before the toggle, so the report reflects the states at the moment of the
                // click.
                logSoundProfileEvent(536);

                msg.arg1 = SystemSettingManager.getInstance().getSysState(SysState.SOUND_PROFILE);
                msg.what = 102;
                toggleHandler.removeMessages(102);
                toggleHandler.sendMessageDelayed(msg, 1500);

                // A SecurityException leaves the profile unchanged and is swallowed, so the icon
                // keeps whatever state the listener last reported.
                try {
                    SystemSettingManager.getInstance().toggleSoundProfile();
                } catch (SecurityException e) {
                    // not permitted to change the sound profile; ignored
                }
                break;

            case R.id.vibrate:
                logSoundProfileEvent(537);

                msg.arg1 = SystemSettingManager.getInstance().getSysState(SysState.VIBRATE);
                msg.what = 104;
                toggleHandler.removeMessages(104);
                toggleHandler.sendMessageDelayed(msg, 1500);

                try {
                    SystemSettingManager.getInstance().toggleVibrate();
                } catch (SecurityException e) {
                    // not permitted to change the vibrate mode; ignored
                }

                break;
            case R.id.bluetooth:
                // Any Bluetooth state other than 0 or 1 marks this click as turning Bluetooth on.
                if (SystemSettingManager.getInstance().getBluetoothState() != 0 && SystemSettingManager.getInstance().getBluetoothState() != 1)
                    bluetoothTurningOn = true;
                else
                    bluetoothTurningOn = false;

                msg.arg1 = SystemSettingManager.getInstance().getSysState(SysState.BLUETOOTH);
                msg.what = 101;
                toggleHandler.removeMessages(101);
                toggleHandler.sendMessageDelayed(msg, 1500);

                SystemSettingManager.getInstance().toggleBluetooth();
                bluetoothButton.setEnabled(false);
                break;

            default:
                break;
        }
    }

    /**
     * Each handled toggle swaps its icon using the state as an index into its array; toggles with
     * no case, such as AUTO_ROTATE or AIRPLANE_MODE, change nothing here. VIBRATE re-reads its own
     * state rather than using the passed value, and a sound-profile change also refreshes the
     * vibrate icon.
     */
    @Override
    public void onSysStateChanged(SysState toggle, int state) {
        com.tormerio.commons.log.Logger.info("MainFrame", "onSystemSettingStateChanged(), toggle = " + toggle + ", state = " + state);

        switch (toggle) {
            case VIBRATE:
                vibrateButton.setImageResource(vibrateStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.VIBRATE)]);
                break;
            case BLUETOOTH:
                bluetoothButton.setImageResource(bluetoothStateDrawables[state]);
                break;
            case MOBILE_DATA:
                dataButton.setImageResource(mobileDataStateDrawables[state]);
                break;
            case SOUND_PROFILE:
                soundProfileButton.setImageResource(soundStateDrawables[state]);
                vibrateButton.setImageResource(vibrateStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.VIBRATE)]);
                break;
            case WIFI:
                wifiButton.setImageResource(wifiStateDrawables[state]);
                break;
            case BRIGHTNESS:
                int brightness = SystemSettingManager.getInstance().getBrightness();
                // Skips setProgress when the bar already shows this value, such as when the change
                // came from the user's own drag.
                if (brightness != brightnessProgress)
                    brightnessSeekBar.setProgress(brightness);
                break;
        }
    }

    /**
     * Only user drags write brightness; programmatic setProgress calls from onSysStateChanged or
     * the dimming animation just update brightnessProgress.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser)
            SystemSettingManager.getInstance().setBrightness(seekBar.getProgress());

        brightnessProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        brightnessProgress = seekBar.getProgress();
        brightnessTrackingStart = brightnessProgress;
    }

    /**
     * Reports the drag direction; ending exactly where the drag started is reported as Darker.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The start value is kept apart from brightnessProgress, which onProgressChanged
        // overwrites during the drag.
        if (seekBar.getProgress() > brightnessTrackingStart)
            ResultReporter.report(108, "Brighter", true);
        else
            ResultReporter.report(108, "Darker", true);
    }

    /**
     * Updates the number and the ball color to the new level immediately, with no animation.
     */
    @Override
    public void onMemoryChanged(int memory) {
        currentMemory = memory;
        memoryText.setText("" + (currentMemory));
        ballAnimation.colorForLevel(currentMemory);
    }

    @Override
    public void onMemoryRefreshed(int memory) {

    }

    /**
     * Copies five typed arrays of drawable references into int arrays and recycles each
     * TypedArray; an entry that is not a resource becomes 0. Entry order must match the integer
     * states the manager reports.
     */
    private void loadStateDrawables() {
        TypedArray vibrateDrawable = getContext().getResources().obtainTypedArray(R.array.vibrate_mode_state_drawable);
        vibrateStateDrawables = new int[vibrateDrawable.length()];
        for (int i = 0; i < vibrateDrawable.length(); ++i) {
            vibrateStateDrawables[i] = vibrateDrawable.getResourceId(i, 0);
        }
        vibrateDrawable.recycle();

        TypedArray bluetoothDrawable = getContext().getResources().obtainTypedArray(R.array.bluetooth_state_drawable);
        bluetoothStateDrawables = new int[bluetoothDrawable.length()];
        for (int i = 0; i < bluetoothDrawable.length(); ++i) {
            bluetoothStateDrawables[i] = bluetoothDrawable.getResourceId(i, 0);
        }
        bluetoothDrawable.recycle();

        TypedArray dataDrawable = getContext().getResources().obtainTypedArray(R.array.mobile_data_state_drawable);
        mobileDataStateDrawables = new int[dataDrawable.length()];
        for (int i = 0; i < dataDrawable.length(); ++i) {
            mobileDataStateDrawables[i] = dataDrawable.getResourceId(i, 0);
        }
        dataDrawable.recycle();

        TypedArray soundDrawable = getContext().getResources().obtainTypedArray(R.array.sound_state_drawable);
        soundStateDrawables = new int[soundDrawable.length()];
        for (int i = 0; i < soundDrawable.length(); ++i) {
            soundStateDrawables[i] = soundDrawable.getResourceId(i, 0);
        }
        soundDrawable.recycle();

        TypedArray wifiDrawable = getContext().getResources().obtainTypedArray(R.array.wifi_state_drawable);
        wifiStateDrawables = new int[wifiDrawable.length()];
        for (int i = 0; i < wifiDrawable.length(); ++i) {
            wifiStateDrawables[i] = wifiDrawable.getResourceId(i, 0);
        }
        wifiDrawable.recycle();
    }

    /**
     * Initial sync of every toggle icon with the current system states; later changes arrive
     * through onSysStateChanged.
     */
    private void updateToggleIcons() {
        wifiButton.setImageResource(wifiStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.WIFI)]);
        bluetoothButton.setImageResource(bluetoothStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.BLUETOOTH)]);
        soundProfileButton.setImageResource(soundStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.SOUND_PROFILE)]);
        dataButton.setImageResource(mobileDataStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.MOBILE_DATA)]);
        // The vibrate icon is indexed by the VIBRATE state, as in onSysStateChanged.
        vibrateButton.setImageResource(vibrateStateDrawables[SystemSettingManager.getInstance().getSysState(SysState.VIBRATE)]);
    }

    /**
     * Returns false after a not-found toast when no activity handles the calculator intent or
     * starting it is not permitted; otherwise returns true.
     */
    private boolean startCalculator() {
        try {
            getContext().startActivity(LaunchIntentProvider.getInstance().getCalculatorIntent());

        } catch (ActivityNotFoundException | SecurityException e) {
            ThemeAppliedToast.makeText(com.tormerio.app.framework.AppContext.getContext(), R.string.mainfram_calculator_not_found, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * After 300 ms, animates the slider and the system brightness together from the current
     * progress down to 40 over 1000 ms, for example 200 to 40. At 40 or below nothing runs.
     * Brightness is set explicitly because setProgress here is not from the user and
     * onProgressChanged would not write it.
     */
    private void dimBrightnessGradually() {
        toggleHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                int current = brightnessSeekBar.getProgress();
                if (current > 40) {
                    ValueAnimator ani = ValueAnimator.ofInt(current, 40);
                    ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            brightnessSeekBar.setProgress((Integer) animation.getAnimatedValue());
                            SystemSettingManager.getInstance().setBrightness((Integer) animation.getAnimatedValue());
                        }
                    });
                    ani.setDuration(1000);
                    ani.start();
                }

            }
        }, 300);
    }

    /**
     * For 536 the flags are the states equal to 1; for any other id they are the states not equal
     * to 1. Example: sound state 1 and vibrate state 0 give Silence-NoVibrate for 536, but
     * Sound-Vibrate for 537.
     */
    private void logSoundProfileEvent(int resultId) {
        // Maps the current sound profile and vibrate states to the reported result
        boolean soundProfileNormal = true;
        boolean vibrate = true;

        if (resultId == 536) {
            soundProfileNormal = SystemSettingManager.getInstance().getSysState(SysState.SOUND_PROFILE) == 1;
            vibrate = SystemSettingManager.getInstance().getSysState(SysState.VIBRATE) == 1;
        } else {
            soundProfileNormal = SystemSettingManager.getInstance().getSysState(SysState.SOUND_PROFILE) != 1;
            vibrate = SystemSettingManager.getInstance().getSysState(SysState.VIBRATE) != 1;
        }

        String result;
        if (soundProfileNormal) {
            result = vibrate ? "Silence-Vibrate" : "Silence-NoVibrate";
        } else {
            result = vibrate ? "Sound-Vibrate" : "Sound-NoVibrate";
        }

        ResultReporter.report(resultId, result, true);
    }
}
