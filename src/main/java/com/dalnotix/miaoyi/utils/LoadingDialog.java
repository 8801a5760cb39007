/*
 * showProgress and hideProgress must be used as a pair. The first shows the dialog and starts the
 * rotation from R.anim.loading_dialog_progressbar. The second stops the animation and dismisses
 * the dialog. The content is a single ImageView holding the platform's sync icon, set up once in
 * the constructor.
 */
package com.dalnotix.miaoyi.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dalnotix.miaoyi.R;

/**
 * 加载动画：a borderless dialog with a spinning image, shown while a reading is uploaded.
 */
public class LoadingDialog extends Dialog {
    private ImageView img;

    public LoadingDialog(Context context) {
        super(context);
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView. The transparent background drops the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        img = new ImageView(context);
        img.setImageResource(android.R.drawable.ic_popup_sync);
        setContentView(img);
    }

    public void showProgress() {
        show();
        img.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_dialog_progressbar));
    }

    public void hideProgress() {
        // The animation is cleared before dismiss, so the image does not keep animating on a
        // hidden window.
        img.clearAnimation();
        dismiss();
    }
}
