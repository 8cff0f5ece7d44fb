/*
 * Declares an empty final class with no fields or methods.
 */
package cn.velderio.res;

public final class ResourceRoot
{
}
