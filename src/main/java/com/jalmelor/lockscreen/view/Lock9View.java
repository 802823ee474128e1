package com.jalmelor.lockscreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalmelor.lockscreen.ListenerContainer;
import com.jalmelor.lockscreen.lockscreen.LockScreenWindow;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * 3x3 pattern input. Cells are numbered 1..9 row by row; a pattern is the string of its cells.
 * With no password to verify, a finished pattern is handed to onValueChanged ("" when it has fewer
 * than 4 cells); otherwise onStateChanged(matches, error) reports the check (error 4 = too short).
 */
public class Lock9View extends View {

    public static final int MIN_CELLS = 4;
    public static final int ERROR_TOO_SHORT = 4;

    private final StringBuilder pattern = new StringBuilder();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListenerContainer.Listener resultListener;
    private LockScreenWindow.DisallowInterceptListener disallowListener;
    private String passwordToVerify;
    private boolean inputEnabled = true;
    private boolean error;
    private float touchX = -1, touchY = -1;
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(getResources().getColor(R.color.lock_pattern_dot));
        linePaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setResultListener(ListenerContainer.Listener listener) {
        resultListener = listener;
    }

    public void setPasswordToVerify(String password) {
        passwordToVerify = password;
        clearPattern();
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
        if (!enabled) {
            touchX = touchY = -1;
        }
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.DisallowInterceptListener listener) {
        disallowListener = listener;
    }

    /**
     * Shows the drawn pattern in the error colour, shakes the notice and clears the pattern after a
     * second.
     */
    public void showError(TextView notice) {
        error = true;
        invalidate();
        if (notice != null) {
            ObjectAnimator.ofFloat(notice, "translationX", 0, 20, -20, 10, -10, 0).setDuration(400).start();
        }
        removeCallbacks(clearRunnable);
        postDelayed(clearRunnable, 1000);
    }

    /**
     * Demo mode for the intruder guide: input is off and the demo pattern is drawn by playDemo.
     */
    public void prepareDemo() {
        setInputEnabled(false);
        clearPattern();
    }

    /**
     * Draws the wrong demo pattern cell by cell from delayMs on, then shows it as an error.
     */
    public void playDemo(int delayMs) {
        final String demo = "1235";
        for (int i = 0; i < demo.length(); i++) {
            final int index = i;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    pattern.append(demo.charAt(index));
                    invalidate();
                    if (index == demo.length() - 1) {
                        showError(null);
                    }
                }
            }, delayMs + i * 150L);
        }
    }

    private void clearPattern() {
        pattern.setLength(0);
        error = false;
        touchX = touchY = -1;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float cellX(int cell) {
        return (getWidth() - 3 * cellSize()) / 2 + ((cell - 1) % 3 + 0.5f) * cellSize();
    }

    private float cellY(int cell) {
        return (getHeight() - 3 * cellSize()) / 2 + ((cell - 1) / 3 + 0.5f) * cellSize();
    }

    /**
     * Returns the cell (1..9) whose dot is within a third of a cell from the point, or 0.
     */
    private int cellAt(float x, float y) {
        for (int cell = 1; cell <= 9; cell++) {
            if (Math.hypot(x - cellX(cell), y - cellY(cell)) < cellSize() / 3) {
                return cell;
            }
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                clearPattern();
                if (disallowListener != null) {
                    disallowListener.setDisallowIntercept(true);
                }
                // fall through: the down point may already hit a cell
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                int cell = cellAt(touchX, touchY);
                if (cell != 0 && pattern.indexOf(String.valueOf(cell)) < 0) {
                    pattern.append(cell);
                    if (LockScreenPrefs.isVibrateEnable()) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(30);
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (disallowListener != null) {
                    disallowListener.setDisallowIntercept(false);
                }
                touchX = touchY = -1;
                if (pattern.length() > 0) {
                    onPatternFinished(pattern.toString());
                }
                return true;
            default:
                return true;
        }
    }

    private void onPatternFinished(String drawn) {
        if (resultListener == null) {
            clearPattern();
            return;
        }
        if (TextUtils.isEmpty(passwordToVerify)) {
            clearPattern();
            resultListener.onValueChanged(drawn.length() < MIN_CELLS ? "" : drawn);
        } else if (drawn.length() < MIN_CELLS) {
            resultListener.onStateChanged(false, ERROR_TOO_SHORT);
        } else {
            boolean matched = passwordToVerify.equals(drawn);
            if (matched) {
                clearPattern();
            }
            resultListener.onStateChanged(matched, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() / 10;
        boolean visible = error || LockScreenPrefs.isPatternVisible();
        linePaint.setColor(getResources().getColor(error ? R.color.lock_pattern_error : R.color.lock_pattern_line));
        if (visible) {
            for (int i = 1; i < pattern.length(); i++) {
                int from = pattern.charAt(i - 1) - '0';
                int to = pattern.charAt(i) - '0';
                canvas.drawLine(cellX(from), cellY(from), cellX(to), cellY(to), linePaint);
            }
            if (pattern.length() > 0 && touchX >= 0) {
                int last = pattern.charAt(pattern.length() - 1) - '0';
                canvas.drawLine(cellX(last), cellY(last), touchX, touchY, linePaint);
            }
        }
        for (int cell = 1; cell <= 9; cell++) {
            boolean selected = visible && pattern.indexOf(String.valueOf(cell)) >= 0;
            canvas.drawCircle(cellX(cell), cellY(cell), selected ? radius * 2 : radius, selected ? linePaint : dotPaint);
        }
    }
}
