package cn.velderio.ui.widget.list;

/**
 * The host of a RefreshList: asked whether a pull may start a load, then told to load. It ends the
 * load with RefreshList.onLoadComplete.
 */
public interface RefreshListListener
{
    boolean canLoadMore();

    void onLoadMore();
}
