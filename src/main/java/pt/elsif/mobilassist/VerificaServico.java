/*
 * Runs a background check of whether the SOAP web service answers. Verifica starts a fresh
 * AsyncTask, which shows a blocking progress dialog on the UI thread. On a worker thread it calls
 * the service's "Teste" method at MainMod.WS_Service_ServerAddress. Back on the UI thread it
 * dismisses the dialog and passes true or false to the registered listener. The listener only
 * receives true when the service replies with the exact text "ok"; an unreachable server or any
 * other error gives false.
 */
package pt.elsif.mobilassist;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.ConnectException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VerificaServico {

    /**
     * Callback for the check result; verified is true only when the trimmed reply equals "ok".
     */
    public interface onVerifiedListener{
        void onVerified(boolean verified);
    }

    /**
     * While null, the result is dropped without notice.
     */
    private onVerifiedListener onVerified = null;
    public void setOnVerifiedListener(onVerifiedListener onVerified){
        this.onVerified =  onVerified;
    }

    private Context m_ctx;
    ProgressDialog dialog;
    VerificaServico thisInstance;


    public VerificaServico(Context ctx){
        m_ctx =ctx;
        this.thisInstance=this;
    }

    /**
     * An AsyncTask instance can execute only once, so each check builds a new one; call this from
     * the UI thread.
     */
    public void Verifica(){
        new AT_TestaSrv().execute();
    }

    private class AT_TestaSrv extends AsyncTask<Void, Void, Boolean> {

        /**
         * onPreExecute replaces this dialog with the one returned by ProgressDialog.show, so
         * onPostExecute dismisses the one actually shown.
         */
        ProgressDialog dialog = new ProgressDialog(m_ctx);


        @Override
        protected Boolean doInBackground(Void... params) {

            return boolean_TestaSrv();
        }



        @Override
        protected void onPreExecute() {
            // Indeterminate dialog; it stays up until onPostExecute, however long the call takes
            // (up to the transport timeout).
            dialog = ProgressDialog.show(m_ctx, "Aguarde por Favor!", "Verificando Serviço ", true);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean bBem) {

            dialog.dismiss();
            // The listener is read when the task finishes, so it may be set after Verifica as long
            // as that happens before completion.
            if(thisInstance.onVerified != null){
                thisInstance.onVerified.onVerified(bBem);
            }
            super.onPostExecute(bBem);
        }

        private boolean boolean_TestaSrv() {
            String webServer = "";
            webServer = MainMod.WS_Service_ServerAddress;
            String NAMESPACE = "http://tempuri.org/";
            // SOAP action is the namespace followed by "IAndroidImport/Teste" and must match the
            // service contract exactly.
            String SOAP_ACTION = NAMESPACE + "IAndroidImport" + "/" + "Teste";
            String METHOD_NAME = "Teste";
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            PropertyInfo pi1;
            pi1 = new PropertyInfo();
            pi1.setName("aa");
            pi1.setValue("ok");
            request.addProperty(pi1);
            // Process-wide system property, so it also disables keep-alive for every later HTTP
            // connection in the app.
            System.setProperty("http.keepAlive", "false");
            SoapSerializationEnvelope envelope;
            envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // ksoap2's .NET compatibility mode, needed for the request format a .NET service
            // expects.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            envelope.implicitTypes = true;
            HttpTransportSE androidHttpTransport;
            // 60000 ms timeout for the call.
            androidHttpTransport = new HttpTransportSE(webServer, 60000);
            try {
                (new MarshalBase64()).register(envelope);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // The comparison is exact and case-sensitive: " ok\n" trims to "ok" and gives
                // true, while "OK" gives false.
                String sRet = envelope.getResponse().toString().trim();
                boolean bRet = sRet.equals("ok");
                try {
                    // A failure to disconnect is only logged; bRet is already set, so the result
                    // is unaffected.
                    androidHttpTransport.getConnection().disconnect();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bRet;
            } catch (ConnectException et) {
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }

    }
}
