/*
 * Draws the whole page, or only the part above or below a split y.
 */
package cn.velderio.yueduqi.ui.read;

public enum DrawMode {
	kDrawFull, kDrawTop, kDrawBottom
}
