/*
 * Indexed, read-only list of categories, implemented by CategoryCatalog.
 */
package cn.velderio.yueduqi.model.discover;

public interface CategoryList {
    CategoryInfo get(int index);

    int size();
}
