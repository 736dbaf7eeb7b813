/*
 * Signs messages with SHA1withRSA and checks signatures against a key whose eight RSA components
 * are shared by every instance through static fields. The constructor fills those fields once per
 * process from the first row of the NK table, decrypting each value with the device ID. Each
 * signing or verifying call then rebuilds the key from the Base64 strings. Sign and
 * VerifySignature turn the message into bytes with the same charset, chosen by Hash_Control, so a
 * signature made here checks out here.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.NoSuchPaddingException;

public class RSASign {

	/**
	 * Base64 text of the key components; the empty string means not loaded, which makes the
	 * constructor read the database again.
	 */
	private static String m_mod = "";
	private static String m_exponent = "";
	private static String m_P = "";
	private static String m_Q = "";
	private static String m_DP = "";
	private static String m_DQ = "";
	private static String m_InverseQ = "";
	private static String m_D = "";
	public static final int Hash_Control = 1; // 1 Windows-1252 ou 2 UTF-8
	
	/**
	 * Reset to the not-loaded state so that the next construction reloads and decrypts the keys
	 * from the database.
	 */
	public static void ClearKeys () {
		m_mod = "";
		m_exponent = "";
		m_P = "";
		m_Q = "";
		m_DP = "";
		m_DQ = "";
		m_InverseQ = "";
		m_D = "";
	}
	
	/**
	 * Does nothing if all eight components are already loaded; a single empty component causes all
	 * eight to be read again.
	 */
	public RSASign (Context context) {

		// Ler as chaves da base de dados se ainda nao estiverem carregadas
		if (m_mod.equals("") || m_exponent.equals("") || m_P.equals("") || m_Q.equals("") || m_DP.equals("")
				|| m_DQ.equals("") || m_InverseQ.equals("") || m_D.equals("") ) {
			Cursor cur = null;
			DB_Config dbConfig = null;
			try {
				// Ler da base de dados
				dbConfig = new DB_Config(context, MainMod.DB_ConfigName);
			    dbConfig.open();
			    cur = dbConfig.Query("Select par1, par2, par3, par4, par5, par6, par7, par8 from NK");
			    // Only the first row is used; with no row the fields stay empty and decryption
			    // below is skipped.
			    if (cur.moveToNext()) {
			    	m_mod = cur.getString(cur.getColumnIndex("par1"));
			    	m_exponent = cur.getString(cur.getColumnIndex("par2"));
					m_P = cur.getString(cur.getColumnIndex("par3"));
					m_Q = cur.getString(cur.getColumnIndex("par4"));
					m_DP = cur.getString(cur.getColumnIndex("par5"));
					m_DQ = cur.getString(cur.getColumnIndex("par6"));
					m_InverseQ = cur.getString(cur.getColumnIndex("par7"));
					m_D = cur.getString(cur.getColumnIndex("par8"));	
			    }
			    cur.close();
			    dbConfig.close();
			    
			    // The device ID is the Blowfish password, so the stored values decrypt only with
			    // the ID of the device they were encrypted for.
			    String pas = MainMod.getDeviceID(context);
			    
			    // Desencriptar as chaves com o ID do dispositivo
			    if (m_mod.length() != 0 && m_exponent.length() != 0 && m_P.length() != 0 && m_Q.length() != 0 && m_DP.length() != 0 && m_DQ.length() != 0 && m_InverseQ.length() != 0 && m_D.length() != 0) {
			    	m_mod = CryptBlowFish.decrypt(m_mod,pas);
			    	m_exponent = CryptBlowFish.decrypt(m_exponent,pas);
			    	m_P = CryptBlowFish.decrypt(m_P,pas);
			    	m_Q = CryptBlowFish.decrypt(m_Q,pas);
			    	m_DP = CryptBlowFish.decrypt(m_DP,pas);
			    	m_DQ = CryptBlowFish.decrypt(m_DQ,pas);
			    	m_InverseQ = CryptBlowFish.decrypt(m_InverseQ,pas);
			    	m_D = CryptBlowFish.decrypt(m_D,pas);			    	
			    } 
		    } catch (Exception ex) {
		    	// no half-decrypted keys: the next construction reads them again
		    	ClearKeys();
		    	if (cur != null)
		    		cur.close();
		    	if (dbConfig != null)
		    		dbConfig.close();
		    }
		}
	}	

	private PrivateKey getPrivate() throws Exception {
		byte[] mod;
		byte[] pub;
		byte[] p;
		byte[] Q;
		byte[] DP;
		byte[] DQ;
		byte[] InverseQ;
		byte[] D;
		      
        try { 
        	mod = Base64.decode(m_mod,Base64.DEFAULT);
        	pub = Base64.decode(m_exponent,Base64.DEFAULT);
        	p = Base64.decode(m_P,Base64.DEFAULT);
        	Q = Base64.decode(m_Q,Base64.DEFAULT);
        	DP = Base64.decode(m_DP,Base64.DEFAULT);
        	DQ = Base64.decode(m_DQ,Base64.DEFAULT);
        	InverseQ = Base64.decode(m_InverseQ,Base64.DEFAULT);
        	D = Base64.decode(m_D,Base64.DEFAULT);
        } catch (Exception ex) {
        	throw ex;
        }
        
        // Signum 1 reads each array as an unsigned big-endian magnitude, so a leading byte such as
        // 0x80 gives 128, not a negative number.
        BigInteger N = new BigInteger(1,mod);
        BigInteger E = new BigInteger(1,pub);
        BigInteger P = new BigInteger(1,p);
        BigInteger q = new BigInteger(1,Q);   
        BigInteger dp = new BigInteger(1,DP);
        BigInteger dq = new BigInteger(1,DQ);
        BigInteger qi = new BigInteger(1,InverseQ);
        BigInteger d = new BigInteger(1,D);
        
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // Argument order for this spec is modulus, public exponent, private exponent, p, q, dp,
        // dq, q inverse, hence d comes before P here.
        PrivateKey privateKey = keyFactory.generatePrivate(new RSAPrivateCrtKeySpec(N, E, d ,P ,q ,dp ,dq ,qi));
        
        return privateKey;
	}
	
	/**
	 * Needs only the modulus and public exponent, so verification works even if the CRT components
	 * are empty.
	 */
	private PublicKey getPublic()
			  throws NoSuchAlgorithmException, InvalidKeySpecException {
		byte[] mod;
		byte[] pub;
		
        try {
        	mod = Base64.decode(m_mod,Base64.DEFAULT);
        	pub = Base64.decode(m_exponent,Base64.DEFAULT);

        } catch (Exception ex) {
        	return null;
        }
        
        BigInteger N = new BigInteger(1,mod);
        BigInteger E = new BigInteger(1,pub);
        
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(new RSAPublicKeySpec(N, E));
        return publicKey;
  }

	/**
	 * Reports every key, algorithm, Base64 or signature failure as false instead of throwing, so
	 * false does not tell a bad signature from a broken setup.
	 */
	public boolean VerifySignature(String msg, String Assinatura) {
        PublicKey publicKey;
        Signature publicSignature;
        
	    try {
	        publicKey = getPublic();
	    } catch (NoSuchAlgorithmException e) {
	        return false;
	    } catch (InvalidKeySpecException e){
	        return false;
	    }

	    try {
		    publicSignature = Signature.getInstance("SHA1withRSA");
		    publicSignature.initVerify(publicKey);
		    // Sign encodes the message with the same charset choice, so verification compares the
		    // same bytes that were signed.
		    if ( Hash_Control == 1) {
		    	try {
		    		publicSignature.update(msg.getBytes("Windows-1252"));
				} catch (UnsupportedEncodingException e) {e.printStackTrace();}
		    	
		    } else {
		    	try {
		    		publicSignature.update(msg.getBytes("UTF-8"));		    		
				} catch (UnsupportedEncodingException e) {e.printStackTrace();}

		    }
		} catch (NoSuchAlgorithmException e) {
		    return false;
		} catch (InvalidKeyException e) {
		    return false;
		} catch (SignatureException e) {
		    return false;
		}
	    
	    byte[] signature = null;
	    boolean res = false;

	    try {
	        // NO_WRAP matches the encoding used by Sign; text that is not valid Base64 makes
	        // decode throw IllegalArgumentException.
	        signature = Base64.decode(Assinatura,Base64.NO_WRAP);
	        res = publicSignature.verify (signature);
	    } catch (SignatureException e) {
	        return false;
	    } catch (IllegalArgumentException e) {
	        // not Base64
	        return false;
	    }
	    
		return res;
	}

	/**
	 * Returns true only when a private key can be built from the loaded strings; any failure is
	 * thrown, so this never returns false.
	 */
	public boolean TryReadKeys() throws Exception {
		PrivateKey privateKey;

        try {
        	privateKey = getPrivate();
        } catch (NoSuchAlgorithmException e) {
        	throw new Exception(e.getMessage());
        } catch (NoSuchPaddingException e) {
        	throw new Exception(e.getMessage());
        } catch (InvalidKeySpecException e) {
        	throw new Exception(e.getMessage());
        }
        
        return true;
	}
	
	/**
	 * Hashes the message bytes with SHA-1, signs them with the private key and returns the
	 * signature as Base64 on one line. A signature from this method is accepted by VerifySignature
	 * when both use the same keys.
	 */
	public String Sign(String msg) throws Exception {
        PrivateKey privateKey;
        Signature privateSignature;
    
        try {
        	privateKey = getPrivate();
        } catch (NoSuchAlgorithmException e) {
        	throw e;
        } catch (NoSuchPaddingException e) {
        	throw e;
        } catch (InvalidKeySpecException e) {
        	throw e;
        } catch (Exception e) {
        	throw e;
        }        
        
        try {
        	privateSignature = Signature.getInstance("SHA1withRSA");
        } catch (NoSuchAlgorithmException e) {
        	throw e;
        }
        
        try {
        	privateSignature.initSign(privateKey);
        } catch (InvalidKeyException e) {
        	throw e;
        }
        
        try {
		    if ( Hash_Control == 1) {
		    	try {
		    		privateSignature.update(msg.getBytes("Windows-1252"));
				} catch (UnsupportedEncodingException e) {
					throw e;
				}
		    	
		    } else {
		    	try {
		    		privateSignature.update(msg.getBytes("UTF-8"));		    		
				} catch (UnsupportedEncodingException e) {
					throw e;
				}

		    }
        } catch (SignatureException e) {
        	return e.getMessage();
        }
        
        byte[] realSig;
		try {
			// sign() also resets the Signature object, but a new one is made on every call anyway.
			realSig = privateSignature.sign();
	        return Base64.encodeToString(realSig, Base64.NO_WRAP);

		} catch (SignatureException e) {
			throw e;
		}
	}
}
