/*
 * Activity that edits one row of the Configura table in the configuration database. GetBaseIntent
 * passes a mode ("N" to insert or "A" to update) and a record number. onCreate sets up the widgets
 * and buttons, then LoadDados fills them from that row, or with defaults for a new one. Gravar
 * runs SaveDados in a single transaction: it marks every row inactive, remembers which row was
 * active in LastActivo, and writes this row as the only active one. The Bluetooth printer address
 * is not stored in the table; it is kept in the "zprinter" setting.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.sqlcipher.database.SQLiteDatabase;

public class frmConfig extends Activity {

    private Context mctx;
    private TextView tvTitulo;
    private Esel eselTecnico;
    private EButton butGravar;
    private EButton butUpdate;
    private EditText txtUtilizador;
    private EditText txtUtilizadorPwd;
    private EditText txtTecnicoPwd;
    private EMaisMenos eintAntes;
    private EMaisMenos eintDepois;
    private EMaisMenos eintRowHeight;
    private EditText txtBlueAddr;
    private CheckBox chkVibraAlertas;
    private CheckBox chkTocaAlertas;
    private Esel eselModeloImpressora;

    private static int mnuGravar = 1;
    private String m_modo = "";
    private int m_numreg = 0;
    private boolean bigscr = false;
    private String tempvendedor = "";
    private Button butPrintersDialog;

    /**
     * numreg is only used outside mode "N"; the mode is upper-cased here and again when read.
     */
    public static Intent GetBaseIntent(Context ctx, String modo, int numreg) {
        Intent intent = new Intent(ctx, frmConfig.class);
        Bundle b = new Bundle();
        // SaveDados writes the row only for "N" (insert) or "A" (update by NumRegisto).
        b.putString("modo", modo.toUpperCase()); // "N" para nova
        b.putInt("numreg", numreg);
        intent.putExtras(b);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bigscr = Funcoes.boolean_IsBigDisplay();
        mctx = this;
        setContentView(R.layout.frmconfig);

        tvTitulo = (TextView) this.findViewById(R.id.conf_tvTitulo);
        tvTitulo.setText("Configurações");

        eselTecnico = (Esel) this.findViewById(R.id.conf_eselTecnico);
        // Puts an entry with key "*" before the technician list; SaveDados only rejects a blank
        // key, so "*" can be saved.
        eselTecnico._setLista("*:Todos;" + MainMod.Lista_Tecnicos);
        txtTecnicoPwd = (EditText) findViewById(R.id.conf_txtTecnicoPwd);
        txtUtilizador = (EditText) findViewById(R.id.conf_txtUtilizador);
        txtUtilizadorPwd = (EditText) findViewById(R.id.conf_txtUtilizadorPwd);

        eintAntes = (EMaisMenos) findViewById(R.id.conf_eintAntes);
        // Whole days in 0..365; the row height is limited to 30..200.
        eintAntes._setMinMax(0, 365);
        eintAntes._setDecimais(0);
        eintDepois = (EMaisMenos) findViewById(R.id.conf_eintDepois);
        eintDepois._setMinMax(0, 365);
        eintDepois._setDecimais(0);
        eintRowHeight = (EMaisMenos) findViewById(R.id.conf_eintRowHeight);
        eintRowHeight._setMinMax(30, 200);
        eintRowHeight._setDecimais(0);
        chkVibraAlertas = (CheckBox) findViewById(R.id.conf_chkVibraAlertas);
        chkTocaAlertas = (CheckBox) findViewById(R.id.conf_chkTocaAlertas);

        eselModeloImpressora = (Esel) findViewById(R.id.conf_eselModeloImpressora);
        eselModeloImpressora._setLista(ZPrinterLib.ListaModeloImpressora);
        eselModeloImpressora._setTitle("Modelo de Impressora", false);

        txtBlueAddr = (EditText) this.findViewById(R.id.conf_txtBlueAddr);

        butUpdate = (EButton) this.findViewById(R.id.conf_butUpdate);
        butUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Alert a = new Alert(mctx);
                a.Show2ButtonAlert("Atualizar APK","Confirma o download e atualização?","Sim","Não");
                a.setOnRetAlertListener(new Alert.RetAlertListener() {
                    @Override
                    public void RetAlert(Context ctx, int keyresult, String key, String value, String tag) {
                        // Sim ou (Não)
                        if(keyresult == 1){
                            UpdateApp uapp = new UpdateApp((Activity)mctx);
                            uapp.execute("https://downloads.example/pda/android/temp/MobilAssist.apk");
                        }
                    }
                });
            }
        });

        butGravar = (EButton) this.findViewById(R.id.conf_butGravar);
        butGravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDadosEFecha();
            }
        });

        butPrintersDialog = (Button) this.findViewById(R.id.butPrintersDialog);
        butPrintersDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts from the address currently in the field; only a confirmed
                // choice overwrites it, and the value is stored only when the form is saved.
                PrintersDialog printersDialog = new PrintersDialog(mctx, txtBlueAddr.getText().toString());
                printersDialog.setTitle("Dispositivos disponíveis:");
                printersDialog.setCancelable(true);
                printersDialog.setOnPrintersDialogResultListener(new PrintersDialog.OnPrintersDialogResultListener(){
                    @Override
                    public void OnPrintersDialog(Boolean confirm, String addr){
                        if(confirm){
                            txtBlueAddr.setText(addr);
                        }
                    };
                });
                printersDialog.show();
            }
        });

        // The mode must be read before LoadDados because it decides between defaults and a
        // database read; without extras the mode stays "", so LoadDados queries NumRegisto 0.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("modo")) {
                m_modo = extras.getString("modo");
                m_modo =  m_modo.toUpperCase();
            }
            if (extras.containsKey("numreg")) {
                m_numreg = extras.getInt("numreg");
            }
        }
        LoadDados();
    }

    /**
     * Closes only after a successful save; on failure SaveDados has already shown a toast and the
     * form stays open.
     */
    private void SaveDadosEFecha() {
        if(SaveDados()){
           this.setResult(RESULT_OK);
           this.finish();
        }
    }

    private void LoadDados() {
        DB_Config dbc = new DB_Config(mctx, MainMod.DB_ConfigName);

        try {
            dbc.open();
            // A new record gets defaults of 5, 5 and 50; the other widgets keep their layout
            // values.
            if (m_modo.equals("N")) {
                eintAntes._setValor(5);
                eintDepois._setValor(5);
                eintRowHeight._setValor(50);
            } else {
                String q = "";
                q = "Select * ";
                q += " From Configura ";
                q += " Where NumRegisto=?";
                // Parameterised by record number; if no row matches, the fields keep their layout
                // values and no error is shown.
                Cursor c = dbc.Database().rawQuery(q, new String[]{String.valueOf(m_numreg)});
                if (c.moveToFirst()) {
                    eselTecnico._setChave(c.getString(c.getColumnIndex("Tecnico")));
                    // Passwords are stored encrypted with MainMod.Device_ID as the key and
                    // decrypted for display; SaveDados encrypts them again with the same key.
                    txtTecnicoPwd.setText(Funcoes.DecryptAES(c.getString(c.getColumnIndex("TecnicoPwd")),MainMod.Device_ID));
                    txtUtilizador.setText(c.getString(c.getColumnIndex("Utilizador")));
                    txtUtilizadorPwd.setText(Funcoes.DecryptAES(c.getString(c.getColumnIndex("UtilizadorPwd")),MainMod.Device_ID));


                    eintAntes._setValor(c.getInt(c.getColumnIndex("Antes")));
                    eintDepois._setValor(c.getInt(c.getColumnIndex("Depois")));
                    eintRowHeight._setValor(c.getInt(c.getColumnIndex("RowHeight")));

                    // Stored as integers, where 1 means checked.
                    chkVibraAlertas.setChecked((c.getInt(c.getColumnIndex("VibraAlertas")) == 1));
                    chkTocaAlertas.setChecked((c.getInt(c.getColumnIndex("TocaAlertas")) == 1));

                    // Impressora
                    eselModeloImpressora._setChave(String.valueOf(c.getString(c.getColumnIndex("PrinterModel"))));

                }
                c.close();
            }
            dbc.close();

            // The printer address comes from the "zprinter" setting, which defaults to "".
            String addr = SaveSettings.getStringSetting(mctx, "zprinter", "");
            txtBlueAddr.setText(addr);

        } catch (Exception ex) {
            // Não pode mostrar (e depois gravar) uma configuração que não leu
            Toast.makeText(mctx, "Erro ao ler a configuração!", Toast.LENGTH_SHORT).show();
            // Any failure while reading closes the form, so a configuration that was not loaded
            // cannot be saved over the row.
            this.finish();
        }

    }

    private boolean SaveDados() {

        String sTecnico = eselTecnico._getChave();
        double dAntes = eintAntes._getValor();
        double dDepois = eintDepois._getValor();
        double dHeight = eintRowHeight._getValor();

        // Checked before the database is opened, so a blank technician writes nothing.
        if (sTecnico.trim().equals("")) {
            // Não pode gravar sem dados básicos!
            VibraSounds.Play_Fail(mctx);
            Toast.makeText(mctx, "Não pode gravar sem indicar o Código do Técnico!", Toast.LENGTH_SHORT).show();
            return false;
        }

        int iVibra = 0;
        int iTocaSons = 0;
        if (chkTocaAlertas.isChecked()) {
            iTocaSons = 1;
        }
        if (chkVibraAlertas.isChecked()) {
            iVibra = 1;
        }
        int iModImpressora = Funcoes.int_dr(eselModeloImpressora._getChave());

        DB_Config dbc;
        dbc = new DB_Config(mctx, MainMod.DB_ConfigName);
        dbc.open();
        boolean ok = false;
        try {
            // The order of the three updates matters. LastActivo is cleared, then set from Activo,
            // then Activo is cleared on all rows. For example, with row 3 active and row 5 being
            // saved, row 3 ends with Activo 0 and LastActivo 1, and row 5 with Activo 1 and
            // LastActivo 0. Clearing Activo first would copy only zeros into LastActivo.
            dbc.Database().beginTransaction();
            dbc.Database().execSQL("Update Configura Set LastActivo=0");
            dbc.Database().execSQL("Update Configura Set LastActivo=Activo");
            dbc.Database().execSQL("Update Configura Set Activo=0");
            ContentValues cv = new ContentValues();
            cv.put("Activo", 1);

            if (m_modo.equals("N")) {
                // NomeEmpresa is set to empty only on insert; an update leaves the stored name
                // unchanged.
                cv.put("NomeEmpresa", "");
            }
            cv.put("Tecnico", sTecnico);
            cv.put("TecnicoPwd",Funcoes.EncryptAES(txtTecnicoPwd.getText().toString(),MainMod.Device_ID));
            cv.put("Utilizador", txtUtilizador.getText().toString());
            cv.put("UtilizadorPwd", Funcoes.EncryptAES(txtUtilizadorPwd.getText().toString(), MainMod.Device_ID));

            cv.put("RowHeight", dHeight);
            cv.put("Antes", dAntes);
            cv.put("Depois", dDepois);
            cv.put("LastActivo", 0);

            cv.put("VibraAlertas", iVibra);
            cv.put("TocaAlertas", iTocaSons);
            cv.put("PrinterModel", iModImpressora);
            if (m_modo.equals("N")) {
                // Only new rows get a file name, built from "mobilassist" plus the current date
                // and time with '-' and ':' removed, then ".db"; updates keep the existing name.
                cv.put("FileName", "mobilassist" + Funcoes.string_getCurrentDateAMD().replace("-", "")
                        + Funcoes.string_getCurrentTimeMS().replace(":", "") + ".db");
                dbc.Insert("Configura", cv);
            } else if (m_modo.equals("A")) {
                dbc.Database().update("Configura", cv,
                        "numregisto=?", new String[]{String.valueOf(m_numreg)});

            }

            // Reached only if every step succeeded; any exception skips it, so endTransaction
            // rolls back the flag updates along with the row write.
            dbc.Database().setTransactionSuccessful();
            ok = true;
        } catch (SQLiteException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on both paths, committing or rolling back, before the database is closed.
        dbc.Database().endTransaction();
        dbc.close();
        if (!ok) {
            // a transação foi anulada: nada ficou gravado
            Toast.makeText(mctx, "Erro ao gravar a configuração!", Toast.LENGTH_SHORT).show();
            return false;
        }

        // The printer address is saved only after a successful commit, and outside the database.
        SaveSettings.setStringSetting(mctx, "zprinter", txtBlueAddr.getText().toString());

        return true;
    }
}
