/*
 * Shows every row of the Configura table, ordered by NumRegisto, followed by a "Nova configuração"
 * row, and opens frmConfig for the row tapped. A configuration row opens in mode "A" with its
 * NumRegisto, and the last row opens in mode "N" with 0. mNumRegs is filled in the same order as
 * the list, so a row's position is also its index there. When frmConfig returns RESULT_OK, this
 * activity returns RESULT_OK and closes.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lista das configurações (tabela Configura). Uma linha abre-a em frmConfig ("A"); a última
 * cria uma nova ("N"). Uma configuração gravada devolve RESULT_OK.
 */
public class frmSelEmpresa extends Activity {

	private Context mctx;
	/**
	 * Holds the record numbers in list order; the extra "Nova configuração" row at the end has no
	 * entry here.
	 */
	private ArrayList<Integer> mNumRegs = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		setContentView(R.layout.selempresas);
		setTitle("Configurações");

		ArrayList<String> linhas = new ArrayList<String>();
		DB_Config dbc = new DB_Config(mctx, MainMod.DB_ConfigName);
		dbc.open();
		Cursor c = dbc.Database().rawQuery(
				"Select NumRegisto, Tecnico, Utilizador, Activo from Configura order by NumRegisto", null);
		while (c.moveToNext()) {
			mNumRegs.add(c.getInt(0));
			// Activo = 1 adds the "* " mark, so a row reads, for example, "* Técnico T01 - ana".
			linhas.add((c.getInt(3) == 1 ? "* " : "") + "Técnico " + c.getString(1) + " - " + c.getString(2));
		}
		c.close();
		dbc.close();
		linhas.add("Nova configuração");

		ListView lvw = (ListView) findViewById(R.id.selempresas_lvwEmpresas);
		lvw.setAdapter(new ArrayAdapter<String>(mctx, android.R.layout.simple_list_item_1, linhas));
		lvw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// The only position equal to mNumRegs.size() is the trailing new-configuration
				// row.
				if (position < mNumRegs.size())
					intent = frmConfig.GetBaseIntent(mctx, "A", mNumRegs.get(position));
				else
					intent = frmConfig.GetBaseIntent(mctx, "N", 0);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of frmConfig, leaves this list open.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
