package pt.elsif.mobilassist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import crl.android.pdfwriter.CPrinter;

/**
 * The data calls a caller's code makes: DBCrypt and FuncoesDB, RSASign with CryptBlowFish,
 * CPrinter and PreviewLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

	private Activity act;

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		RSASign.ClearKeys();
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.stopService();
	}

	/** An active configuration naming the company database file, as frmConfig saves it. */
	private DB_Config config(String fileName) {
		DB_Config cfg = new DB_Config(act, MainMod.DB_ConfigName);
		cfg.open();
		ContentValues v = new ContentValues();
		v.put("Activo", 1);
		v.put("NomeEmpresa", "");
		v.put("FileName", fileName);
		v.put("Tecnico", "T01");
		cfg.Insert("Configura", v);
		return cfg;
	}

	/** A plaintext database file with a table Pedidos of two rows and the given version. */
	private void database(String name, int version) {
		File f = act.getDatabasePath(name);
		f.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, "", null);
		db.execSQL("create table Pedidos (NumPedido integer primary key, Cliente text)");
		db.execSQL("insert into Pedidos values (1001, 'C001'), (1002, 'C002')");
		db.setVersion(version);
		db.close();
	}

	private String rows(String name, String sql) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(act.getDatabasePath(name).getPath(), "", null,
				SQLiteDatabase.OPEN_READONLY);
		StringBuilder sb = new StringBuilder("v" + db.getVersion());
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext())
			for (int i = 0; i < c.getColumnCount(); i++)
				sb.append(i == 0 ? ";" : ",").append(c.getString(i));
		c.close();
		db.close();
		return sb.toString();
	}

	// The check over the configuration and the company database, as a caller starts it.
	@Test
	public void dbCryptProcessaKeepsBothDatabases() throws Exception {
		DB_Config cfg = config("empresa_t.db");
		database("empresa_t.db", 7);
		final Object[] got = new Object[2];
		DBCrypt task = new DBCrypt(act);
		task.setOnTerminouListener((ok, msg) -> { got[0] = ok; got[1] = msg; });
		task.Processa();
		AppHost.idle();
		assertEquals(true, got[0]);
		assertEquals("", got[1]);
		assertEquals("empresa_t.db", MainMod.DB_EmpresaName);
		assertEquals("v7;1001,C001;1002,C002", rows("empresa_t.db", "select * from Pedidos order by 1"));
		assertEquals(0, FuncoesDB.getDatabaseState(act, "empresa_t.db"));
		// the configuration stays usable through the app's open connection, and keeps what it writes
		ContentValues v = new ContentValues();
		v.put("Chave", "depois");
		v.put("IntValue", 1);
		cfg.Insert("Settings", v);
		assertEquals("v1;empresa_t.db;depois", rows(MainMod.DB_ConfigName,
				"select FileName from Configura union all select Chave from Settings"));
	}

	// DBCrypt on a first run: no configuration yet, so there is no company database to check.
	@Test
	public void dbCryptProcessaWithoutConfiguration() {
		final Object[] got = new Object[1];
		DBCrypt task = new DBCrypt(act);
		task.setOnTerminouListener((ok, msg) -> got[0] = ok);
		task.Processa();
		AppHost.idle();
		assertEquals(true, got[0]);
		assertEquals("", MainMod.DB_EmpresaName);
	}

	@Test
	public void databaseStateAndCopies() throws Exception {
		assertEquals(-1, FuncoesDB.getDatabaseState(act, "nada.db"));
		database("copia.db", 4);
		assertEquals(0, FuncoesDB.getDatabaseState(act, "copia.db"));
		File lixo = act.getDatabasePath("lixo.db");
		try (FileOutputStream out = new FileOutputStream(lixo)) {
			out.write("isto nao e uma base de dados, apenas texto qualquer...".repeat(40).getBytes());
		}
		FuncoesDB.lastError = "";
		assertEquals(1, FuncoesDB.getDatabaseState(act, "lixo.db"));
		assertNotEquals("", FuncoesDB.lastError);
		assertTrue(lixo.exists());

		FuncoesDB.encryptDB(act, "copia.db", "chave'secreta");
		assertEquals("v4;1001,C001;1002,C002", rows("copia.db", "select * from Pedidos order by 1"));
		assertTrue(FuncoesDB.decryptDB(act, "copia.db", "chave'secreta"));
		assertEquals("v4;1001,C001;1002,C002", rows("copia.db", "select * from Pedidos order by 1"));
		assertFalse(FuncoesDB.isEncrypting_Decrypting);
		// a missing file is left alone and reported as done
		assertTrue(FuncoesDB.decryptDB(act, "nada.db", ""));
		FuncoesDB.encryptDB(act, "nada.db", "");
		assertFalse(act.getDatabasePath("nada.db").exists());
		assertFalse(FuncoesDB.isEncrypting_Decrypting);
		// a file that is no database fails both copies: reported, flag freed, no temp copy left
		assertFalse(FuncoesDB.decryptDB(act, "lixo.db", ""));
		assertFalse(FuncoesDB.isEncrypting_Decrypting);
		assertThrows(RuntimeException.class, () -> FuncoesDB.encryptDB(act, "lixo.db", ""));
		assertFalse(FuncoesDB.isEncrypting_Decrypting);
		assertEquals(0, act.getCacheDir().list((d, n) -> n.startsWith("sqlcipherutils")).length);
		assertTrue(lixo.exists());
	}

	@Test
	public void tableHelpersAndCursorReaders() {
		database("tabs.db", 1);
		File f = act.getDatabasePath("tabs.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), "", null, SQLiteDatabase.OPEN_READWRITE);
		assertTrue(FuncoesDB.CreateTable(db, "Linhas"));
		assertFalse(FuncoesDB.CreateTable(db, "Linhas"));
		assertTrue(FuncoesDB.AlterTable(db, "Linhas", "Artigo", "text"));
		assertTrue(FuncoesDB.AlterTable(db, "Linhas", "Qtd", "integer"));
		assertTrue(FuncoesDB.AlterTable(db, "Linhas", "Total", "real"));
		assertFalse(FuncoesDB.AlterTable(db, "Linhas", "Artigo", "text"));
		assertFalse(FuncoesDB.AlterTable(db, "NaoExiste", "X", "text"));
		assertTrue(FuncoesDB.ExecStatement(db, "insert into Linhas (Artigo, Qtd, Total) values ('Cabo USB', 3000000000, 12.5)"));
		assertFalse(FuncoesDB.ExecStatement(db, "insert into Linhas (Nada) values (1)"));
		// COLLATE NOCASE: the added text column compares without case
		Cursor c = db.rawQuery("select * from Linhas where Artigo = ?", new String[] { "CABO usb" });
		assertTrue(c.moveToFirst());
		assertEquals(1, FuncoesDB.ci(c, "NumRegisto"));
		assertEquals(3000000000L, FuncoesDB.cl(c, "Qtd"));
		assertEquals("Cabo USB", FuncoesDB.cs(c, "Artigo"));
		assertEquals(12.5, FuncoesDB.cd(c, "Total"), 0);
		c.close();
		db.close();

		// the same helpers on the platform's SQLite
		android.database.sqlite.SQLiteDatabase pdb = android.database.sqlite.SQLiteDatabase.openDatabase(f.getPath(), null,
				android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
		assertTrue(FuncoesDB.CreateTable(pdb, "Notas"));
		assertFalse(FuncoesDB.CreateTable(pdb, "Notas"));
		assertTrue(FuncoesDB.AlterTable(pdb, "Notas", "Texto", "text"));
		assertFalse(FuncoesDB.AlterTable(pdb, "Nada", "Texto", "text"));
		assertTrue(FuncoesDB.ExecStatement(pdb, "insert into Notas (Texto) values ('Olá')"));
		assertFalse(FuncoesDB.ExecStatement(pdb, "delete from Nada"));
		assertEquals("v1;1,Olá", rows("tabs.db", "select * from Notas where Texto = 'OLá'"));
		pdb.close();

		DB_Empresa emp = new DB_Empresa(act, "tabs.db").open();
		assertTrue(FuncoesDB.DbEmp_Close(emp));
		assertFalse(emp.Database().isOpen());
		assertTrue(FuncoesDB.DbEmp_Close(emp));
		assertTrue(FuncoesDB.DbEmp_Close(null));
	}

	/** Stores the key's parts in NK as RSASign reads them: Base64 big-endian, Blowfish under the key given. */
	private RSAPrivateCrtKey storeKeys(String blowfishKey) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair kp = g.generateKeyPair();
		RSAPrivateCrtKey k = (RSAPrivateCrtKey) kp.getPrivate();
		BigInteger[] parts = { k.getModulus(), k.getPublicExponent(), k.getPrimeP(), k.getPrimeQ(),
				k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient(), k.getPrivateExponent() };
		ContentValues v = new ContentValues();
		for (int i = 0; i < parts.length; i++)
			v.put("par" + (i + 1), CryptBlowFish.encrypt(Base64.encodeToString(parts[i].toByteArray(), Base64.DEFAULT),
					blowfishKey));
		DB_Config cfg = new DB_Config(act, MainMod.DB_ConfigName);
		cfg.open();
		cfg.Insert("NK", v);
		return k;
	}

	// Signing with the keys kept in NK under the device id.
	@Test
	public void rsaSignWithKeysFromNK() throws Exception {
		RSAPrivateCrtKey k = storeKeys(MainMod.getDeviceID(act));
		RSASign rsa = new RSASign(act);
		assertTrue(rsa.TryReadKeys());
		String doc = "FT 2024/17;2024-05-03;123.45;Reparação €";
		String sig = rsa.Sign(doc);
		assertTrue(rsa.VerifySignature(doc, sig));
		assertFalse(rsa.VerifySignature(doc.replace("123.45", "123.46"), sig));
		// SHA1withRSA over the text's Windows-1252 bytes, by the key stored
		assertTrue(verifies(k, doc, sig));
	}

	/** Whether sig is the SHA1withRSA signature of the text's Windows-1252 bytes by the key k. */
	private static boolean verifies(RSAPrivateCrtKey k, String doc, String sig) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initVerify(KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())));
		s.update(doc.getBytes("windows-1252"));
		return s.verify(Base64.decode(sig, Base64.NO_WRAP));
	}

	@Test
	public void blowfishKeyAndKeysOfAnotherDevice() throws Exception {
		String texto = "palavra-passe \u00e7\u00e3o 1234";
		String c1 = CryptBlowFish.encrypt(texto, "a1b2c3d4e5f60718");
		assertNotEquals(texto, c1);
		assertEquals(texto, CryptBlowFish.decrypt(c1, "a1b2c3d4e5f60718"));
		try {
			assertNotEquals(texto, CryptBlowFish.decrypt(c1, "outro-dispositivo"));
		} catch (Exception e) {
			// a wrong key may also break the padding
		}
		// keys kept under another device's id give no valid signature here
		RSAPrivateCrtKey k = storeKeys("outro-dispositivo");
		String sig = null;
		try {
			sig = new RSASign(act).Sign("texto");
		} catch (Exception e) {
		}
		assertTrue(sig == null || !verifies(k, "texto", sig));
		// the failed read leaves no keys behind: once this device's keys are stored, they are read
		new DB_Config(act, MainMod.DB_ConfigName).open().Database().execSQL("delete from NK");
		k = storeKeys(MainMod.getDeviceID(act));
		assertTrue(verifies(k, "texto", new RSASign(act).Sign("texto")));
	}

	private static final Pattern TEXT = Pattern.compile("BT /F\\d+ \\d+ Tf (\\d+) (\\d+) Td \\(((?:[^\\\\)]|\\\\.)*)\\) Tj ET");

	/** The content stream of each page of a PDF file. */
	private static List<String> contents(String pdf) {
		List<String> pages = new ArrayList<>();
		Matcher s = Pattern.compile("stream\n(.*?)\nendstream", Pattern.DOTALL).matcher(pdf);
		while (s.find())
			pages.add(s.group(1));
		return pages;
	}

	/** The text pieces of a content stream: x, y (points) and the string. */
	private static List<String[]> texts(String content) {
		List<String[]> texts = new ArrayList<>();
		Matcher t = TEXT.matcher(content);
		while (t.find())
			texts.add(new String[] { t.group(1), t.group(2), t.group(3).replaceAll("\\\\(.)", "$1") });
		return texts;
	}

	// A two-page document with text, lines, a box, justified wrapped text and page numbers.
	@Test
	public void cPrinterWritesNumberedPdf() throws Exception {
		CPrinter p = new CPrinter(act);
		p.PFont(CPrinter.fnameHELVETICA, 12, true, false);
		p.L("Relat\u00f3rio (t\u00e9cnico)", 10, 0);
		p.pLine(16, 0, 16, p.getMX(), 0.5f);
		p.PBox(20, 0, 100, 30, 1f);
		p.PFont(CPrinter.fnameHELVETICA, 10, false, false);
		String texto = "Substitui\u00e7\u00e3o do cabo de alimenta\u00e7\u00e3o e limpeza geral do equipamento, testes finais sem erros.";
		float y = 60;
		for (String resto = texto; resto.length() > 0; y += 5)
			resto = p.M_Return(resto, y, 10, 60, CPrinter.alignJust, false);
		p.PNP();
		p.R("Total: 45,00 \u20ac", 10, p.getMX());
		assertTrue(p.EndDoc("relatorio.pdf"));

		File f = new File(Environment.getExternalStorageDirectory(), "mobilassist/relatorio.pdf");
		String pdf = new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-"));
		assertTrue(pdf.contains("/Count 2"));
		List<String> pages = contents(pdf);
		assertEquals(2, pages.size());
		// the rule and the box's four edges (A4: 842 points high, margins 6.5 mm)
		for (String line : new String[] { "0.500 w 18 778 m 575 778 l", "1.000 w 18 767 m 302 767 l",
				"1.000 w 18 682 m 302 682 l", "1.000 w 18 767 m 18 682 l", "1.000 w 302 767 m 302 682 l" })
			assertTrue(line, pages.get(0).contains(line));
		List<String[]> p1 = texts(pages.get(0)), p2 = texts(pages.get(1));
		assertEquals("Relat\u00f3rio (t\u00e9cnico)", p1.get(0)[2]);
		// the wrapped words, in order; a wrapped line ends at the field's right edge (10 + 60 mm)
		StringBuilder impresso = new StringBuilder();
		int edge = p.convertMMtoPx(6.5f + 70), lines = 0;
		for (int i = 1; i < p1.size() - 1; i++) {
			impresso.append(p1.get(i)[2]).append(' ');
			boolean lineEnd = !p1.get(i + 1)[1].equals(p1.get(i)[1]);
			if (lineEnd && i < p1.size() - 2) {
				lines++;
				assertEquals(edge, Integer.parseInt(p1.get(i)[0]) + p.convertMMtoPx(p.getStringWidth(p1.get(i)[2])), 1);
			}
		}
		assertEquals(texto, impresso.toString().trim());
		assertTrue(lines >= 2);
		// page numbers at the right margin (210 - 7 mm) of each page
		String[] n1 = p1.get(p1.size() - 1), n2 = p2.get(p2.size() - 1);
		assertEquals("P\u00e1gina 1 de 2", n1[2]);
		assertEquals("P\u00e1gina 2 de 2", n2[2]);
		assertEquals(p.convertMMtoPx(203), Integer.parseInt(n1[0]) + p.convertMMtoPx(p.getStringWidth(n1[2])), 1);
		assertEquals(n1[0] + " " + n1[1], n2[0] + " " + n2[1]);
		assertEquals("Total: 45,00 \u0080", p2.get(0)[2]);
	}

	@Test
	public void cPrinterLandscapeWrapKeepsEveryCharacterOnThePage() throws Exception {
		CPrinter p = new CPrinter(act, 148, 210, true); // A5 landscape: 595 by 420 points
		String texto = "S\u00e9rie 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ fim. Troca do  motor  e da  correia  da  balan\u00e7a  antiga.";
		float y = 10;
		for (String resto = texto; resto.length() > 0; y += 5)
			resto = p.M_Return(resto, y, 10, 30, CPrinter.alignLeft, false);
		p.PBox(y, 0, p.getMX(), 20, 1f);
		assertTrue(p.EndDoc("serie.pdf"));
		File f = new File(Environment.getExternalStorageDirectory(), "mobilassist/serie.pdf");
		String page = contents(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1)).get(0);
		List<String[]> t = texts(page);
		StringBuilder impresso = new StringBuilder();
		for (String[] s : t.subList(0, t.size() - 1))
			impresso.append(s[2]).append('|');
		assertTrue(t.size() > 4);
		// each letter once, and no line begins with the spaces where it was cut
		assertEquals(texto.replace(" ", ""), impresso.toString().replace(" ", "").replace("|", ""));
		assertFalse(impresso.toString(), impresso.toString().contains("| "));
		for (String[] s : t)
			assertTrue(s[2], Integer.parseInt(s[1]) > 0 && Integer.parseInt(s[1]) < 420);
		// the page number at the right margin (210 - 7 mm), the box's edges within the page
		String[] n = t.get(t.size() - 1);
		assertEquals(p.convertMMtoPx(203), Integer.parseInt(n[0]) + p.convertMMtoPx(p.getStringWidth(n[2])), 1);
		Matcher l = Pattern.compile("w (\\d+) (\\d+) m (\\d+) (\\d+) l").matcher(page);
		int edges = 0;
		for (; l.find(); edges++)
			for (int g = 1; g <= 4; g++)
				assertTrue(l.group(), Integer.parseInt(l.group(g)) <= (g % 2 == 1 ? 595 : 420));
		assertEquals(4, edges);
	}

	private AlertDialog notice(PreviewLaunch pl, int[] got) {
		ShadowAlertDialog.reset();
		pl.setOnSelectedListener(sel -> got[0] = sel);
		got[0] = 0;
		pl.ShowAlert("Aviso", "Nova versão");
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// PreviewLaunch: the notice, then "don't show again" kept in Settings.
	@Test
	public void previewLaunchShownOnceAfterDontShowAgain() {
		int[] got = new int[1];
		AlertDialog d = notice(new PreviewLaunch(act, "aviso_v2"), got);
		assertTrue(d.isShowing());
		assertEquals("Nova versão", shadowOf(d).getMessage().toString());
		((CheckBox) shadowOf(d).getView()).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(1, got[0]);
		assertEquals("v1;aviso_v2,1", rows(MainMod.DB_ConfigName, "select Chave, IntValue from Settings"));
		assertNull(notice(new PreviewLaunch(act, "aviso_v2"), got));
		assertEquals(1, got[0]);
	}

	@Test
	public void previewLaunchShowsAgainUnlessChecked() {
		int[] got = new int[1];
		AlertDialog d = notice(new PreviewLaunch(act, "aviso_v3"), got);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(1, got[0]);
		d = notice(new PreviewLaunch(act, "aviso_v3"), got);
		assertNotNull(d);
		// Cancelar reports -1 and keeps nothing, even with the box checked
		((CheckBox) shadowOf(d).getView()).setChecked(true);
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(-1, got[0]);
		assertNotNull(notice(new PreviewLaunch(act, "aviso_v3"), got));
		assertEquals("v1", rows(MainMod.DB_ConfigName, "select Chave from Settings"));
	}
}
