/*
 * Board item kinds paired with their numeric server codes.
 */
package cn.velderio.yueduqi.model.bookclub;

public enum BoardType {
    kUnknown(0),
    kGrabBookView(5),
    kTalkAboutView(6);

    private int code;

    private BoardType(int code) {
        this.code = code;
    }

    /**
     * Linear search over the values; any code without a match, for example 3, maps to kUnknown
     * instead of failing.
     */
    public static BoardType fromCode(int code) {
        for (BoardType type : BoardType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return kUnknown;
    }

    public int getCode() {
        return code;
    }
}
