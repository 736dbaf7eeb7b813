/*
 * Closes a service request on the device and reports it to the server. onCreate binds the widgets
 * and reads the request number from the intent. LoadDados then fills the form from the local
 * Assistencias row and starts LoadTransportes, which builds the editable transport list that
 * TransportesAdapter shows. The description text, observations and signature are edited in child
 * screens and return through onActivityResult into string fields. Each save button runs the same
 * chain of checks and confirmations, and the last step packs every value into a FechaAssistencia
 * task that posts a FechaPedido SOAP call and, on success, finishes with RESULT_OK.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class frmFechaAssistencia extends Activity
{
	/**
	 * The activity itself, kept so that listeners, alerts, the adapter and both background tasks
	 * have a Context to use.
	 */
	private Context mctx;
	private Esel eselTecnico;
	private Esel eselIntervencao;
	private Edata edatDataIni;
	private Ehora ehoraInicial;
	private Ehora ehoraFinal;
	private EValor evalDesconto;

	private EButton butCancelar;
	private EButton butAssinatura;
	private EButton butGravar;
	private EButton butGravaNaoEncerra;
	private EButton butEncerrar;
	private EButton butTexto;
	private EButton butObservacoes;

	private TextView tvObsPedido;

	private LinearLayout loTecnico;

	private ECheckBox chkInstalacao;
	private ECheckBox chkImplementacao;
	private ECheckBox chkAssistManut;
	private ECheckBox chkPresencial;
	private ECheckBox chkTelefonica;
	private ECheckBox chkRemota;
	private ECheckBox chkInterna;
	private ECheckBox chkExterno;
	private ECheckBox chkDebita;
	private ECheckBox chkDebitaTempos;
	private ECheckBox chkDebitaTransp;
	private ECheckBox chkFactorMultiplicacao;
	private ECheckBox chkHoraAlmoco;
	private ECheckBox chkTransporteTecnico;

	/**
	 * These three hold what the child screens return, or what the database held. Only
	 * FechaAssistenciaEnvia reads them, so an edit that is never returned with RESULT_OK is not
	 * sent.
	 */
	private String m_texto = "";
	private String m_observacoes = "";
	private String m_assinatura = "";

	/**
	 * m_NumPedido comes from the "numpedido" extra. The other values are copied from the
	 * Assistencias row by LoadDados, and LoadTransportes uses them as its query keys.
	 */
	private String m_NumPedido = "";
	private String m_Cliente = "";
	private String m_Tecnico = "";
	private String m_Transporte = "";
	private String m_DataIni = "";
	private String m_Intervencao = "";

	/**
	 * The stored transport quantity and kilometres. LoadTransportes copies them either into each
	 * row that matches m_Transporte or into the fallback "Geral" row.
	 */
	private double m_transporteKm = 0;
	private double m_transporteQuant = 0;

	private ListView lvwTransportes;
	/**
	 * LoadTransportes replaces this list on its background thread. The adapter,
	 * getListaTransportes and AvisaFaltadeTransporte all read whatever list the field holds at the
	 * moment they run. Row edits change the Transporte objects in place rather than replacing the
	 * list.
	 */
	private ArrayList<Transporte> mrecs_transportes = new ArrayList<Transporte>();
	private TransportesAdapter madapter_transportes = new TransportesAdapter();

	/* ------------------------------------------------------------------------------------------------------- */
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mctx = this;

		setContentView(R.layout.frmfechaassistencia);

		tvObsPedido	= (TextView) findViewById(R.id.frmfechaassistencia_txtObsPedido);

		// Tecnicos
		loTecnico        = (LinearLayout) findViewById(R.id.frmfechaassistencia_loTecnico);
		// The pickers take their choices from the shared lists in MainMod. The chosen key
		// (_getChave) is what gets sent, so the lists must be loaded before this screen opens.
		eselTecnico      = (Esel) findViewById(R.id.frmfechaassistencia_eselTecnico); eselTecnico._setLista(MainMod.Lista_Tecnicos); eselTecnico._setTextSize(19);
		eselIntervencao  = (Esel) findViewById(R.id.frmfechaassistencia_eselIntervencao); eselIntervencao._setLista(MainMod.Lista_Intervencoes); eselIntervencao._setTextSize(15);

		edatDataIni     = (Edata) findViewById(R.id.frmfechaassistencia_edatDataIni);
		ehoraInicial    = (Ehora) findViewById(R.id.frmfechaassistencia_ehoraInicial);
		ehoraFinal      = (Ehora) findViewById(R.id.frmfechaassistencia_ehoraFinal);
		// Whole-number discount, edited through an alert. At send time the value is cast to int,
		// so 12.7 would be sent as 12.
		evalDesconto    = (EValor) findViewById(R.id.frmfechaassistencia_evalDesconto); evalDesconto._setNumDec(0); evalDesconto._setEditOnAlert(true);

		butCancelar      = (EButton) findViewById(R.id.frmfechaassistencia_butCancelar); butCancelar._setTooltipText("Cancelar a operação",true);
		butCancelar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		butAssinatura    = (EButton) findViewById(R.id.frmfechaassistencia_butAssinatura); butAssinatura._setTooltipText("Registar a assinatura do cliente",true);
		butAssinatura.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intsub = frmAssinatura.GetBaseIntent(mctx,m_assinatura);
				startActivityForResult(intsub, MainMod.FRMASSINATURA);
			}
		});

		// Enc 0 saves the data only. The tooltip of each button describes its Enc value: 1 closes
		// the request without invoicing, and 2 closes it with invoicing.
		butGravar        = (EButton) findViewById(R.id.frmfechaassistencia_butGravaApenas); butGravar._setTooltipText("Gravar apenas os dados do pedido sem efectuar qualquer encerramento.",true);
		butGravar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The transport warning comes before the chain that starts at
				// FechaAssistenciaVerificaHoraFinal. The three save buttons differ only in the Enc
				// value they pass.
				if (AvisaFaltadeTransporte())
				{
					Alert al=new Alert(mctx);
					al.Show2ButtonAlert("Atenção","Não definiu qualquer transporte e existem transportes associados a este cliente!","Continuar","Cancelar").show();
					al.setOnRetAlertListener(new Alert.RetAlertListener()
					{
						@Override
						public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
						{
							// Only result 1, the "Continuar" button, goes on; any other answer
							// abandons the save.
							if (result==1) FechaAssistenciaVerificaHoraFinal(0);
						}
					});
				}
				else FechaAssistenciaVerificaHoraFinal(0);
			}
		});

		// Same flow as butGravar, but it passes Enc 1.
		butGravaNaoEncerra=(EButton) findViewById(R.id.frmfechaassistencia_butGravaNaoEncerra); butGravaNaoEncerra._setTooltipText("Gravar e encerrar o pedido, deixando a faturação do mesmo para ser efectuada manualmente em backoffice.",true);
		butGravaNaoEncerra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				if (AvisaFaltadeTransporte())
				{
					Alert al=new Alert(mctx);
					al.Show2ButtonAlert("Atenção","Não definiu qualquer transporte e existem transportes associados a este cliente!","Continuar","Cancelar").show();
					al.setOnRetAlertListener(new Alert.RetAlertListener()
					{
						@Override
						public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
						{
							if (result==1) FechaAssistenciaVerificaHoraFinal(1);
						}
					});
				}
				else FechaAssistenciaVerificaHoraFinal(1);
			}
		});
		// Same flow as butGravar, but it passes Enc 2.
		butEncerrar      = (EButton) findViewById(R.id.frmfechaassistencia_butGravaEncerra); butEncerrar._setTooltipText("Gravar e Encerrar o pedido definitivamente com faturação.",true);
		butEncerrar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AvisaFaltadeTransporte())
				{
					Alert al=new Alert(mctx);
					al.Show2ButtonAlert("Atenção","Não definiu qualquer transporte e existem transportes associados a este cliente!","Continuar","Cancelar").show();
					al.setOnRetAlertListener(new Alert.RetAlertListener()
					{
						@Override
						public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
						{
							if (result==1) FechaAssistenciaVerificaHoraFinal(2);

						}
					});
				}
				else FechaAssistenciaVerificaHoraFinal(2);
        }});

		butTexto         = (EButton) findViewById(R.id.frmfechaassistencia_butTexto); butTexto._setTooltipText("Texto descritivo do trabalho efectuado pelo técnico.",true);
		butTexto.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intsub = frmFechaAssistenciaTexto.GetBaseIntent(mctx,m_texto);
				startActivityForResult(intsub, MainMod.FRMFECHAASSISTENCIATEXTO);
			}
		});

		butObservacoes   = (EButton) findViewById(R.id.frmfechaassistencia_butObservacoes); butObservacoes._setTooltipText("Observações respeitantes ao trabalho efectuado.",true);
		butObservacoes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intsub = frmFechaAssistenciaTexto.GetBaseIntent(mctx,m_observacoes);
				// The observations reuse the text editor screen. The request code tells
				// onActivityResult which field should receive the returned "texto".
				startActivityForResult(intsub, MainMod.FRMFECHAASSISTENCIAOBS);
			}
		});

		this.chkInterna = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkInterna);
		// A click on Interna clears the three contact types whether the box ends up checked or
		// unchecked. Interna and Externo do not clear each other.
		this.chkInterna.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				chkRemota.setChecked(false);
				chkTelefonica.setChecked(false);
				chkPresencial.setChecked(false);
			}
		});

		this.chkExterno = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkExterna);
		this.chkExterno.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				chkRemota.setChecked(false);
				chkTelefonica.setChecked(false);
				chkPresencial.setChecked(false);
			}
		});

		this.chkTransporteTecnico	= (ECheckBox) findViewById(R.id.frmfechaassistencia_chkTransporteTecnico);
		this.chkDebita              = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkDebita);
		this.chkDebita.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				ProcessCheckDebita();
			}
		});
		this.chkDebitaTempos        = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkDebitaTempos);
		this.chkDebitaTransp        = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkDebitaTransportes);
		this.chkFactorMultiplicacao	= (ECheckBox) findViewById(R.id.frmfechaassistencia_chkFactorMultiplicacao);
		this.chkHoraAlmoco			= (ECheckBox) findViewById(R.id.frmfechaassistencia_chkHoraAlmoco);

		chkInstalacao   = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkInstalacao);
		chkImplementacao = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkImplementacao);
		chkAssistManut  = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkAssistManut);
		chkPresencial   = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkPresencial);
		// Checking Presencial clears every other contact type, so a request marked as on-site is
		// never also remote, telephone, internal or external.
		chkPresencial.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (chkPresencial.isChecked())
				{
					chkRemota.setChecked(false);
					chkTelefonica.setChecked(false);
					chkInterna.setChecked(false);
					chkExterno.setChecked(false);
				}

			}
		});
		chkTelefonica   = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkTelefonica);
		// Telephone clears Interna, Externo and Presencial but not Remota, so Telefonica and
		// Remota can both be checked.
		chkTelefonica.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (chkTelefonica.isChecked())
				{
					chkInterna.setChecked(false);
					chkExterno.setChecked(false);
					chkPresencial.setChecked(false);
				}

			}
		});

		chkRemota       = (ECheckBox) findViewById(R.id.frmfechaassistencia_chkRemota);
		chkRemota.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (chkRemota.isChecked())
				{
					chkInterna.setChecked(false);
					chkExterno.setChecked(false);
					chkPresencial.setChecked(false);
				}

			}
		});

		lvwTransportes	= (ListView) findViewById(R.id.frmfechaassistencia_lvwTransportes);

		// Recolhe parametros
		Bundle extras = getIntent().getExtras();
		// With no extra, m_NumPedido stays "". LoadDados then looks up NumPedido="" and, if no row
		// matches, leaves the form at its widget defaults.
		if (extras!=null)
		{
			if( extras.containsKey("numpedido") ) m_NumPedido = extras.getString("numpedido");
		}
		// This runs after every widget is bound because LoadDados writes into them; the transport
		// list follows from it asynchronously.
		LoadDados();
	}

	/**
	 * Keeps both sub-options tied to chkDebita: they are enabled only while chkDebita is checked,
	 * and unchecking chkDebita also unchecks them. LoadDados calls this after restoring all three
	 * boxes, so stored sub-option values are cleared when Facturar is not 1.
	 */
	private void ProcessCheckDebita()
	{
		boolean venabled = this.chkDebita.isChecked();
		this.chkDebitaTempos.setEnabled(venabled);
		this.chkDebitaTransp.setEnabled(venabled);
		if (!venabled)
		{
			this.chkDebitaTempos.setChecked(venabled);
			this.chkDebitaTransp.setChecked(venabled);
		}
	}

	/* -------------------------------------------------------------------- */
	/* Fecha Assistencia													*/
	/* -------------------------------------------------------------------- */
	private void FechaAssistenciaVerificaHoraFinal(final int Enc)
	{
		// A request cannot be sent without an intervention. The check returns before any
		// confirmation is shown, so the user fixes it and presses the button again.
		if (eselIntervencao._getChave().length() == 0)
		{
			new Alert(mctx).ShowInfoAlert("Atenção!", "Tem que definir a intervenção!", "OK");
			return;
		}
		// The strings are compared as text. With zero-padded HH:mm this matches time order; for
		// example "18:30" against a clock of "17:45" gives a positive result and asks for
		// confirmation.
		String hf = Funcoes.string_getCurrentTime("HH:mm");
		if (ehoraFinal._getHoraHH_MM().compareTo(hf)>0)
		{
			Alert al=new Alert(mctx);
			al.Show2ButtonAlert("Atenção","A hora final é superior à hora actual do equipamento!\nContinuar?","Sim","Não");
			al.setOnRetAlertListener(new Alert.RetAlertListener()
			{
				@Override
				public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
				{
					if (result==1) FechaAssistenciaVerificaFator(Enc);
				}
			});
		}
		else FechaAssistenciaVerificaFator(Enc);
	}

	/**
	 * Second link in the chain. It asks for confirmation only when the multiplication factor is
	 * checked and, on "Sim", hands the same Enc to the lunch-hour check.
	 */
	private void FechaAssistenciaVerificaFator(final int Enc)
	{
		if (this.chkFactorMultiplicacao.isChecked())
		{
			Alert al=new Alert(mctx);
			al.Show2ButtonAlert("Atenção","Fator de Multiplicação Ligado!\nContinuar?","Sim","Não");
			al.setOnRetAlertListener(new Alert.RetAlertListener()
			{
				@Override
				public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
				{
					if (result==1) FechaAssistenciaVerificaHoraAlmoco(Enc);
				}
			});
		}
		else FechaAssistenciaVerificaHoraAlmoco(Enc);
	}

	/**
	 * Last confirmation before sending. As in the earlier steps, an unchecked box skips the dialog
	 * and moves straight to FechaAssistenciaEnvia.
	 */
	private void FechaAssistenciaVerificaHoraAlmoco(final int Enc)
	{
		if (this.chkHoraAlmoco.isChecked())
		{
			Alert al=new Alert(mctx);
			al.Show2ButtonAlert("Atenção","Hora de Almoço Ligado!\nContinuar?","Sim","Não");
			al.setOnRetAlertListener(new Alert.RetAlertListener()
			{
				@Override
				public void RetAlert(Context ctx, int result, String tag, String resultMemo, String param)
				{
					if (result==1) FechaAssistenciaEnvia(Enc);
				}
			});
		}
		else FechaAssistenciaEnvia(Enc);
	}

	private void FechaAssistenciaEnvia(int Enc)
	{
		// Only transport rows with a positive quantity make it into the list string; see
		// getListaTransportes.
		String vlm = getListaTransportes();
		// The eight check values from chkInstalacao to chkExterno go in the same order that
		// LoadDados reads NotaChecks. The task joins them into one string, so reordering them
		// would swap the saved flags.
		FechaAssistencia fa = new FechaAssistencia(this.eselTecnico._getChave(), this.m_NumPedido, Enc,
				this.edatDataIni._getDataAMD(), this.ehoraInicial._getHoraHH_MM(), this.ehoraFinal._getHoraHH_MM(),
				(int)this.evalDesconto._getValor(), vlm,
				this.chkDebita._Value(), this.chkFactorMultiplicacao._Value(), this.chkHoraAlmoco._Value(),
				this.chkInstalacao._Value(), this.chkImplementacao._Value(), this.chkAssistManut._Value(), this.chkPresencial._Value(), this.chkTelefonica._Value(), this.chkRemota._Value(), this.chkInterna._Value(), this.chkExterno._Value(),
				m_texto, this.m_observacoes, this.m_assinatura,
				this.chkTransporteTecnico._Value(), this.chkDebitaTempos._Value(), this.chkDebitaTransp._Value(), this.eselIntervencao._getChave()
		);
		fa.execute();
	}

	/* -------------------------------------------------------------------- */
	/* AvisaFaltadeTransporte												*/
	/* -------------------------------------------------------------------- */
	private boolean AvisaFaltadeTransporte()
	{
		// Returns true only when the visit is on-site, the client has its own transports (no
		// default "Geral" row), and the whole-number sum of their quantities is 0.
		if (!chkPresencial.isChecked()) return false;
		boolean vtemTransportes = false;	// Assume que não tem transportes definidos
		int vquantidades = 0;
		// LoadTransportes yields either client rows only or a single default row, so the break
		// fires only in the single-row case. Before LoadTransportes finishes, the list is empty
		// and the method returns false.
		for (Transporte ltr: mrecs_transportes)
		{
			if (ltr.Default)
			{
				// Transporte geral: o cliente não tem transportes associados
				vtemTransportes = false;
				break;
			}
			else
			{
				vtemTransportes = true;
				// Compound assignment narrows the sum to int, so quantities below 1 (such as 0.4 +
				// 0.4) still count as 0 and the warning still appears.
				vquantidades += ltr.Quantidade;
			}
		}
		// Assume que tem quantidades de transportes colocados
		if (vquantidades != 0) vtemTransportes = false;
		return vtemTransportes;
	}
	/* -------------------------------------------------------------------- */

	public class FechaAssistencia extends AsyncTask<Void, String, Boolean>
	{
		public  Context	 Ctx;
		private String   lastErrorMsg = "";

		private int m_enc = 0;
		private String m_np = "";
		private String m_di = "";
		private String m_hi = "";
		private String m_hf = "";
		private int m_d = 0;
		private String m_lt = "";
		private int m_dc = 0;
		private int m_afm = 0;
		private int m_cha = 0;
		private String m_nc = "";
		private String m_da = "";
		private String m_oa = "";
		private String m_ac = "";
		private String m_tec = "";
		private int m_trtec = 0;
		private int m_dc_te = 0;
		private int m_dc_tr = 0;
		private String m_inter = "";

		private ProgressDialog pgdial;

		@Override
		protected void onProgressUpdate(String... values)
		{
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		public FechaAssistencia(String tecnico, String np, int enc, String di, String hi, String hf, int d, String listatransportes,
		                        int deb_client, int amult, int hora_u,
		                        int checks_1, int checks_2, int checks_3, int checks_4, int checks_5, int checks_6, int checks_7, int checks_8,
		                        String desc_assistencia, String observacoes, String assinatura,
		                        int trtec, int dc_te, int dc_tr, String assistinter)
		{
			m_tec = tecnico;
			m_enc = enc;
			m_np = np;
			m_di = di;
			m_hi = hi;
			m_hf = hf;
			m_d = d;
			m_lt = listatransportes;
			m_dc = deb_client;
			m_afm = amult;
			m_cha = hora_u;
			// Joins the eight check values into one string. If each value is a single digit,
			// on-site plus remote gives "00010100", which LoadDados decodes one character per box.
			m_nc = "" + checks_1 + checks_2 + checks_3 + checks_4 + checks_5 + checks_6 + checks_7 + checks_8;
			m_da = desc_assistencia;
			m_oa = observacoes;
			m_ac = assinatura;
			m_trtec = trtec;
			m_dc_te = dc_te;
			m_dc_tr = dc_tr;
			m_inter = assistinter;
		}

		@Override
		protected void onPreExecute()
		{
			// Indeterminate dialog on the activity. onPostExecute always dismisses it before it
			// shows an error or finishes.
			this.pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "",	true);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean success)
		{
			super.onPostExecute(success);
			this.pgdial.dismiss();
			// On failure the screen stays open with all entries intact, so the user can retry. On
			// success RESULT_OK tells the caller that the request was sent.
			if (!success)
			{
				VibraSounds.Play_Fail(mctx);
				new Alert(mctx).ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			}
			else
			{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

		@Override
		protected Boolean doInBackground(final Void... params)
		{
			boolean ok = false;

			lastErrorMsg = "";

			// The three credential properties p, u and upw come first, followed by the request
			// fields. The server matches properties by these names.
			String mURL = MainMod.WS_Service_ServerAddress;
			String mNS = "https://www.servicos.example/";
			String mSA = mNS + "FechaPedido";
			SoapObject Request = new SoapObject(mNS, "FechaPedido");
			PropertyInfo piCredencial = new PropertyInfo();
			piCredencial.setName("p");
			piCredencial.setValue(MainMod.TecnicoPwd);
			Request.addProperty(piCredencial);
			piCredencial = new PropertyInfo();
			piCredencial.setName("u");
			piCredencial.setValue(MainMod.config_Utilizador);
			Request.addProperty(piCredencial);
			piCredencial = new PropertyInfo();
			piCredencial.setName("upw");
			piCredencial.setValue(MainMod.config_UtilizadorPwd);
			Request.addProperty(piCredencial);
			PropertyInfo pi = new PropertyInfo();
			pi.setName("enc");
			pi.setValue(m_enc);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("tec");
			pi.setValue(m_tec);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("np");
			pi.setValue(m_np);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("di");
			pi.setValue(m_di);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("hi");
			pi.setValue(m_hi);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("hf");
			pi.setValue(m_hf);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("d");
			pi.setValue(m_d);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("lt");
			pi.setValue(m_lt);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("dc");
			pi.setValue(m_dc);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("afm");
			pi.setValue(m_afm);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("cha");
			pi.setValue(m_cha);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("nc");
			pi.setValue(m_nc);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("da");
			pi.setValue(m_da);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("oa");
			pi.setValue(m_oa);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("ac");
			pi.setValue(m_ac);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("trtec");
			pi.setValue(m_trtec);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("dc_te");
			pi.setValue(m_dc_te);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("dc_tr");
			pi.setValue(m_dc_tr);
			Request.addProperty(pi);
			pi = new PropertyInfo();
			pi.setName("inter");
			pi.setValue(m_inter);
			Request.addProperty(pi);

			// This is a process-wide system property, so it turns off HTTP keep-alive for later
			// connections in the app as well, not just for this call.
			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope Envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// Uses the .NET-style serialization that ksoap2 provides, which fits a service exposed
			// in that style.
			Envelope.dotNet = true;
			Envelope.setOutputSoapObject(Request);

			HttpTransportSE Trans;
			try
			{
				// If the transport cannot be built, the task returns false and lastErrorMsg stays
				// empty, so the error alert has no message.
				Trans = new HttpTransportSE(mURL, MainMod.Timeout_HttpTransport);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				return ok;
			}

			try
			{
				Trans.call(mSA, Envelope);
				String resposta = Envelope.getResponse().toString();
				// The server reports errors as text that starts with exp_ in any letter case. The
				// text after the four-character prefix becomes the alert message; for example
				// "EXP_Sem acesso" shows "Sem acesso".
				if (resposta.toLowerCase().startsWith("exp_"))
				{
					lastErrorMsg = resposta.substring(4);
					ok = false;
				}
				else
				{
					// The success result is delayed by MainMod.EsperaAposRequest milliseconds, so
					// the progress dialog stays visible for that time.
					Thread.sleep(MainMod.EsperaAposRequest, 0);
					ok = true;
				}
			}
			catch(ConnectException cex)
			{
				// ConnectException is a subclass of SocketException, so its catch must come before
				// the SocketException one. It shows a fixed hint instead of the exception text.
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
				ok = false;
			}
			catch(SocketTimeoutException ex)
			{
				lastErrorMsg = ex.getMessage();
				ok = false;
			}
			catch(SocketException exs)
			{
				lastErrorMsg = exs.getMessage();
			}
			catch (Exception exs)
			{
				lastErrorMsg = exs.getMessage();
				ok = false;
			}
			return ok;
		}

	}
	/* -------------------------------------------------------------------- */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Each child screen returns a string extra that replaces the matching field only on
		// RESULT_OK. Cancelling keeps the previous or stored value.
		if (requestCode == MainMod.FRMFECHAASSISTENCIATEXTO)
		{
			if(resultCode == RESULT_OK)
			{
				m_texto = data.getStringExtra("texto");
			}
		}
		else if (requestCode == MainMod.FRMFECHAASSISTENCIAOBS)
		{
			if(resultCode == RESULT_OK)
			{
				m_observacoes = data.getStringExtra("texto");
			}
		}
		else if (requestCode == MainMod.FRMASSINATURA)
		{
			if(resultCode == RESULT_OK)
			{
				// The signature screen returns its value under "signature". The value is kept as a
				// string and sent unchanged as "ac".
				m_assinatura = data.getStringExtra("signature");
			}
		}
	}

	/* -------------------------------------------------------------------- */
	/* getListaTransportes													*/
	/* -------------------------------------------------------------------- */
	private String getListaTransportes()
	{
		StringBuilder sb = new StringBuilder();

		for (Transporte ltr: mrecs_transportes)
		{
			if (ltr.Quantidade>0) sb.append(ltr.Codigo+"@"+ltr.Quantidade+"@"+ltr.Kms+"§");
		}
		return sb.toString();
	}
	/* -------------------------------------------------------------------- */
	/* LoadDados															*/
	/* -------------------------------------------------------------------- */
	private void LoadDados()
	{
		DB_Empresa db = new DB_Empresa(mctx, MainMod.DB_EmpresaName);
		String vs;
		long l;

		try
		{
			db.open();
			String where_args[] = { m_NumPedido };
			// The request number is bound as a parameter, and only the first matching row is used.
			Cursor cur = db.Database().rawQuery("Select * from Assistencias Where NumPedido=?", where_args);
			if (cur != null)
			{
				if (cur.moveToFirst())
				{
					m_Cliente = cur.getString(cur.getColumnIndex("Cliente"));
					m_Tecnico = cur.getString(cur.getColumnIndex("Tecnico"));
					m_Intervencao = cur.getString(cur.getColumnIndex("Intervencao"));
					m_Transporte = cur.getString(cur.getColumnIndex("Transporte"));
					m_transporteKm = cur.getDouble(cur.getColumnIndex("TransporteKm"));
					m_transporteQuant = cur.getDouble(cur.getColumnIndex("TransporteQuant"));

					evalDesconto._setValor(cur.getDouble(cur.getColumnIndex("Desconto")));
					m_DataIni = cur.getString(cur.getColumnIndex("DataIni"));
					edatDataIni._setDataAMD(m_DataIni);
					ehoraInicial._setHoraHH_MM(cur.getString(cur.getColumnIndex("HoraIni")));

					// =========================================================
					// Força a hora final a parecer melhor, correspondente à hora actual
					vs = cur.getString(cur.getColumnIndex("HoraFim"));
					// "00:00" is treated as an unset end time, so the current device time is shown
					// instead. Any other stored value is kept.
					if (vs.equals("00:00")) ehoraFinal._setHoraHH_MM(Funcoes.string_getCurrentTime("HH:mm"));
					else ehoraFinal._setHoraHH_MM(vs);
					// =========================================================

					eselTecnico._setChave(m_Tecnico);
					eselIntervencao._setChave(m_Intervencao);

					vs = cur.getString(cur.getColumnIndex("NotaChecks"));
					// Pads NotaChecks to eight characters. "1101000" (7) becomes "11010000", and a
					// 6-character value gains two zeros. The inner try handles a value that is
					// still only 7 characters long.
					if (vs.length() < 7) vs += "0";
					if (vs.length() < 8) vs += "0";
					chkInstalacao.setChecked(vs.substring(0,1).equals("1"));
					chkImplementacao.setChecked(vs.substring(1, 2).equals("1"));
					chkAssistManut.setChecked(vs.substring(2, 3).equals("1"));
					chkPresencial.setChecked(vs.substring(3, 4).equals("1"));
					chkTelefonica.setChecked(vs.substring(4, 5).equals("1"));
					chkRemota.setChecked(vs.substring(5, 6).equals("1"));
					chkInterna.setChecked(vs.substring(6, 7).equals("1"));
					try
					{
						chkExterno.setChecked(vs.substring(7, 8).equals("1"));
					}
					catch (Exception ex2) { }

					// Each integer flag counts as checked only when it equals 1; any other value,
					// including 2, leaves the box unchecked.
					l = cur.getInt(cur.getColumnIndex("Facturar"));
					chkDebita.setChecked(l == 1);
					l = cur.getInt(cur.getColumnIndex("FacturarTempos"));
					chkDebitaTempos.setChecked(l == 1);
					l = cur.getInt(cur.getColumnIndex("FacturarTransp"));
					chkDebitaTransp.setChecked(l == 1);

					l = cur.getInt(cur.getColumnIndex("AplicaFactorMultiplicacao"));
					chkFactorMultiplicacao.setChecked(l == 1);
					l = cur.getInt(cur.getColumnIndex("ConsiderarHoraAlmoco"));
					chkHoraAlmoco.setChecked(l == 1);

					l = cur.getInt(cur.getColumnIndex("TransporteTecnico"));
					chkTransporteTecnico.setChecked(l == 1);

					m_texto = cur.getString(cur.getColumnIndex("NotasTecnico"));
					m_observacoes = cur.getString(cur.getColumnIndex("NotasTecnicoObs"));
					m_assinatura = cur.getString(cur.getColumnIndex("AssinaCli"));

					tvObsPedido.setText(cur.getString(cur.getColumnIndex("Observacao")));
					// Runs after Facturar and its sub-flags are restored, so the enabled states
					// and the clearing rule apply to the loaded values.
					ProcessCheckDebita();
				}
				cur.close();
			}
			db.close();
			// Started only after the row has been read, because the queries depend on m_Cliente,
			// m_Transporte and the stored km and quantity. An exception above skips it and shows
			// the error instead.
			LoadTransportes ltr = new LoadTransportes();
			ltr.execute();
		}
		catch (Exception e1)
		{
			VibraSounds.Play_Fail(mctx);
			new Alert(mctx).ShowInfoAlert("Erro", e1.getMessage(), "Ok").show();
		}
	}
	/* -------------------------------------------------------------------- */
	/* LoadTransportes														*/
	/* -------------------------------------------------------------------- */
	private class LoadTransportes extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... arg0)
		{
			boolean vfound = false;
			String vdesc = "Geral";
			// The field gets a new list, so the adapter and click handlers see either the old list
			// or the finished new one. Rows are added to the new list before onPostExecute
			// attaches the adapter.
			mrecs_transportes = new ArrayList<Transporte>();
			DB_Empresa db = new DB_Empresa(mctx, MainMod.DB_EmpresaName);
			db.open();
			try
			{
				Cursor cur;
				// When the request already names a transport, only that client transport with
				// Ficha=1 is loaded. Otherwise every client transport with Ficha not equal to 1 is
				// offered.
				if (m_Transporte.trim().length()>0)
				{
					vfound = true;
					String[] where_args = {m_Cliente, m_Transporte};
					cur = db.Database().rawQuery("Select * from Transportes Where Cliente=? and Transporte=? and Ficha=1", where_args);
				}
				else
				{
					vfound=false;
					String[] where_args = {m_Cliente };
					cur = db.Database().rawQuery("Select * from Transportes Where Cliente=? and Ficha<>1 ", where_args);
				}

				if (cur != null)
				{
					while (cur.moveToNext())
					{
						Transporte ltr = new Transporte();
						if (vfound)
						{
							// Rows for the named transport take the stored quantity and km. The
							// offered rows start at quantity 0 with the table's TotalKm, so they
							// are sent only if the user enters a quantity.
							ltr.Quantidade = m_transporteQuant;
							ltr.Kms        = m_transporteKm;
						}
						else
						{
							ltr.Quantidade = 0;
							ltr.Kms        = cur.getDouble(cur.getColumnIndex("TotalKm"));
						}
						ltr.Liga       = 0;
						ltr.Descricao  = cur.getString(cur.getColumnIndex("Descricao"));
						ltr.Codigo     = cur.getString(cur.getColumnIndex("Transporte"));
						ltr.Default    = false;
						mrecs_transportes.add(ltr);
					}
					cur.close();
				}

				// With no client transports, one default "Geral" row with an empty code carries
				// the stored values. Its Default flag makes AvisaFaltadeTransporte skip the
				// warning.
				if (mrecs_transportes.size()==0)
				{
					Transporte vtr = new Transporte();
					vtr.Liga = 0;
					vtr.Quantidade = m_transporteQuant;
					vtr.Descricao = vdesc;
					vtr.Codigo = "";
					vtr.Kms = m_transporteKm;
					vtr.Default = true;
					mrecs_transportes.add(vtr);
				}
			}
			catch (Exception e1)
			{
				e1.printStackTrace();
			}
			db.close();
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// The adapter is attached only here, on the UI thread. The list height is then
			// recalculated from its children, presumably because the ListView sits inside a larger
			// layout.
			lvwTransportes.setAdapter(madapter_transportes);
			Funcoes.void_setListViewHeightBasedOnChildren(lvwTransportes);
		}
	}
	/* ------------------------------------------------------------------------------------------------------- */
	/* Transportes																						 		   */
	/* ------------------------------------------------------------------------------------------------------- */
	private class TransportesAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mrecs_transportes.size();
		}
		@Override
		public Object getItem(int position)
		{
			return mrecs_transportes.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Row views may be recycled. The text, values and both listeners are set again on
			// every call so that a reused view edits the item at its current position.
			final Transporte li = mrecs_transportes.get(position);
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.frmfechaassistenciatransportesrow, null);
				// The id is set only when the view is inflated, so a recycled view keeps the
				// position it was first created for.
				convertView.setId(position);
			}
			TextView loDesc 	 	 	 = (TextView) convertView.findViewById(R.id.frmfechaassistenciatransportesrow_txtDescricao);
			loDesc.setText(li.Descricao);

			final EValor loQ = (EValor) convertView.findViewById(R.id.frmfechaassistenciatransportesrow_evalQuantidade);
			loQ._setNumDec(0);
			loQ._setValor(li.Quantidade);
			loQ._setEditOnAlert(true);
			loQ.setOnValorAlertListener(new EValor.onValorAlertListener()
			{
				@Override
				public void onValorAlert(double Valor)
				{
					// Writes straight into the list element. That is how edited quantities reach
					// getListaTransportes and AvisaFaltadeTransporte without a separate save step.
					li.Quantidade = Valor;
				}
			});

			final EValor loK = (EValor) convertView.findViewById(R.id.frmfechaassistenciatransportesrow_evalKms);
			loK._setNumDec(0);
			loK._setValor(li.Kms);
			loK._setEditOnAlert(true);
			loK.setOnValorAlertListener(new EValor.onValorAlertListener()
			{
				@Override
				public void onValorAlert(double Valor)
				{
					li.Kms = Valor;
				}
			});

			return convertView;
		}
	}
	/* ------------------------------------------------------------------------------------------------------- */
	public static Intent GetBaseIntent(Context ctx, String np)
	{
		// The only entry point shown. It puts the request number under the "numpedido" key, which
		// onCreate reads back.
		Intent it = new Intent(ctx, frmFechaAssistencia.class);
		Bundle b = new Bundle();
		b.putString("numpedido", np);
		it.putExtras(b);
		return it;
	}
}
