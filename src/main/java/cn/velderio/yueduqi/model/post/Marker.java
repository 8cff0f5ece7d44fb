/*
 * Empty interface that declares no methods.
 */
package cn.velderio.yueduqi.model.post;

public interface Marker {
}
