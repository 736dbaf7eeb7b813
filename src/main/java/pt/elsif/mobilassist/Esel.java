/*
 * Shows a key/value list as one button whose text is the selected record, and lets the user change
 * the selection from a list dialog. A delimited string is parsed by CarregaLista into Record
 * objects in m_recs, and the first one is selected and shown on the button. Tapping the button
 * builds a new Dialog and ListView, fills them through TabelaAdapter over that same m_recs list
 * and scrolls to the current key. Tapping a row stores it in m_selected, closes the dialog,
 * updates the button and calls the registered onClicouListener. Title, key display and separators
 * are read during parsing and drawing, so set them before the list is loaded.
 */
package pt.elsif.mobilassist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class Esel extends LinearLayout {

    LinearLayout m_layout_pagina;
    ImageButton butAZ;
    ImageButton butBack;
    ImageButton butFiltros;
    ImageButton butClose;
    ListView m_listview;
    Dialog m_dialog;
    TabelaAdapter m_adapter;

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            m_but.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigate_close_32, 0);
        } else {
            Bitmap bitmap = Funcoes.bitmap_drawableToBitmap(m_ctx, R.drawable.navigate_close_32);
            bitmap = Funcoes.bitmap_toGrayscale(bitmap);
            Drawable drawable = Funcoes.drawable_bitmap2Drawable(m_ctx, bitmap);

            m_but.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }

        m_but.setEnabled(enabled);
        super.setEnabled(enabled);
    }


    /**
     * The only clickable child in normal use: it shows the selected record's text and opens the
     * dialog.
     */
    private Button m_but;
    /**
     * Current selection, pointing into m_recs. It is null after _clear and before any list is
     * loaded, and a reload resets it to the first record.
     */
    Record m_selected;
    /**
     * Set to this by both constructors so the anonymous listeners can reach the outer view.
     */
    Esel thisInstance;

    /**
     * Fraction of the display width given to the dialog window when it is shown; 0.7 means 70 %.
     */
    private float m_dialogwidth = 0.7f;
    /**
     * Both separators are regular expressions for String.split; when blank, CarregaLista replaces
     * them with the MainMod defaults on the next load.
     */
    private String m_sepreg = "";
    private String m_sepfield = "";
    private String m_title = "";
    private onClicouListener onClicou = null;
    /**
     * When true, both the button and the dialog rows show "[key] value" instead of the value
     * alone.
     */
    boolean m_show_key = false;

    ArrayList<Record> m_recs = new ArrayList<Record>();
    Context m_ctx;
    boolean m_bigscr = false;

    /**
     * One parsed entry: key is the first field of a record, and value is the second field, or ""
     * when the record has no field separator.
     */
    class Record {
        public String key = "";
        public String value = "";
    }
    String m_lista = "";

    public Esel(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_ctx = context;
        thisInstance=this;
        DesignView();
        Init();

    }
    public Esel(Context context) {
        super(context);
        m_ctx=context;
        thisInstance=this;
        DesignView();
        Init();
    }


    public void setOnClicouListener(onClicouListener listener) {
        onClicou = listener;
    }

    /**
     * Acts only in the layout editor, where it adds a placeholder button labelled with the view's
     * id and tag; at runtime the real button comes from Init.
     */
    private void DesignView() {
        if (isInEditMode()) {
            Button but = new Button(m_ctx);
            but.setText("Esel " + this.getId() + " " + this.getTag());
            RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(but, lp);

            return;
        }
    }
    /**
     * Layout resource for dialog rows, set by PrepareDialog before the adapter first inflates a
     * row.
     */
    int layout_res_base_row = 0;

    public static interface onClicouListener {

        public void onClicou(Record selected);

    }

    /**
     * Leaves no records and no selection, so _getChave returns "" and ShowSelected does nothing
     * until a list is loaded again.
     */
    public void _clear() {
        m_recs.clear();
        m_selected = null;
        m_but.setText("");
    }

    /**
     * Fires the listener with the current selection without any user tap; the selection may be
     * null here.
     */
    public void _RaiseSelClick() {
        if (thisInstance.onClicou != null) {
            thisInstance.onClicou.onClicou(m_selected);
        }

    }



    /**
     *
     * @param width percentagem da largura do ecrã a usar no dialogo
     */
    public void _setDialogWidthPerc(float width)
    {
        this.m_dialogwidth = width;

    }

    /**
     * Only stores the values. The button text reflects show_key at the next ShowSelected, so call
     * this before _setLista or _setChave.
     */
    public void _setTitle(String title, boolean show_key) {
        m_show_key=show_key;
        m_title=title;
    }

    public void _setSeparadores(String separador_campos, String separador_regs)
    {
        m_sepfield = separador_campos;

        m_sepreg = separador_regs;
    }

    /**
     * Example: with ";" as the field separator and "#" as the record separator, "1;Um#2;Dois#3"
     * yields (1,Um), (2,Dois) and (3,""), selects 1 and shows "Um", or "[1] Um" with show_key.
     */
    private void CarregaLista(String lista) {
        if (m_sepfield.trim().length() == 0) {
            m_sepfield = MainMod.Esel_SepField;
        }
        if (m_sepreg.trim().length() == 0) {
            m_sepreg = MainMod.Esel_SepReg;
        }

        // A blank list returns here before clearing, so the previous records and selection stay.
        if (lista.trim().length() == 0) {
            return;
        }

        // split takes a regular expression, so separators holding characters such as | or . must
        // be escaped by the caller; split also drops trailing empty records.
        String regs[] = lista.split(m_sepreg);
        if (m_recs != null) {
            m_recs.clear();
        } else {
            m_recs = new ArrayList<Esel.Record>();
        }

        for (int i = 0; i < regs.length; i++) {
            String fields[] = regs[i].split(m_sepfield);
            Record rec = new Record();

            rec.key = fields[0];
            if (fields.length > 1) {
                rec.value = fields[1];
            } else {
                rec.value = "";
            }

            m_recs.add(rec);
        }

        // The first record becomes the selection; _setChave then finds it as the first record with
        // that key and draws it on the button.
        m_selected = m_recs.get(0);
        _setChave(m_selected.key);
    }


    public void _setTextSize(float size) {
        m_but.setTextSize(size);
    }

    public void _setLista(String lista)
    {
        CarregaLista(lista);
    }

    public void _setLista(String lista, String sepfield, String sepregs)
    {
        m_sepfield = sepfield;
        m_sepreg = sepregs;
        CarregaLista(lista);
    }

    public String _getChave() {
        if (m_selected != null) {
            return m_selected.key;
        } else {
            return "";
        }
    }

    /**
     * Reads m_selected directly, so it needs a loaded list; after _clear or before any load there
     * is no selection to read.
     */
    public String _getTexto() {
        return m_selected.value;
    }

    public void _setChave(String chave) {

        // When no key matches, the previous selection, if any, is kept and shown again.
        for (Record rec : m_recs) {
            // Exact, case-sensitive match; with duplicate keys the first record wins.
            if (rec.key.equals(chave)) {
                m_selected = rec;
                break;
            }
        }

        ShowSelected(m_selected);
    }

    /**
     * Skipped in the layout editor. Otherwise it builds the button with the close icon at its
     * right, a larger text size on big displays and a generated id, and wires the click that opens
     * the list.
     */
    private void Init()
    {
        if (isInEditMode()) {
            return;
        }

        m_bigscr = Funcoes.boolean_IsBigDisplay();

        ViewID uniqueID = new ViewID();
        m_but = new Button(m_ctx);
        m_but.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigate_close_32, 0);
        m_but.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        m_but.setId(uniqueID.getUniqueId());
        if (m_bigscr) {
            m_but.setTextSize(25f);
        } else {
            m_but.setTextSize(15f);
        }
        m_but.setGravity(Gravity.CENTER_VERTICAL);
        this.addView(m_but);

        m_but.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                m_but.setFocusable(true);
                m_but.requestFocusFromTouch();
                // A new dialog and list view are built on every tap, and the adapter below is
                // bound to the live m_recs list rather than a copy.
                PrepareDialog();

                m_adapter = new TabelaAdapter(m_ctx, m_recs);
                m_listview.setAdapter(m_adapter);

                // procurar chave
                if (_getChave().trim().length() != 0) {
                    // Scrolls the list to the first row whose key equals the current key, so the
                    // selected record is visible when the dialog opens; a blank key leaves the
                    // list at the top.
                    for (int i = 0; i < m_recs.size(); i++){
                        if (m_recs.get(i).key.equals(_getChave()))
                        {
                            m_listview.setSelection(i);
                            break;
                        }

                    }
                }

                m_dialog.show();
            }
        });

    }

    private void ShowSelected(Record rec)
    {
        if (rec == null) return;    // nothing selected yet
        String but_text = "";

        if (m_show_key)
        {
             but_text = "[" + rec.key + "] " + rec.value;
        }else
        {
            but_text = rec.value;
        }

        m_but.setText(but_text);
    }

    /**
     * Replaces m_dialog and m_listview on each call; the listeners installed below read those same
     * fields.
     */
    private void PrepareDialog() {

        m_dialog = new Dialog(m_ctx);
        m_listview=new ListView(m_ctx);


        m_dialog.setTitle(m_title);

        m_dialog.addContentView(m_listview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The platform title view is centred and enlarged only when the dialog actually has one.
        TextView titleView = (TextView) m_dialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(25f);
        }

        layout_res_base_row = R.layout.gridbase;

        m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                // Sizing runs on show, once the window exists. Example: on a 1080 x 1920 display
                // with the default 0.7, the window gets 756 x 1728 pixels.
                WindowManager wm = (WindowManager) m_ctx.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Rect rectgle= new Rect(0, 0, display.getWidth(), display.getHeight());

                WindowManager.LayoutParams params = m_dialog.getWindow().getAttributes();
                params.height = (int) (rectgle.height() * 0.9f);
                params.width = (int) (rectgle.width() * m_dialogwidth);

                m_dialog.getWindow().setAttributes(params);



            }
        });

        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int pos, long id) {

                // pos indexes m_recs directly, which matches because the adapter's rows are that
                // same list in order.
                m_selected = m_recs.get(pos);

                m_dialog.dismiss();
                ShowSelected(m_selected);
                // The same callback as _RaiseSelClick, fired after the button text has been
                // updated.
                if (thisInstance.onClicou != null) {
                    thisInstance.onClicou.onClicou(m_selected);
                }

            }
        });

    }

    /**
     * Feeds dialog rows from the Record list it was given; that list is shared with the view, not
     * copied.
     */
    public class TabelaAdapter extends BaseAdapter {
        private ArrayList<Record> elements;
        private Context c;

        public TabelaAdapter(Context c, ArrayList<Record> elements) {
            this.elements = elements;
            this.c = c;
        }

        @Override
        public int getCount() {
            return elements.size();
        }

        @Override
        public Object getItem(int i) {
            return elements.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }
        public void Remove(int i) {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Record stRec = elements.get(position);

            // A recycled row is reused as it is; a new row is inflated from layout_res_base_row
            // only when there is none.
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = li.inflate(layout_res_base_row, null);

            }

            // The text view is looked up by the id ViewID returns. When the row has no child with
            // that id, one is created and appended, which requires the row's root to be a
            // LinearLayout.
            int textID = new ViewID().getUniqueId();
            TextView textV = (TextView) convertView.findViewById(textID);

            if (textV == null) {
                textV = new TextView(m_ctx);
                textV.setId(textID);
                textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                LinearLayout lv = (LinearLayout) convertView;
                lv.addView(textV, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }

            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // The left margin of 20 is in pixels, since setMargins takes pixel values.
            par.setMargins(20, 0, 0, 0);


            textV.setLayoutParams(par);
            textV.setGravity(Gravity.CENTER_VERTICAL);
            String texto = stRec.value;

            // Uses the same format as the button text, so rows and button agree.
            if (m_show_key)
            {
                texto = "[" + stRec.key + "] " + stRec.value;
            }


            textV.setText(texto);


            return convertView;
        }

    }

}
