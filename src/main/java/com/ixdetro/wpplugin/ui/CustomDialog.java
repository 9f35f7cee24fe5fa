/*
 * A themed modal dialog that inflates the permission layout, sizes its window to three quarters of
 * the screen width and shows a message with OK and cancel buttons. All setup runs inside the
 * constructor: inflate, set the content, size the window, then bind the views. Because of that,
 * setMessage and setOk can be chained right after new. Either button dismisses the dialog first
 * and then passes the choice to the optional callback set through setOnDialogButtonClick.
 */
package com.ixdetro.wpplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdetro.wpplugin.R;

public class CustomDialog extends Dialog implements View.OnClickListener {
    private TextView btnCancel;
    private TextView btnOK;
    private TextView tvMsg;

    /**
     * Optional listener; while it is null, both buttons only dismiss the dialog.
     */
    private OnDialogButtonClick onDialogButtonClick;


    public CustomDialog(@NonNull Context context) {
        // Falls back to the DialogStyle theme when no theme is given.
        this(context, R.style.DialogStyle);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        // Inflated with a null parent, so the width comes from the window attributes set next
        // rather than from a parent.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
        setContentView(view);
        setWindowSize(context);
        initView(view);
    }


    private int getScreenWidth(Context context) {
        // Uses the application context's window manager; if that service is unavailable, the width
        // comes from the resource display metrics instead.
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return context.getResources().getDisplayMetrics().widthPixels;
        } else {
            Point point = new Point();
            // On API 17 and above getRealSize includes areas taken by system bars, while the older
            // getSize excludes them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }
            return point.x;
        }
    }


    private void setWindowSize(Context context) {
        // Touches outside the window do not close the dialog, so the two buttons are the on-screen
        // way out.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // For example, a 1080-pixel-wide screen gives 1080 × 0.75 = 810 pixels; the height follows
        // the content.
        params.width = (int) (getScreenWidth(context) * 0.75f);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }


    private void initView(View view) {
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnOK = view.findViewById(R.id.btn_ok);
        tvMsg = view.findViewById(R.id.tv_message);
        btnCancel.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }


    /**
     * Returns this, so configuration calls can be chained before show().
     */
    public CustomDialog setOnDialogButtonClick(OnDialogButtonClick onDialogButtonClick) {
        this.onDialogButtonClick = onDialogButtonClick;
        return this;
    }

    public CustomDialog setMessage(String msg){
        if (tvMsg != null)
            tvMsg.setText(msg);
        return this;
    }
    public CustomDialog setOk(String text){
        if (btnOK !=  null){
            btnOK.setText(text);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the callback, so the dialog is already closing whatever the
        // callback does, even if it throws.
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                if (onDialogButtonClick != null)
                    onDialogButtonClick.onCancel();
                break;
            case R.id.btn_ok:
                this.dismiss();
                if (onDialogButtonClick != null)
                    onDialogButtonClick.onOk();
                break;
        }

    }

    /**
     * Both methods must be implemented; callers leave the one they don't need empty.
     */
    public interface OnDialogButtonClick {
        void onCancel();

        void onOk();
    }
}
