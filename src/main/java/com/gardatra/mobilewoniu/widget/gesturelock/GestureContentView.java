/*
 * Hosts one gesture grid and centres it as the largest square the available space allows.
 * setParentView swaps it into a container in place of any earlier panel. clearDrawlineState passes
 * straight through to the grid.
 */
package com.gardatra.mobilewoniu.widget.gesturelock;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 手势密码面板：在给定的布局中居中显示一个正方形的九宫格（GestureDrawline）。
 */
public class GestureContentView extends ViewGroup {

	private final GestureDrawline gestureDrawline;

	/**
	 * @param isVerify 是否为验证模式
	 * @param passWord 验证模式下要比较的密码
	 * @param callBack 手势输入回调
	 */
	public GestureContentView(Context context, boolean isVerify, String passWord,
			GestureDrawline.GestureCallBack callBack) {
		super(context);
		gestureDrawline = new GestureDrawline(context, isVerify, passWord, callBack);
		addView(gestureDrawline);
	}

	/**
	 * 显示到 parent 中，替换其中已有的手势面板。
	 */
	public void setParentView(ViewGroup parent) {
		// Iterates backwards so that removing a child does not skip the next one. This instance is
		// removed too if already present, so addView never sees a view that already has a parent.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChildAt(i) instanceof GestureContentView) {
				parent.removeViewAt(i);
			}
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 延时清除已绘制的连线，delayTime 为毫秒。
	 */
	public void clearDrawlineState(long delayTime) {
		gestureDrawline.clearDrawlineState(delayTime);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With an unspecified or zero height, the panel becomes square. A width of 1080 then gives
		// 1080 x 1080.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || height == 0) {
			height = width;
		}
		// The grid takes the smaller side, while the panel itself keeps the full measured size.
		int side = Math.min(width, height);
		gestureDrawline.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int side = gestureDrawline.getMeasuredWidth();
		// Centring arithmetic: on a 1080 x 1500 panel with side 1080, left is 0 and top is (1500 -
		// 1080) / 2 = 210.
		int left = (r - l - side) / 2;
		int top = (b - t - side) / 2;
		gestureDrawline.layout(left, top, left + side, top + side);
	}
}
