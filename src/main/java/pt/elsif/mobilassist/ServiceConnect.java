package pt.elsif.mobilassist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ServiceConnect {
	String m_serveraddress = "";
	Activity m_actBase;
	/**
	 * Points to this object, so the inner TestaServicoOnline task can reach the listener in
	 * onPostExecute.
	 */
	private ServiceConnect thisInstance;
	/**
	 * Owner of the progress dialog shown by TestaServicoOnline, so it must be a context that can
	 * display a dialog.
	 */
	Context m_ctx;

	/**
	 * Stays null until setOnConnectSrvListener is called; while null, the outcome of TestaServico
	 * is discarded.
	 */
	private onConnectSrvListener onConnectSrv = null;

	public ServiceConnect(Activity caller, Context ctx, String serverAddress) {
		m_actBase = caller;
		thisInstance = this;
		m_ctx = ctx;
		m_serveraddress = serverAddress;
	}

	/**
	 * Called on the UI thread from onPostExecute with the boolean returned by Teste.
	 */
	public interface onConnectSrvListener {
		public void onConnectStatus(boolean status);
	}

	/**
	 * The listener is read only when the task finishes, so setting it any time before then is
	 * enough.
	 */
	public void setOnConnectSrvListener(onConnectSrvListener listener) {
		onConnectSrv = listener;
	}

	/**
	 * Shared error slot for all calls. SendFileChuk, GetFileChuk, KillFile, CheckPassword and
	 * Teste clear it first, but CheckFile, GetFileSize and InitLic do not, so after those it can
	 * still hold an earlier message.
	 */
	public String lastErrorMsg;

	/**
	 * Returns the server's reply unchanged. It returns "" when the transport cannot be built, when
	 * the call throws, or when the reply starts with exp_, and in that last case the reply is kept
	 * in lastErrorMsg.
	 */
	public String CheckFile(String filename) {
		String method_result = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "CheckFile_New";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("i_pp");
		pi.setValue("142536");
		soapSender.addProperty(pi);

		pi = new PropertyInfo();
		pi.setName("fn");
		pi.setValue(filename);
		soapSender.addProperty(pi);

		// Sets a process-wide JVM property, so every HTTP connection opened afterwards skips
		// keep-alive, not only this request.
		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// Makes ksoap2 write the request in the form .NET services expect.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE androidHttpTransport;
		try {

			// 120000 ms, a two-minute timeout for this short query.
			androidHttpTransport = new HttpTransportSE(Url, 120000);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/"
					+ METHOD_NAME, envelope);
			String temp = envelope.getResponse().toString();
			// The prefix test is done on the lower-cased text, so "EXP_..." and "Exp_..." are
			// treated as errors too.
			if (temp.toLowerCase().startsWith("exp_")) {
				lastErrorMsg = temp;
				method_result = "";
			} else
				method_result = temp;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		return method_result;
	}

	/**
	 * Returns 0 on any failure, which callers cannot tell apart from an empty file. Only an exp_
	 * reply also fills lastErrorMsg; on other failures it is left as it was.
	 */
	public long GetFileSize(String filename) {
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetFileSize";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("db_filename");
		pi.setValue(filename);
		soapSender.addProperty(pi);
		
		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE androidHttpTransport;
		try {

			androidHttpTransport = new HttpTransportSE(Url, 120000);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/"
					+ METHOD_NAME, envelope);
			String temp = envelope.getResponse().toString();
			if (temp.toLowerCase().startsWith("exp_")) {
				lastErrorMsg = temp;
				return 0;
			} else
				return Funcoes.long_dr(temp);

		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Uploads one block of bytes and returns the server's reply. On a local failure it returns
	 * "exp_" plus the message, and exp_ replies from the server are passed through as they are, so
	 * callers only need to test for the exp_ prefix.
	 */
	public String SendFileChuk(String dbfile_name, int StartIndex, int Length,
			byte[] data) {
		String method_result = "";
		lastErrorMsg = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "SendFileChunk";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);
 
		PropertyInfo pi = new PropertyInfo();
		pi.setName("db_filename");
		pi.setValue(dbfile_name);
		soapSender.addProperty(pi);

		pi = new PropertyInfo();
		pi.setName("StartIndex");
		pi.setValue(StartIndex);
		soapSender.addProperty(pi);

		pi = new PropertyInfo();
		pi.setName("Length");
		pi.setValue(Length);
		soapSender.addProperty(pi);

		pi = new PropertyInfo();
		pi.setName("data");
		pi.setValue(data);
		soapSender.addProperty(pi);

		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE androidHttpTransport;
		// 600000 ms, a ten-minute timeout for moving a block of data.
		androidHttpTransport = new HttpTransportSE(Url, 600000);
		try {
			// Must be registered before call so the byte[] in data can be written as base64 in the
			// envelope.
			new MarshalBase64().register(envelope); // serialization
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/"
					+ METHOD_NAME, envelope);
			String temp = envelope.getResponse().toString();
			if (temp.toLowerCase().startsWith("exp_")) {
				lastErrorMsg = temp;
				method_result = temp;
			} else
				method_result = temp;

		} catch (ConnectException ex) {
			lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			method_result = "exp_" + lastErrorMsg;
		} catch (Exception e) {
			// getMessage may be null, and string concatenation then yields "exp_null".
			lastErrorMsg = e.getMessage();
			method_result = "exp_" + lastErrorMsg;
		}

		return method_result;
	}

	/**
	 * Downloads one block with the same result contract as SendFileChuk. The payload comes back as
	 * the reply's string form, so any decoding is left to the caller.
	 */
	public String GetFileChuk(String dbfile_name, int StartIndex, int Length) {
		String method_result = "";
		lastErrorMsg = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "GetFileChunk_New";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("db_filename");
		pi.setValue(dbfile_name);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("StartIndex");
		pi.setValue(StartIndex);
		soapSender.addProperty(pi);

		pi = new PropertyInfo();
		pi.setName("Length");
		pi.setValue(Length);
		soapSender.addProperty(pi);

		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		 
		
		HttpTransportSE androidHttpTransport = new HttpTransportSE(Url,600000);

		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/"
					+ METHOD_NAME, envelope);
			String temp = envelope.getResponse().toString();
			if (temp.toLowerCase().startsWith("exp_")) {
				lastErrorMsg = temp;
				method_result = temp;
			} else
				method_result = temp;

		} catch (ConnectException ex) {
			lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			method_result = "exp_" + lastErrorMsg;
		} catch (Exception e) {
			lastErrorMsg = e.getMessage();
			method_result = "exp_" + lastErrorMsg;
		}

		return method_result;
	}

	/**
	 * Reports nothing through its return value and ignores the reply. Only lastErrorMsg shows a
	 * failure, and it is "" after a successful call.
	 */
	public void KillFile(String dbfile_name) {
		lastErrorMsg = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "KillFile";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("db_filename");
		pi.setValue(dbfile_name);
		soapSender.addProperty(pi);

		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE androidHttpTransport;
		androidHttpTransport = new HttpTransportSE(Url, 600000);
		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/"
					+ METHOD_NAME, envelope);
		} catch (ConnectException ex) {
			lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
		} catch (Exception e) {
			lastErrorMsg = e.getMessage();
		}
	}

	/**
	 * True only when the trimmed reply equals "ok" exactly, so " ok\n" passes but "OK" fails and
	 * is stored in lastErrorMsg. Transport errors also return false.
	 */
	public boolean CheckPassword(String sqlServer, String dbName, String uid, String pwd) {
		boolean method_result = true;
		lastErrorMsg = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "CheckPassword";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("sqlServer");
		pi.setValue(sqlServer);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("dbName");
		pi.setValue(dbName);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("uid");
		pi.setValue(uid);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("pwd");
		pi.setValue(pwd);
		soapSender.addProperty(pi);
				
		System.setProperty("http.keepAlive", "false");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE androidHttpTransport;
		androidHttpTransport = new HttpTransportSE(Url, 600000);
		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			String result = envelope.getResponse().toString();
			if (!result.trim().equals("ok")) {
				lastErrorMsg = result;
				method_result = false;
			}
		} catch (ConnectException ex) {
			lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
			return false;
		} catch (Exception e) {
			lastErrorMsg = e.getMessage();
			e.printStackTrace();
			return false;
		}

		return method_result;
	}
	
	/**
	 * Returns the reply parsed by Funcoes.int_Parse. It returns -98 when the exception text
	 * contains "Network is unreachable" and -999 for any other exception.
	 */
	public int InitLic(String sqlServer, String dbName, String uid, String pwd, int mvnum, String assembly, String terminalid) {
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "WELIC_Init";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("sqlServer");
		pi.setValue(sqlServer);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("dbName");
		pi.setValue(dbName);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("uid");
		pi.setValue(uid);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("pwd");
		pi.setValue(pwd);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("mvnum");
		pi.setValue(mvnum);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("assembly");
		pi.setValue(assembly);
		soapSender.addProperty(pi);
		
		pi = new PropertyInfo();
		pi.setName("terminalid");
		pi.setValue(terminalid);
		soapSender.addProperty(pi);
		
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		int result = 0;
		
		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE se;
		// Integer.MAX_VALUE as the timeout, so the licence calls effectively wait indefinitely.
		se = new HttpTransportSE(Url, Integer.MAX_VALUE);
		try {
			new MarshalBase64().register(envelope); // serialization
			
			se.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			String temp = envelope.getResponse().toString();
			result = Funcoes.int_Parse(temp);
		} catch (Exception e) 
        {
			lastErrorMsg = e.getMessage();
			if (e.getMessage() != null && e.getMessage().contains("Network is unreachable")) {
				result = -98;
			} else
				result = -999;
        }
		return result;
	}
	
	/**
	 * Returns the raw reply, or the exception message on failure, which may be null, so callers
	 * cannot always tell the two apart.
	 */
	public String isAlive(String In) {
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "WELIC_IsAlive";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("In");
		pi.setValue(In);
		soapSender.addProperty(pi);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		String result = null;
		
		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE se;
		se = new HttpTransportSE(Url, Integer.MAX_VALUE);
		try {
			new MarshalBase64().register(envelope); // serialization
			
			se.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			result = envelope.getResponse().toString();
		} catch (Exception e) 
        {
			result = e.getMessage();
        }
		
		return result;
	}
	
	/**
	 * Returns 0 in every case. The reply is read but discarded, and exceptions are swallowed
	 * without touching lastErrorMsg.
	 */
	public int LicCheckIn(String terminalid) {
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "WELIC_LicCheckIn";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("terminalid");
		pi.setValue(terminalid);
		soapSender.addProperty(pi);
		
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		int result = 0;
		
		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE se;
		se = new HttpTransportSE(Url, Integer.MAX_VALUE);
		try {
			new MarshalBase64().register(envelope); // serialization
			
			se.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			envelope.getResponse().toString();
		} catch (Exception e) 
        {
			// the check-in result is not used
        }
		return result;
	}
	
	/**
	 * Same pattern as LicCheckIn: it always returns 0 and ignores both the reply and any failure.
	 */
	public int LicLogoff(String terminalid) {
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "WELIC_LicLogoff";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("terminalid");
		pi.setValue(terminalid);
		soapSender.addProperty(pi);
		
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;

		int result = 0;
		
		envelope.setOutputSoapObject(soapSender);
		HttpTransportSE se;
		se = new HttpTransportSE(Url, Integer.MAX_VALUE);
		try {
			new MarshalBase64().register(envelope); // serialization
			
			se.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			envelope.getResponse().toString();
		} catch (Exception e) 
        {
			// the logoff result is not used
        }
		return result;
	}

	/**
	 * Sends aa="ok" and returns true only when the trimmed reply is "ok". Otherwise lastErrorMsg
	 * receives the reply or the error. It is called on a worker thread from TestaServicoOnline.
	 */
	private boolean Teste() {
		boolean method_result = false;
		lastErrorMsg = "";
		String Url = MainMod.WS_Service_ServerAddress;
		String NAMESPACE = "http://tempuri.org/";
		String METHOD_NAME = "Teste";
		SoapObject soapSender = new SoapObject(NAMESPACE, METHOD_NAME);

		PropertyInfo pi = new PropertyInfo();
		pi.setName("aa");
		pi.setValue("ok");
		soapSender.addProperty(pi);

		System.setProperty("http.keepAlive", "false");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapSender);

		HttpTransportSE androidHttpTransport;
		androidHttpTransport = new HttpTransportSE(Url, 600000);
		try {
			androidHttpTransport.call(NAMESPACE + "IAndroidImport/" + METHOD_NAME, envelope);
			String result = envelope.getResponse().toString();
			if (!result.trim().equals("ok")) {
				lastErrorMsg = result;
			} else 
				method_result = true;
		} catch (ConnectException ex) {
			lastErrorMsg = "Verifique os parâmetros de Ligação ao servidor e se o mesmo tem o serviço de importação disponível.";
		} catch (Exception e) {
			lastErrorMsg = e.getMessage();
			e.printStackTrace();
		}

		return method_result;
	}

	/**
	 * Returns immediately, and the result arrives later through the listener. An AsyncTask can run
	 * only once, so a new task is created on each call.
	 */
	public void TestaServico() {
		new TestaServicoOnline().execute();
	}

	public class TestaServicoOnline extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Shadows ServiceConnect.lastErrorMsg inside the task, but Teste() writes the outer field,
		 * so read errors from the ServiceConnect instance.
		 */
		private String lastErrorMsg = "";
		private ProgressDialog pgdial;
		public Context Ctx;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work. It shows an indeterminate dialog
			// with the text "please wait" and "looking for service".
			pgdial = ProgressDialog.show(m_ctx, "Aguarde por Favor!",
					"Procurando Serviço...", true);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the callback, so the listener can show its own UI.
			pgdial.dismiss();
			if (thisInstance.onConnectSrv != null)
				thisInstance.onConnectSrv.onConnectStatus(result);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			lastErrorMsg = "";
			// Runs on the worker thread, so the blocking SOAP call does not freeze the UI.
			return Teste();
		}
	}
}
