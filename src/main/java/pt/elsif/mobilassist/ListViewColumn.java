package pt.elsif.mobilassist;

import java.util.HashMap;

/**
 * Uma coluna da grelha ListViewManager. A largura está em dp; largura 0 esconde a coluna (que
 * continua a guardar o seu valor em cada linha). O tipo 3 mostra a descrição do valor a partir
 * da lista "código:descrição;" (separadores MainMod.Esel_SepField e MainMod.Esel_SepReg); um
 * código que não esteja na lista é mostrado tal como está. Os outros tipos mostram o texto.
 */
public class ListViewColumn {

	public static final int TIPO_LISTA = 3;

	public String name;
	public String caption;
	public int width;
	/** 0 à esquerda, 1 ao centro, 2 à direita. */
	public int alinhamento;
	public int tipo;
	/** Espaço à esquerda do texto, em dp. */
	public int paddingLeft = 2;
	boolean visivel = true;

	private HashMap<String, String> m_lista = new HashMap<String, String>();

	public ListViewColumn(String name, String caption, int width, int alinhamento, int tipo, String lista, int numdec) {
		this.name = name;
		this.caption = caption;
		this.width = width;
		this.alinhamento = alinhamento;
		this.tipo = tipo;
		// numdec (decimal places) is not applied: the grid shows each value as the text it is given.
		_setLista(lista);
	}

	/** The "código:descrição;" list of a type 3 column; replaces the one given before. */
	public void _setLista(String lista) {
		m_lista.clear();
		if (lista == null || lista.trim().length() == 0) return;
		// As in Esel: only the first two fields of each record count.
		for (String reg : lista.split(MainMod.Esel_SepReg)) {
			String[] campos = reg.split(MainMod.Esel_SepField);
			m_lista.put(campos[0], campos.length > 1 ? campos[1] : "");
		}
	}

	/** A coluna aparece se tem largura e não foi escondida com _setColumnVisible. */
	boolean isVisivel() {
		return visivel && width > 0;
	}

	/** O texto que a célula mostra para o valor guardado. */
	String textoDe(String valor) {
		if (tipo == TIPO_LISTA && m_lista.containsKey(valor)) return m_lista.get(valor);
		return valor;
	}
}
