/*
 * Draws a 3 x 3 grid and records the points a finger passes over, in order and without repeats. It
 * links them with lines and a trailing line to the finger. On lift, it turns the indices into a
 * digit string and reports it, or checks it against the stored password. The selection stays drawn
 * until the next touch or clearDrawlineState; in verify mode a mismatch stays drawn in red until
 * then.
 */
package com.gardatra.mobilewoniu.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码的九宫格：手指划过的点依次连线，抬起时得到由点编号（1-9，从左上起按行）组成的密码。
 * 验证模式下与给定的密码比较并回调 checkedSuccess / checkedFail，否则回调 onGestureCodeInput。
 */
public class GestureDrawline extends View {

	/**
	 * 手势输入回调
	 */
	public interface GestureCallBack {
		/** 非验证模式下，一次绘制完成 */
		void onGestureCodeInput(String inputCode);

		/** 验证模式下，密码正确 */
		void checkedSuccess();

		/** 验证模式下，密码错误 */
		void checkedFail();
	}

	private static final int COLOR_NORMAL = Color.rgb(0x99, 0x99, 0x99);
	private static final int COLOR_SELECTED = Color.rgb(0xf5, 0x8e, 0x21);
	private static final int COLOR_WRONG = Color.rgb(0xe0, 0x30, 0x30);

	private final boolean isVerify;
	private final String passWord;
	private final GestureCallBack callBack;

	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** 九个点的圆心，下标0-8对应编号1-9 */
	private final float[] centerX = new float[9];
	private final float[] centerY = new float[9];
	private float radius;

	/**
	 * Indices 0 to 8 in touch order. selectPoint never adds one twice.
	 */
	private final List<Integer> selected = new ArrayList<Integer>();
	private float moveX, moveY;
	private boolean isDrawing;
	private boolean isWrong;

	private final Runnable clearRunnable = new Runnable() {
		@Override
		public void run() {
			clearState();
		}
	};

	public GestureDrawline(Context context, boolean isVerify, String passWord, GestureCallBack callBack) {
		super(context);
		this.isVerify = isVerify;
		this.passWord = passWord;
		this.callBack = callBack;
		pointPaint.setStrokeWidth(4);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(8);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// For a 900 x 900 view, cells are 300 wide, the radius is 90 and the centres fall at 150,
		// 450 and 750 on each axis.
		float cellW = w / 3f;
		float cellH = h / 3f;
		radius = Math.min(cellW, cellH) * 0.3f;
		for (int i = 0; i < 9; i++) {
			centerX[i] = cellW * (i % 3) + cellW / 2;
			centerY[i] = cellH * (i / 3) + cellH / 2;
		}
	}

	/** 触点所在的点，没有时为 -1 */
	private int findPoint(float x, float y) {
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX[i];
			float dy = y - centerY[i];
			// A point counts only when the touch lies inside its circle. Passing between points,
			// even over a middle point's gap, selects nothing.
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void selectPoint(float x, float y) {
		int index = findPoint(x, y);
		if (index != -1 && !selected.contains(index)) {
			selected.add(index);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch cancels any pending delayed clear and wipes the previous pattern and its
			// red state.
			removeCallbacks(clearRunnable);
			clearState();
			isDrawing = true;
			selectPoint(x, y);
			moveX = x;
			moveY = y;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves after a cancel or before a down are ignored.
			if (isDrawing) {
				selectPoint(x, y);
				moveX = x;
				moveY = y;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDrawing) {
				isDrawing = false;
				invalidate();
				// Only a lift reports input. ACTION_CANCEL stops drawing but keeps the selection
				// without any callback.
				finishInput();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isDrawing = false;
			invalidate();
			break;
		}
		return true;
	}

	private void finishInput() {
		// A touch that never hit a point gives no callback at all.
		if (selected.isEmpty()) {
			return;
		}
		StringBuilder code = new StringBuilder();
		for (int index : selected) {
			// Indices are shifted to 1-based digits. Points 0, 4 and 8 give "159".
			code.append(index + 1);
		}
		String inputCode = code.toString();
		if (isVerify) {
			if (inputCode.equals(passWord)) {
				callBack.checkedSuccess();
			} else {
				// isWrong turns lines and selected points red until clearState runs.
				isWrong = true;
				invalidate();
				callBack.checkedFail();
			}
		} else {
			callBack.onGestureCodeInput(inputCode);
		}
	}

	private void clearState() {
		selected.clear();
		isDrawing = false;
		isWrong = false;
		invalidate();
	}

	/**
	 * 延时清除已绘制的连线，delayTime 为毫秒，0 为立即清除。
	 */
	public void clearDrawlineState(long delayTime) {
		// Removing first ensures that only the most recently requested clear takes effect.
		removeCallbacks(clearRunnable);
		if (delayTime > 0) {
			postDelayed(clearRunnable, delayTime);
		} else {
			clearState();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int activeColor = isWrong ? COLOR_WRONG : COLOR_SELECTED;
		linePaint.setColor(activeColor);
		for (int i = 1; i < selected.size(); i++) {
			int from = selected.get(i - 1);
			int to = selected.get(i);
			canvas.drawLine(centerX[from], centerY[from], centerX[to], centerY[to], linePaint);
		}
		// The trailing line to the finger is drawn only while the finger is down.
		if (isDrawing && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX[last], centerY[last], moveX, moveY, linePaint);
		}
		// Circles are drawn after the lines, so they sit on top. The style is reset on every pass
		// because the fill step changes it.
		for (int i = 0; i < 9; i++) {
			boolean isSelected = selected.contains(i);
			pointPaint.setColor(isSelected ? activeColor : COLOR_NORMAL);
			pointPaint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(centerX[i], centerY[i], radius, pointPaint);
			if (isSelected) {
				pointPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(centerX[i], centerY[i], radius / 3, pointPaint);
			}
		}
	}
}
