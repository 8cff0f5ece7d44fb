/*
 * Base type for the extra arguments attached to a top message; it declares no fields of its own.
 */
package cn.velderio.yueduqi.model.bookclub;

public class MessageArgs {
}
