/*
 * Stand-in for the company's SOAP service (IAndroidImport), which can't be had here. Own code,
 * written from the app's callers (WMenu, frmFechaAssistencia, ServiceConnect, VerificaServico).
 * A small SOAP 1.1 server on 127.0.0.1 that keeps its data in SQLite (first filled from
 * seed.sql) and its files in a folder, and computes every answer from them. Its licence
 * methods always refuse.
 *
 * Start: java -cp <classes>:<sqlite-jdbc jar> [-Dport=8085] [-Dpassword=1234] [-Ddata=soapservice-data]
 *        soapservice.SoapService [port]
 */
package soapservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

public class SoapService {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";
	/** The password ServiceConnect.CheckFile sends in i_pp. */
	static final String FILE_PASSWORD = "142536";

	/** The Assistencias columns the app reads, as GetAssistencias sends them. */
	static final String COLS = "DataIni, HoraIni, HoraFim, Cliente, CliDesc, Contacto, ContactoTelef, Observacao, "
			+ "Tecnico, Intervencao, Transporte, TransporteKm, TransporteQuant, Desconto, NotaChecks, Facturar, "
			+ "FacturarTempos, FacturarTransp, AplicaFactorMultiplicacao, ConsiderarHoraAlmoco, TransporteTecnico, "
			+ "NotasTecnico, NotasTecnicoObs, AssinaCli";

	private HttpServer server;
	private Connection db;
	private String password;
	private File filesDir;
	private File tempDir;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("port", "8085"));
		SoapService s = start(port, System.getProperty("password", "1234"),
				new File(System.getProperty("data", "soapservice-data")));
		System.out.println(s.url());
	}

	/**
	 * Starts the service on 127.0.0.1:port (0 = a free port). dataDir holds its SQLite file
	 * (soapservice.db, made from the seed when missing) and the folder "files" of the file methods.
	 */
	public static SoapService start(int port, String password, File dataDir) throws Exception {
		SoapService s = new SoapService();
		s.password = password;
		s.filesDir = new File(dataDir, "files");
		s.filesDir.mkdirs();
		s.tempDir = dataDir;
		File dbFile = new File(dataDir, "soapservice.db");
		boolean isNew = !dbFile.exists();
		s.db = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath());
		if (isNew)
			s.loadSeed();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/AndroidImport.svc";
	}

	public void stop() {
		server.stop(0);
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	private void loadSeed() throws Exception {
		String seed;
		try (InputStream in = SoapService.class.getResourceAsStream("/soapservice/seed.sql")) {
			seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String today = LocalDate.now().toString();
		db.setAutoCommit(false);
		for (String sql : seed.replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
			if (sql.trim().length() == 0)
				continue;
			try (PreparedStatement ps = db.prepareStatement(sql)) {
				for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++)
					ps.setString(i, today);
				ps.executeUpdate();
			}
		}
		db.commit();
		db.setAutoCommit(true);
	}

	// ---------------------------------------------------------------- HTTP and SOAP

	private void handle(HttpExchange ex) {
		int status = 200;
		String body;
		try {
			String method = null, ns = null, answer = null;
			Map<String, String> q = new HashMap<String, String>();
			try {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				DocumentBuilder b = f.newDocumentBuilder();
				b.setErrorHandler(new DefaultHandler());
				Element env = b.parse(ex.getRequestBody()).getDocumentElement();
				Element m = firstChild(firstChild(env, "Body"), null);
				method = m.getLocalName();
				ns = m.getNamespaceURI();
				for (Node n = m.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element) {
						Element e = (Element) n;
						q.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI_NS, "nil")) ? null : e.getTextContent());
					}
			} catch (Exception e) {
				method = null;
			}
			if (method != null) {
				try {
					answer = call(method, q);
				} catch (Exception e) {
					answer = "exp_" + e.getMessage();
				}
			}
			if (answer == null) {
				status = 500;
				body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><s:Fault>"
						+ "<faultcode>s:Client</faultcode><faultstring>"
						+ esc(method == null ? "Pedido SOAP inválido." : "Método desconhecido: " + method)
						+ "</faultstring></s:Fault></s:Body></s:Envelope>";
			} else {
				body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP_NS + "\"><s:Body><" + method
						+ "Response xmlns=\"" + esc(ns == null ? "http://tempuri.org/" : ns) + "\"><" + method + "Result>"
						+ esc(answer) + "</" + method + "Result></" + method + "Response></s:Body></s:Envelope>";
			}
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** The first child element, with that local name when name is not null. */
	private static Element firstChild(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (name == null || name.equals(n.getLocalName())))
				return (Element) n;
		throw new IllegalArgumentException("no element " + name);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	/** The answer text of a method; null for a method it doesn't know. */
	private String call(String method, Map<String, String> q) throws Exception {
		switch (method) {
		case "Teste":
			return "ok".equals(q.get("aa")) ? "ok" : "exp_Teste sem resposta ok.";
		case "CheckMacaco":
			if (!password.equals(q.get("p")))
				return "exp_Senha do serviço inválida.";
			return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
		case "GetAssistencias":
			return getAssistencias(q);
		case "EditaPedido":
		case "EliminaPedido":
		case "DuplicaPedido":
		case "InicioAssistencia":
		case "FechaPedido":
			return pedido(method, q);
		case "CheckPassword":
			return isUser(q.get("uid"), q.get("pwd")) ? "ok" : "exp_Utilizador ou senha inválidos.";
		case "CheckFile_New":
			if (!FILE_PASSWORD.equals(q.get("i_pp")))
				return "exp_Senha inválida.";
			return file(q.get("fn")).isFile() ? "ok" : "exp_Ficheiro inexistente: " + q.get("fn");
		case "GetFileSize":
			return file(q.get("db_filename")).isFile() ? String.valueOf(file(q.get("db_filename")).length())
					: "exp_Ficheiro inexistente: " + q.get("db_filename");
		case "SendFileChunk":
			return sendChunk(q);
		case "GetFileChunk_New":
			return getChunk(q);
		case "KillFile":
			return file(q.get("db_filename")).delete() ? "ok" : "exp_Ficheiro inexistente: " + q.get("db_filename");
		// This stands in for a licence server too: it never grants a licence.
		case "WELIC_Init":
			return "-1";
		case "WELIC_IsAlive":
			return "exp_Licença não concedida.";
		case "WELIC_LicCheckIn":
		case "WELIC_LicLogoff":
			return "-1";
		}
		return null;
	}

	private boolean isUser(String user, String pwd) throws Exception {
		try (PreparedStatement ps = db.prepareStatement("SELECT 1 FROM Utilizadores WHERE Utilizador=? AND Senha=?")) {
			ps.setString(1, user);
			ps.setString(2, pwd);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	private static String text(Map<String, String> q, String name) {
		String v = q.get(name);
		return v == null ? "" : v;
	}

	// ---------------------------------------------------------------- requests

	/** A new SQLite file with the open requests of technician t (or all, "*") from a days before to d days after today. */
	private String getAssistencias(Map<String, String> q) throws Exception {
		if (!password.equals(q.get("p")))
			return "exp_Senha do serviço inválida.";
		String tec = text(q, "t");
		LocalDate today = LocalDate.now();
		String from = today.minusDays(Integer.parseInt(text(q, "a").trim())).toString();
		String to = today.plusDays(Integer.parseInt(text(q, "d").trim())).toString();
		File f = File.createTempFile("assistencias", ".db", tempDir);
		f.delete();
		try {
			exec("ATTACH DATABASE ? AS x", f.getAbsolutePath());
			try {
				exec("CREATE TABLE x.Assistencias AS SELECT NumPedido, " + COLS + " FROM Assistencias"
						+ " WHERE Encerrado=0 AND (?='*' OR Tecnico=?) AND DataIni BETWEEN ? AND ? ORDER BY DataIni, HoraIni",
						tec, tec, from, to);
				exec("CREATE TABLE x.Intervencao AS SELECT Codigo, Descricao FROM Intervencao");
				exec("CREATE TABLE x.Tecnicos AS SELECT Codigo, Nome FROM Tecnicos");
				exec("CREATE TABLE x.Observacoes AS SELECT Codigo, Observa FROM Observacoes");
				// Ficha 0: the transports each client may be charged; Ficha 1: the one already on a request
				exec("CREATE TABLE x.Transportes AS SELECT Cliente, Transporte, Descricao, TotalKm, CAST(0 AS INTEGER) AS Ficha FROM Transportes");
				exec("INSERT INTO x.Transportes SELECT DISTINCT a.Cliente, a.Transporte, COALESCE(t.Descricao, a.Transporte),"
						+ " COALESCE(t.TotalKm, 0), 1 FROM x.Assistencias a LEFT JOIN Transportes t"
						+ " ON t.Cliente=a.Cliente AND t.Transporte=a.Transporte WHERE a.Transporte<>''");
			} finally {
				exec("DETACH DATABASE x");
			}
			return Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()));
		} finally {
			f.delete();
		}
	}

	/** EditaPedido, EliminaPedido, DuplicaPedido, InicioAssistencia and FechaPedido on an open request np. */
	private String pedido(String method, Map<String, String> q) throws Exception {
		if (!password.equals(q.get("p")))
			return "exp_Senha do serviço inválida.";
		if (!isUser(q.get("u"), q.get("upw")))
			return "exp_Utilizador ou senha inválidos.";
		String np = text(q, "np");
		int closed;
		try (PreparedStatement ps = db.prepareStatement("SELECT Encerrado FROM Assistencias WHERE NumPedido=?")) {
			ps.setString(1, np);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return "exp_Pedido inexistente: " + np;
				closed = rs.getInt(1);
			}
		}
		if (closed != 0)
			return "exp_O pedido " + np + " já está encerrado.";

		switch (method) {
		case "EliminaPedido":
			exec("DELETE FROM Assistencias WHERE NumPedido=?", np);
			break;
		case "DuplicaPedido":
			String next;
			try (PreparedStatement ps = db.prepareStatement("SELECT MAX(CAST(NumPedido AS INTEGER)) + 1 FROM Assistencias");
					ResultSet rs = ps.executeQuery()) {
				rs.next();
				next = String.valueOf(rs.getLong(1));
			}
			exec("INSERT INTO Assistencias (NumPedido, " + COLS + ") SELECT ?, " + COLS
					+ " FROM Assistencias WHERE NumPedido=?", next, np);
			break;
		case "InicioAssistencia":
			exec("UPDATE Assistencias SET HoraIni=?, DataIni=? WHERE NumPedido=?", text(q, "h"), LocalDate.now().toString(), np);
			break;
		case "FechaPedido":
			int enc = Integer.parseInt(text(q, "enc").trim());
			if (enc < 0 || enc > 2)
				return "exp_Modo de encerramento inválido: " + enc;
			// lt is "code@quantity@km§" per transport; the first one is kept
			String[] tr = (text(q, "lt").split("§")[0] + "@@").split("@", -1);
			exec("UPDATE Assistencias SET Tecnico=?, DataIni=?, HoraIni=?, HoraFim=?, Desconto=?, Transporte=?,"
					+ " TransporteQuant=?, TransporteKm=?, Facturar=?, AplicaFactorMultiplicacao=?, ConsiderarHoraAlmoco=?,"
					+ " NotaChecks=?, NotasTecnico=?, NotasTecnicoObs=?, AssinaCli=?, TransporteTecnico=?, FacturarTempos=?,"
					+ " FacturarTransp=?, Intervencao=?, Encerrado=?, Facturado=? WHERE NumPedido=?",
					text(q, "tec"), text(q, "di"), text(q, "hi"), text(q, "hf"), Double.parseDouble(text(q, "d")), tr[0],
					tr[1].length() == 0 ? 0d : Double.parseDouble(tr[1]), tr[2].length() == 0 ? 0d : Double.parseDouble(tr[2]),
					Integer.parseInt(text(q, "dc")), Integer.parseInt(text(q, "afm")), Integer.parseInt(text(q, "cha")),
					text(q, "nc"), text(q, "da"), text(q, "oa"), text(q, "ac"), Integer.parseInt(text(q, "trtec")),
					Integer.parseInt(text(q, "dc_te")), Integer.parseInt(text(q, "dc_tr")), text(q, "inter"),
					enc > 0 ? 1 : 0, enc == 2 ? 1 : 0, np);
			break;
		}
		return "ok";
	}

	private void exec(String sql, Object... args) throws Exception {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			ps.executeUpdate();
		}
	}

	// ---------------------------------------------------------------- files

	private File file(String name) {
		return new File(filesDir, new File(name == null ? "" : name).getName());
	}

	/** Writes the Base64 data (at most Length bytes of it) at StartIndex of the file. */
	private String sendChunk(Map<String, String> q) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(text(q, "data"));
		int len = Math.min(Integer.parseInt(text(q, "Length").trim()), data.length);
		try (RandomAccessFile raf = new RandomAccessFile(file(q.get("db_filename")), "rw")) {
			raf.seek(Long.parseLong(text(q, "StartIndex").trim()));
			raf.write(data, 0, len);
		}
		return "ok";
	}

	/** Base64 of Length bytes from StartIndex (fewer at the end of the file). */
	private String getChunk(Map<String, String> q) throws Exception {
		File f = file(q.get("db_filename"));
		if (!f.isFile())
			return "exp_Ficheiro inexistente: " + q.get("db_filename");
		long start = Long.parseLong(text(q, "StartIndex").trim());
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			byte[] data = new byte[(int) Math.max(0, Math.min(Integer.parseInt(text(q, "Length").trim()), raf.length() - start))];
			raf.seek(start);
			raf.readFully(data);
			return Base64.getEncoder().encodeToString(data);
		}
	}
}
