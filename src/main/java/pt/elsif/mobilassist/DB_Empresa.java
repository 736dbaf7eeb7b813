package pt.elsif.mobilassist;

import android.content.Context;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base de dados da empresa (a que o serviço envia em GetAssistencias), aberta pelo nome do
 * ficheiro. Mantém MainMod.dbEmp na última aberta.
 */
public class DB_Empresa {

	private Context mctx;
	private String mDbName;
	private SQLiteDatabase mDb = null;

	public DB_Empresa(Context ctx, String dbName) {
		mctx = ctx;
		mDbName = dbName;
	}

	public DB_Empresa open() {
		SQLiteDatabase.loadLibs(mctx);
		File f = mctx.getDatabasePath(mDbName);
		f.getParentFile().mkdirs();
		mDb = SQLiteDatabase.openOrCreateDatabase(f, "", null);
		MainMod.dbEmp = this;
		return this;
	}

	public SQLiteDatabase Database() {
		return mDb;
	}

	public void close() {
		if (mDb != null && mDb.isOpen())
			mDb.close();
	}

	/** Junta outra base de dados da aplicação com o nome alias. */
	public void AttachDatabase(String dbName, String alias) {
		mDb.execSQL("ATTACH DATABASE ? AS " + alias,
				new Object[] { mctx.getDatabasePath(dbName).getAbsolutePath() });
	}
}
