package pt.elsif.mobilassist;

/**
 * Impressoras de talões suportadas (lista "codigo:descricao;" para o Esel da configuração).
 */
public class ZPrinterLib {

	public static final String ListaModeloImpressora = "0:Sem impressora;1:Zebra (ZPL);2:Zebra (CPCL);";
}
