/*
 * Mutable holder for one entry line: a product code and description, quantity, line total, notes,
 * an image and lists of observation codes and products. The longer constructor also sets QuantSel
 * and starts TotLinhaSel equal to TotLinha. The shorter one leaves both at 0. Preco, ProdutosObs,
 * ProdutosComp and ChaveLanca are set only by their initializers, so callers assign them directly.
 * The fields are package-private and are read and written by classes in the same package.
 */
package pt.elsif.mobilassist;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class TempLancamento {
	/**
	 * Leaves every field at its initializer value, and Codigo stays null.
	 */
	public TempLancamento() {
	}

	/**
	 * TotLinhaSel starts as a copy of TotLinha, for example 12.5 in both.
	 */
	public TempLancamento(int NumRegisto, String Codigo, String Descricao, double Quantidade, double TotLinha, String ObsLinha, Bitmap prodIcon, int LancadoObs, String Identifica, String IdentificaProPrinc, double QuantSel, int controloref) {	
		this.NumRegisto = NumRegisto; 
		this.Codigo = Codigo;
		this.Descricao = Descricao;
		this.Quant = Quantidade;
		this.ObsLinha = ObsLinha;
		this.TotLinha = TotLinha;
		this.prodImg = prodIcon;
		this.CodigosObs = new ArrayList<String>();
		this.LancadoObs = LancadoObs;
		this.Identifica = Identifica;
		this.IdentificaProPrinc = IdentificaProPrinc;
		this.QuantSel = QuantSel;
		this.TotLinhaSel = TotLinha;
		this.ControloRef = controloref;
	}

	/**
	 * QuantSel and TotLinhaSel keep their default of 0 here.
	 */
	public TempLancamento(int NumRegisto, String Codigo, String Descricao, double Quantidade, double TotLinha, String ObsLinha, Bitmap prodIcon, int LancadoObs, String Identifica, String IdentificaProPrinc, int controloref) {	
		this.NumRegisto = NumRegisto; 
		this.Codigo = Codigo;
		this.Descricao = Descricao;
		this.Quant = Quantidade;
		this.ObsLinha = ObsLinha;
		this.TotLinha = TotLinha;
		this.prodImg = prodIcon;
		this.CodigosObs = new ArrayList<String>();
		this.LancadoObs = LancadoObs;
		this.Identifica = Identifica;
		this.IdentificaProPrinc = IdentificaProPrinc;
		this.ControloRef = controloref;
	}
	
	
	int NumRegisto = 0;
	/**
	 * The only String field without an initializer, so it is null unless a constructor sets it.
	 */
	String Codigo; 
	String Descricao = "";
	double Quant = 0;
	double QuantSel = 0;
	double Preco = 0;
	Bitmap prodImg = null;
	String ObsLinha = "";
	ArrayList<String> CodigosObs = new ArrayList<String>();
	ArrayList<String> ProdutosObs = new ArrayList<String>();
	String ProdutosComp = "";
	double TotLinha = 0;
	double TotLinhaSel = 0; 
	String Identifica = ""; 
	String IdentificaProPrinc = ""; 
	int LancadoObs = 0; 
	int ControloRef = 0;
	String ChaveLanca = "";
}
