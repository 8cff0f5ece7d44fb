package cn.velderio.ui.drawable;

/**
 * Chooses which edge a non-filling EdgeStretchDrawable aligns to vertically.
 */
public enum EdgePosition {
	kTop, //上边缘贴图
	kBottom //下边缘贴图
}
