/*
 * Callback ActionSheet invokes with the index of the tapped button.
 */
package cn.velderio.ui.widget;

public interface ActionSheetListener 
{
    public void onButtonClicked(int index);
}
