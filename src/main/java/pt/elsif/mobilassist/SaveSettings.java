package pt.elsif.mobilassist;

import android.content.Context;
import android.content.SharedPreferences;

/** 
 Classe: SaveSettings.java 
 Descricao: Guardar parametros na sharedpreferences
 */

public class SaveSettings {
	 	
	/** Ler parametro String
	 * @return String Valor
	 */
	public static String getStringSetting(Context context, String key, String defaultValue) {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    	/*
    	 * Se não existir retorna defaultValue
    	 */
    	return settings.getString(key, defaultValue);
    }	
	
	/** Guardar parametro String
	 * @param key
	 * @param valor
	 */
	public static void setStringSetting(Context context, String key, String valor) {
    	SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor spe = sp.edit();
    	spe.putString(key, valor);
    	spe.commit();
    }
	
	/** Ler parametro Int
	 * @return int Valor
	 */
    public static int getIntSetting(Context context, String key, int defaultValue) {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    	return settings.getInt(key, defaultValue);
    }
    
    /** Guardar parametro Int
	 * @param key
	 * @param valor
	 */
	public static void setIntSetting(Context context, String key, int valor) {
    	SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    	SharedPreferences.Editor spe = sp.edit();
    	spe.putInt(key, valor);
    	spe.commit();
    }

}
