/*
 * An EditText that holds an int in m_value, showing it with locale digit grouping when unfocused
 * and as the bare number while being edited. Losing focus, or calling _getValor while focused,
 * parses the text, clamps it to m_minimo..m_maximo and reformats it, while _setValor clamps a
 * value given in code. Every reformat notifies onInteiroChangedListener, and out-of-range or
 * unreadable input gives a failure sound and a toast. Disabling switches the input type to none,
 * and _resetInputType restores it.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormatSymbols;

public class Inteiro extends EditText {

    /**
     * Used by _resetInputType: signed whole numbers, as Integer.valueOf reads them.
     */
    public static int InteiroInputType = InputType.TYPE_CLASS_NUMBER
            | InputType.TYPE_NUMBER_FLAG_SIGNED;

    private Context m_ctx;
    /**
     * The last accepted value; the text is only a display of it and may differ while the field has
     * focus.
     */
    private int m_value = 0;

    public Inteiro(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_ctx = context;
        Init();

    }

    public Inteiro(Context context) {
        super(context);
        m_ctx = context;
        Init();

    }

    public Inteiro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_ctx = context;
        Init();

    }

    /**
     * Bounds start at the full int range, so nothing is clamped until one is set.
     */
    private int m_minimo = Integer.MIN_VALUE;
    private int m_maximo = Integer.MAX_VALUE;

    private onInteiroChangedListener onInteiroChange = null;

    public interface onInteiroChangedListener {
        void onInteiroChanged(View view);
    }

    public void setOnInteiroChangedListener(onInteiroChangedListener listener) {
        onInteiroChange = listener;
    }

    private void Init() {

        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);

        this.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_FLAG_SIGNED);

        this.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Zero is shown as an empty field, and CheckInput reads an empty field back as 0.
                if (hasFocus) {
                    // mostrar apenas o número
                    if (m_value == 0)
                    {
                        Inteiro.this.setText("");
                    } else {
                        Inteiro.this.setText(String.valueOf(m_value));
                    }
                } else {
                    try {
                        CheckInput();
                        FormatValue();
                    } catch (Exception e) {
                        // Any exception while reading or formatting falls back to the last stored
                        // value, redrawn through _setValor.
                        _setValor(m_value);
                    }

                }
            }
        });

        FormatValue();

    }

    private void CheckInput() {

        int res=0;
        // The grouped digits FormatValue writes (also while focused, from _getValor and _setValor)
        // must read back.
        String strValue = getEditableText().toString().replace(String.valueOf(DecimalFormatSymbols.getInstance().getGroupingSeparator()), "");
        // Example with ',' as the grouping separator: "12,345" becomes "12345" and reads as 12345.
        // Both this separator and the "%,d" format come from the default locale.
        if (strValue.equals(""))
        {
            strValue = "0";
        }

        try {
            res = Integer.valueOf(strValue);

        } catch (Exception e) {
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "EValor não reconhecido (" + strValue, Toast.LENGTH_SHORT).show();
        }

        m_value = CheckMinimoMaximo(res);
    }

    /**
     * Example with bounds 1..10: 15 becomes 10 and 0 becomes 1, each with a sound and a toast. If
     * minimo is above maximo, the minimum check runs last and wins.
     */
    private int CheckMinimoMaximo(int res)
    {
        if (res > m_maximo) {
            res = m_maximo;
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor máximo é " + String.valueOf(m_maximo) + "!", Toast.LENGTH_SHORT).show();
        }

        if (res < m_minimo) {
            res = m_minimo;
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor mínimo é " + String.valueOf(m_minimo) + "!", Toast.LENGTH_SHORT).show();
        }
        return res;
    }

    private void FormatValue() {
        // Replaces whatever was typed with the grouped form; the listener fires even when the
        // value did not change.
        setText(String.format("%,d", m_value));

        if (onInteiroChange != null) {
            onInteiroChange.onInteiroChanged(this);
        }

    }

    /**
     * While focused, the typed text is applied first, so the returned value matches what is on
     * screen.
     */
    public int _getValor() {
        if (hasFocus() == true) {
            CheckInput();
            FormatValue();
        }
        return m_value;

    }

    /**
     * Clamps exactly as CheckMinimoMaximo does, then formats even if the field has focus.
     */
    public void _setValor(int valor) {
        if (valor > m_maximo) {
            valor = m_maximo;
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor máximo é " + String.valueOf(m_maximo) + "!", Toast.LENGTH_SHORT).show();
        }
        if (valor < m_minimo) {
            valor = m_minimo;
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor mínimo é " + String.valueOf(m_minimo) + "!", Toast.LENGTH_SHORT).show();
        }

        this.m_value = valor;
        FormatValue();

    }

    public int _getMinimo() {
        return m_minimo;
    }

    /**
     * Only stores the bound; the current value is not re-clamped until the next CheckInput or
     * _setValor.
     */
    public boolean _setMinimo(int v) {
        boolean ok = false;
        try {
            this.m_minimo = v;
            ok = true;
        } catch (Exception e) {
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor mínimo é " + String.valueOf(Integer.MIN_VALUE), Toast.LENGTH_SHORT).show();
        }
        return ok;

    }


    public int _getMaximo() {
        return m_maximo;
    }

    public boolean _setMaximo(int v) {
        boolean ok = false;
        try {
            this.m_maximo = v;
            ok = true;
        } catch (Exception e) {
            VibraSounds.Play_Fail(m_ctx);
            Toast.makeText(m_ctx, "O valor máximo é " + String.valueOf(Integer.MAX_VALUE), Toast.LENGTH_SHORT).show();
        }
        return ok;

    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling does not restore the input type, so call _resetInputType after
        // setEnabled(true), because it does nothing while the field is disabled.
        if (!enabled) {
            _setInputTypeToNull();
        }
        super.setEnabled(enabled);
    }

    public void _setInputTypeToNull() {
        setInputType(InputType.TYPE_NULL);
    }

    public void _resetInputType() {
        if (isEnabled() == false) {
            return;
        }
        setInputType(InteiroInputType);
    }

}
