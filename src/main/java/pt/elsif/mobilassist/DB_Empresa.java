package pt.elsif.mobilassist;

import android.content.Context;

/**
 * Base de dados da empresa (a que o serviço envia em GetAssistencias), aberta pelo nome do
 * ficheiro. Mantém MainMod.dbEmp na última aberta.
 */
public class DB_Empresa extends DB_ConfigBase {

	public DB_Empresa(Context ctx, String dbName) {
		super(ctx, dbName);
	}

	@Override
	public DB_Empresa open() {
		Abre();
		MainMod.dbEmp = this;
		return this;
	}

	/** Junta outra base de dados da aplicação com o nome alias. */
	public void AttachDatabase(String dbName, String alias) {
		mDb.execSQL("ATTACH DATABASE ? AS " + alias,
				new Object[] { mctx.getDatabasePath(dbName).getAbsolutePath() });
	}
}
