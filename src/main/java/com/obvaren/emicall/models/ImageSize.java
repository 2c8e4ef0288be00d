package com.obvaren.emicall.models;

/**
 * Size of an image as it will be shown: the stored width and height, swapped when the image is
 * rotated by 90 or 270 degrees.
 */
public class ImageSize {

	private final int width;
	private final int height;

	public ImageSize(int width, int height, int rotation) {
		// Any multiple of 180, 0 included, keeps the order; for example, 90 turns 640x480 into
		// 480x640.
		if (rotation % 180 == 0) {
			this.width = width;
			this.height = height;
		} else {
			this.width = height;
			this.height = width;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
