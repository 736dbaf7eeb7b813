/*
 * An ImageButton holding a two-state flag, m_Status, where 0 is off and 1 is on, and showing
 * m_on_res or m_off_res to match. Each click flips the flag, redraws the image and calls
 * onClicouListener. _setChecked sets the state directly and notifies only when asked. Init starts
 * with the launcher icon for both states, so callers give real images through _setImg.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class EToggleButton extends ImageButton {

    Context mctx;
    EToggleButton thisInstance;

    public interface onClicouListener {
        public abstract void onClicou();
    }

    /**
     * Null until set. The listener takes no arguments, so it reads the new state through
     * _isChecked.
     */
    private onClicouListener onClicou = null;

    public void setOnClicouListener(onClicouListener listener)
    {
        onClicou = listener;
    }


    public EToggleButton(Context context) {
        super(context);
        mctx = context;
        thisInstance = this;
        Init();
    }

    public EToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mctx = context;
        thisInstance = this;
        Init();
    }

    public EToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mctx = context;
        thisInstance = this;
        Init();
    }


    /**
     * Resource ids read by setImagens on every redraw.
     */
    int m_on_res, m_off_res;

    /**
     * Holds only 0 or 1, because both the click flip and _setChecked keep it there.
     */
    int m_Status = 0;

    private void Init() {

        // An exception here is printed and Init goes on to draw the image and attach the click
        // listener.
        try {
            if (Funcoes.boolean_IsBigDisplay())
                _setImg(R.drawable.ic_launcher, R.drawable.ic_launcher);
            else
                _setImg(R.drawable.ic_launcher, R.drawable.ic_launcher);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setImagens();

        thisInstance.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Flips 0 to 1 and 1 to 0.
                m_Status = 1 - m_Status;
                setImagens();
                if (thisInstance.onClicou != null) thisInstance.onClicou.onClicou();

            }
        });


    }

    /**
     * Redraws at once, so a new pair of images shows for the current state without waiting for a
     * click.
     */
    public void _setImg(int on, int off) {
        m_on_res = on;
        m_off_res = off;
        setImagens();

    }


    private void setImagens() {

        if (m_Status == 0) {
            thisInstance.setImageResource(m_off_res);
        } else {
            thisInstance.setImageResource(m_on_res);
        }

    }

    /**
     * With Notify false, code can set the state without triggering the listener. A true value
     * gives 1 and a false value gives 0.
     */
    public void _setChecked(boolean val, boolean Notify) {
        if (val) {
            m_Status = 1;
        } else {
            m_Status = 0;
        }
        setImagens();
        if (Notify) if (thisInstance.onClicou != null) thisInstance.onClicou.onClicou();

    }

    public boolean _isChecked() {
        return (m_Status == 1);
    }
}
