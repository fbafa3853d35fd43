/*
 * A Dialog made with a given theme resource, which the app's dialogs extend.
 */
package cn.meldezo.app.control.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * Shared base of the app's dialogs: a Dialog built with the given theme.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
