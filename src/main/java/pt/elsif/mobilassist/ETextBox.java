/*
 * An EditText that turns a null text into an empty string and swaps every apostrophe for a
 * backtick after each text change, whether it was typed, pasted or set from code. Each constructor
 * installs the watcher through Init.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

public class ETextBox extends EditText {

    public ETextBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public ETextBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    public ETextBox(Context context) {
        super(context);
        Init();
    }


    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // setText(CharSequence) also goes through this overload, so a null passed to setText
        // displays as empty.
        if (text == null) {
            text = "";
        }

        super.setText(text, type);
    }

    private void Init() {
        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The setText inside afterTextChanged runs this watcher again, but the second pass
                // finds no apostrophe, so the recursion stops. For example, "it's" becomes "it`s",
                // with the cursor moved to the end at 4, even if the apostrophe was typed in the
                // middle.
                if (ETextBox.this.getText().toString().contains("'")) {
                    ETextBox.this.setText(ETextBox.this.getText().toString().replace("'", "`"));
                    ETextBox.this.setSelection(ETextBox.this.getText().toString().length());
                }


            }
        });
    }
}
