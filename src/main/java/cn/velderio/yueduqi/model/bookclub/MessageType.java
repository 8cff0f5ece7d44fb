/*
 * Top message kinds with their server codes; fromCode scans the values and maps any code without a
 * match, such as 7, to kUnknown, whose own code is -1.
 */
package cn.velderio.yueduqi.model.bookclub;

public enum MessageType {
    kUnknown(-1),
    kMessage(0),
    kChapter(1),
    kRank(2);

    private int code;

    private MessageType(int code) {
        this.code = code;
    }

    public static MessageType fromCode(int code) {
        for (MessageType type : MessageType.values()) {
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
