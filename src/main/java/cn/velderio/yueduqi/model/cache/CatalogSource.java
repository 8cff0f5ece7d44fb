/*
 * Chapter-list operations a reader uses: titles and count, the reading index and current chapter
 * id, refresh checks and listener registration.
 */
package cn.velderio.yueduqi.model.cache;

public interface CatalogSource {
    void addListener(ProgressListener listener);

    boolean needsRefresh();

    int readingIndex();

    String titleAt(int index);

    int count();

    void setReadingIndex(int index);

    int currentChapterId();

    boolean requestCatalog();

    void removeListener(ProgressListener listener);
}
