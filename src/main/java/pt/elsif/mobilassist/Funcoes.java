/*
 * Static helpers with no instance state except one flag. SetIsBigDisplay_ must run before
 * boolean_IsBigDisplay reads that flag, or the answer stays false. EncryptAES and DecryptAES share
 * CipherAES for key derivation and exchange one layout: Base64 of the 16-byte IV followed by the
 * ciphertext. The parsing and cipher helpers return "" or 0 on any exception rather than throwing.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Funções de uso geral: cifra AES de textos, imagens, datas e horas, números e teclado.
 */
public class Funcoes {

	/**
	 * Written only by SetIsBigDisplay_.
	 */
	private static boolean m_bigDisplay = false;

	// ---------------------------------------------------------------- AES
	// O texto cifrado é Base64(IV + dados); a chave é o SHA-256 do texto da chave.
	private static Cipher CipherAES(int modo, String chave, byte[] iv) throws Exception {
		// String.valueOf turns a null key into the text "null". Only the first 16 of the 32 digest
		// bytes are kept, so the cipher runs as AES-128.
		byte[] k = MessageDigest.getInstance("SHA-256").digest(String.valueOf(chave).getBytes("UTF-8"));
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(modo, new SecretKeySpec(Arrays.copyOf(k, 16), "AES"), new IvParameterSpec(iv));
		return c;
	}

	public static String EncryptAES(String texto, String chave) {
		try {
			byte[] iv = new byte[16];
			// A new random IV on each call makes the same text and key encrypt differently each
			// time. DecryptAES reads the IV back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			byte[] dados = CipherAES(Cipher.ENCRYPT_MODE, chave, iv).doFinal(texto.getBytes("UTF-8"));
			// For example, "abc" pads to one 16-byte block, so out is 32 bytes and encodes to 44
			// Base64 characters.
			byte[] out = new byte[16 + dados.length];
			System.arraycopy(iv, 0, out, 0, 16);
			System.arraycopy(dados, 0, out, 16, dados.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a null text, gives "" instead of an exception.
			return "";
		}
	}

	/** Devolve "" quando o texto não decifra com a chave. */
	public static String DecryptAES(String cifrado, String chave) {
		try {
			// A wrong key usually fails the PKCS5 padding check, and bad Base64 throws. Both land
			// in the catch and give "".
			byte[] in = Base64.decode(cifrado, Base64.NO_WRAP);
			return new String(CipherAES(Cipher.DECRYPT_MODE, chave, Arrays.copyOf(in, 16))
					.doFinal(in, 16, in.length - 16), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- ecrã
	public static void SetIsBigDisplay_(Activity act) {
		// The size bits are ordered small < normal < large < xlarge, so both large and xlarge
		// screens count as big.
		int tam = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		m_bigDisplay = tam >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean boolean_IsBigDisplay() {
		return m_bigDisplay;
	}

	public static DisplayMetrics displaymetrics_GetDisplayMetrics(Context ctx) {
		return ctx.getResources().getDisplayMetrics();
	}

	public static void void_FechaTeclado(Context ctx, View v) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static void void_MostraTeclado(Context ctx) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/** Altura da ListView igual à soma das suas linhas (para ficar dentro de um ScrollView). */
	public static void void_setListViewHeightBasedOnChildren(ListView lv) {
		ListAdapter adapter = lv.getAdapter();
		if (adapter == null)
			return;
		int altura = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, lv);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Each row is measured with no size limit, so its natural height is used.
			altura += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = lv.getLayoutParams();
		// n rows have n-1 dividers between them. For example, 3 rows of 40 px with 1 px dividers
		// give 122.
		params.height = altura + lv.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		lv.setLayoutParams(params);
		lv.requestLayout();
	}

	// ---------------------------------------------------------------- imagens
	public static Bitmap bitmap_drawableToBitmap(Context ctx, int resId) {
		return BitmapFactory.decodeResource(ctx.getResources(), resId);
	}

	public static Bitmap bitmap_drawableToBitmap(Drawable d) {
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		// Drawables such as plain colours report -1 for intrinsic size, and createBitmap rejects
		// sizes under 1. The bitmap is therefore at least 1x1.
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, c.getWidth(), c.getHeight());
		d.draw(c);
		return b;
	}

	public static Bitmap bitmap_toGrayscale(Bitmap orig) {
		Bitmap cinza = Bitmap.createBitmap(orig.getWidth(), orig.getHeight(), Bitmap.Config.ARGB_8888);
		ColorMatrix cm = new ColorMatrix();
		// Saturation 0 maps each pixel to its grey luminance and keeps alpha. The original bitmap
		// is left as it is.
		cm.setSaturation(0);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(cinza).drawBitmap(orig, 0, 0, p);
		return cinza;
	}

	public static Bitmap bitmap_getGrayScaleBitmap(Bitmap orig) {
		return bitmap_toGrayscale(orig);
	}

	public static Bitmap bitmap_getResizedBitmap(Bitmap orig, int largura, int altura) {
		return Bitmap.createScaledBitmap(orig, largura, altura, true);
	}

	public static Drawable drawable_bitmap2Drawable(Context ctx, Bitmap b) {
		return new BitmapDrawable(ctx.getResources(), b);
	}

	// ---------------------------------------------------------------- números
	public static double double_Arredonda(double valor, int decimais) {
		// Starting from Double.toString rounds the decimal as printed. With 2 decimals, 2.675
		// gives 2.68, where the binary value (just under 2.675) would give 2.67.
		return new java.math.BigDecimal(Double.toString(valor))
				.setScale(decimais, java.math.RoundingMode.HALF_UP).doubleValue();
	}

	public static int int_Parse(String s) {
		return int_dr(s);
	}

	/** Inteiro do texto; 0 quando o texto não é um número. */
	public static int int_dr(String s) {
		try {
			// A null text, text with letters such as "12a", or a value beyond the int range all
			// throw. Each of these ends in 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static long long_dr(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	// ---------------------------------------------------------------- textos, datas e horas
	/** Zeros à esquerda até ao tamanho indicado: ("2",4) dá "0002". */
	public static String string_Zerar(String s, int tamanho) {
		StringBuilder sb = new StringBuilder(s);
		// A text already at or over the size is returned unchanged.
		while (sb.length() < tamanho)
			sb.insert(0, '0');
		return sb.toString();
	}

	/** Data gravada (yyyy-MM-dd) no formato mostrado (dd-MM-yyyy). */
	public static String string_gData(String amd) {
		if (amd == null || amd.length() < 10)
			return amd;
		// The day comes from characters 8-9, the month from 5-6 and the year from 0-3. Null or
		// shorter text is returned as given.
		return amd.substring(8, 10) + "-" + amd.substring(5, 7) + "-" + amd.substring(0, 4);
	}

	public static String string_getCurrentDateAMD() {
		return string_getCurrentTime("yyyy-MM-dd");
	}

	public static String string_getCurrentTime(String formato) {
		// A new SimpleDateFormat is built on each call, using the default locale and time zone.
		return new SimpleDateFormat(formato).format(new Date());
	}

	public static String string_getCurrentTimeMS() {
		// The milliseconds follow a colon, not a dot.
		return string_getCurrentTime("HH:mm:ss:SSS");
	}
}
