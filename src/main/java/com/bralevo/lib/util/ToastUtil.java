/*
 * Shows a message as a short toast through ToastHelper, using the application context.
 */
package com.bralevo.lib.util;

import com.bralevo.App;
import com.utils.ToastHelper;

public class ToastUtil {

    public static void show(String message) {
        ToastHelper.INSTANCE.shortToast(App.getContext(), message);
    }
}
