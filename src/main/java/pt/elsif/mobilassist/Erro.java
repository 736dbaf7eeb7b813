/*
 * Carries an error Number, a Description and a double Value; the two-argument constructor sets
 * Value to zero, and quant_dev is set separately.
 */
package pt.elsif.mobilassist;

public class Erro {
	
	int Number;
	String Description;
	double Value;
	
	double quant_dev;
	
	public Erro(int err,String desc,double valuedev){
		this.Number=err;
		this.Description=desc;
		this.Value=valuedev;

	}
	public Erro(int err,String desc){
		this.Number=err;
		this.Description=desc;
		this.Value=0;
	}
	
	public double getQuant_dev() {
		return quant_dev;
	}
	public void setQuant_dev(double _quant_dev) {
		this.quant_dev = _quant_dev;
	}

}
