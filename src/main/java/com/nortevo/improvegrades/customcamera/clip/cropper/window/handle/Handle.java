package com.nortevo.improvegrades.customcamera.clip.cropper.window.handle;

import android.graphics.RectF;

import com.nortevo.improvegrades.customcamera.clip.cropper.util.CropMath;
import com.nortevo.improvegrades.customcamera.clip.cropper.window.edge.Edge;

/**
 * The grips of the crop window: four corners, four sides and the centre. Dragging a corner or a
 * side moves its edges, the opposite edges stay; dragging the centre moves the whole window. The
 * window stays inside the image and at least MIN_LENGTH pixels long on each side, and an edge
 * that comes within the snap radius of the image border snaps onto it.
 */
public enum Handle {

	TOP_LEFT(Edge.LEFT, Edge.TOP),
	TOP_RIGHT(Edge.RIGHT, Edge.TOP),
	BOTTOM_LEFT(Edge.LEFT, Edge.BOTTOM),
	BOTTOM_RIGHT(Edge.RIGHT, Edge.BOTTOM),
	LEFT(Edge.LEFT, null),
	TOP(null, Edge.TOP),
	RIGHT(Edge.RIGHT, null),
	BOTTOM(null, Edge.BOTTOM),
	CENTER(null, null);

	/** 裁剪框最小边长（像素） */
	private static final float MIN_LENGTH = 40;

	/** The edge moved by x (LEFT or RIGHT) and the one moved by y (TOP or BOTTOM), or null. */
	private final Edge xEdge;
	private final Edge yEdge;

	Handle(Edge xEdge, Edge yEdge) {
		this.xEdge = xEdge;
		this.yEdge = yEdge;
	}

	/**
	 * Moves the handle to (x, y) with a free aspect ratio.
	 */
	public void updateCrop(float x, float y, RectF imageRect, float snapRadius) {
		if (this == CENTER) {
			move(x, y, imageRect, snapRadius);
			return;
		}
		if (xEdge != null)
			setLength(xEdge, fit(length(xEdge, x), MIN_LENGTH, room(xEdge, imageRect), snapRadius));
		if (yEdge != null)
			setLength(yEdge, fit(length(yEdge, y), MIN_LENGTH, room(yEdge, imageRect), snapRadius));
	}

	/**
	 * Moves the handle to (x, y) keeping width / height at targetAspectRatio. A side handle
	 * resizes the two edges across it evenly around their centre.
	 */
	public void updateCrop(float x, float y, float targetAspectRatio, RectF imageRect, float snapRadius) {
		float minWidth = Math.max(MIN_LENGTH, CropMath.widthFromHeight(MIN_LENGTH, targetAspectRatio));
		float minHeight = CropMath.heightFromWidth(minWidth, targetAspectRatio);
		if (this == CENTER) {
			move(x, y, imageRect, snapRadius);
		} else if (xEdge != null && yEdge != null) {
			// The window follows whichever of the two distances gives the larger window.
			float width = Math.max(length(xEdge, x),
					CropMath.widthFromHeight(length(yEdge, y), targetAspectRatio));
			float maxWidth = Math.min(room(xEdge, imageRect),
					CropMath.widthFromHeight(room(yEdge, imageRect), targetAspectRatio));
			width = fit(width, minWidth, maxWidth, snapRadius);
			setLength(xEdge, width);
			setLength(yEdge, CropMath.heightFromWidth(width, targetAspectRatio));
		} else if (xEdge != null) {
			float maxWidth = Math.min(room(xEdge, imageRect),
					CropMath.widthFromHeight(imageRect.height(), targetAspectRatio));
			float width = fit(length(xEdge, x), minWidth, maxWidth, snapRadius);
			setLength(xEdge, width);
			float height = CropMath.heightFromWidth(width, targetAspectRatio);
			float centerY = (Edge.TOP.getValue() + Edge.BOTTOM.getValue()) / 2;
			place(Edge.TOP, Edge.BOTTOM, centerY - height / 2, height, imageRect, 0);
		} else {
			float maxHeight = Math.min(room(yEdge, imageRect),
					CropMath.heightFromWidth(imageRect.width(), targetAspectRatio));
			float height = fit(length(yEdge, y), minHeight, maxHeight, snapRadius);
			setLength(yEdge, height);
			float width = CropMath.widthFromHeight(height, targetAspectRatio);
			float centerX = (Edge.LEFT.getValue() + Edge.RIGHT.getValue()) / 2;
			place(Edge.LEFT, Edge.RIGHT, centerX - width / 2, width, imageRect, 0);
		}
	}

	/** Moves the window, unchanged in size, so that its centre is at (x, y). */
	private static void move(float x, float y, RectF imageRect, float snapRadius) {
		float width = Edge.getWidth();
		float height = Edge.getHeight();
		place(Edge.LEFT, Edge.RIGHT, x - width / 2, width, imageRect, snapRadius);
		place(Edge.TOP, Edge.BOTTOM, y - height / 2, height, imageRect, snapRadius);
	}

	/**
	 * Sets low to start and high to start + size, kept inside the image. A start outside the image
	 * or within snapRadius of its border goes to the border.
	 */
	private static void place(Edge low, Edge high, float start, float size, RectF imageRect,
			float snapRadius) {
		float min = border(low, imageRect);
		float max = border(high, imageRect) - size;
		if (start - min < snapRadius)
			start = min;
		else if (max - start < snapRadius)
			start = max;
		low.setValue(start);
		high.setValue(start + size);
	}

	/** Snaps length to max within snapRadius, then keeps it between min and max. */
	private static float fit(float length, float min, float max, float snapRadius) {
		if (max - length < snapRadius)
			return max;
		return Math.min(Math.max(length, min), max);
	}

	/** Window length along the edge's axis if the edge were at position. */
	private static float length(Edge edge, float position) {
		return sign(edge) * (position - opposite(edge).getValue());
	}

	/** Longest length along the edge's axis that stays inside the image. */
	private static float room(Edge edge, RectF imageRect) {
		return length(edge, border(edge, imageRect));
	}

	private static void setLength(Edge edge, float length) {
		edge.setValue(opposite(edge).getValue() + sign(edge) * length);
	}

	/** -1 for LEFT and TOP, which lie at the low end of their axis; 1 for RIGHT and BOTTOM. */
	private static float sign(Edge edge) {
		return edge == Edge.LEFT || edge == Edge.TOP ? -1 : 1;
	}

	private static Edge opposite(Edge edge) {
		switch (edge) {
		case LEFT:
			return Edge.RIGHT;
		case TOP:
			return Edge.BOTTOM;
		case RIGHT:
			return Edge.LEFT;
		default:
			return Edge.TOP;
		}
	}

	/** The image side on the same side as the edge. */
	private static float border(Edge edge, RectF imageRect) {
		switch (edge) {
		case LEFT:
			return imageRect.left;
		case TOP:
			return imageRect.top;
		case RIGHT:
			return imageRect.right;
		default:
			return imageRect.bottom;
		}
	}
}
