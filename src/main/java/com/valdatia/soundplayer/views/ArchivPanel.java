/*
 * Draws the catalog's packs as a grid of scaled thumbnails and opens the player for the tapped
 * one. onMeasure stores the size offered by the parent and reports half that height per row. The
 * first changed layout then fills two parallel lists, one position and one thumbnail per pack,
 * which onDraw paints. A touch listener records where the finger lifted, and the click that
 * follows maps that point to a row, a column and then a catalog index.
 */
package com.valdatia.soundplayer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.SoundPlayer;
import com.valdatia.soundplayer.b.CarSoundPack;

import java.util.ArrayList;

public class ArchivPanel extends View {
    Paint paint = new Paint();
    int offsetX;
    int width;
    int height;
    int touchX = 0;
    int touchY = 0;
    boolean populated = false;
    int layoutIndex = SPAPP.getLayoutVariant();
    ArrayList<Bitmap> thumbnails = new ArrayList<>();
    ArrayList<Point> positions = new ArrayList<>();
    /**
     * These are the columns per row for each layout variant, indexed by layoutIndex. Variant 0
     * uses only three of the four xFactors.
     */
    int[] columnsPerRow = {3, 4, 4};
    // Column x offsets from the horizontal center, in units of height / 0.8
    double[][] xFactors = {{-0.64, -0.2, 0.24, 0.0},
            {-0.875, -0.425, 0.025, 0.475},
            {-0.980, -0.460, 0.060, 0.580}};

    public ArchivPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                // Only the lift position is kept. Returning false lets the event reach click
                // handling, which then reads these fields.
                if (me.getActionMasked() == MotionEvent.ACTION_UP) {
                    touchX = (int) me.getX();
                    touchY = (int) me.getY();
                }
                return false;
            }
        });

        setOnClickListener(this::openSelectedItem);
    }

    private void openSelectedItem(View v) {
        SPAPP.clickFeedback();

        // Columns are equal slices of the width, and rows are half the offered height. Example:
        // width 1000, 4 columns, height 400 and a touch at (620, 250) give column floor(2.48) = 2,
        // row 1 and index 1*4+2 = 6.
        int column = (int) Math.floor(touchX
                / (float) width
                * columnsPerRow[layoutIndex]);
        int row = (int) (touchY / (0.5 * height));

        int index = row * columnsPerRow[layoutIndex] + column;
        // Taps beyond the last pack, such as on the empty end of a partial row, are ignored.
        if (index < 0 || index >= SPAPP.getCatalog().packs.size()) {
            return;
        }

        Intent intent = new Intent(getContext(), SoundPlayer.class);
        intent.putExtra("key_name", SPAPP.getCatalog().packs.get(index).folder);
        // REORDER_TO_FRONT brings an existing player activity forward instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        getContext().startActivity(intent);
    }

    private Point itemPosition(int index) {
        // x is the center plus a column factor times height/0.8, and y is half a height per row
        // plus a 1% margin. Example: layout 1, width 1000, height 400 and index 5 (column 1, row
        // 1) give x = 500 + 500*-0.425 = 287 and y = 200 + 4 = 204.
        return new Point((int) (offsetX + height / 0.8 * xFactors[layoutIndex][index % columnsPerRow[layoutIndex]]),
                (int) (0.5 * height
                        * (index / columnsPerRow[layoutIndex])
                        + (0.01 * height)));
    }

    /**
     * Rebuilds positions and thumbnails from the catalog list, so they stay parallel to its items
     * even when a newer version replaced an older pack.
     */
    public void addItem() {
        positions.clear();
        thumbnails.clear();
        loadItems();

        // This relayout makes onMeasure recompute the row count for the new number of packs.
        requestLayout();
    }

    /**
     * Items are appended, so the lists must be empty first. height must already be measured
     * because both positions and sizes derive from it.
     */
    void loadItems() {
        int i = 0;
        for (CarSoundPack item : SPAPP.getCatalog().packs) {
            positions.add(itemPosition(i));
            thumbnails.add(scaleThumbnail(item.getArchiv3Image()));
            i++;
        }
    }

    public Bitmap scaleThumbnail(Bitmap image) {
        // Width is 0.4*(height/0.8), which is half the offered height, and the thumbnail height
        // keeps the image's aspect ratio. Example: height 400 and a 300x150 image give 200x100.
        int px_width = (int) Math.round(0.4 * (height / 0.8));
        int px_height = (int) Math.round(px_width / ((double) image.getWidth() / image.getHeight()));

        Bitmap out = Bitmap.createBitmap(px_width, px_height, Bitmap.Config.ARGB_8888);
        float scaleX = (float) px_width / image.getWidth();
        float scaleY = (float) px_height / image.getHeight();

        Matrix transformationMatrix = new Matrix();
        transformationMatrix.setScale(scaleX, scaleY, 0, 0);

        Canvas canvas = new Canvas(out);
        canvas.setMatrix(transformationMatrix);
        canvas.drawBitmap(image, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        return out;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < thumbnails.size(); i++) {
            canvas.drawBitmap(thumbnails.get(i), positions.get(i).x, positions.get(i).y, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Items load once, on the first layout with a changed frame, when height is known. Later
        // reloads go through addItem.
        if (changed && !populated) {
            populated = true;
            loadItems();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        width = MeasureSpec.getSize(widthSpec);
        height = MeasureSpec.getSize(heightSpec);
        offsetX = (int) (0.5 * width);
        // The reported height is half the offered height per row, with rows rounded up. Example: 7
        // packs at 4 per row give ceil(1.75) = 2 rows.
        setMeasuredDimension(width,
                (int) (0.5 * height
                        * (int) Math.ceil((float) SPAPP.getCatalog().packs.size() / columnsPerRow[layoutIndex])));
    }
}
