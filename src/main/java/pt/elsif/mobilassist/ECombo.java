/*
 * Shows one chosen record of a key/value list in a text box beside a button, and lets the user
 * pick another from a list dialog. Records reach m_recs from a delimited string, a caller's list,
 * single _addItem calls, or a background SQL query. Tapping the button builds a new dialog and
 * adapter over the current m_recs. Picking a row sets m_selected, writes its text into the box and
 * calls the onClicou listener if one is set. m_recs and m_selected are shared by the loaders, the
 * adapter and the click handlers, so all of them see the same records.
 */
package pt.elsif.mobilassist;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ECombo extends LinearLayout{
    private EditText m_txt;
    private Button m_but;
    ImageButton butAZ;
    ImageButton butBack;
    ImageButton butClose;
    ImageButton butFiltros;
    Context m_ctx;
    /**
     * Set to this in each constructor, and the listener is read and written through it, also from
     * the anonymous handlers.
     */
    ECombo thisInstance;
    TabelaAdapter m_adapter;
    Dialog m_dialog;
    ListView m_listview;
    LinearLayout m_layout_pagina;
    /**
     * Row layout resource, set in PrepareDialog before the adapter inflates any row.
     */
    int layout_res_base_row=0;
    boolean m_bigscr=false;
    ComboRecord m_selected;
    private String m_sepreg="";
    private String m_sepfield="";
    private String m_title="";
    private float m_dialogwidth=0.7f;
    /**
     * When true, both the text box and the list rows show "[key] value", e.g. key "3" with value
     * "Lisboa" gives "[3] Lisboa", instead of the value alone.
     */
    boolean m_show_key=false;
    ArrayList<ComboRecord> m_recs=new ArrayList<ComboRecord>();
    String m_lista="";

    public void setOnClicouListener(onClicouListener onClicou) {
        thisInstance.onClicou = onClicou;
    }

    /**
     * Stays null until setOnClicouListener is called, and every notify checks for null.
     */
    private onClicouListener onClicou=null;

    public interface onClicouListener{
        public void onClicou(ComboRecord reg);
    }



    /**
     * In the layout editor's preview it adds a placeholder button labelled with the id and tag; at
     * run time it adds nothing, and Init builds the real children.
     */
    private void DesignView(){
        if (isInEditMode()){
            Button b=new Button(m_ctx);
            b.setText("ECombo "+getId()+" "+getTag());
            addView(b,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            return;
        }
    }
    public ECombo(Context context) {
        super(context);
        m_ctx=context;
        thisInstance=this;
        DesignView();
        // Must run after m_ctx is set, because Init builds the child views with it.
        Init();
    }

    public ECombo(Context context, AttributeSet attrs){
        super(context,attrs);
        m_ctx=context;
        thisInstance=this;
        DesignView();
        Init();
    }


    public void setFocusable(boolean editable){
        m_txt.setFocusable(editable);
        super.setFocusable(editable);
    }
    /**
     * Replaces any filters on the text box with a single length limit, e.g. max 5 keeps at most 5
     * characters.
     */
    public void setMaxLength(int max){
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(max);
        m_txt.setFilters(filterArray);
    }
    /**
     * Clears the list held before, which may be one a caller passed in earlier (unless it is the
     * same list again). The new list must not be empty, because its first record is selected at
     * once.
     */
    public void _setData(ArrayList<ComboRecord> data){
        if (m_recs!=data) m_recs.clear();
        m_recs=data;
        m_selected=m_recs.get(0);
        ShowSelected(m_selected);
    }
    /**
     * Passes the current selection to the listener, which gets null if nothing was ever selected.
     */
    public void _RaiseSelClick(){
        if (thisInstance.onClicou !=null) thisInstance.onClicou.onClicou(m_selected);
    }
    public void _setDialogWidthPerc(float pc){
        m_dialogwidth=pc;
    }
    /**
     * The title reaches the dialog the next time it is built; show_key changes the text only on
     * the next ShowSelected or row draw.
     */
    public void _setTitle(String val,boolean show_key){
        m_show_key=show_key;
        m_title=val;
    }
    /**
     * Both are used as regular expressions by String.split, so characters such as | or . act as
     * regex symbols; blank ones are replaced with the MainMod defaults when a list is loaded.
     */
    public void _setSeparadores(String separadorcampos,String separadorregistos){
        m_sepfield=separadorcampos;
        m_sepreg=separadorregistos;
    }
    /**
     * Splits val into records, then each record into fields; field 0 is the key and field 1 the
     * value. With ";" and "#", "1;A#2;B" gives (1,A) and (2,B), and (1,A) is selected. A record
     * with fewer than two fields throws, and extra fields are ignored.
     */
    private void CarregaLista(String val) {
        if (m_sepfield.trim().length() == 0) {
            m_sepfield = MainMod.Esel_SepField;
        }
        if (m_sepreg.trim().length() == 0) {
            m_sepreg = MainMod.Esel_SepReg;
        }
        // A blank string returns before anything is cleared, so the current records and selection
        // stay.
        if (val.trim().length()==0) return;
            String[] regs = val.split(m_sepreg);
            // Clearing in place also empties a list a caller handed over through _setData.
            if (m_recs!=null){
                m_recs.clear();
            }else{
                m_recs=new ArrayList<ComboRecord>();
            }
            for (int f = 0; f <= regs.length - 1; f++) {

                String[] flds=regs[f].split(m_sepfield);
                ComboRecord rec=new ComboRecord();
                rec.key =flds[0];
                rec.value=flds[1];
                m_recs.add(rec);
            }
            // Non-blank input always gives at least one record after the split, so the first one
            // can be selected.
            m_selected = m_recs.get(0);
            ShowSelected(m_selected);
    }
    /**
     * Appends only; the selection and the text box are left as they are.
     */
    public void _addItem(String key,String value){
        ComboRecord rec=new ComboRecord();
        rec.key=key;
        rec.value=value;
        m_recs.add(rec);
    }

    /**
     * Returns what the box shows, which can be text the user typed rather than the selected
     * record.
     */
    public String _getText(){
      return  m_txt.getText().toString();
    }

    /**
     * When disabled, the button shows a grayscale copy of its icon instead of the normal one.
     */
    public void setEnabled(boolean enabled){
        if (enabled) {
            m_but.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigate_close_32, 0);
        }else{
            Bitmap selbitmap=Funcoes.bitmap_drawableToBitmap(m_ctx,R.drawable.navigate_close_32);
            selbitmap=Funcoes.bitmap_toGrayscale(selbitmap);
            Drawable newImage=Funcoes.drawable_bitmap2Drawable(m_ctx,selbitmap);
            m_but.setCompoundDrawablesWithIntrinsicBounds(null, null, newImage, null);
        }
        m_but.setEnabled(enabled);
        super.setEnabled(enabled);
    }
    public void _setLista(String val,String separadorcampos,String separadorregistos){
        m_sepfield=separadorcampos;
        m_sepreg=separadorregistos;
        CarregaLista(val);
    }

    public void _setLista(String val) {
        CarregaLista(val);
    }

    /**
     * Gives "" when nothing is selected, as does _getTexto.
     */
    public String _getChave(){
        return m_selected!=null?m_selected.key:"";
    }
    public String _getTexto(){
        return m_selected!=null?m_selected.value:"";
    }
    /**
     * Without a match the previous selection stays; if none existed, nothing is shown.
     */
    public void _setChave(String key){
        for (ComboRecord rec:m_recs){
            // The first record with the key wins, so later duplicates can never be selected this
            // way.
            if (rec.key.equals(key)){
                m_selected=rec;
                break;
            }
        }
        ShowSelected(m_selected);
    }
    /**
     * Matches on the value instead of the key, again taking the first match; without a match the
     * previous selection stays.
     */
    public void _setChaveByValue(String val){
        for (ComboRecord rec:m_recs){
            if (rec.value.equals(val)){
                m_selected=rec;
                break;
            }
        }
        ShowSelected(m_selected);
    }


    /**
     * Returns at once in the layout editor, so the preview holds only DesignView's button. The
     * text box takes the free width through its weight, and the button gets a fixed width of 45 on
     * big displays and 65 otherwise.
     */
    private void Init() {
        if (isInEditMode()) return;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        ViewID vg=new ViewID();
        m_bigscr=Funcoes.boolean_IsBigDisplay();

        m_txt=new ETextBox(m_ctx);
        m_txt.setId(vg.getUniqueId());
        LinearLayout.LayoutParams txtLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        txtLP.weight = 9.8f;
        m_txt.setLayoutParams(txtLP);
        this.addView(m_txt);

        m_but=new Button(m_ctx);
        m_but.setId(vg.getUniqueId());
        m_but.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.navigate_close_32, 0);
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (m_bigscr) {
            LP.width = 45;
        } else {
            LP.width = 65;
        }

        m_but.setLayoutParams(LP);
        this.addView(m_but);



        m_txt.setOnTouchListener(new OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Selecting all on each touch lets typing replace the text; returning false lets
                // normal touch handling (cursor, keyboard) go on.
                m_txt.selectAll();
                return false;
            }

        });

        m_but.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves focus from the text box to the button before the dialog opens.
                m_but.setFocusable(true);
                m_but.requestFocusFromTouch();
                // A fresh dialog and list are built on every click, so records added since the
                // last opening are shown.
                PrepareDialog();

                m_adapter = new TabelaAdapter(m_ctx,m_recs);
                m_listview.setAdapter(m_adapter);
                m_dialog.show();
            }

        });


    }
    private void ShowSelected(ComboRecord sel){
        if (sel==null) return;   // nothing selected yet
        String val=m_show_key?"["+sel.key+"] "+sel.value:sel.value;
        m_txt.setText(val);
    }
    private void PrepareDialog(){
        m_dialog = new Dialog(m_ctx);
        m_listview=new ListView(m_ctx);
        m_dialog.setTitle(m_title);
        m_dialog.addContentView(m_listview,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        // The title view is looked up by the platform id; if the dialog's theme has none, the
        // centring and size are skipped.
        TextView txt = (TextView)m_dialog.findViewById(android.R.id.title);
        if (txt != null) {
            txt.setGravity(Gravity.CENTER);
            txt.setTextSize(25);
        }
        layout_res_base_row= R.layout.gridbase;
        m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes m_recs directly, because the adapter was given that same
                // list.
                m_selected=m_recs.get(position);
                m_dialog.dismiss();

                ShowSelected(m_selected);

                if (thisInstance.onClicou!=null){
                    thisInstance.onClicou.onClicou(m_selected);
                }
            }
        });

    }
    /**
     * Carrega os Dados da Tabela
     *
     */
    public void _LoadCombo(String datasource, String sql,String field) {
        new CarregaCombo(datasource,sql,field).execute();
    }
    /**
     * Uses the caller's DB_Empresa, which must already be open and is left open.
     */
    public void _LoadCombo(DB_Empresa dbe,String sql,String field){
        new CarregaCombo(dbe,sql,field).execute();
    }
    public void _clear(){
        m_recs.clear();
    }


    class CarregaCombo extends AsyncTask<Void, Void, Void> {
        String m_dbname="";
        String m_sql="";
        String m_field="";
        boolean externalDB=false;
        DB_Empresa m_dbe;
        public CarregaCombo(String datasource,String sql,String field){
            m_dbname=datasource;
            m_sql=sql;
            m_field=field;
        }
        public CarregaCombo(DB_Empresa dbe,String sql,String field){
            m_dbe=dbe;
            m_sql=sql;
            m_field=field;
            externalDB=true;
        }


        @Override
        protected void onPostExecute(Void result) {
            // No view update happens here; the loaded records show when the dialog is next opened.
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            DB_Empresa db_Empresa;
            if (externalDB){
                db_Empresa=m_dbe;
            }else{
                db_Empresa = new DB_Empresa(m_ctx, m_dbname);
            }

            Cursor cr = null;
            try {
                if (!externalDB) {
                    db_Empresa.open();
                }

                cr = db_Empresa.Database().rawQuery(m_sql, null);
                if (cr != null) {
                    while (cr.moveToNext()) {
                        String val= FuncoesDB.cs(cr, m_field);
                        _addItem(val,val);
                    }

                    cr.close();
                }
            } catch (Exception e) {
            } finally {
                // Closes the cursor when an exception skipped the close inside the try.
                if (cr != null && !cr.isClosed()) cr.close();

                // Only a connection opened by this task is closed here; an external one belongs to
                // the caller.
                if (!externalDB) {
                    if (db_Empresa.Database().isOpen()) {
                        db_Empresa.close();
                    }
                }
            }
            return null;
        }

    }

    //CLASSE PARA CONTROLAR O LISTVIEW
    public class TabelaAdapter extends BaseAdapter {
        private ArrayList<ComboRecord> elementos;
        private Context ctx;

        public TabelaAdapter(Context context, ArrayList<ComboRecord> elements) {
            elementos = elements;
            ctx = context;
        }
        @Override
        public int getCount() {
            return elementos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return elementos.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position itself, matching the indexes used by onItemClick.
            return position;
        }
        public void Remove(int position)
        {
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComboRecord reg=elementos.get(position);
            View layoutlinha=convertView;
            if(layoutlinha == null)
            {
                LayoutInflater infla = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The inflated root is later cast to LinearLayout, so the row layout must have one
                // as its root.
                layoutlinha = infla.inflate(layout_res_base_row, null);
            }
            ViewID vID=new ViewID();
            int ID=vID.getUniqueId();
            // The text view is looked up by an id taken from a new ViewID; when the row lacks it,
            // one is created with that id, sized 22dp, and appended.
            TextView val=(TextView) layoutlinha.findViewById(ID);
            if (val==null) {
                val = new TextView(m_ctx);
                val.setId(ID);
                val.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                // getTextSize returns pixels, so they are set back as pixels: 22dp gives 33dp.
                if (m_bigscr) val.setTextSize(TypedValue.COMPLEX_UNIT_PX, val.getTextSize()*1.5f);
                ((LinearLayout)layoutlinha).addView(val,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            }
            // Margin and gravity are set on every call, so reused rows get them too.
            LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lp.setMargins(20,0,0,0);
            val.setLayoutParams(lp);
            val.setGravity(Gravity.CENTER_VERTICAL);
            String vl=m_show_key?"["+reg.key+"] "+reg.value:reg.value;
            val.setText(vl);
            return layoutlinha;
        }
    }



}
