/*
 * Runs a check on a background task that encrypts the configuration database and the active
 * company database when FuncoesDB reports either in state 0. A progress dialog that cannot be
 * cancelled stays up meanwhile. When MainMod holds no company database name, it is looked up from
 * the active Configura row. After the dialog is dismissed, the result and last error message go to
 * the listener on the UI thread. Processa starts the task, and an AsyncTask instance can be
 * executed only once.
 */
package pt.elsif.mobilassist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import net.sqlcipher.Cursor;

public class DBCrypt extends AsyncTask<Void, Void, Boolean> {

	public DBCrypt(Context mctx) {
		this.mctx=mctx;
	}
	String lastError = "";
	private Context mctx;
	private onTerminouListener onTerminou=null;
	private ProgressDialog m_dialog;
	private boolean m_skipcrypt = false;

	public interface onTerminouListener{
		public void onTerminou(boolean sucesso,String errorMessage);
	}
	public void setOnTerminouListener(onTerminouListener listener){
		onTerminou = listener;
	}
	DBCrypt thisInstance=this;
	@Override
	protected void onPreExecute() {
		m_dialog = new ProgressDialog(mctx);
		m_dialog.setTitle("Verificando base de dados ! ");
		m_dialog.setMessage("Aguarde por Favor!");
		m_dialog.setCancelable(false);
		m_dialog.show();
		super.onPreExecute();
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean sucesso=true;
		//1. Verificar se base de dados de configuração está Encriptada !
		if (FuncoesDB.getDatabaseState(mctx, MainMod.DB_ConfigName)==0){
			try {
				// the file is replaced: the app's open connection would keep the old one
				new DB_Config(mctx, MainMod.DB_ConfigName).close(true);
				FuncoesDB.encryptDB(mctx,MainMod.DB_ConfigName,"");
			} catch (IOException e) {
				// A later failure overwrites lastError, so the listener gets only the most recent
				// message while sucesso stays false.
				lastError=e.getMessage();
				sucesso=false;
				e.printStackTrace();
			}
		}
		//Verifica se base de dados está inicializada
		if (MainMod.DB_EmpresaName.trim().length()==0){
			IniDBEmpresaName();
		}
		// Skipped when no active row was found and the name is still empty.
		if (MainMod.DB_EmpresaName.length() > 0 && FuncoesDB.getDatabaseState(mctx, MainMod.DB_EmpresaName)==0){
			try {
				FuncoesDB.encryptDB(mctx,MainMod.DB_EmpresaName,"");
			} catch (IOException e) {
				lastError=e.getMessage();
				sucesso=false;
				e.printStackTrace();
			} catch (Exception e) {
				lastError=e.getMessage();
				sucesso=false;
				e.printStackTrace();
			}			
		}
		return sucesso;
	}
	@Override
	protected void onPostExecute(Boolean bRet) {
		super.onPostExecute(bRet);
		m_dialog.dismiss();
		if (thisInstance.onTerminou!=null)
			thisInstance.onTerminou.onTerminou(bRet,lastError);
	}
	public void Processa(){
		m_skipcrypt=false;
		thisInstance.execute();
	}
	/**
	 * With skipCrypt true the task never runs, and the listener is told of success at once on the
	 * calling thread. m_dialog is still null here unless the task ran before.
	 */
	public void Processa(boolean skipCrypt){
		m_skipcrypt=skipCrypt;
		if (m_skipcrypt){
			if (m_dialog!=null)
				m_dialog.dismiss();
			if (thisInstance.onTerminou!=null)
				thisInstance.onTerminou.onTerminou(true,"");						
		}else{
			thisInstance.execute();
		}
	}
	private void IniDBEmpresaName(){
		DB_Config DbConfig = new DB_Config(mctx,MainMod.DB_ConfigName);
		try{
			DbConfig.open();
			StringBuilder sSQL=new StringBuilder();
			sSQL.append("Select Filename ");
			sSQL.append(" From Configura ");
			sSQL.append(" where activo=1 ");
			Cursor mCursor = DbConfig.Database().rawQuery(sSQL.toString(), null);
			// Only the first active row is used; with none, the name stays as it was.
			if (mCursor.moveToNext())
				MainMod.DB_EmpresaName = mCursor.getString(0);
			mCursor.close();
		}catch (Exception e) {
		} finally{
			DbConfig.close();
		}
	}
}
