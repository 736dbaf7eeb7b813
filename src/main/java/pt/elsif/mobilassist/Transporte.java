/*
 * Plain record of public fields, defaulting to 0, "" or false, with no logic.
 */
package pt.elsif.mobilassist;

public class Transporte
{
	public int NumRegisto = 0;
	public int Liga = 0;
	public String Codigo = "";
	public String Descricao = "";
	public double Quantidade = 0;
	public double Kms = 0;
	public boolean Default = false;
}
