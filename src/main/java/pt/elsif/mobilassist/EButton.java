package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

/**
 * Botão com texto de ajuda: com _setTooltipText(texto, true), um toque longo mostra o texto.
 */
public class EButton extends Button {

	private Context mctx;
	private String m_tooltip = "";
	private boolean m_showtooltip = false;

	public EButton(Context context) {
		super(context);
		Init(context);
	}

	public EButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		mctx = context;
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a text to show, the long press is left to the normal handling.
				if (!m_showtooltip || m_tooltip.length() == 0) return false;
				Toast.makeText(mctx, m_tooltip, Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	public void _setTooltipText(String texto, boolean mostra) {
		m_tooltip = (texto == null) ? "" : texto;
		m_showtooltip = mostra;
	}
}
