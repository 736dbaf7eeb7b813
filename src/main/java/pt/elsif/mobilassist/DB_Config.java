/*
 * Wraps the single configuration database connection kept in MainMod.dbConfig, which every
 * instance shares. The constructor creates that connection only the first time, and open opens it
 * only when it is closed. The query, insert and update helpers all run on it, so it must be open
 * before they are called. The no-argument close leaves it open; only close(true) closes it for
 * everyone.
 */
package pt.elsif.mobilassist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DB_Config {

	private Context mctx;
	private String mDbName="";

	public DB_Config(Context pCtx,String pDbName) {
		mctx = pCtx;
		mDbName=pDbName;
		// Later instances reuse the existing connection even when given a different database name.
		if (MainMod.dbConfig==null)
			MainMod.initDBConfig(mctx,mDbName);
	}
	public DB_ConfigBase open() throws SQLException {
		if (!MainMod.dbConfig_IsOpen())
			MainMod.dbConfig.open();
		return MainMod.dbConfig;
	}
	public SQLiteDatabase Database(){
		return MainMod.dbConfig.Database();
	}
	public void close(boolean flush){
		if (flush)
			MainMod.dbConfig.close();
	}
	public void close(){
		//nao fecha a base de dados !!
	}
	public void AddField(String TabName,String FieldName,String FieldType)
	{
		try{
			// An SQLException, for instance when the column already exists, is printed and
			// ignored.
			MainMod.dbConfig.Database().execSQL("ALTER TABLE "+TabName+" ADD COLUMN "+FieldName+ " "+FieldType +";");			
		}catch(SQLException s){
			s.printStackTrace();
		}
	}
	public long Conta(String tabname)
	{
		Cursor contaCursor;
		long nreg;
		// Counts rows by fetching every numregisto value and reading the cursor size.
		contaCursor=MainMod.dbConfig.Database().rawQuery("Select numregisto from "+tabname,null);
		nreg=contaCursor.getCount();
		contaCursor.close();
		return nreg;
	}
	public long Insert(String tablename,ContentValues val){
		return MainMod.dbConfig.Database().insert(tablename, null, val);
	}
	/** Actualiza o registo com o numero de registo indicado
	 * 
	 * @param tabname = Nome da tabela
	 * @param val = valores a actuallizar
	 * @param numreg = Numero de registo a actualizar
	 */
	public void Update(String tabname,ContentValues val,long numreg){
		MainMod.dbConfig.Database().update(tabname, val, "NumRegisto=?", new String[]{String.valueOf(numreg)});
	}
	public void ExecSQL(String sSQL){
			MainMod.dbConfig.Database().execSQL(sSQL);
	}
	public Cursor Query(String sSQL){
		return MainMod.dbConfig.Database().rawQuery(sSQL, null);
	}
	public Cursor GetTabela(String tablename,String[] campos,String where){

		// Runs a DISTINCT query and positions the cursor on its first row, if there is one.
		Cursor mCursor= MainMod.dbConfig.Database().query(true, tablename, campos, where, null, null, null,null, null);
		if(mCursor != null){
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * ATENCAO !!!!! ESTA FUNCAO SO NECESSITA SE A BASE DE DADOS ESTIVER ABERTA !!!!
	 */
	
	public int GetNumRegistoEmpresaActiva(){
		Cursor mCursor;
		String vReturn = "0";
		mCursor=MainMod.dbConfig.Database().rawQuery("Select NumRegisto from Configura Where Activo=1  ", null);
		if (mCursor!=null && mCursor.getCount()>0){
			mCursor.moveToFirst();
			vReturn = mCursor.getInt(mCursor.getColumnIndex("NumRegisto"))+"";
		}
		if (mCursor!=null)
			mCursor.close();
		// With no active row the value stays "0", and the method returns 0.
		return Integer.valueOf(vReturn);
	}
}
