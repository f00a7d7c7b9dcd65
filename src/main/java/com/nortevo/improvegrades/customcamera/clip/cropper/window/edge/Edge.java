package com.nortevo.improvegrades.customcamera.clip.cropper.window.edge;

/**
 * The four sides of the crop window. Each holds its coordinate in view pixels. The values are
 * static state, so one crop window exists at a time.
 */
public enum Edge {

	LEFT, TOP, RIGHT, BOTTOM;

	private float coordinate;

	public float getValue() {
		return coordinate;
	}

	public void setValue(float value) {
		coordinate = value;
	}

	/** 裁剪框宽度 */
	public static float getWidth() {
		return RIGHT.coordinate - LEFT.coordinate;
	}

	/** 裁剪框高度 */
	public static float getHeight() {
		return BOTTOM.coordinate - TOP.coordinate;
	}
}
