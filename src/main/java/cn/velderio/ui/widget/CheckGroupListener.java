/*
 * Receives the group and the view id of its newly selected member.
 */
package cn.velderio.ui.widget;

public interface CheckGroupListener
{
    void onSelected(CheckGroup view, int viewId);
}
