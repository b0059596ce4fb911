/*
 * A dialog that uses the given view as its whole content under the given style; the five-argument
 * form ignores width and height and just delegates.
 */
package com.peltalix.duoraorder_version1.customView;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义布局的对话框, 调用处在 show() 之后自己查找布局里的控件
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, View layout, int style) {
        super(context, style);
        setContentView(layout);
    }

    /**
     * 宽高目前都传 0, 窗口按布局大小居中显示
     */
    public MyDialog(Context context, int width, int height, View layout, int style) {
        this(context, layout, style);
    }
}
