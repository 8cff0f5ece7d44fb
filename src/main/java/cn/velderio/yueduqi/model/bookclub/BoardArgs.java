/*
 * Base type for the extra arguments attached to a board item; it declares no fields of its own.
 */
package cn.velderio.yueduqi.model.bookclub;

public class BoardArgs {

}
