package pt.elsif.mobilassist;

import android.os.Build;

import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * Correcção do gerador de números aleatórios do OpenSSL nos Android 4.1 a 4.3 (SDK 16 a 18),
 * que podia repetir sequências entre processos: semeia-o com bytes de /dev/urandom. Nas
 * outras versões não faz nada.
 */
public final class PRNGFixes {

	private static boolean aplicado = false;

	public static synchronized void apply() {
		if (aplicado || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
			return;
		try {
			byte[] semente = new byte[1024];
			DataInputStream in = new DataInputStream(new FileInputStream("/dev/urandom"));
			in.readFully(semente);
			in.close();
			Class<?> nativeCrypto = Class.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
			nativeCrypto.getMethod("RAND_seed", byte[].class).invoke(null, semente);
			nativeCrypto.getMethod("RAND_load_file", String.class, long.class).invoke(null, "/dev/urandom", 1024L);
			aplicado = true;
		} catch (Exception e) {
			throw new SecurityException("Falha ao semear o PRNG do OpenSSL", e);
		}
	}
}
