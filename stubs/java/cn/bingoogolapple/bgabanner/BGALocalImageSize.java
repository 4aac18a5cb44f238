/*
 * Stand-in for cn.bingoogolapple:bga-banner (not served by any registry here): the size bounds
 * a banner decodes its local images to (max width/height, min width/height, in px).
 */
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {

	private int maxWidth;
	private int maxHeight;
	private float minWidth;
	private float minHeight;

	public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public float getMinWidth() {
		return minWidth;
	}

	public float getMinHeight() {
		return minHeight;
	}
}
