package pt.elsif.mobilassist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Caixa de mensagem simples (um ou dois botões). A resposta chega ao RetAlertListener: código 1
 * para o primeiro botão e 2 para o segundo. A caixa não se cancela com Back, para haver sempre
 * uma resposta.
 */
public class Alert {

	/**
	 * Chamado quando um botão é premido. code é 1 (primeiro botão) ou 2 (segundo); os textos
	 * são o título da caixa, o texto do botão premido e a mensagem.
	 */
	public interface RetAlertListener {
		public void RetAlert(Context ctx, int code, String titulo, String botao, String mensagem);
	}

	private Context mctx;
	private RetAlertListener onRetAlert = null;

	public Alert(Context context) {
		mctx = context;
	}

	/** Pode ser ligado antes ou depois de mostrar a caixa: é lido quando o botão é premido. */
	public void setOnRetAlertListener(RetAlertListener listener) {
		onRetAlert = listener;
	}

	public AlertDialog ShowInfoAlert(String titulo, String mensagem, String botao) {
		AlertDialog.Builder b = new AlertDialog.Builder(mctx);
		b.setTitle(titulo).setMessage(mensagem).setCancelable(false);
		b.setPositiveButton(botao, resposta(1, titulo, botao, mensagem));
		return b.show();
	}

	public AlertDialog Show2ButtonAlert(String titulo, String mensagem, String botao1, String botao2) {
		AlertDialog.Builder b = new AlertDialog.Builder(mctx);
		b.setTitle(titulo).setMessage(mensagem).setCancelable(false);
		b.setPositiveButton(botao1, resposta(1, titulo, botao1, mensagem));
		b.setNegativeButton(botao2, resposta(2, titulo, botao2, mensagem));
		return b.show();
	}

	private DialogInterface.OnClickListener resposta(final int code, final String titulo, final String botao, final String mensagem) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onRetAlert != null) onRetAlert.RetAlert(mctx, code, titulo, botao, mensagem);
			}
		};
	}
}
