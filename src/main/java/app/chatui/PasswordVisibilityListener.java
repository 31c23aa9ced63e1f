/*
 * Switches the password field's input type when the show-password box changes.
 */
package app.chatui;

import android.text.InputType;
import android.widget.CompoundButton;

public class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

    public final AuthDialogFragment owner;

    public PasswordVisibilityListener(final AuthDialogFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(final CompoundButton btn, final boolean isChecked) {
        // Checked sets only the password variation, 128, with no class bits; unchecked adds
        // TYPE_CLASS_TEXT, giving 1 | 128 = 129.
        final int inputType =
                isChecked ? InputType.TYPE_TEXT_VARIATION_PASSWORD
                        : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        owner.passwordEdit.setInputType(inputType);
    }
}
