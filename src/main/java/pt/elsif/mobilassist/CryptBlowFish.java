/*
 * Encrypts and decrypts strings with Blowfish through Spongy Castle's padded buffered block
 * cipher, carrying the ciphertext as Base64 text. Two helpers convert between byte arrays and
 * uppercase hexadecimal. encrypt and decrypt must get the same key string, whose bytes come from
 * the platform default charset. Each calls PRNGFixes.apply before any other work.
 */
package pt.elsif.mobilassist;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import org.spongycastle.crypto.CryptoException;
import org.spongycastle.crypto.engines.BlowfishEngine;
import org.spongycastle.crypto.paddings.ISO10126d2Padding;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Base64;

@SuppressLint("TrulyRandom")
public class CryptBlowFish {
	
	@SuppressLint("TrulyRandom")
	public static String encrypt(String Data,String Key) throws Exception {
		PRNGFixes.apply();
		
		byte[] keyBytes = Key.getBytes();
        byte[] data = new byte[8];
	    ISO10126d2Padding paddin = new ISO10126d2Padding();
	    paddin.init(new SecureRandom());
	    int bytesToPad = 7;
	    paddin.addPadding(data, bytesToPad);
	    BlowfishEngine engine = new BlowfishEngine();
	    PaddedBufferedBlockCipher cipher 
	         = new PaddedBufferedBlockCipher(engine,paddin);

	    cipher.init(true, new KeyParameter(keyBytes));
	    byte[] plainText = Data.getBytes();
	    // getOutputSize rounds the plaintext up to whole 8-byte blocks including padding: 10 bytes
	    // give 16, and 8 bytes also give 16 because a full block of padding is added.
	    byte[] cipherText = new byte[cipher.getOutputSize(plainText.length)];
	    int encLen = cipher.processBytes(plainText, 0, plainText.length, cipherText, 0);
	    try{
	    	// doFinal writes the padded last block after the encLen bytes already produced.
	    	cipher.doFinal(cipherText, encLen);
	    } catch (CryptoException e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        } 
	    return new String(Base64.encode(cipherText));
	}
	public static String decrypt(String Data,String Key) throws Exception {
		PRNGFixes.apply();
	    ISO10126d2Padding paddin = new ISO10126d2Padding();
	    paddin.init(new SecureRandom());
	    byte[] keyBytes = Key.getBytes();
	    BlowfishEngine engine = new BlowfishEngine();
	    PaddedBufferedBlockCipher cipher 
	         = new PaddedBufferedBlockCipher(engine, paddin);
	    StringBuffer buf = new StringBuffer();

	     cipher.init(false, new KeyParameter(keyBytes));
	     byte[] plainText = Base64.decode(Data);
	     // For decryption getOutputSize is an upper bound, so the buffer can be longer than the
	     // real plaintext and its tail stays zero.
	     byte[] buffer = new byte[cipher.getOutputSize(plainText.length)];
	     int resultLen = cipher.processBytes(plainText, 0, plainText.length, buffer, 0);
	     cipher.doFinal(buffer,resultLen);

	     String Recuperada=new String(buffer);

	     // Drop the NUL characters left in the output buffer
	     for (int j=0; j<=Recuperada.length()-1; j++) {
	         char c = Recuperada.charAt(j);
	         // Any NUL character inside the original text is dropped as well, not only the unused
	         // tail.
	         if (c!=0) {
	            buf.append(c);
	         }
	     }
	     return buf.toString();
	}
	private static char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        // Byte -1 gives v = 255, so both nibbles index 'F' and the pair is "FF"; byte 0x1A
	        // gives "1A".
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	public static byte[] HexToBytes( String str ) {
	    int len = str.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        // Each pair of characters forms one byte: "1A" gives (1 << 4) + 10 = 26. An odd-length
	        // string makes charAt(i+1) throw StringIndexOutOfBoundsException at the last
	        // character.
	        data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i+1), 16));
	    }
	    return data;
	}
}
