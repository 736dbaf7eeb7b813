/*
 * Shows a yes/no notice that the user can turn off for good, with the choice stored in the
 * Settings table under the ID given to the constructor. ShowAlert first reads the IntValue for
 * that key. If it is 1, the listener gets 1 at once and no dialog appears. Otherwise a dialog with
 * a checkbox opens: continuing reports 1, and a ticked box first inserts a row so later calls skip
 * the dialog; cancelling reports -1.
 */
package pt.elsif.mobilassist;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.CheckBox;

public class PreviewLaunch
{
	private AlertDialog.Builder alert;
	private Context m_ctx;
	/**
	 * Used as the Chave value both when reading and when storing the flag, so each ID has its own
	 * on/off setting.
	 */
	private String m_ID = "";
	/**
	 * While null, every result is dropped; the skip path reports during ShowAlert itself, so set
	 * the listener before calling it.
	 */
	private onSelectedListener onSelected = null; 
	private PreviewLaunch thisInstance = this;
	
	public interface onSelectedListener 
	{
		public void onSelected(int selection);
	}
	
	public PreviewLaunch(Context ctx, String ID)
	{
		this.m_ctx = ctx;
		this.m_ID = ID;   
	}

	public void setOnSelectedListener(onSelectedListener listener)
	{
		this.onSelected = listener;
	}
	
	public void ShowAlert(String title, String message)
	{
	  DB_Config DB = new DB_Config(m_ctx, MainMod.DB_ConfigName);
	  DB.open();

	  Cursor curs = DB.Database().rawQuery("Select * from Settings Where Chave=?", 
	  		                               new String[] {this.m_ID});
	  // Stays 0 when no row matches, so the dialog shows until IntValue is exactly 1.
	  int Show = 0;
	  if (curs != null && curs.moveToFirst() == true)
		  Show = curs.getInt(curs.getColumnIndex("IntValue"));
	  
	  curs.close();
	  DB.close();

      if (Show == 1)
      { 
    	  if (thisInstance.onSelected != null)  thisInstance.onSelected.onSelected(1);
      }
      else
      {
		  alert = new AlertDialog.Builder(m_ctx);
		  alert.setMessage(message);
		  alert.setTitle(title);
		  // Final so the button handler can read the box's state at click time.
		  final CheckBox cb = new CheckBox(m_ctx);
		  cb.setText("N\u00e3o voltar a mostrar esta mensagem !");
		  alert.setView(cb);
		  
		  alert.setPositiveButton("Continuar", new DialogInterface.OnClickListener() 
		  {
		      @Override
			  public void onClick(DialogInterface dialog, int which) 
		      {    
		    	  PreviewLaunch.this.alert = null;
		    	  if (cb.isChecked() == true)
		    	  {
		    		  DB_Config DB = new DB_Config(m_ctx, MainMod.DB_ConfigName);
		    		  DB.open();
		    		  
		    		  Cursor curs = DB.Database().rawQuery("Select IntValue from Settings Where Chave=?",
		    				                               new String[] {PreviewLaunch.this.m_ID});
		    		  // Only a missing key gets a new row; a row that already exists for the key
		    		  // is left as it is.
		    		  if (curs != null && curs.getCount() == 0)
		    		  {
		    			  ContentValues values = new ContentValues();
		    			  values.put("IntValue", 1);
		    			  values.put("Chave", PreviewLaunch.this.m_ID);
		    			  DB.Insert("Settings", values);
		    		  }
		    		  curs.close();
		    		  DB.close();
		    	  }
		    	  if (thisInstance.onSelected != null)  thisInstance.onSelected.onSelected(1);
		      }
		    });
		    
		    alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() 
		    {
		      @Override
			  public void onClick(DialogInterface dialog, int which) 
		      {
		        PreviewLaunch.this.alert = null;
		    	// -1 lets the caller tell cancelling apart from the 1 sent by continuing or
		    	// skipping.
		    	if (thisInstance.onSelected != null)  thisInstance.onSelected.onSelected(-1);
		      }
		    });
		    AlertDialog dialog = alert.create();
		    dialog.show();
      }
	}
}
