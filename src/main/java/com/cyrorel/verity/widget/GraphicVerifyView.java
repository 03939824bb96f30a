/*
 * Shows an image puzzle as a horizontal row of circular tiles, one tile per column, each cut from
 * a single source bitmap. Tapping a tile steps that column to its next row and wraps back to the
 * first. refreshBitmap clears any earlier puzzle before it builds the tiles, and it must run after
 * layout. getResult reports the row chosen in each column, followed by the token.
 */
package com.cyrorel.verity.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 图形验证的自定义控件
 */
public class GraphicVerifyView extends LinearLayout implements View.OnClickListener {

    private int maxRow, maxColumn;
    private static final int MAX_WIDTH = 200;
    private static final int MARGIN = 50;
    private String token;
    /**
     * Row index currently shown for each column, indexed by the tile's tag; it stays null until
     * refreshBitmap gets a bitmap and at least one column.
     */
    private int[] positions;
    private Bitmap bitmapOrig;
    /**
     * Gap between tiles; refreshBitmap may widen it when tiles hit MAX_WIDTH, and reset restores
     * the default.
     */
    private int margin = MARGIN;

    public GraphicVerifyView(Context context) {
        super(context);

        init();
    }

    public GraphicVerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GraphicVerifyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void reset() {
        token = "";
        removeAllViews();
        maxRow = maxColumn = 0;
        positions = null;
        margin = MARGIN;
    }

    public void refreshBitmap(Bitmap bitmap, int maxColumn, int maxRow,
                              String token) {
        reset();
        // On this early return the view stays empty, positions stays null and token is "", so
        // getResult returns "".
        if (bitmap == null || maxColumn <= 0) return;

        this.token = token;
        bitmapOrig = bitmap;
        this.maxRow = maxRow;
        this.maxColumn = maxColumn;
        positions = new int[this.maxColumn];

        // Needs the measured width, so call after layout. For example, 1200 px and 4 columns give
        // 250, capped to 200, with margin (1200-800)/3=133 for this call.
        int width = getMeasuredWidth() / maxColumn - margin;
        if (width > MAX_WIDTH) {
            width = MAX_WIDTH;
            // 只有一列时没有间距可分配
            if (maxColumn > 1) margin = (getMeasuredWidth() - maxColumn * MAX_WIDTH) / (maxColumn - 1);
        }

        for (int i = 0; i < this.maxColumn; i++) {
            CircleImageView view = new CircleImageView(getContext());
            LayoutParams params = new LayoutParams(width, width);
            params.weight = 1;
            // Only the last tile has no right margin, so the gaps fall between tiles only.
            if (i < this.maxColumn - 1) params.rightMargin = margin;
            view.setLayoutParams(params);
            view.setImageBitmap(getBitmap(bitmapOrig, i, 0, maxRow));
            view.setTag(i);
            view.setOnClickListener(this);
            addView(view);
        }
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        positions[index]++;
        // Cycles through the rows; with maxRow 3, taps show rows 1, 2, 0, 1 and so on.
        positions[index] %= maxRow;

        ((ImageView) view).setImageBitmap(getBitmap(bitmapOrig, index, positions[index], maxRow));
    }

    public String getResult() {
        if (positions == null || TextUtils.isEmpty(token)) return "";

        String result = "";
        for (int i = 0; i < maxColumn; i++) {
            // For example, positions {1,0,2} and token "t" give "1,0,2,t".
            result += positions[i] + ",";
        }

        return result + token;
    }

    private Bitmap getBitmap(Bitmap bitmap, int column, int row, int rowCount) {
        int h = bitmap.getHeight() / rowCount;
        // Cells are square with a side of height/rowCount, and columns are stepped by that same
        // side. For example, a 400x300 bitmap with 3 rows gives 100 px cells, so column 2, row 1
        // starts at (200,100).
        return Bitmap.createBitmap(bitmap, column * h, row * h, h, h);
    }

}
