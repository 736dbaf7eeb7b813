/*
 * Activity for capturing a signature on a SignaturePad. The caller starts it with GetBaseIntent,
 * optionally passing an existing signature as base64 text, and onCreate draws that signature on
 * the pad. Gravar compresses the pad to JPEG at quality 100, base64-encodes it, and returns it
 * under "signature" with RESULT_OK. Cancelar returns RESULT_CANCELED with no data, and Limpa only
 * clears the pad. The returned string has the same form GetBaseIntent accepts, so a saved
 * signature can be reopened for editing.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.ByteArrayOutputStream;

public class frmAssinatura extends Activity {

    Context mctx;


    SignaturePad signature;


    /**
     * An empty string means there is nothing to preload.
     */
    String m_encodedSig = "";

    /**
     * The "sig" key must match the key onCreate reads.
     */
    public static Intent GetBaseIntent(Context ctx, String encodedSig ){
        Intent intent = new Intent(ctx, frmAssinatura.class);
        Bundle b = new Bundle();
        b.putString("sig", encodedSig);
        intent.putExtras(b);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frmassinatura);

        mctx=this;

        signature = (SignaturePad) this.findViewById(R.id.signature_pad);

        EButton butAssinatura_Limpa = (EButton) this.findViewById(R.id.butAssinatura_Limpa);
        butAssinatura_Limpa._setTooltipText("Limpar a assinatura registada",true);
        butAssinatura_Limpa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the pad; nothing is returned until Gravar or Cancelar.
                signature.clear();
            }
        });

        EButton butAssinatura_Cancelar = (EButton) this.findViewById(R.id.butAssinatura_Cancelar);
        butAssinatura_Cancelar._setTooltipText("Cancelar a operação.",true);
        butAssinatura_Cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity)mctx).setResult(RESULT_CANCELED);
                frmAssinatura.this.finish();
            }
        });

        EButton butAssinatura_Gravar = (EButton) this.findViewById(R.id.butAssinatura_Gravar);
        butAssinatura_Gravar._setTooltipText("Gravar e aceitar a assinatura registada.", true);
        butAssinatura_Gravar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bitmap bmAssinatura = signature.getSignatureBitmap();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at maximum quality; compress writes into the in-memory stream.
                bmAssinatura.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byte[] byteArray = bos.toByteArray();
                // DEFAULT flags insert line breaks; Base64.decode with DEFAULT in onCreate accepts
                // them on the way back in.
                String sBase64Assinatura = Base64.encodeToString(byteArray, Base64.DEFAULT);

                Intent intent = new Intent();
                intent.putExtra("signature", sBase64Assinatura);
                ((Activity)mctx).setResult(RESULT_OK, intent);
                frmAssinatura.this.finish();
            }
        });

        // Carregar a assinatura se houver...
        Bundle extras = this.getIntent().getExtras();
        // Runs after the pad is looked up, because the decoded bitmap is drawn onto it.
        if (extras != null){
            if (extras.containsKey("sig")){
                m_encodedSig = extras.getString("sig");
                // Only a non-empty string is decoded and drawn; an empty one leaves the pad blank.
                if(m_encodedSig.length() > 0){
                    byte[] imgAsBytes = Base64.decode(m_encodedSig, Base64.DEFAULT);
                    Bitmap imgAsBitmap = BitmapFactory.decodeByteArray(imgAsBytes, 0, imgAsBytes.length);
                    signature.setSignatureBitmap(imgAsBitmap);
                }
            }
        }
    }
}
