/*
 * Holds int identifiers for custom view attributes: the ids under which attributes declared for
 * the app's own views are looked up when a view reads its XML settings. Every constant shares the
 * 0x7f01 prefix.
 */
package cn.velderio.yueduqi;

public final class R$attr {
    /**
     * The ids cover 0x7f010000 through 0x7f010029, each value once, 42 entries in all. The listing
     * is not in numeric order: segmentMargin holds the lowest value, 0x7f010000, though it appears
     * twelfth.
     */
    public static final int defaultImage=0x7f010008;
    public static final int faceHeight=0x7f01000a;
    public static final int faceWidth=0x7f010009;
    public static final int videoImage=0x7f01000b;
    public static final int maxImageHeight=0x7f010007;
    public static final int maxImageWidth=0x7f010006;
    public static final int lineSpacing=0x7f010005;
    public static final int linkColor=0x7f010004;
    public static final int textColor=0x7f010003;
    public static final int textSize=0x7f010002;
    public static final int textPadding=0x7f010001;
    public static final int segmentMargin=0x7f010000;
    public static final int adpMode=0x7f01000c;
    public static final int adpHeaderNeedRefreshDelta=0x7f01000d;
    public static final int adpFooterNeedRefreshDelta=0x7f01000e;
    public static final int adpHeaderHeight=0x7f01000f;
    public static final int adpHeaderDurationTime=0x7f010010;
    public static final int adpFooterDurationTime=0x7f010011;
    public static final int direction=0x7f010012;
    public static final int max_height=0x7f010013;
    public static final int threshold_height=0x7f010014;
    public static final int refresher_head=0x7f010015;
    public static final int refresher_content=0x7f010016;
    public static final int empty_view=0x7f010017;
    public static final int spacing=0x7f010018;
    /**
     * selector (0x7f01001a) is listed before drawable (0x7f010019), so code that assumes names
     * listed next to each other have ascending ids would get these two reversed.
     */
    public static final int selector=0x7f01001a;
    public static final int drawable=0x7f010019;
    public static final int autoHide=0x7f01001b;
    public static final int count=0x7f01001c;
    public static final int is_checked=0x7f01001d;
    public static final int bottomRes=0x7f01001e;
    public static final int btnPressedRes=0x7f01001f;
    public static final int btnUnpressedRes=0x7f010020;
    public static final int btnFrameRes=0x7f010021;
    public static final int maskRes=0x7f010022;
    public static final int ratio=0x7f010023;
    public static final int title=0x7f010024;
    public static final int leftImage=0x7f010025;
    public static final int rightImage=0x7f010026;
    public static final int leftBnText=0x7f010027;
    public static final int rightBnText=0x7f010028;
    public static final int back_bn=0x7f010029;
}
