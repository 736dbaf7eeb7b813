/*
 * A RadioButton subclass whose three constructors only forward to the platform ones, so it adds
 * nothing to a plain RadioButton and can be used in layouts under its own name.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class ERadioButton extends RadioButton {

    public ERadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ERadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ERadioButton(Context context) {
        super(context);
    }
}
