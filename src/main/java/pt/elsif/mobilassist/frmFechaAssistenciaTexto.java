/*
 * Shows an editable text, prefilled from the "texto" extra given to GetBaseIntent. OK returns the
 * edited text under the same key, and Cancelar returns RESULT_CANCELED. Compor opens
 * frmFechaAssistenciaBuildTexto for a result, and a composed text returned with RESULT_OK is added
 * after whatever the field holds.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

public class frmFechaAssistenciaTexto extends Activity   {

	EditText txtTexto;
	EButton butCompor;
	EButton   butCancelar;
	EButton   butOk;

	Context mctx;

	public static Intent GetBaseIntent(Context ctx, String texto){
		Intent intent = new Intent(ctx, frmFechaAssistenciaTexto.class);
		Bundle extras = new Bundle();
		extras.putString("texto", texto);
		intent.putExtras(extras);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mctx = this;
		setContentView(R.layout.frmfechaassistenciatexto);

		txtTexto = (EditText)findViewById(R.id.frmfechaassistenciatexto_txtTexto);

		butOk = (EButton)findViewById(R.id.frmfechaassistenciatexto_butOK);
		butOk._setTooltipText("Aceitar o texto introduzido.", true);
		butOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle extras = new Bundle();
				extras.putString("texto", txtTexto.getText().toString());
				intent.putExtras(extras);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		butCancelar = (EButton)findViewById(R.id.frmfechaassistenciatexto_butCancelar);
		butCancelar._setTooltipText("Cancelar a operação", true);
		butCancelar .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The cancel carries an intent with no extras, so the caller gets RESULT_CANCELED
				// and no text.
				setResult(RESULT_CANCELED, intent);
				finish();
			}
		});

		butCompor = (EButton)findViewById(R.id.frmfechaassistenciatexto_butCompor);
		butCompor._setTooltipText("Compor texto com ajuda de tabela de observações", true);
		butCompor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = frmFechaAssistenciaBuildTexto.GetBaseIntent(mctx);
				// This request code lets onActivityResult tell the composer's result apart from
				// others.
				startActivityForResult(intent, MainMod.FRMFECHAASSISTENCIABUILDOBS);
			}
		});

		Bundle b = getIntent().getExtras();
		// Extras are optional, so without a "texto" key the field keeps its layout default.
		if (b!=null){
			if (b.containsKey("texto")){
				String txt = b.getString("texto");
				txtTexto.setText(txt);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MainMod.FRMFECHAASSISTENCIABUILDOBS) {
			if (resultCode == RESULT_OK) {
				String txt = data.getStringExtra("texto");
				String txtOld = txtTexto.getText().toString();
				// The two texts are joined with no separator: an old "Feito" plus a returned "A B
				// " gives "FeitoA B ", keeping the builder's trailing space.
				txt = txtOld + txt;
				txtTexto.setText(txt);
			}
		}
	}
}
