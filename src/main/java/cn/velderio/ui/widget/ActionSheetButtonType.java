/*
 * Button styles for ActionSheet; kNone marks that no button precedes.
 */
package cn.velderio.ui.widget;

public enum ActionSheetButtonType 
{
    kDestructAction,
    kCancelAction,
    kOtherAction,
    kNone
}
