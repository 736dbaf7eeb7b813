package pt.elsif.mobilassist;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * Estado partilhado da aplicação: nomes e ligações das bases de dados, configuração activa,
 * listas "codigo:descricao;" e códigos dos ecrãs chamados com startActivityForResult.
 */
public class MainMod {

	// Endereço do serviço SOAP (IAndroidImport)
	public static String WS_Service_ServerAddress = "http://127.0.0.1:8085/AndroidImport.svc";
	public static int Timeout_HttpTransport = 60000;
	// Espera (ms) depois de um pedido que altera dados, antes do refresh da grelha
	public static int EsperaAposRequest = 500;

	// Bases de dados
	public static String DB_ConfigName = "mobilassistcfg.db";
	public static String DB_EmpresaName = "";
	public static DB_ConfigBase dbConfig = null;
	public static DB_Empresa dbEmp = null;
	public static boolean SQLCipherLoadLibs = false;

	// Configuração activa
	public static String Device_ID = "";
	public static String config_Tecnico = "";
	public static String TecnicoPwd = "";
	public static String config_Utilizador = "";
	public static String config_UtilizadorPwd = "";
	public static int config_Antes = 5;
	public static int config_Depois = 5;
	public static int config_rowheight = 50;
	public static String config_versao = "";
	public static String Mov_AppVersion = "";
	public static String LastUserSelected = "";
	public static boolean MsgAvisoAlteraClientesServer = false;

	// Listas "codigo:descricao;"
	public static String Esel_SepField = ":";
	public static String Esel_SepReg = ";";
	public static String Lista_Intervencoes = "";
	public static String Lista_Tecnicos = "";

	// Códigos dos ecrãs
	public static final int FRMSELEMPRESAS = 1;
	public static final int FRMFECHAASSISTENCIA = 2;
	public static final int FRMFECHAASSISTENCIATEXTO = 3;
	public static final int FRMFECHAASSISTENCIAOBS = 4;
	public static final int FRMFECHAASSISTENCIABUILDOBS = 5;
	public static final int FRMASSINATURA = 6;

	// Permissões perigosas usadas pela aplicação (escrita no armazenamento externo)
	private static final String[] PERMISSOES = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	public static void initDBConfig(Context ctx, String dbName) {
		dbConfig = new DB_ConfigBase(ctx, dbName);
	}

	public static boolean dbConfig_IsOpen() {
		return dbConfig != null && dbConfig.Database() != null && dbConfig.Database().isOpen();
	}

	public static boolean dbEmp_IsOpen() {
		return dbEmp != null && dbEmp.Database() != null && dbEmp.Database().isOpen();
	}

	/** Devolve as permissões ainda não concedidas. */
	public static String[] checkPermissions(Context ctx) {
		ArrayList<String> falta = new ArrayList<String>();
		for (String p : PERMISSOES) {
			if (ContextCompat.checkSelfPermission(ctx, p) != PackageManager.PERMISSION_GRANTED)
				falta.add(p);
		}
		return falta.toArray(new String[falta.size()]);
	}

	public static String getDeviceID(Context ctx) {
		return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Existe uma configuração activa. */
	public static boolean ExisteEmpresaConfig(Context ctx) {
		return !NomeEmpresaActiva(ctx).equals("?");
	}

	/** A configuração activa tem o nome da empresa preenchido (a aplicação deixa-o em branco). */
	public static boolean ExisteEmpresa(Context ctx) {
		String nome = NomeEmpresaActiva(ctx);
		return !nome.equals("?") && nome.trim().length() > 0;
	}

	// "?" quando não há configuração activa
	private static String NomeEmpresaActiva(Context ctx) {
		DB_Config cfg = new DB_Config(ctx, DB_ConfigName);
		String nome = "?";
		cfg.open();
		Cursor c = cfg.Database().rawQuery("Select NomeEmpresa from Configura where Activo=1", null);
		if (c.moveToFirst())
			nome = c.isNull(0) ? "" : c.getString(0);
		c.close();
		cfg.close();
		return nome;
	}
}
