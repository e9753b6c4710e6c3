/*
 * Custom view that draws the whole player screen and routes touches to its controls. Geometry
 * comes from per-variant tables of fractions of the view height. onLayout picks the variant,
 * measures the view once and builds every bitmap and control through initButtons, after which
 * onDraw paints them in a fixed layer order. A sound pack passed to setNewCar before that first
 * layout is kept in car and applied once layout finishes. Engine updates move the progress marker,
 * gauges and gear label, while touches go to whichever control accepted the down event.
 */
package com.valdatia.soundplayer.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.b.CarSoundPack;
import com.valdatia.soundplayer.engine.Engine;
import com.valdatia.soundplayer.engine.EngineState;

import java.util.ArrayList;
import java.util.List;

/**
 * The main layout, with masses of buttons and stuff.
 */
public class PlayerLayout extends View implements Engine.EngineListener {

    /**
     * The half-transparent black paint dims slider areas, and the light grey paint draws the
     * position marker.
     */
    public PlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint.setFilterBitmap(true);
        shadowPaint.setColor(0xFF000000);
        shadowPaint.setAlpha(128);
        markerPaint.setColor(0xFFCCCCCC);
        markerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * The style arguments are not passed on; every constructor sets up the same paints.
     */
    public PlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public PlayerLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        this(context, attrs);
    }

    // Size of the view
    int width, height, halfWidth;

    // The pack's bitmaps
    Bitmap carImage, waveBasicImage, textImage, wavePerfImage;

    // Background images
    Bitmap header, stripeTop, stripeBottom, soundcheckIcon, backIcon, background;

    // UI elements
    TextBitmapLabel gearLabel;
    /**
     * Every control here also sits in buttons, whose order decides both drawing and which control
     * is offered a touch first.
     */
    SliderView mppButton, basisButton, startButton, backButton;
    SliderView leftSlider, rightSlider;
    GaugeView leftGauge, rightGauge;

    // Callbacks for user interaction
    PlayerControlListener clickHandler;

    /**
     * Listener for user intents like start or stop.
     */
    public interface PlayerControlListener {
        public void onStart();

        public void onLeftSlide(float progress);

        public void onRightSlide(float progress);

        public void onStop();

        public void onNext();

        public void onPrevious();

        public void onReset();

    }

    /**
     * Both flags are set together on the first changed layout; laidOut lets setNewCar build
     * bitmaps, and initialized keeps initButtons from running again.
     */
    boolean laidOut = false;
    boolean initialized = false;

    // Index into the layout arrays
    int layoutIndex;

    // Layout formats: left, top, width, height (0 = keep aspect ratio); all values are relative to the height of the view, x coordinates are relative to the horizontal center of the view
    double[][] layoutHeader = { { -0.112, 0.025, 0.622, 0.000 }, { -0.87, 0.015, 0.800, 0.000 }, { -0.980, 0.015, 0.800, 0.000 } };
    /**
     * Example for variant 1 on a 1000x600 view: halfWidth is 500, so {-0.030, 0.035, 0.900, 0.040}
     * gives left 482, top 21, width 540 and height 24.
     */
    double[][] layoutStripeTop = { { -0.112, 0.256, 0.713, 0.033 }, { -0.030, 0.035, 0.900, 0.040 }, { -0.135, 0.035, 1.115, 0.040 } };
    /**
     * Variant 0 has all-zero entries for the soundcheck icon and the bottom stripe;
     * loadResizedBitmap turns these into 1x1 bitmaps drawn at the center top.
     */
    double[][] layoutSoundcheck = { { 0.000, 0.000, 0.000, 0.000 }, { 0.634, 0.119, 0.236, 0.000 }, { 0.713, 0.119, 0.268, 0.000 } };
    double[][] layoutStripeBottom = { { 0.000, 0.000, 0.000, 0.000 }, { -0.751, 0.925, 0.490, 0.040 }, { -0.856, 0.925, 0.540, 0.040 } };
    double[][] layoutGear = { { -0.109, 0.612, 0.075, 0.075 }, { 0.156, 0.540, 0.090, 0.090 }, { 0.166, 0.542, 0.100, 0.100 } };
    /**
     * Buttons give only a width; a height of 0 lets the bitmap's own aspect ratio decide it.
     */
    double[][] layoutStartButton = { { 0.430, 0.548, 0.147, 0.000 }, { 0.673, 0.442, 0.176, 0.000 }, { 0.760, 0.420, 0.200, 0.000 } };
    double[][] layoutMppButton = { { 0.403, 0.747, 0.200, 0.000 }, { 0.660, 0.695, 0.211, 0.000 }, { 0.740, 0.686, 0.240, 0.000 } };
    double[][] layoutBasisButton = { { 0.403, 0.882, 0.200, 0.000 }, { 0.660, 0.853, 0.211, 0.000 }, { 0.740, 0.847, 0.240, 0.000 } };
    double[][] layoutBackButton = { { -0.653, 0.902, 0.100, 0.000 }, { -0.886, 0.878, 0.120, 0.000 }, { -1.000, 0.877, 0.120, 0.000 } };
    double[][] layoutLeftGauge = { { -0.503, 0.313, 0.400, 0.400 }, { -0.283, 0.135, 0.480, 0.480 }, { -0.320, 0.110, 0.530, 0.530 } };
    double[][] layoutRightGauge = { { -0.040, 0.313, 0.400, 0.400 }, { 0.204, 0.135, 0.480, 0.480 }, { 0.220, 0.110, 0.530, 0.530 } };
    double[][] layoutCarImage = { { -0.604, 0.039, 0.444, 0.000 }, { -0.870, 0.175, 0.530, 0.000 }, { -0.980, 0.150, 0.600, 0.000 } };
    double[][] layoutTextImage = { { -0.112, 0.116, 0.454, 0.000 }, { -0.870, 0.675, 0.545, 0.000 }, { -0.980, 0.675, 0.620, 0.000 } };
    /**
     * The wave images are sized from these slider layouts, so each covers exactly its slider's
     * area.
     */
    double[][] layoutLeftSlider = { { -0.500, 0.727, 0.860, 0.116 }, { -0.223, 0.668, 0.850, 0.140 }, { -0.276, 0.663, 0.980, 0.140 } };
    double[][] layoutRightSlider = { { -0.500, 0.859, 0.860, 0.116 }, { -0.223, 0.824, 0.850, 0.140 }, { -0.276, 0.824, 0.980, 0.140 } };

    // Currently loaded car (only if not laid out yet)
    CarSoundPack car = null;

    // The paints used for bitmaps, slider shadows and the position marker
    Paint bitmapPaint = new Paint(), shadowPaint = new Paint(), markerPaint = new Paint();

    // Current progress ranging from 0 to 1
    float progress = 0;

    /**
     * Shared by every instance and both decode paths, so each use sets the flags it relies on
     * before decoding.
     */
    static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    /**
     * inScaled false decodes at the resource's pixel size without density scaling; the result is
     * then scaled to exactly width x height.
     */
    public static Bitmap decodeScaled(Resources resources, int resId, int width, int height) {
        decodeOptions.inScaled = false;
        decodeOptions.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(resources, resId, decodeOptions);
        bmp.setDensity(Bitmap.DENSITY_NONE);
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * Right and bottom add the width and height fractions to left and top, so a 0 height gives an
     * empty rect; the int casts truncate toward zero.
     */
    private Rect layoutRect(double[] layout) {
        return new Rect((int) (halfWidth + height * layout[0]), (int) (height * layout[1]), (int) (halfWidth + height * (layout[0] + layout[2])),
                (int) (height * (layout[1] + layout[3])));
    }

    /**
     * Only the left and top fractions are used here, so the bitmap must already have been sized
     * from the same layout.
     */
    private void drawLayer(Canvas canvas, Bitmap bitmap, double[] layout) {
        canvas.drawBitmap(bitmap, (float) (halfWidth + height * layout[0]), (float) (height * layout[1]), bitmapPaint);
    }

    private Point layoutPoint(double[] layout) {
        return new Point((int) (halfWidth + height * layout[0]), (int) (height * layout[1]));
    }

    /**
     * Loads a bitmap in the given size and density.
     * 
     * @param bitmapId Resource ID of the bitmap
     * @param layout Layout data from which size is used
     * @return Bitmap copy of the resource, NOT pixel-perfect, but "close".
     */
    Bitmap loadResizedBitmap(int bitmapId, double[] layout) {
        // The local height is not yet in scope in the first declarator, so width uses the view
        // height; afterwards the local shadows the field, which is why this.height appears below.
        int width = (int) Math.round(height * layout[2]), height;
        if (layout[3] <= 0) {
            // No height given, figure out aspect ratio
            Resources resources = getContext().getResources();
            // Decodes only the bounds, to get the aspect ratio without allocating pixels. Example:
            // a 400x200 resource at width 120 gives ratio 2.0 and height 60.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, bitmapId, decodeOptions);
            double originalRatio = (double) decodeOptions.outWidth / (double) decodeOptions.outHeight;
            height = (int) Math.round(width / originalRatio);
        } else {
            height = (int) Math.round(this.height * layout[3]);
        }

        // Bitmap.createScaledBitmap rejects zero sizes, so each side is at least 1.
        if (width == 0)
            width = 1;
        if (height == 0)
            height = 1;

        return decodeScaled(getContext().getResources(), bitmapId, width, height);
    }

    /**
     * Same sizing for a bitmap already in memory, but here only a height of exactly 0 keeps the
     * aspect ratio; setDensity changes the caller's bitmap itself.
     */
    public Bitmap loadResizedBitmap(Bitmap bitmap, double[] layout) {
        // Resize to target size
        bitmap.setDensity(Bitmap.DENSITY_NONE);
        int width = (int) Math.round(height * layout[2]), height;
        if (layout[3] == 0)
            height = (int) Math.round(width / ((double) bitmap.getWidth() / (double) bitmap.getHeight()));
        else
            height = (int) Math.round(this.height * layout[3]);

        if (width == 0)
            width = 1;
        if (height == 0)
            height = 1;

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    void initButtons() {
        // The background is stretched to the full view size, not placed by a layout table.
        background = decodeScaled(getContext().getResources(), R.drawable.bg_ios, width, height);
        header = loadResizedBitmap(R.drawable.header_logo, layoutHeader[layoutIndex]);
        stripeTop = loadResizedBitmap(R.drawable.mstreifen, layoutStripeTop[layoutIndex]);
        soundcheckIcon = loadResizedBitmap(R.drawable.soundcheck, layoutSoundcheck[layoutIndex]);
        stripeBottom = loadResizedBitmap(R.drawable.mstreifen, layoutStripeBottom[layoutIndex]);
        // The label's rect and its window bitmap come from the same layout, so the gear text is
        // centred over the window image.
        gearLabel = new TextBitmapLabel(layoutRect(layoutGear[layoutIndex]), loadResizedBitmap(R.drawable.gangfenster, layoutGear[layoutIndex]));
        List<SliderView> buttons = new ArrayList<SliderView>();

        startButton = new SliderView(layoutPoint(layoutStartButton[layoutIndex]), null, loadResizedBitmap(R.drawable.start_button_normal, layoutStartButton[layoutIndex]),
                loadResizedBitmap(R.drawable.start_button_gedrueckt, layoutStartButton[layoutIndex]));
        buttons.add(startButton);
        startButton.setValueListener(new StartButtonValueListener(this));
        startButton.setTapListener(new ResetTapListener(this));

        mppButton = new SliderView(layoutPoint(layoutMppButton[layoutIndex]), loadResizedBitmap(R.drawable.mpp_button_aktiv, layoutMppButton[layoutIndex]),
                loadResizedBitmap(R.drawable.mpp_button_inaktiv, layoutMppButton[layoutIndex]), loadResizedBitmap(R.drawable.mpp_button_gedrueckt, layoutMppButton[layoutIndex]));
        buttons.add(mppButton);
        basisButton = new SliderView(layoutPoint(layoutBasisButton[layoutIndex]), loadResizedBitmap(R.drawable.basis_button_aktiv, layoutBasisButton[layoutIndex]),
                loadResizedBitmap(R.drawable.basis_button_inaktiv, layoutBasisButton[layoutIndex]),
                loadResizedBitmap(R.drawable.basis_button_gedrueckt, layoutBasisButton[layoutIndex]));
        buttons.add(basisButton);

        mppButton.setValueListener(new MppButtonListener(this));
        basisButton.setValueListener(new BasisButtonListener(this));

        backButton = new SliderView(layoutPoint(layoutBackButton[layoutIndex]), null, loadResizedBitmap(R.drawable.back_icon, layoutBackButton[layoutIndex]), null);
        buttons.add(backButton);
        backButton.setValueListener(new BackButtonListener(this));

        leftSlider = new SliderView(layoutRect(layoutLeftSlider[layoutIndex]));
        buttons.add(leftSlider);
        leftSlider.setValueListener(new LeftSliderListener(this));

        rightSlider = new SliderView(layoutRect(layoutRightSlider[layoutIndex]));
        buttons.add(rightSlider);
        rightSlider.setValueListener(new RightSliderListener(this));

        // Exactly six controls are added, so the six-slot array is filled in place; this list
        // order is the draw order and the order in which a down event is offered.
        this.buttons = buttons.toArray(this.buttons);

        // A second copy of the back bitmap, drawn last in onDraw so it stays above the slider
        // shadows.
        backIcon = loadResizedBitmap(R.drawable.back_icon, layoutBackButton[layoutIndex]);

        leftGauge = new LeftGauge(getContext(), layoutRect(layoutLeftGauge[layoutIndex]));
        rightGauge = new RightGauge(getContext(), layoutRect(layoutRightGauge[layoutIndex]));
        // Starting with mpp selected makes the left slider the active one in onDraw.
        mppButton.setSelected(true);
    }

    @Override
    public void onEngineUpdate(EngineState state) {
        invalidate();
        progress = state.progress;

        leftGauge.setValue(state.leftValue);
        rightGauge.setValue(state.rightValue);

        gearLabel.setSymbol(state.gear);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layers are painted back to front: background, static images, controls, gauges, pack
        // images, gear label, slider shading, then the back icon.
        canvas.drawBitmap(background, 0, 0, bitmapPaint);

        drawLayer(canvas, header, layoutHeader[layoutIndex]);
        drawLayer(canvas, stripeTop, layoutStripeTop[layoutIndex]);
        drawLayer(canvas, soundcheckIcon, layoutSoundcheck[layoutIndex]);
        drawLayer(canvas, stripeBottom, layoutStripeBottom[layoutIndex]);

        for (SliderView button : this.buttons)
            button.draw(canvas);

        leftGauge.draw(canvas);
        rightGauge.draw(canvas);

        drawLayer(canvas, carImage, layoutCarImage[layoutIndex]);
        drawLayer(canvas, textImage, layoutTextImage[layoutIndex]);
        drawLayer(canvas, wavePerfImage, layoutLeftSlider[layoutIndex]);
        drawLayer(canvas, waveBasicImage, layoutRightSlider[layoutIndex]);

        gearLabel.draw(canvas);

        float xPos;

        // The marker x comes from the left slider, but both sliders share left and width in every
        // variant, so it fits whichever one is active. Example: left 100, width 500 and progress
        // 0.4 give 300.
        xPos = leftSlider.bounds.left + progress * leftSlider.bounds.width();
        SliderView activeSlider, inactiveSlider;
        if (mppButton.isSelected()) {
            activeSlider = leftSlider;
            inactiveSlider = rightSlider;
        } else {
            activeSlider = rightSlider;
            inactiveSlider = leftSlider;
        }
        // Shades the part of the active slider after the marker, then draws a 2 px marker line;
        // the inactive slider is shaded completely.
        canvas.drawRect(xPos, activeSlider.bounds.top, activeSlider.bounds.right, activeSlider.bounds.bottom, shadowPaint);
        canvas.drawRect(xPos - 1, activeSlider.bounds.top, xPos + 1, activeSlider.bounds.bottom, markerPaint);

        canvas.drawRect(inactiveSlider.bounds.left, inactiveSlider.bounds.top, inactiveSlider.bounds.right, inactiveSlider.bounds.bottom,
                shadowPaint);

        drawLayer(canvas, backIcon, layoutBackButton[layoutIndex]);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read on every layout pass, while bitmaps and controls are built only on the first
        // changed pass.
        layoutIndex = SPAPP.getLayoutVariant();
        if (changed && !initialized) {
            laidOut = true;

            width = right - left;
            // halfWidth is the origin for every x value in the layout tables.
            halfWidth = (int) (width * 0.5);
            height = bottom - top;

            initButtons();

            initialized = true;

            // Applies a pack that arrived before the view had a size.
            if (car != null)
                setNewCar(car);
        }
    }

    SliderView pressedButton;
    /**
     * Six slots match the six controls added in initButtons.
     */
    SliderView[] buttons = new SliderView[6];

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        invalidate();
        // The first control that claims the down event receives the rest of the gesture. If none
        // claims it, returning false makes Android stop sending this gesture to the view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (SliderView slider : buttons) {
                if (slider.onTouchEvent(event)) {
                    pressedButton = slider;
                    return true;
                }
            }
            pressedButton = null;
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pressedButton != null) {
            // If the pressed control stops claiming moves, it is released and the move is not
            // consumed.
            if (pressedButton.onTouchEvent(event))
                return true;

            pressedButton = null;
            return false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pressedButton != null) {
            // The up event always reaches the pressed control and ends the gesture, whatever that
            // control returns.
            pressedButton.onTouchEvent(event);
            pressedButton = null;
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void reset() {
        progress = 0;
        leftGauge.setValue(0);
        rightGauge.setValue(0);
        gearLabel.setSymbol('P');
        invalidate();
    }

    public void setClickHandler(PlayerControlListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    /**
     * Displays a newly selected engine sound.
     * 
     * @param pack Pack to show
     */
    public void setNewCar(CarSoundPack pack) {
        // Before the first layout the height is still 0, so the pack is only stored for onLayout
        // to apply.
        if (!laidOut) {
            this.car = pack;
            return;
        }

        // All sizes depend on this view's height
        car = null;

        // Variant 0 uses the pack's first archive image; every other variant uses the second.
        carImage = layoutIndex == 0 ? loadResizedBitmap(pack.getArchivImage(), layoutCarImage[layoutIndex]) : loadResizedBitmap(pack.getArchiv2Image(),
                layoutCarImage[layoutIndex]);
        textImage = loadResizedBitmap(pack.getImageText(), layoutTextImage[layoutIndex]);
        wavePerfImage = loadResizedBitmap(pack.getWavePerfImage(), layoutLeftSlider[layoutIndex]);
        waveBasicImage = loadResizedBitmap(pack.getWaveBasicImage(), layoutRightSlider[layoutIndex]);

        // Redraw
        invalidate();
    }
}
