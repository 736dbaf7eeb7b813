/*
 * Downloads a file from the URL passed to execute into the app's cache directory as
 * MobilAssist.apk, showing the percentage in a progress dialog, then opens the system package
 * installer on it. On Android N and later it hands over a FileProvider content URI with a read
 * grant and then ends the process with System.exit(0). On older versions it makes the file
 * world-readable and passes a file URI. An empty path from doInBackground signals a failed
 * download and shows a toast instead.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

 // Template para o download do Apk 
 class UpdateApp extends AsyncTask<String,String,String>  {
 	/**
 	 * Created in onPreExecute, updated in onProgressUpdate and dismissed in onPostExecute, all on
 	 * the UI thread.
 	 */
 	private ProgressDialog pgdial;
 	/**
 	 * Fixed name, so each download overwrites the previous file in the cache.
 	 */
 	String appName = "MobilAssist.apk"; 
 	Activity mCallingActivity;

 	public UpdateApp(Activity callingActivity) {
 		mCallingActivity = callingActivity;
 	}
 	
 	protected void onPreExecute() {
 		super.onPreExecute();
 		pgdial = ProgressDialog.show(mCallingActivity, "Aguarde por Favor!","", true);
 	}
 	
 	@Override
 	protected String doInBackground(String... URL) {
 		String file  = ""; 
 		try {
 			URL url = new URL(URL[0]);
 			URLConnection connection = url.openConnection();
 			// getContentLength returns -1 when the server sends no length. The percentage below is
 			// then negative, and a length of 0 makes the division throw, which ends in the catch.
 			connection.connect();
 			// tamanho ficheiro
 			int lenghtOfFile = connection.getContentLength();
 			// input stream para ler o ficheiro
 			InputStream input = new BufferedInputStream(url.openStream(), 8192);
 			// output stream para gravar o ficheiro, na pasta própria da aplicação (nenhuma outra o troca)
 			file= mCallingActivity.getCacheDir().toString() + "/" + appName;
 			OutputStream output = new FileOutputStream(file);
 			byte data[] = new byte[1024];
 			long total = 0;
 			int count;
 			while ((count = input.read(data)) != -1) {
 				total += count;
 				// publishing the progress....
 				publishProgress(""+(int)((total*100)/lenghtOfFile));
 				output.write(data, 0, count);
 			}
 			// flushing output
 			output.flush();
 			// closing streams
 			output.close();
 			input.close();
 		}
 		catch (Exception e) {
 			// String.valueOf turns a null message into "null" for the log.
 			Log.e("Error: ", String.valueOf(e.getMessage()));
 			// nada a instalar: o ficheiro ficou vazio ou incompleto
 			file = "";
 		}
 		return file;
 	}
 	protected void onProgressUpdate(String... progress) {
 		pgdial.setMessage("Download: "+progress[0] +"%");
 	}
 	
 	 @Override
 	 protected void onPostExecute(String result) {
 	 	pgdial.dismiss(); 
 	 	// An empty path is how doInBackground reports failure.
 	 	if (result.length() == 0) {
 	 		Toast.makeText(mCallingActivity, "Erro no download da atualização!", Toast.LENGTH_LONG).show();
 	 		return;
 	 	}

 	 	File f = new File(result); 

 	 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
 	 		// The authority must match a FileProvider declared by the app whose paths include the
 	 		// cache directory, otherwise getUriForFile throws.
 	 		Uri contentUri = FileProvider.getUriForFile(mCallingActivity, mCallingActivity.getApplicationContext().getPackageName() + ".GenericFileProvider", f);
 	 		Intent install = new Intent(Intent.ACTION_VIEW);
 	 		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	 		// Without this grant the installer cannot open the content URI.
 	 		install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
 	 		install.setDataAndType(contentUri, "application/vnd.android.package-archive");
 	 		mCallingActivity.startActivity(install);
 	 		// Ends the process right after handing the file to the installer, which runs in its
 	 		// own app.
 	 		System.exit(0);
 	 	} else { 
 	 		// sem FileProvider, o instalador lê o ficheiro diretamente
 	 		f.setReadable(true, false);
 	 		Uri uri = Uri.fromFile(f);
 	 		Intent install = new Intent(Intent.ACTION_VIEW);
 	 		install.setDataAndType(uri, "application/vnd.android.package-archive");
 	 		install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	 		mCallingActivity.startActivity(install);
 	 	}
 	 }
 }
