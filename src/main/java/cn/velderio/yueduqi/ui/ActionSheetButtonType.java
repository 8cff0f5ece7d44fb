/*
 * Button styles for ActionSheet.addButton, which picks a text color and background for each
 * constant.
 */
package cn.velderio.yueduqi.ui;

public enum ActionSheetButtonType {
    kDestructAction,
    kCancelAction,
    kOtherAction,
    kShareAction,
    kNone
}
