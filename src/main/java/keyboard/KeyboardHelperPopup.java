package keyboard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import layout.GlobalLayoutListener;

import uk.co.mxdata.bostonsubway.R;

public final class KeyboardHelperPopup extends PopupWindow {
    public final Activity activity;
    public final View contentView;
    public int keyboardHeight = 0;
    public OnKeyboardChangeListener listener;
    public final View popupView;

    public KeyboardHelperPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        View view = ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.keyboard_helper, null, false);
        this.popupView = view;
        setContentView(view);
        // 21 is SOFT_INPUT_ADJUST_RESIZE (16) plus SOFT_INPUT_STATE_ALWAYS_VISIBLE (5), so the
        // popup is resized when the keyboard opens.
        setSoftInputMode(21);
        // INPUT_METHOD_NEEDED lets the popup sit behind the keyboard.
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        this.contentView = activity.findViewById(android.R.id.content);
        // Zero width keeps the popup unseen, while full height (MATCH_PARENT) lets the resize
        // show the keyboard's size.
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, 1));
    }
}
