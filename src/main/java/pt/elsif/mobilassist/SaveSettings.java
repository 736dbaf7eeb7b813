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
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    	String teste;
    	/*
    	 * Se não existir retorna defaultValue
    	 */
    	teste = settings.getString(key, defaultValue);
    	return teste;
    }	
	
	/** Guardar parametro String
	 * @param key
	 * @param valor
	 */
	public static void setStringSetting(Context context, String key, String valor) {
    	SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    	SharedPreferences.Editor spe = sp.edit();
    	spe.putString(key, valor);
    	spe.commit();
    }
	
	/** Ler parametro Int
	 * @return int Valor
	 */
    public static int getIntSetting(Context context, String key, int defaultValue) {
    	SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    	int resultado;
    	resultado = settings.getInt(key, defaultValue);
    	return resultado;
    }
    
    /** Guardar parametro Int
	 * @param key
	 * @param valor
	 */
	public static void setIntSetting(Context context, String key, int valor) {
    	SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), 0);
    	SharedPreferences.Editor spe = sp.edit();
    	spe.putInt(key, valor);
    	spe.commit();
    }

}
