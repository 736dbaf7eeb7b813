package pt.elsif.mobilassist;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base de dados de configuração (aberta com chave vazia). Quando é nova cria as tabelas
 * Configura, Settings e NK. Base também de DB_Empresa.
 */
public class DB_ConfigBase {

	protected Context mctx;
	protected String mDbName;
	protected SQLiteDatabase mDb = null;

	public DB_ConfigBase(Context ctx, String dbName) {
		mctx = ctx;
		mDbName = dbName;
	}

	public DB_ConfigBase open() {
		Abre();
		if (mDb.getVersion() == 0)
			CriaTabelas();
		return this;
	}

	/** Abre (ou cria) o ficheiro na pasta de bases de dados da aplicação. */
	protected void Abre() {
		SQLiteDatabase.loadLibs(mctx);
		File f = mctx.getDatabasePath(mDbName);
		f.getParentFile().mkdirs();
		mDb = SQLiteDatabase.openOrCreateDatabase(f, "", null);
	}

	public SQLiteDatabase Database() {
		return mDb;
	}

	public void close() {
		if (mDb != null && mDb.isOpen())
			mDb.close();
	}

	private void CriaTabelas() {
		FuncoesDB.CreateTable(mDb, "Configura");
		String[][] campos = { { "Activo", "integer" }, { "LastActivo", "integer" },
				{ "NomeEmpresa", "text" }, { "FileName", "text" }, { "Tecnico", "text" },
				{ "TecnicoPwd", "text" }, { "Utilizador", "text" }, { "UtilizadorPwd", "text" },
				{ "Antes", "integer" }, { "Depois", "integer" }, { "RowHeight", "integer" },
				{ "VibraAlertas", "integer" }, { "TocaAlertas", "integer" },
				{ "PrinterModel", "integer" } };
		for (String[] c : campos)
			FuncoesDB.AlterTable(mDb, "Configura", c[0], c[1]);
		FuncoesDB.CreateTable(mDb, "Settings");
		FuncoesDB.AlterTable(mDb, "Settings", "Chave", "text");
		FuncoesDB.AlterTable(mDb, "Settings", "IntValue", "integer");
		FuncoesDB.CreateTable(mDb, "NK");
		for (int i = 1; i <= 8; i++)
			FuncoesDB.AlterTable(mDb, "NK", "par" + i, "text");
		mDb.setVersion(1);
	}
}
