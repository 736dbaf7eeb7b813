/*
 * Main screen listing assistance requests in a grid, with buttons to edit, delete, duplicate,
 * start, refresh or configure. LoadDados runs at startup and after every returning screen. It
 * copies the active configuration row into MainMod statics, then either opens the company
 * selection screen or starts CheckMacaco. CheckMacaco queries the SOAP server and, on success,
 * starts GetAssistencias, which replaces the local company database with a Base64 download and
 * refills the grid. Delete, duplicate and start each send one SOAP call and then rerun that chain,
 * while edit opens the closing screen. Each SOAP task sets isLoading and temporientation to hold
 * the screen orientation while it runs.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.sqlcipher.database.SQLiteDatabase;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity owns the grid and the fields that every inner AsyncTask reads and writes on the UI
 * thread; the tasks are inner classes so they can reach those fields directly.
 */
public class WMenu extends Activity {

	EButton butEditar, butConfig, butRefresh, butDuplicar;
	EButton butElimina, butStart;

	private MenuItem mnuExporta, mnuImporta;
	private static int mnuManutEmpresas = Menu.FIRST,
			mnuImportaDados = Menu.FIRST + 1, mnuExportaDados = Menu.FIRST + 2;

	/**
	 * Set to this activity in onCreate. Every dialog, database helper and intent in the tasks uses
	 * it, so it must be assigned before any task starts.
	 */
	private Context mctx;
	ListViewManager lvwTabela;
	private ListViewColumn colTecnico;
	ProgressDialog dialog;
	/**
	 * The task classes do not use this field: each one declares its own lastErrorMsg, which hides
	 * it.
	 */
	private String lastErrorMsg = "";
	private boolean bigscr = false;
	private boolean mNaoExistemEmpresas = false;
	private Button butTestesSign;
	/**
	 * True from a SOAP task's onPreExecute until its onPostExecute. While it is true,
	 * onConfigurationChanged puts back temporientation.
	 */
	private boolean isLoading = false;
	/**
	 * Requested orientation captured by getRequestedOrientation in each SOAP task's onPreExecute.
	 */
	private int temporientation = 0;
	private String appname = "", apppackage = "", appversion = "";

	Activity m_activity;
	ProgressDialog m_pgDialog;
	Dialog dlg_mnuList;
	private TextView txtMacaco;
	private static boolean blnCreate=false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each shared database is closed in its own try block, so a failure on the first one still
		// lets the second close. Errors are ignored because the activity is already going away.
		try {
			if (MainMod.dbEmp.Database().isOpen())
				MainMod.dbEmp.close();
		} catch (Exception e) {

		}
		try {
			if (MainMod.dbConfig.Database().isOpen())
				MainMod.dbConfig.close();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mctx = WMenu.this;
		m_activity = WMenu.this;

		
		blnCreate=true;

		// #############################################################
		// verificar se está dotada de todos as permissões necessárias
		// #############################################################
		if (MainMod.checkPermissions(mctx).length > 0) {
			// If any permission is missing, control passes to CheckPermissions. finish plus return
			// skip all the setup below, so no database, grid or task is touched without the
			// permissions.
			startActivity(new Intent(mctx, CheckPermissions.class));
			finish();
			return;
		}
		// #############################################################

		apppackage = mctx.getPackageName();
		appversion = "";
		MainMod.MsgAvisoAlteraClientesServer = false;

		// The SQLCipher native libraries are loaded only once per process, guarded by a static
		// flag. The device ID is read in the same step; ActDados later passes it to DecryptAES.
		if (!MainMod.SQLCipherLoadLibs) {
			MainMod.Device_ID = MainMod.getDeviceID(mctx);
			SQLiteDatabase.loadLibs(mctx);
			MainMod.SQLCipherLoadLibs = true;
		}

		// ///////////////////////////////////////////////
		// Rotina para ver versão da aplicação a correr
		// ///////////////////////////////////////////////
		try {
			// versionName is split at its first dot, each side goes through Funcoes.string_Zerar
			// with 4, and the halves are joined with "0000". For example "2.15" gives
			// string_Zerar("2",4) + "0000" + string_Zerar("15",4). With no dot, substring(0, -1)
			// throws; a null versionName throws too. Both cases land in the catch, which leaves
			// appversion empty.
			appversion = mctx.getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			String cmp1, cmp2;
			cmp1 = appversion.substring(0, appversion.indexOf("."));
			cmp2 = appversion.substring(appversion.indexOf(".") + 1);

			cmp2 = Funcoes.string_Zerar(cmp2, 4);
			cmp1 = Funcoes.string_Zerar(cmp1, 4);
			MainMod.Mov_AppVersion = cmp1 + "0000" + cmp2;
		} catch (Exception e) {
			appversion = "";
		}
		// The title and MainMod.config_versao hold the same "name - vversion" text. CheckMacaco
		// later shows config_versao in txtMacaco, followed by the server reply.
		appname = getResources().getString(R.string.app_name);
		setTitle(appname + " - v" + appversion);
		MainMod.config_versao=appname + " - v" + appversion;

		Funcoes.SetIsBigDisplay_(this);
		bigscr = Funcoes.boolean_IsBigDisplay();

		this.setContentView(R.layout.frmwmenu);

		txtMacaco = (TextView)findViewById(R.id.WMenu_txtMacaco);
		// Each column key added below matches a column of the Assistencias table, and
		// GetAssistencias copies those columns into the rows with _setColumnValue.
		lvwTabela = (ListViewManager) findViewById(R.id.WMenu_lvwTabela);
		lvwTabela._setTextSize(14);
		lvwTabela._setRowHeight(50);
		lvwTabela._setCabHeight(50);
		lvwTabela._setPermanentSelector(false);

		ListViewColumn colUmData = new ListViewColumn("DataIni", "Data", 90,
				0, 0, "", 0);

		colUmData.paddingLeft = 0;
		lvwTabela._addColumn(colUmData);

		ListViewColumn colHora = new ListViewColumn("HoraIni", "Hora", 45,
				0, 0, "", 0);
		lvwTabela._addColumn(colHora);

		ListViewColumn colUmDesc = new ListViewColumn("CliDesc", "Cliente",
				200, 0, 0, "", 0);
		lvwTabela._addColumn(colUmDesc);

		ListViewColumn colDois = new ListViewColumn("Contacto", "Contacto", 120,
				0, 0, "", 0);
		lvwTabela._addColumn(colDois);

		ListViewColumn colTres = new ListViewColumn("ContactoTelef", "Telefone",
				120, 0, 0, "", 0);
		colTres.paddingLeft = 5;
		lvwTabela._addColumn(colTres);

		ListViewColumn colQuatro = new ListViewColumn("NumPedido", "Nº Pedido",
				140, 0, 0, "", 0);
		lvwTabela._addColumn(colQuatro);

		ListViewColumn colCinco = new ListViewColumn("Observacao", "Observação",
				300, 0, 0, "", 0);

		lvwTabela._addColumn(colCinco);

		// A list-type column fed by MainMod.Lista_Tecnicos. At creation that static holds whatever
		// was loaded last, and GetAssistencias replaces it through _setLista after each download.
		// LoadDados shows this column only when config_Tecnico is "*".
		colTecnico = new ListViewColumn("Tecnico", "Técnico",
				120, 0, ListViewColumn.TIPO_LISTA,
				MainMod.Lista_Tecnicos, 0);
		lvwTabela._addColumn(colTecnico);

		// Declared with width 0, yet GetAssistencias still fills it with each row's client code
		// from the Cliente column.
		ListViewColumn colCaracteristicasCliente = new ListViewColumn(
				"Cliente", "Cliente", 0, 0, 0, "", 0);
		colCaracteristicasCliente.paddingLeft = 0;
		lvwTabela._addColumn(colCaracteristicasCliente);

		// DB_EmpresaName is read here at creation. ActDados may later overwrite it from the
		// FileName column, and the download and grid refill then use the new value.
		lvwTabela._setDbName(MainMod.DB_EmpresaName);
		lvwTabela._setSorted(true);
		lvwTabela._setSortkey("Data");
		lvwTabela._setFieldForRecordID("NumRegisto");
		lvwTabela._setPermanentSelector(true);

		butDuplicar = ((EButton) findViewById(R.id.WMenu_butDuplicar));
		butDuplicar._setTooltipText("Duplicar o pedido.", true);

		butDuplicar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirmation names the selected row's CliDesc. Only return code 1 from the
				// Alert reads NumPedido and starts DuplicaPedido. On success that task reruns
				// CheckMacaco, which refreshes the grid.
				Alert x = new Alert(mctx);
				x.Show2ButtonAlert("Duplicar Pedido", "Comfirma a duplicação do pedido do cliente?"
						+ "\n" + lvwTabela._getStringColumnValue("CliDesc"), "Sim", "Não");
				x.setOnRetAlertListener(new Alert.RetAlertListener() {

					@Override
					public void RetAlert(Context ctx, int Code, String Data,
							String Hora, String UserID) {
						if (Code == 1) {
							String mNumPedido = lvwTabela
									._getStringColumnValue("NumPedido");
							DuplicaPedido p = new DuplicaPedido(mNumPedido);
							p.execute();
						}

					}
				});

			}
		});

		butElimina = ((EButton) findViewById(R.id.WMenu_butEliminaPedido));
		butElimina._setTooltipText("Eliminar o pedido.", true);

		butElimina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same flow as duplicate. NumPedido is read inside the callback, so the request
				// deleted is the one selected when the user answers.
				Alert x = new Alert(mctx);
				x.Show2ButtonAlert("Eliminar Pedido",
						"Comfirma a ELIMINAÇÃO do pedido do cliente?"
								+ "\n"
								+ lvwTabela._getStringColumnValue("CliDesc")
								+ "",
						"Sim", "Não");
				x.setOnRetAlertListener(new Alert.RetAlertListener() {

					@Override
					public void RetAlert(Context ctx, int Code, String Data,
							String Hora, String UserID) {
						if (Code == 1) {
							String mNumPedido = lvwTabela
									._getStringColumnValue("NumPedido");
							EliminaPedido p = new EliminaPedido(mNumPedido);
							p.execute();

						}

					}
				});

			}
		});

		butConfig = ((EButton) findViewById(R.id.WMenu_butConfigura));
		butConfig._setTooltipText("Configurações da aplicação.", true);
		
		butConfig.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the company selection screen. Its return, like that of any other screen,
				// triggers LoadDados in onActivityResult.
				Intent intent = new Intent(mctx, frmSelEmpresa.class);
				startActivityForResult(intent, MainMod.FRMSELEMPRESAS);
			}
		});
		
		butEditar = ((EButton) findViewById(R.id.WMenu_butEditar));
		butEditar._setTooltipText("Editar o pedido.", true);

		butEditar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No confirmation is asked. EditaPedido calls the server first and opens
				// frmFechaAssistencia only if that call succeeds.
				String mNumPedido = lvwTabela
			 			._getStringColumnValue("NumPedido");
				EditaPedido p = new EditaPedido(mNumPedido);
				p.execute();

			}
		});


		butRefresh = ((EButton) findViewById(R.id.WMenu_butRefresh));
		butRefresh._setTooltipText("Refresh dos dados na grelha", true);
		butRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refresh reruns LoadDados rather than GetAssistencias. Configuration is therefore
				// reread, and the same branch logic decides whether the server download happens.
				LoadDados loadDados = new LoadDados();
				loadDados.execute();
			}

		});

		butStart = ((EButton) findViewById(R.id.WMenu_butStart));
		butStart._setTooltipText(
				"Dar início a assistência, marcando a hora inicial", true);

		butStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lvwTabela._getStringColumnValue("HoraIni");
				final String numpedido = lvwTabela
						._getStringColumnValue("NumPedido");

				String cliDesc = lvwTabela._getStringColumnValue("CliDesc");
				// The hour control starts at the current time in HH:mm. Whatever the user leaves
				// in it is sent, and InicioAssistencia turns a blank value into 00:00.
				String horaAtual = Funcoes.string_getCurrentTime("HH:mm");
				final Ehora ctlhora = new Ehora(mctx);
				ctlhora._setHoraHH_MM(horaAtual);
				new AlertDialog.Builder(mctx)
						.setTitle("Hora Inicial da Assistência")
						.setView(ctlhora).setMessage(cliDesc)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										InicioAssistencia p = new InicioAssistencia(
												numpedido, ctlhora
														._getHoraHH_MM());
										p.execute();

									}
								})
						.setNegativeButton(android.R.string.no, null)
						.setIcon(android.R.drawable.ic_dialog_alert).show();

			}
		});

		// First load. The grid stays empty until the LoadDados chain reaches GetAssistencias.
		LoadDados loadDados = new LoadDados();
		loadDados.execute();

	}

	@Override
	public void onBackPressed() {

		// super.onBackPressed is not called, so the activity closes only through finish, after the
		// Alert returns code 1.
		Alert x = new Alert(mctx);
		x.Show2ButtonAlert("Atenção!", "Confirma a saida da aplicação?",
				"Sim", "Não");
		x.setOnRetAlertListener(new Alert.RetAlertListener() {

			@Override
			public void RetAlert(Context ctx, int Code, String Data,
					String Hora, String UserID) {
				if (Code == 1)
					finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Runs for every request and result code, including a cancelled selection screen or a
		// closed frmFechaAssistencia. Configuration is therefore reread, and the grid refreshed
		// when the branches allow, after any child screen returns.
		LoadDados loadDados = new LoadDados();
		loadDados.execute();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// While a task runs, any configuration change restores the orientation that was requested
		// when the task started.
		if (isLoading)
			this.setRequestedOrientation(temporientation);
	}
	
	
	// #######################################################################################
	// Tarefa para editar um pedido no servidor e abrir o fecho de assistência.
	// #######################################################################################
	public class EditaPedido extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		/**
		 * Request number taken from the grid's NumPedido column when the button was pressed.
		 */
		private String mNumPedido = "";

		public EditaPedido(String aNumPedido) {
			mNumPedido = aNumPedido;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog. onProgressUpdate replaces its empty message with the text
			// passed to publishProgress.
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {
				
				
				// Success only means the server accepted the edit call. The closing screen then
				// opens for the same request number, and its return triggers LoadDados.
				Intent intent = frmFechaAssistencia.GetBaseIntent(mctx, mNumPedido);
				startActivityForResult(intent, MainMod.FRMFECHAASSISTENCIA);

			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Builds a SOAP 1.1 request from MainMod statics that ActDados filled: technician
			// password (p), user (u), user password (upw), plus the request number (np).
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			String mmetodo = "EditaPedido";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			PropertyInfo xuser = new PropertyInfo();
			xuser.setName("u");
			xuser.setValue(MainMod.config_Utilizador);
			Pedido.addProperty(xuser);

			PropertyInfo xuserpwd = new PropertyInfo();
			xuserpwd.setName("upw");
			xuserpwd.setValue(MainMod.config_UtilizadorPwd);
			Pedido.addProperty(xuserpwd);

			PropertyInfo xnumpedido = new PropertyInfo();
			xnumpedido.setName("np");
			xnumpedido.setValue(mNumPedido);
			Pedido.addProperty(xnumpedido);

			// http.keepAlive is a JVM-wide system property. Setting it to false stops HTTP
			// connections from being kept for reuse by this call and all later ones in the
			// process.
			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet mode makes ksoap2 serialize the parameters in the form a .NET web service
			// expects.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				// If the transport cannot be built, the task returns false with lastErrorMsg still
				// empty, so the error alert shows no text.
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				publishProgress("Preparando dados!");
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();
				// Error convention: a reply that starts with exp_ in any letter case is a server
				// error, and the text after those four characters becomes the message. For example
				// "EXP_Pedido fechado" gives "Pedido fechado".
				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}
				retorno = true;

			} catch (ConnectException e1) {
				// ConnectException must be caught before SocketException, its superclass, as Java
				// requires. It gets a fixed hint about the connection settings; the other failures
				// keep their own message. In every catch, retorno stays false.
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}
	// #######################################################################################
	// Tarefa para eliminar um pedido no servidor.
	// #######################################################################################

	public class EliminaPedido extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		private String mNumPedido = "";

		public EliminaPedido(String aNumPedido) {
			// The request number is fixed at construction, so the task deletes exactly the row
			// chosen in the confirmation callback.
			mNumPedido = aNumPedido;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {
				// A successful delete reruns CheckMacaco, whose success starts GetAssistencias.
				// The grid is then rebuilt from a fresh server download rather than edited in
				// place.
				CheckMacaco chkmaca = new CheckMacaco();
				chkmaca.execute();
				
				
			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			String mmetodo = "EliminaPedido";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			PropertyInfo xuser = new PropertyInfo();
			xuser.setName("u");
			xuser.setValue(MainMod.config_Utilizador);
			Pedido.addProperty(xuser);

			PropertyInfo xuserpwd = new PropertyInfo();
			xuserpwd.setName("upw");
			xuserpwd.setValue(MainMod.config_UtilizadorPwd);
			Pedido.addProperty(xuserpwd);

			PropertyInfo xnumpedido = new PropertyInfo();
			xnumpedido.setName("np");
			xnumpedido.setValue(mNumPedido);
			Pedido.addProperty(xnumpedido);

			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				publishProgress("Preparando dados!");
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();
				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}

				// Waits MainMod.EsperaAposRequest milliseconds before reporting success, so the
				// refresh chain starts only after this pause. An interrupt lands in the generic
				// catch, and the task fails with that exception's message.
				Thread.sleep(MainMod.EsperaAposRequest, 0);
				retorno = true;

			} catch (ConnectException e1) {
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}
	// #######################################################################################
	// #######################################################################################
	// Tarefa para duplicar um pedido no servidor.
	// #######################################################################################
	public class DuplicaPedido extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		private String mNumPedido = "";

		/**
		 * The server makes the copy from this request number; the device only refreshes
		 * afterwards.
		 */
		public DuplicaPedido(String aNumPedido) {
			mNumPedido = aNumPedido;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {
				// As with delete, success reruns CheckMacaco, so the duplicated request appears
				// only once GetAssistencias has downloaded it.
				CheckMacaco chkmaca = new CheckMacaco();
				chkmaca.execute();
			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			String mmetodo = "DuplicaPedido";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			PropertyInfo xuser = new PropertyInfo();
			xuser.setName("u");
			xuser.setValue(MainMod.config_Utilizador);
			Pedido.addProperty(xuser);

			PropertyInfo xuserpwd = new PropertyInfo();
			xuserpwd.setName("upw");
			xuserpwd.setValue(MainMod.config_UtilizadorPwd);
			Pedido.addProperty(xuserpwd);

			PropertyInfo xnumpedido = new PropertyInfo();
			xnumpedido.setName("np");
			xnumpedido.setValue(mNumPedido);
			Pedido.addProperty(xnumpedido);

			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				publishProgress("Preparando dados!");
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();
				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}

				// Same post-request pause as in EliminaPedido, applied before the refresh chain
				// starts.
				Thread.sleep(MainMod.EsperaAposRequest, 0);
				retorno = true;

			} catch (ConnectException e1) {
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}
	// #######################################################################################

	
	
	

	/**
	 * Consulta o servidor e mostra a resposta junto à versão da aplicação
	 * 
	 */
	public class CheckMacaco extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		/**
		 * Raw server reply, stored before the exp_ test, so on a server error it holds the full
		 * error text including the prefix.
		 */
		private String mUltimaVerificacao="";

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {
				// Shows config_versao with the reply in the label, then starts GetAssistencias. A
				// failed check leaves the grid as it was and skips the download.
				txtMacaco.setText(MainMod.config_versao +" - Srv:"+mUltimaVerificacao);
				GetAssistencias g = new GetAssistencias();
				g.execute();
				
			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			// Sends only the technician password. No publishProgress call is made, so the dialog
			// keeps an empty message for the whole call.
			String mmetodo = "CheckMacaco";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();
				mUltimaVerificacao=result.toString();
				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}
				retorno = true;
				
			} catch (ConnectException e1) {
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}
	// #######################################################################################

	// #######################################################################################
	/**
	 * Efetua um inicio de uma assistencia
	 * 
	 */
	public class InicioAssistencia extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		private String mHoraIni = "";
		private String mNumPedido = "";

		public InicioAssistencia(String aNumPedido, String aHoraInicio) {
			mHoraIni = aHoraInicio;
			// A blank or whitespace-only hour becomes 00:00 before it is sent.
			if (mHoraIni.trim().length() == 0)
				mHoraIni = "00:00";
			mNumPedido = aNumPedido;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {

				// Success reruns CheckMacaco so the grid reloads with the request's new state.
				CheckMacaco chkmaca = new CheckMacaco();
				chkmaca.execute();
				
			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			String mmetodo = "InicioAssistencia";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			PropertyInfo xuser = new PropertyInfo();
			xuser.setName("u");
			xuser.setValue(MainMod.config_Utilizador);
			Pedido.addProperty(xuser);

			PropertyInfo xuserpwd = new PropertyInfo();
			xuserpwd.setName("upw");
			xuserpwd.setValue(MainMod.config_UtilizadorPwd);
			Pedido.addProperty(xuserpwd);

			PropertyInfo xnumpedido = new PropertyInfo();
			xnumpedido.setName("np");
			xnumpedido.setValue(mNumPedido);
			Pedido.addProperty(xnumpedido);

			// Adds the start hour as h, after the same four fields that the other request tasks
			// send.
			PropertyInfo xHora = new PropertyInfo();
			xHora.setName("h");
			xHora.setValue(mHoraIni);
			Pedido.addProperty(xHora);

			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				publishProgress("Preparando dados!");
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();
				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}
				retorno = true;

			} catch (ConnectException e1) {
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}
	// #######################################################################################

	private class LoadDados extends AsyncTask<Void, Void, Void> {

		private ProgressDialog pgDial;
		private String mNomeEmpresa = "Empresa Exemplo";
		private String mtxtGuia = "";
		private String mtxtVendedor = "";
		private boolean mcontrolaver = true;

		public LoadDados() {
			mcontrolaver = true;
		}

		public LoadDados(boolean aControlaver) {
			mcontrolaver = aControlaver;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog cannot be cancelled, so the user cannot dismiss it while ActDados reads
			// the configuration.
			pgDial = new ProgressDialog(mctx);
			pgDial.setIndeterminate(true);
			pgDial.setCancelable(false);
			pgDial.setTitle("Aguarde por Favor");
			pgDial.setMessage("Carregando Configurações");
			pgDial.show();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Runs on the background thread and writes MainMod and VibraSounds statics, which
			// onPostExecute then reads on the UI thread.
			ActDados();

			return null;
		}

		private void ActDbBuracos_FalhasAct(DB_Empresa aDb) {
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pgDial.dismiss();
			// Applies values that ActDados just read: the grid row height, and Tecnico column
			// visibility, shown only for "*".
			lvwTabela._setRowHeight(MainMod.config_rowheight);
			lvwTabela._setColumnVisible("Tecnico",MainMod.config_Tecnico.equals("*"));

			// The branches are checked in order. With no company configuration, the selection
			// screen opens. With a company configuration but no company name (NomeEmpresa, which
			// this app keeps blank), the selection screen opens only if the user or technician is
			// blank; otherwise the server refresh starts. When MainMod.ExisteEmpresa returns true,
			// nothing more is loaded here.
			if (!MainMod.ExisteEmpresaConfig(mctx)) {
				Intent intent = new Intent(mctx, frmSelEmpresa.class);
				startActivityForResult(intent, MainMod.FRMSELEMPRESAS);
			} else if (mNaoExistemEmpresas) {
				Alert alertaBemVindo = new Alert(mctx);
				alertaBemVindo
						.setOnRetAlertListener(new Alert.RetAlertListener() {

							@Override
							public void RetAlert(Context ctx, int Code,
									String Data, String Hora, String UserID) {
								Intent intent = new Intent(mctx,
										frmSelEmpresa.class);
								startActivityForResult(intent,
										MainMod.FRMSELEMPRESAS);

							}
						});
				alertaBemVindo.ShowInfoAlert(
						"Bem Vindo ao mobilassist Android",
						"Para começar a trabalhar, crie uma empresa.", "Ok");

			} else if (!MainMod.ExisteEmpresa(mctx)) {
				if (MainMod.config_Utilizador.trim().length() == 0|| MainMod.config_Tecnico.trim().length() == 0) {
					Intent intent = new Intent(mctx, frmSelEmpresa.class);
					startActivityForResult(intent, MainMod.FRMSELEMPRESAS);
				} else {
					// Starts the server check. On success it chains into GetAssistencias.
					CheckMacaco chkmaca = new CheckMacaco();
					chkmaca.execute();
				}
			}
		}

		private void ActDados() {

			// Uses its own DB_Config helper rather than MainMod.dbConfig, and closes it before
			// returning.
			DB_Config Cfg = new DB_Config(mctx, MainMod.DB_ConfigName);

			// Reset on every load, before the configuration is read.
			MainMod.LastUserSelected = "";

			/**
			 * CARREGAR DADOS DE CONFIGURAÇÃO
			 */
			try {

				Cfg.open();
				// Only the first row with activo=1 is read. If no such row exists, every MainMod
				// value keeps what it held before.
				String Sql = "Select * " + " From Configura "
						+ " where activo=1 ";
				Cursor curConfig = Cfg.Database().rawQuery(Sql, null);
				if (curConfig.moveToNext()) {
					MainMod.config_Tecnico = curConfig.getString(curConfig.getColumnIndex("Tecnico"));
					MainMod.config_Antes = curConfig.getInt(curConfig.getColumnIndex("Antes"));
					MainMod.config_Depois = curConfig.getInt(curConfig.getColumnIndex("Depois"));
					MainMod.config_rowheight = curConfig.getInt(curConfig.getColumnIndex("RowHeight"));
					MainMod.config_Utilizador=curConfig.getString(curConfig.getColumnIndex("Utilizador"));
					MainMod.DB_EmpresaName = curConfig.getString(curConfig.getColumnIndex("FileName"));
					VibraSounds.VibraAlerta = curConfig.getInt(curConfig.getColumnIndex("VibraAlertas"));
					VibraSounds.TocaSonsAlerta = curConfig.getInt(curConfig.getColumnIndex("TocaAlertas"));
					// Both stored passwords are decrypted with MainMod.Device_ID, which onCreate
					// sets the first time the native libraries load.
					MainMod.config_UtilizadorPwd=Funcoes.DecryptAES(curConfig.getString(curConfig.getColumnIndex("UtilizadorPwd")), MainMod.Device_ID);
					MainMod.TecnicoPwd=Funcoes.DecryptAES(curConfig.getString(curConfig.getColumnIndex("TecnicoPwd")), MainMod.Device_ID);
				}
				curConfig.close();

				Cfg.close();

		
			} catch (Exception e) {
				// Fecha a configuração
				if (Cfg.Database().isOpen())
					Cfg.close();
				// After any failure the helper is closed if still open and the error is only
				// printed. onPostExecute then goes on with whatever statics were set before the
				// failure.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads the company database for the configured technician and rebuilds the grid from it.
	 * The previously selected request stays selected if it is still present.
	 */
	public class GetAssistencias extends AsyncTask<Void, String, Boolean> {
		public Context Ctx;
		private ProgressDialog pgdial;
		private String lastErrorMsg = "";
		/**
		 * Selection index and NumPedido, captured in onPreExecute before the grid is cleared.
		 */
		private int lvwPos = 0;
		private String lastNP = "";

		@Override
		protected void onProgressUpdate(String... values) {
			pgdial.setMessage(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			pgdial = ProgressDialog.show(mctx, "Aguarde por Favor!", "", true);

			// memorizar o estado original, forçar o lock e fazer concessão do
			// método usado para o efeito
			temporientation = getRequestedOrientation();
			isLoading = true; // faz o forçar a orientação atual

			lvwPos = lvwTabela._getSelectedRecordIndex();
			lastNP = lvwTabela._getStringColumnValue("NumPedido");

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			pgdial.dismiss();
			if (!result) {
				VibraSounds.Play_Fail(mctx);
				Alert a = new Alert(mctx);
				a.ShowInfoAlert("Erro", lastErrorMsg, "Ok").show();
			} else {
				// and we now load the grid data.
				DB_Empresa dbEmp = new DB_Empresa(mctx,
						MainMod.DB_EmpresaName);
				// Opens a fresh DB_Empresa on the file that doInBackground just wrote.
				dbEmp.open();

				// Carregar lista de intervenções
				Cursor curIntervencoes=dbEmp.Database().rawQuery("Select * from Intervencao order by Descricao ", null);
				if (curIntervencoes != null) {
					// The list is rebuilt as Codigo:Descricao; pairs. For example, rows (01,
					// Limpeza) and (02, Reparo) give "01:Limpeza;02:Reparo;".
					MainMod.Lista_Intervencoes="";
					while (curIntervencoes
										.moveToNext())
						MainMod.Lista_Intervencoes=MainMod.Lista_Intervencoes+curIntervencoes
								.getString(curIntervencoes.getColumnIndex("Codigo")) + ":"
								+ curIntervencoes.getString(curIntervencoes.getColumnIndex("Descricao")) + ";";
					curIntervencoes.close();
				}
				// The technician list uses the same Codigo:Nome; format and is handed to the
				// Tecnico column, so its choices match the downloaded data.
				Cursor curTecnicos = dbEmp.Database().rawQuery("Select * from Tecnicos order by Codigo ", null);
				MainMod.Lista_Tecnicos = "";
				while (curTecnicos.moveToNext())
					MainMod.Lista_Tecnicos = MainMod.Lista_Tecnicos + curTecnicos.getString(curTecnicos.getColumnIndex("Codigo")) + ":"
							+ curTecnicos.getString(curTecnicos.getColumnIndex("Nome")) + ";";
				curTecnicos.close();
				colTecnico._setLista(MainMod.Lista_Tecnicos);
				
				// The adapter is reset and the rows cleared before refilling, so no row from the
				// previous download remains.
				lvwTabela._InitAdapter();
				lvwTabela._clearRecords();

				// Rows are sorted by the text DataIni||HoraIni, so the order follows the stored
				// strings character by character.
				Cursor curAssistencias = dbEmp.Database().rawQuery("Select * from "
								+ "Assistencias " + "order by DataIni||HoraIni ",
								null);

				if (curAssistencias != null) {

					while (curAssistencias.moveToNext()) {
						int pos=lvwTabela
								._addItem(0, -1, true);
						String numPedido=curAssistencias.getString(curAssistencias.getColumnIndex("NumPedido"));
						// If the previously selected NumPedido appears, its new position replaces
						// the old index. If the number appears more than once, the last match
						// wins.
						if (numPedido.equals(lastNP)) {
							lvwPos = pos;
						}

						// Only the date goes through Funcoes.string_gData for display. The other
						// values are copied as stored.
						lvwTabela._setColumnValue(pos, "DataIni", Funcoes.string_gData(curAssistencias.getString(curAssistencias.getColumnIndex("DataIni"))), true);

						lvwTabela._setColumnValue(pos, "HoraIni", curAssistencias.getString(curAssistencias
										.getColumnIndex("HoraIni")), true);

						lvwTabela._setColumnValue(pos, "Cliente", curAssistencias
										.getString(curAssistencias.getColumnIndex("Cliente")), true);

						lvwTabela._setColumnValue(pos, "CliDesc", curAssistencias.getString(curAssistencias
										.getColumnIndex("CliDesc")), true);

						lvwTabela._setColumnValue(pos, "Contacto", curAssistencias.getString(
										curAssistencias.getColumnIndex("Contacto")), true);

						lvwTabela._setColumnValue(pos, "ContactoTelef", curAssistencias
										.getString(curAssistencias
												.getColumnIndex("ContactoTelef")), true);

						lvwTabela._setColumnValue(pos, "Observacao", curAssistencias
										.getString(curAssistencias.getColumnIndex("Observacao")), true);

						lvwTabela._setColumnValue(pos, "NumPedido", numPedido, true);

						lvwTabela._setColumnValue(pos, "Tecnico", curAssistencias
										.getString(curAssistencias.getColumnIndex("Tecnico")), true);
						
					}
					curAssistencias.close();
				}

				dbEmp.close();

				// Selection restore: -1 (nothing selected) picks the first row, an index within
				// range is kept, and a larger index is clamped to the last row. For example, old
				// index 7 with 5 rows selects index 4.
				if (lvwPos == -1) {
					lvwTabela._setSelectedItemIndex(0);
				} else if (lvwPos <= lvwTabela._getRecordCount()-1)
					lvwTabela._setSelectedItemIndex(lvwPos);
				else
					lvwTabela._setSelectedItemIndex(lvwTabela._getRecordCount()-1);
			}
			// libertar o forçar o lock
			isLoading = false;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			lastErrorMsg = "";
			String serverAddress = MainMod.WS_Service_ServerAddress;//Alterar na MainMod.java se necessário
			String mmetodo = "GetAssistencias";
			SoapObject Pedido = new SoapObject("https://www.servico.example/",
					mmetodo);

			// Sends the technician password, the technician code, and the Antes and Depois values
			// from the configuration.
			PropertyInfo xpassword = new PropertyInfo();
			xpassword.setName("p");
			xpassword.setValue(MainMod.TecnicoPwd);
			Pedido.addProperty(xpassword);

			PropertyInfo xTecnico = new PropertyInfo();
			xTecnico.setName("t");
			xTecnico.setValue(MainMod.config_Tecnico);
			Pedido.addProperty(xTecnico);

			PropertyInfo xAntes = new PropertyInfo();
			xAntes.setName("a");
			xAntes.setValue(MainMod.config_Antes);
			Pedido.addProperty(xAntes);

			PropertyInfo xDepois = new PropertyInfo();
			xDepois.setName("d");
			xDepois.setValue(MainMod.config_Depois);
			Pedido.addProperty(xDepois);

			System.setProperty("http.keepAlive", "false");
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(Pedido);

			HttpTransportSE httpTransport;
			boolean retorno = false;
			try {
				httpTransport = new HttpTransportSE(serverAddress,
						MainMod.Timeout_HttpTransport);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			try {
				publishProgress("Preparando dados!");
				httpTransport.call("https://www.servico.example/" + mmetodo,
						envelope);
				Object result = envelope.getResponse();

				if (result.toString().toLowerCase().startsWith("exp_")) {
					lastErrorMsg = result.toString().substring(4);
					return false;
				}

				// Fechar a base de dados antes de a substituir pela
				// recebida do servidor.

				if (MainMod.dbEmp_IsOpen())
					MainMod.dbEmp.close();

				// A resposta traz a base de dados da empresa em Base64
				byte[] data = Base64.decode(result.toString());
				// The reply has passed the exp_ test, and MainMod.dbEmp was closed. The reply is
				// decoded from Base64 and written at getDatabasePath(DB_EmpresaName). A decode
				// error reaches the outer catch, and a write error only sets the message. retorno
				// becomes true only after the file is written and closed.
				try {
					File f = mctx.getDatabasePath(MainMod.DB_EmpresaName);
					// FileOutputStream truncates the existing file, so the downloaded bytes fully
					// replace the previous database.
					FileOutputStream fos = new FileOutputStream(f);
					fos.write(data);
					fos.close();
					retorno = true;
				} catch (Exception e) {
					lastErrorMsg = e.getMessage();
				}

			} catch (ConnectException e1) {
				lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			} catch (SocketTimeoutException e2) {
				lastErrorMsg = e2.getMessage();
			} catch (SocketException e3) {
				lastErrorMsg = e3.getMessage();
			} catch (Exception e4) {
				lastErrorMsg = e4.getMessage();
			}
			return retorno;
		}
	}

}
