/*
 * Kinds of recommendation list; each constant carries an integer code from 1 to 3.
 */
package cn.velderio.yueduqi.model.favorite;

public enum RecommendType {
    kHot(1),
    kNew(2),
    kTag(3);

    RecommendType(int code) {
        this.code = code;
    }
    private int code;
}
