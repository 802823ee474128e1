/*
 * Custom view that draws an animated disc. Forty segments form a ring, and a moving band of nine
 * of them takes its colors from ringColors. Gradient circles and eight rotating arcs are drawn on
 * top. The geometry is built once, in a Runnable posted from the constructor, by scaling a
 * 330-unit design to half the view's smaller side. Each onDraw schedules message 100 after 40 ms,
 * and the handler then invalidates and advances frameCount while running, which moves both the
 * colored band and the arcs. A listener is told each time the band passes a fixed spot.
 */
package com.jalmelor.lockscreen.lockscreen.charging;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class TurningDiscView extends View {

    /**
     * Nine entries. Segments whose rotated index falls below this length are filled with these
     * colors, and the rest use discPaint's gradient.
     */
    private static final int[] ringColors = new int[] {

        0xff99f200,
        0xff97e413,
        0xff9fe32b,
        0xffb2fa06,
        0xffb8fa06,
        0xffc9fa06,
        0xffcbf60e,
        0xffcff818,
        0xffdfff4b
    };

    /**
     * Holds the four corners of one ring segment, relative to the disc center. pointB holds the
     * inner point at angleC, and pointC holds the outer point at angleB. buildPath reads the outer
     * view's centerX and minRadius, so it must run after init has set them.
     */
    public class DiscPath {
        private Path path;
        private Point pointA;
        private Point pointB;
        private Point pointC;
        private Point pointD;

        public Path getPath() {
            return path;
        }

        public void setPointA(Point pointA) {
            this.pointA = pointA;
        }

        public void setPointB(Point pointB) {
            this.pointB = pointB;
        }

        public void setPointC(Point pointC) {
            this.pointC = pointC;
        }

        public void setPointD(Point pointD) {
            this.pointD = pointD;
        }

        public void buildPath() {
            this.path = new Path();
            // Drawn in the order A→B→D→C: along the inner edge, then back along the outer edge,
            // which gives a quad that does not cross itself. The y offset is minRadius, not
            // centerY, so the disc sits at the top when the view is taller than it is wide.
            path.moveTo(pointA.x + centerX, pointA.y + minRadius);
            path.lineTo(pointB.x + centerX, pointB.y + minRadius);
            path.lineTo(pointD.x + centerX, pointD.y + minRadius);
            path.lineTo(pointC.x + centerX, pointC.y + minRadius);
            path.close();
        }
    }

    private Paint discPaint;
    private Paint colorPaint;
    private Paint centerPaint;
    private RectF arcBounds;
    /**
     * The fraction of each arc's slot that is actually drawn: 360/8 × 0.7 = 31.5°.
     */
    private float arcSweepRatio;

    private int segmentCount;
    private int arcCount;
    private float centerRadius;
    private float innerRingRadius;
    private float midRingRadius;
    private float discRadius;
    private float outerRadius;
    private float edgeRadius;

    private List<DiscPath> discPaths;

    private int centerX;
    private int centerY;
    /**
     * Half the smaller side. It serves as both the disc center's y coordinate and the scale unit
     * for every radius.
     */
    private int minRadius;
    private int offsetA;
    private int offsetB;

    private Handler animHandler;
    private boolean running;
    private boolean ready;
    private int frameCount;

    private OnDiscTurnListener listener;
    private int designSize;


    public TurningDiscView(Context context) {
        this(context, null);
    }

    public TurningDiscView(Context context, AttributeSet attrs) {
        super(context, attrs);

        discPaint = new Paint();
        colorPaint = new Paint();
        centerPaint = new Paint();

        // The no-argument Handler binds to the looper of the thread that constructs the view.
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 100:
                    // Clears any duplicate pending ticks, so that several scheduled messages
                    // cannot stack into faster frames.
                    removeMessages(100);
                    if (running) {
                        invalidate();
                        frameCount++;
                    }
                    break;
                default:
                    break;
                }
            }
        };

        running = true;
        ready = false;
        frameCount = 0;

        // Deferred with post, so init reads the measured size instead of the zero it would get
        // inside the constructor. onDraw draws nothing until ready is set.
        post(new Runnable() {
            @Override
            public void run() {
                init();
                ready = true;
                // This first draw schedules the first tick and starts the frame loop.
                invalidate();
            }
        });
    }

    private void init() {
        discPaint.setAntiAlias(true);
        discPaint.setDither(true);
        colorPaint.setAntiAlias(true);
        colorPaint.setDither(true);
        centerPaint.setAntiAlias(true);
        centerPaint.setDither(true);


        // For example, a 400×600 view gives centerX 200, centerY 300 and minRadius 200.
        centerX = getMeasuredWidth() >> 1;
        centerY = getMeasuredHeight() >> 1;
        minRadius = Math.min(centerX, centerY);

        designSize = 330;

        // With minRadius 200, this gives centerRadius ≈ 78.8, discRadius ≈ 127.3 and outerRadius ≈
        // 169.7.
        centerRadius = 130.0f/designSize * minRadius;
        innerRingRadius = 170.0f/designSize * minRadius;
        midRingRadius = 200.0f/designSize * minRadius;
        discRadius = 210.0f/designSize * minRadius;
        outerRadius = 280.0f/designSize * minRadius;
        edgeRadius = 300.0f/designSize * minRadius;
        float arcRadius = 320.0f/designSize * minRadius;
        // A square around the disc center with radius 320 units, just outside the 300-unit edge
        // circle.
        arcBounds = new RectF(centerX - arcRadius, minRadius - arcRadius, centerX + arcRadius, minRadius + arcRadius);


        // Segments per quarter turn, so buildDiscPaths makes 40 segments of 9° each.
        segmentCount = 10;
        // The offsets are in units of 90/(10×200) = 0.045°. The inner corners sit 0.45° inside
        // each slot's edges, and the outer corners sit 1.215° inside.
        offsetA = 10;
        offsetB = 27;
        arcCount = 8;
        arcSweepRatio = 0.7f;

        discPaths = buildDiscPaths();

        // A vertical gradient from y 0 to 1.6 × minRadius. It is transparent for the first 20 %
        // and then fades in. CLAMP keeps the end color below that span.
        Shader shader = new LinearGradient(0, 0, 0, minRadius * 1.6f,
                new int[]{0x00ffffff, 0x00ffffff, 0x88ffffff},
                new float[]{0.0f, 0.2f, 1.0f},
                Shader.TileMode.CLAMP);

        discPaint.setShader(shader);

        shader = new LinearGradient(0, 0, 0, minRadius * 1.6f,
                new int[]{0x00ffffff, 0x00ffffff, 0x88ffffff},
                new float[]{0.0f, 0.6f, 1.0f},
                Shader.TileMode.CLAMP);
        centerPaint.setShader(shader);
    }

    private List<DiscPath> buildDiscPaths() {
        List<DiscPath> paths = new ArrayList<>();

        for (int i = 0; i < segmentCount * 4; i++) {
            // Degrees converted to radians. For i = 0, the four angles are 0.45°, 1.215°, 8.55°
            // and 7.785°.
            double angleA = (i * 90.0/ segmentCount + offsetA * 90.0/ (segmentCount * 200)) / 360 * 2 * Math.PI;
            double angleB = (i * 90.0/ segmentCount + offsetB * 90.0/ (segmentCount * 200)) / 360 * 2 * Math.PI;
            double angleC = ((i + 1) * 90.0/ segmentCount - offsetA * 90.0/ (segmentCount * 200)) / 360 * 2 * Math.PI;
            double angleD = ((i + 1) * 90.0/ segmentCount - offsetB * 90.0/ (segmentCount * 200)) / 360 * 2 * Math.PI;

            // Coordinates are truncated to ints, so the corners can shift by up to a pixel.
            Point pointA = new Point((int) (discRadius * Math.cos(angleA)), (int) (discRadius * Math.sin(angleA)));
            Point pointB = new Point((int) (discRadius * Math.cos(angleC)), (int)(discRadius * Math.sin(angleC)));
            Point pointC = new Point((int) (outerRadius * Math.cos(angleB)), (int) (outerRadius * Math.sin(angleB)));
            Point pointD = new Point((int) (outerRadius * Math.cos(angleD)), (int) (outerRadius * Math.sin(angleD)));

            DiscPath discPath = new DiscPath();
            discPath.setPointA(pointA);
            discPath.setPointB(pointB);
            discPath.setPointC(pointC);
            discPath.setPointD(pointD);
            discPath.buildPath();
            paths.add(discPath);
        }
        return paths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!ready) {
            return;
        }

        discPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < discPaths.size(); i++) {
            // Segment i takes color index (frameCount + i) mod 40. The colored band is indices
            // 0–8, so it moves one segment toward lower i on each frame.
            int index = (frameCount + i) % discPaths.size();
            if (index < ringColors.length) {
                // This condition holds when frameCount mod 40 is 31, which happens once every 40
                // ticks. An extra onDraw at the same frameCount would notify again.
                if (index == 0 && i == 9) {
                    // notify once per full turn
                    if (listener != null) {
                        listener.onDiscTurn();
                    }
                }
                colorPaint.setColor(ringColors[index]);

                // fade segments out and back in
                if (i > segmentCount * 2.7f && i < segmentCount * 3.3f) {
                    colorPaint.setAlpha(0x0);
                } else if (i > segmentCount * 2 && i <= segmentCount * 2.7f) {
                    colorPaint.setAlpha((int) (255.0f * (segmentCount * 2.7f - i)/ segmentCount));
                } else if (i >= segmentCount * 3.3f && i < segmentCount * 4) {
                    colorPaint.setAlpha((int) (255.0f * (i - segmentCount * 3.3f)/ segmentCount));
                }
                canvas.drawPath(discPaths.get(i).getPath(), colorPaint);
            } else {
                canvas.drawPath(discPaths.get(i).getPath(), discPaint);
            }
        }

        // Shifted down by 50 design units from the disc center.
        canvas.drawCircle(centerX, minRadius + (50.0f/designSize) * minRadius, centerRadius, centerPaint);

        // The stroke style stays set after this frame. The fill style has to be restored at the
        // start of onDraw before the segments are drawn.
        discPaint.setStyle(Paint.Style.STROKE);
        discPaint.setStrokeWidth(2.0f);
        canvas.drawCircle(centerX, minRadius, midRingRadius, discPaint);

        discPaint.setStrokeWidth(3.0f);
        canvas.drawCircle(centerX, minRadius + (30.0f/designSize) * minRadius, innerRingRadius, discPaint);
        canvas.drawCircle(centerX, minRadius, edgeRadius, discPaint);

        discPaint.setStrokeWidth(5.0f);
        for (int i = 0; i < arcCount; i++) {
            // The arcs turn 4° per frame, so one full turn takes 90 frames, which is at least 3.6
            // s at 40 ms per tick.
            float startAngle = i * 360.0f / arcCount + frameCount * 4;
            canvas.drawArc(arcBounds, startAngle, (360.0f/arcCount) * arcSweepRatio, false, discPaint);
        }

        // Scheduled even while not running. The handler then skips the invalidate, and the loop
        // stops until setIsRunning(true) sends a new tick.
        animHandler.sendEmptyMessageDelayed(100, 40);
    }

    /**
     * Passing true sends an immediate tick to restart the loop. Passing false only stops the next
     * invalidate.
     */
    public void setIsRunning(boolean runFlag) {
        running = runFlag;
        if (runFlag) {
            animHandler.sendEmptyMessage(100);
        }
    }

    public void setListener(OnDiscTurnListener listener) {
        this.listener = listener;
    }

    public interface OnDiscTurnListener {
        void onDiscTurn();
    }
}
