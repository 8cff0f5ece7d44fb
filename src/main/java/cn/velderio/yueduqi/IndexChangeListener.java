/*
 * A callback that receives a changed index as an int.
 */
package cn.velderio.yueduqi;

public interface IndexChangeListener {
    void onIndexChanged(int index);
}
