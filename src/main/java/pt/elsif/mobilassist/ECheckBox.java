package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox que dá o seu estado como inteiro, como o serviço o recebe.
 */
public class ECheckBox extends CheckBox {

	public ECheckBox(Context context) {
		super(context);
	}

	public ECheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 1 quando marcada, 0 quando não. */
	public int _Value() {
		return isChecked() ? 1 : 0;
	}
}
