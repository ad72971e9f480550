/*
 * Builds its whole view in code: a black FrameLayout holding one white TextView pinned
 * bottom-centre. Every setter that changes the tips or the percent redraws that line through
 * updateText. The dialog is not cancelable, so the back key does not close it; only dismissSplash
 * or dismiss does.
 */
package app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The full-screen splash over the game while it loads: one line with the current tip and the
 * loading percent. The tips take turns as the percent grows.
 */
public class SplashDialog extends Dialog {
    private final FrameLayout mRoot;
    private final TextView mText;
    private String[] mTips = new String[0];
    private int mPercent;

    public SplashDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(Color.BLACK);
        mText = new TextView(context);
        mText.setTextColor(Color.WHITE);
        mRoot.addView(mText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setContentView(mRoot);
        updateText();
    }

    private void updateText() {
        // The tip index grows with the percent and is clamped to the last tip. With two tips, 10%
        // gives 10*2/100 = 0 (first), 60% gives 1 (second), and 100% gives 2, clamped to 1.
        String tip = mTips.length == 0 ? "" : mTips[Math.min(mPercent * mTips.length / 100, mTips.length - 1)] + " ";
        mText.setText(tip + mPercent + "%");
    }

    public void setTips(String[] tips) {
        mTips = tips;
        updateText();
    }

    public void setPercent(int percent) {
        mPercent = percent;
        updateText();
    }

    public void setFontColor(int color) {
        mText.setTextColor(color);
    }

    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    public void showTextInfo(boolean show) {
        // INVISIBLE rather than GONE keeps the text's space in the layout.
        mText.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void dismissSplash() {
        dismiss();
    }
}
