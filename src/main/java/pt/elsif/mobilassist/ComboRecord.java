package pt.elsif.mobilassist;

public class ComboRecord {
	public String key ="";//key field to find record
	public String value="";
}
