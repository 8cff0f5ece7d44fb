/*
 * Receives the index that was given to ActionSheet.addButton when that button is clicked.
 */
package cn.velderio.yueduqi.ui;

public interface ActionSheetListener {
    public void onButtonClicked(int index);
}
