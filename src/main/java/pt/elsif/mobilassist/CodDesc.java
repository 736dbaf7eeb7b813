/*
 * Holds one code/description pair plus optional caption text, a caption flag, three button-state
 * bitmaps (normal, pressed, disabled) and a free tag string. Each constructor sets only the fields
 * it takes. The rest keep their defaults: empty strings, zero and null bitmaps. Callers reading a
 * bitmap must therefore expect null.
 */
package pt.elsif.mobilassist;

import android.graphics.Bitmap;

public class CodDesc {
	private String Codigo 		= "";
	private	String Descricao 	= "";
	private String TextAbove	= "";
	/**
	 * A plain int with no range check; the class only stores it and leaves its meaning to callers.
	 */
	private int    PoeCaption	= 0;
	private Bitmap Img_nor 		= null;
	private Bitmap Img_pressed	= null;
	private Bitmap Img_disabled	= null;
	private String Tag			= "";

	/**
	 * Leaves every field at its default, to be filled through the setters.
	 */
	public CodDesc()
	{
	}
	public CodDesc(String codigo, String descricao){
		Codigo = codigo;
		Descricao = descricao;
	}
	public CodDesc(String codigo, String descricao, int poecaption, Bitmap img_nor, Bitmap img_pressed, Bitmap img_disabled, String textabove){
		Codigo = codigo;
		Descricao = descricao;
		TextAbove = textabove;
		PoeCaption = poecaption;
		Img_nor = img_nor;
		Img_pressed = img_pressed;
		Img_disabled = img_disabled;
	}
	/**
	 * Does the same as the seven-argument constructor, and also stores the tag through setTag.
	 */
	public CodDesc(String codigo, String descricao, int poecaption, Bitmap img_nor, Bitmap img_pressed, Bitmap img_disabled, String textabove, String tag){
		Codigo = codigo;
		Descricao = descricao;
		TextAbove = textabove;
		PoeCaption = poecaption;
		Img_nor = img_nor;
		Img_pressed = img_pressed;
		Img_disabled = img_disabled;
		setTag(tag);
	}
	/**
	 * Leaves TextAbove and Tag as empty strings and PoeCaption at zero.
	 */
	public CodDesc(String codigo, String descricao, Bitmap img_nor, Bitmap img_pressed, Bitmap img_disabled){
		Codigo = codigo;
		Descricao = descricao;
		Img_nor = img_nor;
		Img_pressed = img_pressed;
		Img_disabled = img_disabled;
	}
	public String getCodigo() {
		return Codigo;
	}
	public void setCodigo(String codigo) {
		Codigo = codigo;
	}
	public String getDescricao() {
		return Descricao;
	}
	public void setDescricao(String descricao) {
		Descricao = descricao;
	}
	public String getTextAbove() {
		return TextAbove;
	}
	public void setTextAbove(String textAbove) {
		TextAbove = textAbove;
	}
	public Bitmap getImg_nor() {
		return Img_nor;
	}
	public void setImg_nor(Bitmap img_nor) {
		Img_nor = img_nor;
	}
	public Bitmap getImg_pressed() {
		return Img_pressed;
	}
	public void setImg_pressed(Bitmap img_pressed) {
		Img_pressed = img_pressed;
	}
	public Bitmap getImg_disabled() {
		return Img_disabled;
	}
	public void setImg_disabled(Bitmap img_disabled) {
		Img_disabled = img_disabled;
	}
	public int getPoeCaption() {
		return PoeCaption;
	}
	public void setPoeCaption(int poeCaption) {
		PoeCaption = poeCaption;
	}
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}

	
}
