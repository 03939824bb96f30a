/*
 * A custom View that draws a circular progress indicator made of an outer ring, a gradient-shaded
 * ring, a two-digit progress number and an arc proportional to progress/max. The constructor reads
 * the attributes once from XML, with defaults. onDraw recomputes the geometry from the current
 * width on every frame and reuses the paint, oval and bounds objects. progress and max go through
 * synchronized accessors, and setProgress redraws via postInvalidate, so it can be called off the
 * UI thread. The color and width setters do not request a redraw.
 */
package com.gardatra.mobilewoniu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.gardatra.mobilewoniu.R;

/**
 * 自定义一个圆形水平进度条
 */
public class RoundProgressBar extends View {
	private final Paint paint;
	private int roundColor; // 画圆形线的颜色
	private int roundProgressColor; // 画圆形之后，在圆形线上显示的颜色
	private int textColor; // 中间进度百分比的字符串的颜色
	private float roundWidth; // 圆形线的宽度
	private int max; // 最大进度
	private int progress;
	/** 是否显示中间的进度 */
	private final boolean textIsDisplayable;

	/**
	 * Either STROKE or FILL, fixed at construction from the style attribute.
	 */
	private final int style;

	public static final int STROKE = 0; // 空心风格
	public static final int FILL = 1; // 填充风格

	private final RectF oval;
	private final Rect bounds;
	private int centre;

	private String text;
	private Paint.FontMetricsInt fontMetrics;
	private LinearGradient lg;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		paint = new Paint();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值（按styleable中的索引读取）
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, STROKE);

		mTypedArray.recycle();

		oval = new RectF();
		bounds = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		/** 画最外层的大圆环 */
		centre = getWidth() / 2; // 获取圆心的x坐标
		// The geometry uses only the width, and centre serves as both x and y. For example, width
		// 200 and roundWidth 10 give centre 100, radius 95 and an outer ring drawn at radius 85.
		int radius = (int) (centre - roundWidth / 2); // 圆环的半径
		paint.setColor(roundColor); // 设置圆环的颜色
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setAntiAlias(true); // 消除锯齿
		canvas.drawCircle(centre, centre, radius - roundWidth, paint); // 画出圆环


		/*
		 * 画圆形背景
		 */
		lg = new LinearGradient(centre, 0, centre, 2 * centre, Color.rgb(182, 182, 182), Color.rgb(220, 220, 220),
				Shader.TileMode.CLAMP);
		paint.setShader(lg);
		canvas.drawCircle(centre, centre, radius, paint);
		paint.setShader(null);

		/** 画进度百分比 */
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		// The size follows the inner space: width 200 and roundWidth 10 give (100 - 20) * 1.414 ≈
		// 113.
		paint.setTextSize((float) ((centre - roundWidth * 2) * 1.414));
		paint.setTypeface(Typeface.DEFAULT); // 设置字体

		// Single digits are padded to two, so 7 is drawn as "07".
		if (progress < 10) {
			text = "0" + progress;
		} else {
			text = progress + "";
		}
		paint.getTextBounds(text, 0, text.length(), bounds);
		fontMetrics = paint.getFontMetricsInt();

		// Centers the text vertically. ascent is negative, so (width - ascent + descent) / 2 -
		// descent puts the middle of the glyph box at the view's middle.
		int baseline = (getWidth() - fontMetrics.ascent + fontMetrics.descent) / 2 - fontMetrics.descent;

		if (textIsDisplayable && style == STROKE) {
			// Shifting by bounds.centerX centers the glyphs horizontally. Text is drawn only in
			// STROKE style.
			canvas.drawText(text, centre - bounds.centerX(), baseline, paint);
		}

		/** 画圆弧 ，画圆环的进度 */
		paint.setStrokeWidth(roundWidth); // 设置圆环的宽度
		paint.setColor(roundProgressColor); // 设置进度的颜色
		// Insetting by roundWidth puts the arc on the same circle as the outer ring: for width 200
		// the oval spans 15 to 185.
		oval.set(centre - radius + roundWidth, centre - radius + roundWidth, centre + radius - roundWidth, centre + radius - roundWidth);

		switch (style) {
		case STROKE: {
			paint.setStyle(Paint.Style.STROKE);
			// Starts at the top (-90°) and sweeps clockwise. The sweep uses integer math: progress
			// 25 with max 100 gives 90°. A max of 0 gives a zero sweep instead of a division by
			// zero.
			canvas.drawArc(oval, -90, max == 0 ? 0 : 360 * progress / max, false, paint); // 根据进度画圆弧
			break;
		}
		case FILL: {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// FILL draws a pie wedge from 3 o'clock that includes the centre. Nothing is drawn
			// while progress or max is 0.
			if (progress != 0 && max != 0)
				canvas.drawArc(oval, 0, 360 * progress / max, true, paint); // 根据进度画圆弧
			break;
		}
		}
	}

	public synchronized int getMax() {
		return max;
	}

	/**
	 * 设置进度的最大值
	 * 
	 * @param max
	 */
	public synchronized void setMax(int max) {
		// A max of 0 is accepted. Changing max does not clamp an existing progress value or
		// trigger a redraw.
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	/**
	 * 获取进度.需要同步
	 * 
	 * @return
	 */
	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * 设置进度，此为线程安全控件，由于考虑多线的问题，需要同步 刷新界面调用postInvalidate()能在非UI线程刷新
	 * 
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative values throw, and values above max are clamped: with max 100, setting 150
		// stores 100 and redraws.
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (progress > max) {
			progress = max;
		}
		if (progress <= max) {
			this.progress = progress;
			postInvalidate();
		}

	}

	public int getCircleColor() {
		return roundColor;
	}

	public void setCircleColor(int circleColor) {
		this.roundColor = circleColor;
	}

	public int getCircleProgressColor() {
		return roundProgressColor;
	}

	public void setCircleProgressColor(int circleProgressColor) {
		this.roundProgressColor = circleProgressColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

}
