/*
 * Shows a date on a button and edits it in a DatePickerDialog that also has Cancelar and Limpar
 * buttons. The date is kept in m_ano, m_mes (zero-based, as Calendar uses it) and m_dia, and all
 * three at zero means no date. FormataData turns them into the button text, using a pattern built
 * from the locale, and reports the yyyy-MM-dd text, or an empty string, to the onClicou listener.
 * _setDataAMD and _setDataNow set the date from code, and both end in FormataData.
 */
package pt.elsif.mobilassist;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class Edata extends Button {

	public interface onClicouListener {
		public void onClicou(String data);
	}
	Edata thisInstance;
	private onClicouListener onClicou = null; 
	/**
	 * All three fields at zero means no date; every check here tests whether their sum is zero.
	 */
	private int m_ano = 0;		
	private int m_mes = 0; 	
	private int m_dia = 0;
	private Context mctx;	
	/**
	 * SimpleDateFormat pattern built in Init from the locale's short date style; it stays empty in
	 * the layout editor.
	 */
	private String m_format = "";

	public Edata(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mctx = context;
		Init();
	}
	
	public Edata(Context context, AttributeSet attrs) {
		super(context, attrs);
		mctx = context;
		Init();
	}
	
	public Edata(Context context) {
		super(context);
		mctx = context;
		Init();
	}

	/** Bind an interface to get notified when the date changes.
	 * 
	 * @param onClicouListener, a sub class of {@link onClicouListener}  */
	public void setOnClicouListener(onClicouListener onClicouListener) {
		this.onClicou = onClicouListener;
	}

	private void Init() {

		thisInstance = this;
		
		// In the layout editor Init stops here, so no pattern, click handler or initial text is
		// set.
		if (this.getRootView().isInEditMode()) return;
		
		// Detecta Locale format
		GregorianCalendar dd = new GregorianCalendar(1989, GregorianCalendar.DECEMBER, 31);
		this.m_format = DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(dd.getTime());

		// The sample date's parts are swapped for pattern letters, e.g. 12/31/89 becomes
		// MM/dd/yyyy. A four-digit year is replaced before the 89 rule runs, so it is not matched
		// twice, and a two-digit year is widened to yyyy.
		m_format = m_format.replace("31", "dd");
		m_format = m_format.replace("12", "MM");
		m_format = m_format.replace("1989", "yyyy");
		m_format = m_format.replace("89", "yyyy");
		
		this.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				
				// Faz o request por forma a ficar activo
				Edata.this.setFocusable(true);
				Edata.this.requestFocusFromTouch();
				int ano = m_ano;
				int mes = m_mes;
				int dia = m_dia;
				
				// Deixa a data actual
				if (ano + mes + dia == 0) {
					// With no date set, the picker opens on today, and FormataData still shows the
					// undefined text and sends the listener an empty string.
					GregorianCalendar gc = new GregorianCalendar();
					ano = gc.get(GregorianCalendar.YEAR);
					mes = gc.get(GregorianCalendar.MONTH);
					dia = gc.get(GregorianCalendar.DAY_OF_MONTH);
					FormataData();
				}

				DatePickerDialog DP = new DatePickerDialog(mctx,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker vi,
									int year, int month, int day) {
								// The picker gives a zero-based month, which matches how m_mes is
								// stored.
								m_ano = year;		
								m_mes = month;	
								m_dia = day;
								FormataData();
							}
						}, ano, mes, dia);

				DP.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancelar",new DialogInterface.OnClickListener() {
					// Cancelar leaves the stored date and the text as they were.
					public void onClick(DialogInterface dialog, int id) {}
				});

				DP.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Limpar",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_ano = 0;		
						m_mes = 0;	
						m_dia = 0;
						FormataData();
						}
					});
				// Mostra o DatePicker
				DP.show();
			}
		});
		
		this.FormataData();

	}

	private void FormataData() {
		if (m_ano + m_mes + m_dia == 0) {
			this.setText("N\u00e3o Definida");
			// The listener fires on every call, including clears and dates set from code; it gets
			// an empty string when no date is set.
			if (thisInstance.onClicou != null) thisInstance.onClicou.onClicou("");	
		} else {			
			try {				
					GregorianCalendar ddd = new GregorianCalendar(m_ano, m_mes, m_dia);
					SimpleDateFormat formater = new SimpleDateFormat(m_format);
					this.setText(formater.format(ddd.getTime()));
					if (thisInstance.onClicou != null) {
						thisInstance.onClicou.onClicou(this._getDataAMD());
					}
			} catch (Exception e) {
				// If formatting fails, the exception text is shown on the button.
				this.setText(e.toString());
			}
		}
	}

	
	/**
	 * Retorna a data do componente em formato AAAA-MM-DD
	 */
	public String _getDataAMD() {
		String retval = "";
		// Returns an empty string when no date is set. Otherwise the zero-based month prints one
		// higher, so m_mes 0 gives 01.
		if (m_ano + m_dia + m_mes == 0) {
			return retval;
		}
		try {			
			GregorianCalendar N = new GregorianCalendar(m_ano, m_mes, m_dia);
		
			retval = (String) android.text.format.DateFormat.format("yyyy-MM-dd", N);
		} catch (Exception e) {
			// If it fails, the exception text is returned in place of a date.
			retval = e.toString();
		}

		return retval;
	}

	/**
	 * Define a data do componente com a data agora
	 */

	public void _setDataNow() {
		GregorianCalendar N = new GregorianCalendar();
		
		String ano = String.valueOf(N.get(GregorianCalendar.YEAR));
		// MONTH is zero-based, so one is added here and _setDataAMD subtracts it again.
		String mes = String.valueOf(N.get(GregorianCalendar.MONTH ) + 1); 

		// Janeiro = ZERO [MONTH]
		if (mes.length() < 2) mes = "0" + mes;
		String dia = String.valueOf(N.get(GregorianCalendar.DAY_OF_MONTH));
		if (dia.length() < 2) dia = "0" + dia;

		this._setDataAMD(ano + "-" + mes + "-" + dia);
	}

	/**
	 * Define a data do componente com a data especificada em formato AAAA-MM-DD
	 * 
	 * 
	 * 
	 * @param data, String de data que pretende definir
	 */
	public void _setDataAMD(String data) {
		try {
			SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd");
			// If parsing fails, the fields are zeroed, but the substring step below sets them
			// again, so that step decides the result.
			DF.parse(data);
		} catch (Exception e) {
			// Se tiver erro
			m_ano = 0;		
			m_mes = 0;	
			m_dia = 0;
		}

		try {
			// The fields are read from fixed positions, so input must be zero-padded yyyy-MM-dd: a
			// month of 03 stores m_mes 2. A month written as 3 makes parseInt fail and clears the
			// date, and so does null or short text.
			String na = data.substring(0, 4);
			String nm = data.substring(5, 7);
			String nd = data.substring(8, 10);
			m_ano = Integer.parseInt(na);
			// Janeiro = 0 (Mes)
			m_mes = Integer.parseInt(nm) - 1;
			m_dia = Integer.parseInt(nd);
		} catch (Exception e) {
			// Se tiver erro
			m_ano = 0;		
			m_mes = 0;	
			m_dia = 0;
		}
		this.FormataData();
	}

}
