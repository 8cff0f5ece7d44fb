/*
 * Empty marker interface; BookClubDetail implements it, and it declares no methods.
 */
package cn.velderio.yueduqi.model.bookclub;

public interface DetailMarker {

}
