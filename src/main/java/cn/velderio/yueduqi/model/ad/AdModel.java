/*
 * Declares an empty public class with no fields or methods.
 */
package cn.velderio.yueduqi.model.ad;

public class AdModel {}
