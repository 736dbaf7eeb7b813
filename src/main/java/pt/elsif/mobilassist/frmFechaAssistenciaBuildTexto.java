/*
 * Lets the user build a text from stored observations: background tasks fill a row of category
 * buttons and an observation list from the Observacoes table, and each tap on an observation
 * appends its text plus a space to a shared builder. The builder m_texto is the only state the
 * buttons share. Ver shows it, Clear replaces it with an empty one, and OK returns it to the
 * caller under the extra key "texto", while Cancelar returns RESULT_CANCELED with no data. Tapping
 * a category reloads the list with only that category's rows, and at start rows of every category
 * are shown.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class frmFechaAssistenciaBuildTexto extends Activity   {

    Context mctx;
    EButton       butCancelar;
    EButton       butOK;
    EButton       butVer;
    EButton       butClear;
    LinearLayout lo_categorias;

    private ListView lvwObservacoes;
    /**
     * Rows shown by the list. Each LoadObservacoes run swaps in a new list, and the adapter always
     * reads this field, so it sees whichever list was assigned last.
     */
    private ArrayList<String> mrecs_observacoes = new ArrayList<String>();
    private ObsAdapter madapter_observacoes = new ObsAdapter();

    /**
     * Text composed so far. The row buttons append to it, and Ver and OK read it.
     */
    StringBuilder m_texto = new StringBuilder();

    // Inicializador a ser chamado em vez de pedir directamente para abrir a actividade.
    public static Intent GetBaseIntent(Context ctx){
        Intent intent = new Intent(ctx, frmFechaAssistenciaBuildTexto.class);
	    return intent;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mctx = this;
        setContentView(R.layout.frmfechaassistenciabuildtexto);

        lo_categorias = (LinearLayout) findViewById(R.id.frmfechaassistenciabuildtexto_loCategorias);

        lvwObservacoes = (ListView)findViewById(R.id.frmfechaassistenciabuildtexto_lvwObservacoes);

        butCancelar = (EButton) findViewById(R.id.frmfechaassistenciabuildtexto_butCancelar);
        butCancelar._setTooltipText("Cancelar a operação.", true);
        butCancelar.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        setResult(RESULT_CANCELED);
                finish();
	        }
        });

        butOK = (EButton) findViewById(R.id.frmfechaassistenciabuildtexto_butOK);
        butOK._setTooltipText("Aceitar o texto composto e returnar ao pedido.", true);
        butOK.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        Intent intent = new Intent();
		        Bundle extras = new Bundle();
		        // The key "texto" is the one frmFechaAssistenciaTexto reads in onActivityResult.
		        extras.putString("texto", m_texto.toString());
		        intent.putExtras(extras);
		        setResult(RESULT_OK, intent);
                finish();
	        }
        });

        butVer = (EButton) findViewById(R.id.frmfechaassistenciabuildtexto_butVer);
        butVer._setTooltipText("Ver o texto composto antes de retornar", true);
        butVer.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Alert dlg = new Alert(mctx);
	            dlg.ShowInfoAlert("Texto", m_texto.toString(), "OK");
	        }
        });

        butClear = (EButton) findViewById(R.id.frmfechaassistenciabuildtexto_butClear);
        butClear._setTooltipText("Limpar o texto acumulado.", true);
        butClear.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
		        // A new builder replaces the old one. The row listeners reach it through the
		        // field, so later taps append to the new builder.
		        m_texto = new StringBuilder();
	        }
        });

        // An empty category means no filter, so the list first shows observations of every
        // category.
        new LoadCategorias().execute();
        new LoadObservacoes("").execute();

    }

    /**
     * Builds one button per distinct Codigo value. Tapping a button loads the observations of that
     * button's category.
     */
    private class LoadCategorias extends AsyncTask<Void, Void, Void> {
        ArrayList<String> mrecs_categ;

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            // The list is created before the try, so if the query fails the buttons are still
            // built from the rows read up to that point.
            mrecs_categ = new ArrayList<String>();

            DB_Empresa db = new DB_Empresa(mctx, MainMod.DB_EmpresaName);
            db.open();

            try{
                Cursor cursor = db.Database().rawQuery("Select Codigo from Observacoes ", null);
                while(cursor.moveToNext()) {
                    String categ = cursor.getString(cursor.getColumnIndex("Codigo"));
                    // contains keeps each Codigo once, in the order first met, so several rows
                    // sharing a code give one button.
                    if (!mrecs_categ.contains(categ))
                        mrecs_categ.add(categ);
                }
                cursor.close();
            } catch (Exception e){ e.printStackTrace(); }
            db.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            for(int i=0; i<mrecs_categ.size(); i++){
	            Button but = new Button(mctx);
	            but.setText(mrecs_categ.get(i));
	            // setHeight and setWidth take pixels.
	            but.setHeight(60);
	            but.setWidth(100);
	            but.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
                        Button but = (Button) v;
                        // The category comes from the tapped button's label, which is the Codigo
                        // text itself, so the filter compares against exactly that value.
                        new LoadObservacoes(but.getText().toString()).execute();
		            }
	            });
	            lo_categorias.addView(but);
            }

        }
    }

    private class LoadObservacoes extends AsyncTask<Void, Void, Void> {
        private String mCategoria = "";

        public LoadObservacoes(String categ){
            mCategoria = categ;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(Void... arg0) {
            // A fresh list per run. A run for category "X" keeps only rows whose Codigo equals "X"
            // exactly, while the empty category keeps all rows with non-blank text.
            mrecs_observacoes = new ArrayList<String>();

            DB_Empresa db = new DB_Empresa(mctx, MainMod.DB_EmpresaName);
            db.open();

            try{
                Cursor cursor = db.Database().rawQuery("Select * from Observacoes ", null);
                while(cursor.moveToNext()) {
                    String obs = cursor.getString(cursor.getColumnIndex("Observa"));
                    // Observations that are empty or only whitespace, or of another category
                    // than the one given, are left out of the list.
                    if (obs.trim().length() > 0 && (mCategoria.length() == 0
                            || mCategoria.equals(cursor.getString(cursor.getColumnIndex("Codigo")))))
                        mrecs_observacoes.add(obs);
                }
                cursor.close();
            } catch (Exception e){ e.printStackTrace(); }
            db.close();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Setting the adapter again makes the list re-read mrecs_observacoes, which
            // doInBackground replaced.
            lvwObservacoes.setAdapter(madapter_observacoes);
        }
    }


    private class ObsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mrecs_observacoes.size();
        }

        @Override
        public Object getItem(int position) {
            return mrecs_observacoes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String obs = mrecs_observacoes.get(position);
            View view = convertView;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.frmfechaassistenciabuildtextorow, null);
                // The id is set only when a row is first inflated, so a recycled row keeps the
                // position it was created for.
                view.setId(position);
            }

            Button butTipo = (Button) view.findViewById(R.id.frmfechaassistenciatransportesrow_butIns);
            butTipo.setText(obs);
            // The listener is set on every call because a recycled row may now show another
            // observation. It reads the button's current text, so taps on "A" then "B" leave
            // m_texto as "A B ".
            butTipo.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
		            // Insere a observação na string...
		            Button b = (Button)v;
		            String s = b.getText().toString();
		            m_texto.append(s);
		            m_texto.append(" ");
	            }
            });

            return view;
        }
    }



}
