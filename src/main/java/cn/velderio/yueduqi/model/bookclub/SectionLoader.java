/*
 * Abstract loader contract: start a load, read the loaded sections, and register one callback for
 * the outcome.
 */
package cn.velderio.yueduqi.model.bookclub;

import java.util.ArrayList;

public abstract class SectionLoader {
    public abstract ArrayList getSections();

    public abstract void load();

    public abstract void setListener(LoadCallback callback);
}
