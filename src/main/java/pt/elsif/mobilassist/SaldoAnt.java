package pt.elsif.mobilassist;

/** 
 Classe: SaldoAnt.java 
 Descricao: modulo para guardar o saldo anterior
 */
public class SaldoAnt {
	double DA = 0;
	double CA = 0;
	double Saldo = 0;		
}
