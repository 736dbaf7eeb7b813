package pt.elsif.mobilassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Numeric text field holding a double in m_value. Unfocused it shows locale grouping and m_numdec
 * decimals; focused it shows plain text with '.' as the decimal point. With m_editonalert set, a
 * touch edits the value in a dialog instead.
 */
public class EValor extends EditText {

	/**
	 * Restored by setEnabled and _resetInputType, so it must stay the same signed-decimal type
	 * that Init sets.
	 */
	public static int ValorInputType = InputType.TYPE_CLASS_NUMBER
			| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
	
	public interface onValorChangedListener {
		public void onValorChanged(View view);
	}

	public interface onValorAlertWithTagListener {
		public void onValorAlertWithTag(double valoralert, Object tagObj);
	}

	public interface onValorAlertListener {
		public void onValorAlert(double valoralert);
	}

	/**
	 * Lets the anonymous listeners reach the outer field.
	 */
	private EValor thisInstance;
	private AlertDialog.Builder alertbuilder;
	private String m_TituloDlgEdit = "Editar";
	private double m_value = 0;
	private int m_numdec = 4;
	private boolean m_editonalert;
	private String m_decsep = "";
	private String m_thousep = "";
	private boolean m_AlertValue;
	private boolean m_onRetAlert;
	private onValorAlertWithTagListener onValorWithTagAlert = null;
	private onValorChangedListener onValorChange = null;
	private onValorAlertListener onValorAlert = null;

	public EValor(Context context) {
		super(context);
		Init();
	}

	public EValor(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init();
	}

	public EValor(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}

	public String _getTituloDialogEdit() {
		return this.m_TituloDlgEdit;
	}

	public void _setTituloDialogEdit(String _tituloDlgEdit) {
		this.m_TituloDlgEdit = _tituloDlgEdit;
	}

	/** Bind an interface to get notified when the value of this {@link EValor} changes.
	 * 
	 * @param onValorChangedListener, a sub class of {@link EValor.onValorChangedListener}  */
	public void setOnValorChangedListener(onValorChangedListener onValorChangedListener) {
		this.onValorChange = onValorChangedListener;
	}

	/** Bind an interface to get notified when this {@link EValor}Alert value changes.
	 * 
	 * @param onValorAlert, a sub class of {@link EValor.onValorAlertListener}  */
	public void setOnValorAlertListener(onValorAlertListener onValorAlert) {
		this.onValorAlert = onValorAlert;
	}

	/** Bind an interface to get notified when this {@link EValor}Alert value changes. Object associated is treated as a TAG
	 * 
	 * @param onValorAlertWithTag, a sub class of {@link EValor.onValorAlertWithTagListener}  */
	public void setOnValorAlertWithTagListener(onValorAlertWithTagListener onValorAlertWithTag) {
		this.onValorWithTagAlert = onValorAlertWithTag;
	}

	private void Init() {
		this.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		this.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		// CheckInput and PreparaTextoInput strip these exact separators, so they must match what
		// getFormatedString writes, or the formatted text cannot be read back.
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.getDefault());
		m_thousep = String.valueOf(dfs.getGroupingSeparator());
		m_decsep = String.valueOf(dfs.getDecimalSeparator());
		thisInstance = this;
		
		this.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Editable ed = getEditableText();
				String txt = ed.toString();
				
				// Somente substitui os separadores
				if (txt.contains(m_thousep) && txt.contains(m_decsep)) {
					// Remove separador dos milhares
					PreparaTextoInput();
					return true;
				}
					
				return false;
			}
		});
		
		this.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// Without dialog mode, focus swaps to plain text and selects it all, so typing
				// replaces the whole value.
				if (hasFocus) {
					if (m_editonalert) {
						thisInstance.setText(getFormatedString());
					} else {
						PreparaTextoInput();
						// Ativa o selectAll
						selectAll();
					}
				} else {
					// A parse failure inside CheckInput gives 0. Text like "1e999" becomes
					// Infinity, BigDecimal throws, and the previous m_value is restored here.
					try {
						CheckInput();
						FormatValue();
					} catch (Exception e) { 
						_setValor(m_value);
					}
				}				
			}
		});

		FormatValue();		
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!enabled) {
			_setInputTypeToNull();
		} else {
			this.setInputType(ValorInputType);
		}
		super.setEnabled(enabled);
	}


	public void _setInputTypeToNull() {
		this.setInputType(InputType.TYPE_NULL);
	}
	
	public void _resetInputType() {
		if (!this.isEnabled()) return;
		this.setInputType(ValorInputType);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (m_editonalert) {			
			if (this.isEnabled()) {
				// A non-null builder means a dialog is already open. It is reset on Ok, Cancelar
				// and cancel, so repeated touch events do not stack dialogs.
				if (alertbuilder == null) {
					alertbuilder = new AlertDialog.Builder(this.getContext());
					final EValor val = new EValor(this.getContext());
					
					val._setNumDec(m_numdec);
					alertbuilder.setView(val);
					val._resetInputType();
					val._setValor(thisInstance.m_value);
					val._setAlertValue(true);

					final Object tag = thisInstance.getTag();
					alertbuilder.setTitle(m_TituloDlgEdit);

					alertbuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Suppresses FormatValue's callback inside _setValor, so
							// onValorChanged fires once, from the line below.
							m_onRetAlert = true;
							thisInstance.m_value = val._getValor();
							thisInstance._setValor(val._getValor());
							thisInstance.setText(thisInstance.getFormatedString());
							if (thisInstance.onValorChange != null) thisInstance.onValorChange.onValorChanged(thisInstance);
							if (thisInstance.onValorAlert != null) thisInstance.onValorAlert.onValorAlert(val._getValor());
							if (thisInstance.onValorWithTagAlert != null) thisInstance.onValorWithTagAlert.onValorAlertWithTag(val._getValor(), tag);
							m_onRetAlert = false;
							// Deixa disponivel o objecto
							alertbuilder  = null;
						}
					});

					alertbuilder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertbuilder  = null;
						}
					});	

					alertbuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							alertbuilder  = null;
						}
					});	
					
					final AlertDialog dial = alertbuilder.create();
					dial.setOnShowListener(new DialogInterface.OnShowListener() {
						
						@Override
						public void onShow(DialogInterface arg0) {
							InputMethodManager imm = (InputMethodManager) val.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(val, InputMethodManager.SHOW_IMPLICIT);						
						}
					});
					dial.show();

					// The keyboard action key presses Ok.
					val.setOnEditorActionListener(new TextView.OnEditorActionListener() { 

						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							dial.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
							return false;
						}
					});
				}				
				
			}
		}
		// Activa selectAll()

		selectAll();
		
		// If the field is disabled, _resetInputType leaves TYPE_NULL in place.
		if (this.getInputType() == InputType.TYPE_NULL) {
			_resetInputType();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Reads the text into m_value; empty text gives 0. Thousands separators must be removed before
	 * the decimal one becomes '.', or that '.' would be stripped too. Example: "1.234,565" gives
	 * "1234,565", then "1234.565".
	 */
	private void CheckInput() {
		Editable ed = this.getEditableText();
		double newvalor = 0;

		String oriVal = ed.toString().trim();
		if (!oriVal.equals("")) {
			try {

				// Converte caracteres. The plain text (PreparaTextoInput, typing) has '.' as its
				// decimal point, so a '.' grouping separator is only stripped from formatted text.
				if (!this.m_thousep.equals(".") || oriVal.equals(getFormatedString()))
					oriVal = oriVal.replace(this.m_thousep, "");
				oriVal = oriVal.replace(this.m_decsep, ".");

				// Se tem mais casas e o valor final tem 5 acrescenta 1
				if (oriVal.contains(".") && oriVal.length() > 1) {
					// With m_numdec 2, "1234.565" becomes "1234.5651" and rounds to 1234.57. A
					// typed trailing 5 then rounds up, whatever the binary value of the double.
					if (oriVal.substring(oriVal.indexOf(".")+1).length() > this.m_numdec) {
						String ulti = oriVal.substring(oriVal.length()-1, oriVal.length());
						if (ulti.equals("5")) oriVal = oriVal + "1";			
					} 
				} 
				// Reset amount valor 
				newvalor = new Double(oriVal);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Usa BigDecimal para arredondar a metade com valor par
		BigDecimal bd = new BigDecimal(newvalor);
		// Caps the value at m_numdec decimals; a negative m_numdec also works here.
		bd = bd.setScale(m_numdec, RoundingMode.HALF_EVEN);
		m_value = bd.doubleValue();		
	}

	/**
	 * Same separator order as CheckInput. Does not touch m_value.
	 */
	private void PreparaTextoInput() {
		// Desformata para conversão de tipo
		Editable ed = this.getEditableText();
		String txt = ed.toString();
		// Convert caracteres
		txt = txt.replace(this.m_thousep, "");
		txt = txt.replace(this.m_decsep, ".");
		this.setText(txt);
	}

	/**
	 * m_numdec 2 and 1234.5 give "1,234.50" in an English locale. A negative m_numdec makes the
	 * format throw, which FormatValue catches.
	 */
	private String getFormatedString() {
		// Format String com ','
		return String.format("%,." + m_numdec + "f", m_value);
	}

	private void FormatValue() {
		try {
			this.setText(getFormatedString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every format notifies the change listener, except while an Ok from the dialog is
		// applied.
		if (!m_onRetAlert) {
			if (this.onValorChange != null) {
				this.onValorChange.onValorChanged(this);
			}			
		}
	}
	
	/** Define se o valor é alterado numa caixa de edicao aberta ao tocar no componente.
	 * 
	 * @param value
	 *            se true é aberto um dialog por forma a ser inserido o valor
	 */
	public void _setEditOnAlert(boolean value) {
		this.m_editonalert = value;
	}

	public boolean _getEditOnAlert() {
		return this.m_editonalert;
	}

	public void _setAlertValue(boolean value) {
		this.m_AlertValue = value;
	}

	public boolean _getAlertValue() {
		return this.m_AlertValue;
	}

	/**
	 * Devolve o numero de algarismos significativos após a virgula.
	 * 
	 * @return int
	 */
	public int _getNumDec() {
		return m_numdec;
	}

	/**
	 * Define o numero de algarismos significativos após a virgula.
	 */
	public void _setNumDec(int value) {
		// Only redisplays; m_value keeps its stored precision until the next CheckInput.
		m_numdec = value;
		this.FormatValue();
	}

	/**
	 * Returns the value of the {@link EValor}, rounded to the number of decimals
	 * 
	 * @return double a apresentar
	 */
	public double _getValor() {
		// While focused, the text may be newer than m_value, so it is parsed first. This also
		// reformats the text and fires onValorChanged.
		if (this.hasFocus() && !m_onRetAlert) {
			CheckInput();
			FormatValue();
		}
		return Funcoes.double_Arredonda(this.m_value, this.m_numdec);
	}

	/**
	 * Returns the value of the {@link EValor}, rounded to the number of decimals
	 * 
	 * @return double a apresentar
	 */
	public double _getValor(boolean fest) {
		// With fest true the text is always parsed, but not reformatted and no listener is
		// notified.
		if (!fest) {
			if (this.hasFocus() && !m_onRetAlert) {
				CheckInput();
				FormatValue();
			}
		} else {
			CheckInput();
		}
		return Funcoes.double_Arredonda(this.m_value, this.m_numdec);
	}

	/**
	 * Changes the value of the {@link EValor}
	 * 
	 */
	public void _setValor(double vvalue) {
		m_value = vvalue;
		this.FormatValue();
		// Keeps the plain-text form while the user is still editing.
		if (this.hasFocus()) {
			PreparaTextoInput();
		}
	}

}
