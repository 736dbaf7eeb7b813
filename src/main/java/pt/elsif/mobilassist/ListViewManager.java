package pt.elsif.mobilassist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grelha: uma linha de cabeçalho com os títulos das colunas e, por baixo, um ListView com uma
 * linha por registo. Tudo dentro de um HorizontalScrollView, porque as colunas podem ser mais
 * largas que o ecrã. Larguras e alturas em dp, texto em sp.
 *
 * Cada linha guarda os valores por nome de coluna (o nome exato dado a ListViewColumn).
 * Um toque numa linha seleciona-a; com _setPermanentSelector(true) a linha selecionada fica
 * marcada com cor de fundo.
 */
public class ListViewManager extends LinearLayout {

	private static final int COR_CABECALHO = Color.rgb(0xDD, 0xDD, 0xDD);
	private static final int COR_SELECIONADA = Color.rgb(0x9F, 0xC5, 0xE8);

	private Context mctx;
	private LinearLayout m_corpo;
	private LinearLayout m_cab;
	private ListView m_listview;
	private GrelhaAdapter m_adapter;

	private ArrayList<ListViewColumn> m_cols = new ArrayList<ListViewColumn>();
	private ArrayList<HashMap<String, String>> m_recs = new ArrayList<HashMap<String, String>>();
	private int m_selected = -1;

	private float m_textsize = 14;
	private int m_rowheight = 50;
	private int m_cabheight = 50;
	private boolean m_permanentselector = false;
	private String m_fieldrecordid = "";
	// Kept as the caller sets them. The rows stay in the order they are added (WMenu adds them
	// already ordered by its query), so the sort settings and the database name change nothing.
	private String m_dbname = "";
	private boolean m_sorted = false;
	private String m_sortkey = "";

	public ListViewManager(Context context) {
		super(context);
		Init(context);
	}

	public ListViewManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context) {
		mctx = context;
		setOrientation(VERTICAL);
		HorizontalScrollView hsv = new HorizontalScrollView(context);
		addView(hsv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		m_corpo = new LinearLayout(context);
		m_corpo.setOrientation(VERTICAL);
		hsv.addView(m_corpo, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

		m_cab = new LinearLayout(context);
		m_cab.setOrientation(HORIZONTAL);
		m_cab.setBackgroundColor(COR_CABECALHO);
		m_corpo.addView(m_cab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_listview = new ListView(context);
		m_corpo.addView(m_listview, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				m_selected = pos;
				m_adapter.notifyDataSetChanged();
			}
		});

		m_adapter = new GrelhaAdapter();
		m_listview.setAdapter(m_adapter);
	}

	/* ---------------------------------------------------------------- */
	/* Colunas e aspeto													*/
	/* ---------------------------------------------------------------- */
	public void _addColumn(ListViewColumn col) {
		m_cols.add(col);
		refresca();
	}

	public void _setColumnVisible(String name, boolean visivel) {
		ListViewColumn col = coluna(name);
		if (col == null) return;
		col.visivel = visivel;
		refresca();
	}

	public void _setTextSize(float size) {
		m_textsize = size;
		refresca();
	}

	public void _setRowHeight(int height) {
		m_rowheight = height;
		refresca();
	}

	public void _setCabHeight(int height) {
		m_cabheight = height;
		refresca();
	}

	public void _setPermanentSelector(boolean permanente) {
		m_permanentselector = permanente;
		m_adapter.notifyDataSetChanged();
	}

	/** The name under which _addItem keeps each row's record id (readable as a column value). */
	public void _setFieldForRecordID(String field) {
		m_fieldrecordid = (field == null) ? "" : field;
	}

	public void _setDbName(String dbname) {
		m_dbname = dbname;
	}

	public void _setSorted(boolean sorted) {
		m_sorted = sorted;
	}

	public void _setSortkey(String sortkey) {
		m_sortkey = sortkey;
	}

	/** Rebuilds the header and attaches a fresh adapter (the list scrolls back to the top). */
	public void _InitAdapter() {
		m_adapter = new GrelhaAdapter();
		m_listview.setAdapter(m_adapter);
		refresca();
	}

	/* ---------------------------------------------------------------- */
	/* Registos															*/
	/* ---------------------------------------------------------------- */
	public void _clearRecords() {
		m_recs.clear();
		m_selected = -1;
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * Adds an empty row at position pos (-1 or out of range: at the end) and returns its index.
	 * recordid is kept under the _setFieldForRecordID name, when one is set.
	 */
	public int _addItem(int recordid, int pos, boolean refresh) {
		HashMap<String, String> rec = new HashMap<String, String>();
		if (m_fieldrecordid.length() > 0) rec.put(m_fieldrecordid, String.valueOf(recordid));
		if (pos < 0 || pos > m_recs.size()) pos = m_recs.size();
		m_recs.add(pos, rec);
		if (m_selected >= pos) m_selected++;
		if (refresh) m_adapter.notifyDataSetChanged();
		return pos;
	}

	public void _setColumnValue(int row, String name, String value, boolean refresh) {
		if (row < 0 || row >= m_recs.size()) return;
		m_recs.get(row).put(name, (value == null) ? "" : value);
		if (refresh) m_adapter.notifyDataSetChanged();
	}

	/** The value of the column on the selected row; "" with no row selected. */
	public String _getStringColumnValue(String name) {
		if (m_selected < 0 || m_selected >= m_recs.size()) return "";
		String v = m_recs.get(m_selected).get(name);
		return (v == null) ? "" : v;
	}

	public int _getRecordCount() {
		return m_recs.size();
	}

	/** -1 when no row is selected. */
	public int _getSelectedRecordIndex() {
		return m_selected;
	}

	/** Selects the row and scrolls to it; an index out of range clears the selection. */
	public void _setSelectedItemIndex(int index) {
		m_selected = (index >= 0 && index < m_recs.size()) ? index : -1;
		if (m_selected >= 0) m_listview.setSelection(m_selected);
		m_adapter.notifyDataSetChanged();
	}

	/* ---------------------------------------------------------------- */
	private ListViewColumn coluna(String name) {
		for (ListViewColumn col : m_cols) {
			if (col.name.equals(name)) return col;
		}
		return null;
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private int larguraTotal() {
		int total = 0;
		for (ListViewColumn col : m_cols) {
			if (col.isVisivel()) total += dp(col.width);
		}
		return total;
	}

	/** Header of captions, list width and row heights after any change of columns or sizes. */
	private void refresca() {
		preencheLinha(m_cab, null);
		m_cab.getLayoutParams().height = dp(m_cabheight);
		m_listview.getLayoutParams().width = larguraTotal();
		m_corpo.requestLayout();
		m_adapter.notifyDataSetChanged();
	}

	/** Fills a row of cells, one per column: the captions when rec is null (the header). */
	private void preencheLinha(LinearLayout linha, HashMap<String, String> rec) {
		if (linha.getChildCount() != m_cols.size()) {
			linha.removeAllViews();
			for (int i = 0; i < m_cols.size(); i++) {
				TextView txt = new TextView(mctx);
				txt.setSingleLine(true);
				if (rec == null) txt.setTypeface(Typeface.DEFAULT_BOLD);
				linha.addView(txt);
			}
		}
		for (int i = 0; i < m_cols.size(); i++) {
			ListViewColumn col = m_cols.get(i);
			TextView txt = (TextView) linha.getChildAt(i);
			txt.setLayoutParams(new LinearLayout.LayoutParams(dp(col.width), LayoutParams.MATCH_PARENT));
			txt.setVisibility(col.isVisivel() ? View.VISIBLE : View.GONE);
			txt.setTextSize(m_textsize);
			txt.setPadding(dp(col.paddingLeft), 0, 0, 0);
			int alinha = (col.alinhamento == 1) ? Gravity.CENTER_HORIZONTAL : (col.alinhamento == 2) ? Gravity.RIGHT : Gravity.LEFT;
			txt.setGravity(alinha | Gravity.CENTER_VERTICAL);
			if (rec == null) {
				txt.setText(col.caption);
			} else {
				String v = rec.get(col.name);
				txt.setText(col.textoDe((v == null) ? "" : v));
			}
		}
	}

	class GrelhaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_recs.size();
		}

		@Override
		public Object getItem(int i) {
			return m_recs.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linha = (LinearLayout) convertView;
			if (linha == null) {
				linha = new LinearLayout(mctx);
				linha.setOrientation(HORIZONTAL);
			}
			linha.setLayoutParams(new AbsListView.LayoutParams(larguraTotal(), dp(m_rowheight)));
			preencheLinha(linha, m_recs.get(position));
			boolean marcada = m_permanentselector && position == m_selected;
			linha.setBackgroundColor(marcada ? COR_SELECIONADA : Color.TRANSPARENT);
			return linha;
		}
	}
}
