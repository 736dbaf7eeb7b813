/*
 * Holds one Empresa record: NumRegisto, an int Activo, NomeEmpresa, SQLServer, SQLDatabase,
 * FileName and Vendedor, each with a plain getter and setter. There is no validation, and nothing
 * beyond Java's zero and null defaults.
 */
package pt.elsif.mobilassist;

public class Empresa {
	private int NumRegisto;
	private int Activo;
	private String NomeEmpresa,SQLServer,SQLDatabase,FileName,Vendedor;

	public int getNumRegisto() {
		return NumRegisto;
	}

	public void setNumRegisto(int numregisto) {
		this.NumRegisto = numregisto;
	}

	public int getActivo() {
		return Activo;
	}

	public void setActivo(int activo) {
		this.Activo = activo;
	}

	public String getNomeEmpresa() {
		return NomeEmpresa;
	}

	public void setNomeEmpresa(String nomeempresa) {
		this.NomeEmpresa = nomeempresa;
	}

	public String getSQLServer() {
		return SQLServer;
	}

	public void setSQLServer(String sqlserver) {
		this.SQLServer = sqlserver;
	}

	public String getSQLDatabase() {
		return SQLDatabase;
	}

	public void setSQLDatabase(String sqldatabase) {
		this.SQLDatabase = sqldatabase;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String filename) {
		this.FileName = filename;
	}

	public String getVendedor() {
		return Vendedor;
	}

	public void setVendedor(String vendedor) {
		this.Vendedor = vendedor;
	}

}
