/*
 * Shows a time of day on a button and edits it in a dialog that holds a 24-hour TimePicker with
 * OK, clear and cancel buttons. The time is kept in m_hor and m_min, with -1 in both meaning no
 * time. FormataHora shows it in the locale's short time style, while _getHoraHH_MM and
 * _setHoraHH_MM pass it as HH:mm text. The listener is called only after OK or clear, not on
 * cancel or when the time is set from code.
 */
package pt.elsif.mobilassist;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Ehora extends Button {
	public interface onEhoraAlertListener {
		public void onEhoraAlert(String hora);
	}

	Ehora thisInstance;
	private onEhoraAlertListener onEhoraAlert = null;
	private Context mctx;
	/**
	 * -1 marks no time; the checks test whether hour plus minute is negative.
	 */
	private int m_hor = -1;
	private int m_min = -1;

	public Ehora(Context context) {
		super(context);
		mctx = context;
		Init();
	}
	
	public Ehora(Context context, AttributeSet attrs) {
		super(context, attrs);
		mctx = context;
		Init();
	}
	
	public Ehora(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mctx = context;
		Init();
	}

	/**
	 * Bind an interface to get notified when the hour of this {@link Ehora} is set or cleared in the dialog.
	 * 
	 * @param onEhoraAlert
	 *            , a sub class of {@link Ehora.onEhoraAlertListener}
	 */
	public void setOnEhoraAlertListener(onEhoraAlertListener onEhoraAlert) {
		this.onEhoraAlert = onEhoraAlert;
	}

	private void Init() {
		thisInstance = this;
		
		// In the layout editor no click handler or initial text is set.
		if (this.getRootView().isInEditMode()) return;
		
		this.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Faz o request por forma a ficar activo
				Ehora.this.setFocusable(true);
				Ehora.this.requestFocusFromTouch();
				int horatmp = m_hor;
				int mintmp = m_min;

				// Deixa a Hora actual
				if (horatmp + mintmp < 0) {
					// With no time set, the picker opens on the current hour and minute.
					GregorianCalendar gc = new GregorianCalendar();
					horatmp = gc.get(GregorianCalendar.HOUR_OF_DAY);
					mintmp = gc.get(GregorianCalendar.MINUTE);
				}

				final Dialog dlg = new Dialog(mctx);
				dlg.setContentView(R.layout.ehoradlg);
				final TimePicker pick = (TimePicker) dlg	.findViewById(R.id.ehora_TimePick);
				pick.setIs24HourView(true);
				pick.setCurrentHour(horatmp);
				pick.setCurrentMinute(mintmp);
				final Button cancel = (Button)dlg.findViewById(R.id.ehora_butCancelar);
				final Button clear = (Button)dlg.findViewById(R.id.ehora_butLimpar);
				final Button sair = (Button)dlg.findViewById(R.id.ehora_butOK);
				sair.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Focus is cleared before reading, so digits still being typed in the
						// picker's fields are taken in.
						pick.clearFocus();
						m_hor = pick.getCurrentHour();
						m_min = pick.getCurrentMinute();
						FormataHora();
						if (thisInstance.onEhoraAlert != null) {
							thisInstance.onEhoraAlert.onEhoraAlert(_getHoraHH_MM());
						}
						dlg.dismiss();
					}
				});
		
				clear.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {						
						// Clearing sends the listener an empty string, because _getHoraHH_MM
						// returns that when no time is set.
						m_hor = -1;
						m_min = -1;
						FormataHora();
						if (thisInstance.onEhoraAlert != null) {
							thisInstance.onEhoraAlert.onEhoraAlert(_getHoraHH_MM());
						}
						dlg.dismiss();
					}
				});
				
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Closes without changing the stored time and without calling the
						// listener.
						dlg.dismiss();
					}
				});
				
				dlg.show();
			}
		});
		this.FormataHora();

	}

	/**
	 * Define a Hora do componente em formato HH:MM
	 * 
	 * 
	 * 
	 * @param hora, String de hora que pretende definir
	 */
	public void _setHoraHH_MM(String hora) {
		try {			
			SimpleDateFormat hha = new SimpleDateFormat("HH:mm");
			// The parse only checks the shape, and the digits are then read by position. So 9:30
			// passes the parse, but the substring 9: fails parseInt and clears the time; null
			// clears it too.
			hha.parse(hora);
			m_hor = Integer.parseInt(hora.substring(0, 2));
			m_min = Integer.parseInt(hora.substring(3, 5));
			
		} catch (Exception e) {
			// Se tiver erro
			m_hor = -1;		
			m_min = -1;		
		}
		this.FormataHora();
	}

	
	/**
	 * Retorna a Hora em formato HH:MM
	 * 
	 */
	public String _getHoraHH_MM() {
		String retval = "";
		if (m_hor + m_min < 0) return retval;
		
		GregorianCalendar gc1 = new GregorianCalendar();
		// Clearing the calendar leaves only hour and minute set. HH:mm zero-pads, so 7 and 5 give
		// 07:05.
		gc1.clear();
		gc1.set(Calendar.HOUR_OF_DAY, m_hor);
		gc1.set(Calendar.MINUTE, m_min);
		SimpleDateFormat hha = new SimpleDateFormat("HH:mm");
		retval = hha.format(gc1.getTime());
		return retval;
	}

	private void FormataHora() {
		if (m_hor + m_min >= 0) {			
			// The text follows the locale's short time style, which may be 12-hour, so it can
			// differ from what _getHoraHH_MM returns.
			java.text.DateFormat sdf = DateFormat.getTimeInstance(DateFormat.SHORT);
			GregorianCalendar gctmp = new GregorianCalendar();
			gctmp.clear();
			gctmp.set(Calendar.HOUR_OF_DAY, m_hor);
			gctmp.set(Calendar.MINUTE, m_min);
			sdf.setCalendar(gctmp);
			this.setText(sdf.format(gctmp.getTime()));
		} else {
			this.setText("N\u00e3o Definida");
		}
	}

}
