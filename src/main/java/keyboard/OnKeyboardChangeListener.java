/*
 * Callback taking the keyboard's height and the visible height on change.
 */
package keyboard;

public interface OnKeyboardChangeListener {
    void onKeyboardChanged(int keyboardHeight, int visibleHeight);
}
