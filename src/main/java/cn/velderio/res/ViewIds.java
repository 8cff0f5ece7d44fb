/*
 * Holds fixed int identifiers under readable names, in blank-line groups: two waiting entries,
 * four navbar and hub entries, imgRefreshing with three head_ entries, two progress entries and
 * rootView.
 */
package cn.velderio.res;

public final class ViewIds
{
	public static final int waitingImg = 0x7f0a0141;

	public static final int waitingDlgMessage = 0x7f0a0142;

	public static final int bnNavbarLeft = 0x7f0a014a;
	public static final int bnNavbarRight = 0x7f0a014b;
	public static final int vgNavbarTitle = 0x7f0a014c;
	public static final int view_progress_hub = 0x7f0a014d;

	public static final int imgRefreshing = 0x7f0a0333;
	public static final int head_contentLayout = 0x7f0a037a;
	public static final int head_arrowImageView = 0x7f0a037b;
	public static final int head_tipsTextView = 0x7f0a037c;

	public static final int textProgress = 0x7f0a034e;
	public static final int imageProgress = 0x7f0a034d;
	
	public static final int rootView = 0x7f0a0023;
}
