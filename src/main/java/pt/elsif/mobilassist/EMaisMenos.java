/*
 * A plus/minus numeric stepper: it inflates a value field (an EValor) between a plus and a minus
 * image button, and it keeps button changes inside the integer range m_Min..m_Max. A tap on a
 * button moves the value by m_encremento. A long press sets m_AutoMais or m_AutoMenos and starts
 * RptUpdater, which reposts itself on rptHandler every REP_DELAY ms until the button's touch
 * listener clears the flag on release or cancel. Tapping the value opens a dialog with a second
 * EValor, and its OK button clamps the typed number to the range and writes it back. Changes reach
 * onMaisMenosListener once per tap, once at the end of a long press and once per OK.
 */
package pt.elsif.mobilassist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EMaisMenos extends RelativeLayout {

    /**
     * Each constructor stores the context before Init, because Init needs m_ctx to inflate the
     * layout and later to build the edit dialog.
     */
    public EMaisMenos(Context context) {
        super(context);
        m_ctx = context;
        Init();
    }

    public EMaisMenos(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_ctx = context;
        Init();
    }

    public EMaisMenos(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs,defStyle);
        m_ctx = context;
        Init();
    }

    Context m_ctx;

    /**
     * Stays null until setOnMaisMenosListener is called, and every notification checks for null
     * first.
     */
    private onMaisMenosListener onMaisMenos = null;

    public static interface onMaisMenosListener {
        /**
         * valor is read back from the display field after the change. incrementou is true only for
         * the plus button, by tap or at the end of a long press. editado is true only for the
         * dialog's OK.
         */
        public abstract void onMaisMenos(double valor, boolean incrementou, boolean editado);
    }

    public void setOnMaisMenosListener(onMaisMenosListener l) {
        onMaisMenos = l;
    }

    /**
     * Read each time the dialog is built, so a new title applies from the next opening.
     */
    private String m_TituloDlgEdit = "Editar";
    public String _getTituloDialogEdit() { return m_TituloDlgEdit; }
    public void _setTituloDialogEdit(String titulo) { m_TituloDlgEdit = titulo; }

    /**
     * Step used by taps and by the auto-repeat. The default of 1 gives whole-number steps.
     */
    private double m_encremento = 1;
    public void _setEncremento (double vlr) {
        m_encremento = vlr;
    }

    /**
     * Writes straight to the display field, with no range check and no listener call.
     */
    public void _setValor(double vlr) {
        m_valor._setValor(vlr);
    }

    public double _getValor() {
        return m_valor._getValor();
    }

    /**
     * The bounds are ints and are checked only by the buttons and the dialog OK. With min 0, max
     * 10, value 9.5 and step 1, plus gives 10.5 > 10, so the tap does nothing and the value stays
     * 9.5 instead of becoming 10.
     */
    public void _setMinMax(int min, int max) {
        m_Min = min;
        m_Max = max;
    }

    /**
     * Stored so that later dialogs format the same way, and applied to the display field at once.
     */
    public void _setDecimais(int d) {
        m_Decimais = d;
        m_valor._setNumDec(m_Decimais);
    }

    /**
     * Rebuilds both button images as s by s bitmaps. setEnabled reuses the same size.
     */
    public void _setButtonSize(int s) {
        m_butSize = s;
        ResizeButtons();
    }

    /**
     * Found in the inflated layout. It stays null in the layout editor, because Init returns
     * before the lookup.
     */
    EValor m_valor;

    // Value field of the edit dialog
    private EValor m_valoredit;

    /**
     * Outer reference used by the anonymous listeners to reach onMaisMenos.
     */
    EMaisMenos thisInstance;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the view, so the repeat
     * steps run on that thread.
     */
    private Handler rptHandler = new Handler();


    Dialog m_dlgEdit;
    /**
     * Set by a long click and cleared on release or cancel. RptUpdater keeps stepping while either
     * flag is true, and it checks plus first.
     */
    private boolean m_AutoMais = false;
    private boolean m_AutoMenos = false;
    ImageButton m_butMais, m_butMenos;

    int m_butSize = 48;

    /**
     * These defaults leave the range effectively open until _setMinMax is called.
     */
    private int m_Max = Integer.MAX_VALUE;
    private int m_Min = Integer.MIN_VALUE;
    private int m_Decimais = 0;

    /**
     * Milliseconds between repeat steps: 50 ms gives about 20 steps per second while a button is
     * held.
     */
    private static int REP_DELAY = 50;


    /**
     * Inflation must come before the findViewById calls. In edit mode, Init stops after inflating,
     * so the layout editor shows the widget without listeners.
     */
    private void Init() {

        thisInstance = EMaisMenos.this;

        this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater.from(m_ctx).inflate(R.layout.emaismenos, this);

        if (isInEditMode()) {
            return;
        }


        m_valor = (EValor) findViewById(R.id.evalValor);
        // Field initialisers have run by now, so this applies the default of 0 decimals;
        // _setDecimais changes it later.
        m_valor._setNumDec(m_Decimais);
        // Not focusable, so a touch opens the dialog instead of editing the field in place. Every
        // close path sets this back to false.
        m_valor.setFocusable(false);

        m_valor.setOnTouchListener(new View.OnTouchListener() { //Chama Edição

            public boolean onTouch(View v, MotionEvent event) {

                // A disabled widget leaves the event unconsumed and opens nothing.
                if (m_valor.isEnabled() == false) {     //Se não esta habilitado, não pode alterar.
                    return false;
                }

                // A new dialog and a new edit field are built on each release or cancel, so
                // nothing from an earlier opening is reused.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    m_valor.setFocusable(true);
                    m_valor.requestFocusFromTouch();


                    m_dlgEdit = new Dialog(m_ctx);

                    m_dlgEdit.setTitle(m_TituloDlgEdit);

                    // The title TextView may not exist for the dialog's theme, hence the null
                    // check.
                    TextView dialogTitle = (TextView) m_dlgEdit.findViewById(android.R.id.title);
                    if (dialogTitle != null) dialogTitle.setTextSize(20);

                    final LinearLayout layout = new LinearLayout(m_ctx);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER_VERTICAL);
                    // The edit field starts from the current value and the same decimals, so OK
                    // with no typing writes the same value back.
                    m_valoredit = new EValor(m_ctx);
                    m_valoredit._setAlertValue(false);
                    m_valoredit._setNumDec(m_Decimais);

                    m_valoredit._setValor(m_valor._getValor());
                    m_valoredit.setTextSize(22);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    layout.addView(m_valoredit,layoutParams);

                    LinearLayout butLayout = new LinearLayout(m_ctx);
                    butLayout.setOrientation(LinearLayout.HORIZONTAL);
                    butLayout.setGravity(Gravity.CENTER_VERTICAL);


                    final Button bo = new Button(m_ctx);
                    bo.setText("OK");
                    bo.setTextSize(20);
                    bo.setHeight(75);

                    // LayoutParams sizes are in pixels, so each button is 160 px wide, and
                    // setHeight(75) is also in pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(160, LayoutParams.MATCH_PARENT);
                    butLayout.addView(bo, params);
                    bo.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {

                            // The dialog clamps instead of rejecting. With min 0 and max 10, a
                            // typed 15 becomes 10 and a typed -3 becomes 0.
                            double valorCorrigido = m_valoredit._getValor();

                            if (valorCorrigido > m_Max)
                                valorCorrigido = m_Max;

                            if (valorCorrigido < m_Min)
                                valorCorrigido = m_Min;

                            m_valor._setValor(valorCorrigido);

                            Funcoes.void_FechaTeclado(m_ctx, m_valoredit);

                            m_valor.setFocusable(false);

                            m_dlgEdit.dismiss();

                            // Reports even when the value did not change, with incrementou false
                            // and editado true.
                            if (thisInstance.onMaisMenos != null) {
                                thisInstance.onMaisMenos.onMaisMenos(m_valor._getValor(),false,true);
                            }

                        }
                    });


                    // Cancel leaves m_valor untouched and makes no listener call.
                    final Button bc = new Button(m_ctx);
                    bc.setText("Cancelar");
                    bc.setTextSize(20);
                    bc.setHeight(75);

                    params = new LinearLayout.LayoutParams(160, LayoutParams.MATCH_PARENT);
                    butLayout.addView(bc, params);
                    bc.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {

                            m_valor.setFocusable(false);
                            Funcoes.void_FechaTeclado(m_ctx, m_valoredit);

                            m_dlgEdit.dismiss();

                        }
                    });
                    // Back or a tap outside the dialog cancels it like Cancelar.
                    m_dlgEdit.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            bc.performClick();
                        }
                    });

                    params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.setMargins(0, 20, 0, 20);
                    layout.addView(butLayout, params);

                    /*Events*/
                    m_valoredit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Any editor action, such as the keyboard's done key, commits through
                            // the OK path, which also dismisses the dialog. Returning false leaves
                            // the default action handling in place.
                            bo.performClick();
                            m_valor.setFocusable(false);
                            return false;
                        }
                    });


                    // The layout is added with addContentView, so the dialog shows only the title
                    // and this layout.
                    m_dlgEdit.addContentView(layout, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                    m_dlgEdit.show();

                    // The keyboard is requested after show(), once the dialog is on screen.
                    Funcoes.void_MostraTeclado(m_ctx);

                }
                // The touch is never consumed, so normal touch handling of the field still runs.
                return false;
            }

        });


        m_butMais = (ImageButton) findViewById(R.id.butMais);
        m_butMenos = (ImageButton) findViewById(R.id.butMenos);

        m_butMais.setOnClickListener(new ImageButton.OnClickListener() {

            public void onClick(View arg0) {
                // A step runs only if the whole step stays within m_Max. Otherwise the value is
                // unchanged and the listener is not called.
                if (m_valor._getValor() + m_encremento <= m_Max) {
                    m_valor._setValor(m_valor._getValor() + m_encremento);
                    if (thisInstance.onMaisMenos != null) {
                        thisInstance.onMaisMenos.onMaisMenos(m_valor._getValor(),true,false);
                    }
                }

                // The text is selected whether or not the step ran.
                m_valor.selectAll();
            }
        });

        m_butMenos.setOnClickListener(new ImageButton.OnClickListener() {

            public void onClick(View arg0) {
                // Mirror of the plus rule: a step that would go below m_Min is skipped entirely,
                // without notifying the listener.
                if (m_valor._getValor() - m_encremento >= m_Min) {
                    m_valor._setValor(m_valor._getValor() - m_encremento);
                    if (thisInstance.onMaisMenos != null) {
                        thisInstance.onMaisMenos.onMaisMenos(m_valor._getValor(),false,false);
                    }
                }

                m_valor.selectAll();

            }
        });


        m_butMais.setOnLongClickListener(new ImageButton.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_AutoMais = true;
                // The first step runs on the next loop pass, and RptUpdater then schedules the
                // following ones itself.
                rptHandler.post(new RptUpdater());
                return false;
            }
        });

        m_butMais.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener only watches for the end of the press. Returning false lets the
                // button's own click and long-click handling run.
                if ((event.getAction() == MotionEvent.ACTION_UP ) || (event.getAction() == MotionEvent.ACTION_CANCEL )){

                    // Only a press that started the repeat notifies here, once, with the final
                    // value. The listener is not called for each repeat step.
                    if (m_AutoMais) {
                        m_AutoMais = false;
                        if (thisInstance.onMaisMenos != null) {
                            thisInstance.onMaisMenos.onMaisMenos(m_valor._getValor(),true,false);
                        }
                    }
                }
                return false;
            }
        });

        m_butMenos.setOnLongClickListener(new ImageButton.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                m_AutoMenos = true;
                rptHandler.post(new RptUpdater());
                return false;
            }
        });

        m_butMenos.setOnTouchListener(new ImageButton.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event.getAction() == MotionEvent.ACTION_UP ) || (event.getAction() == MotionEvent.ACTION_CANCEL )){
                    if (m_AutoMenos) {
                        m_AutoMenos = false;
                        if (thisInstance.onMaisMenos != null) {
                            thisInstance.onMaisMenos.onMaisMenos(m_valor._getValor(),false,false);
                        }
                    }
                }
                return false;
            }
        });

    }

    /**
     * Each run performs one step and posts a fresh instance after REP_DELAY while a flag is set.
     * After the flag is cleared, the next run posts nothing and the chain ends. Steps that would
     * cross a bound are skipped, but the chain keeps going until release.
     */
    class RptUpdater implements Runnable {

        public void run() {
            if (m_AutoMais) {
                increment();
                 /* schedule next update*/
                 rptHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }

            else if (m_AutoMenos) {
                decrement();
                rptHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    /**
     * Decodes both drawables afresh and scales them to m_butSize square. These are the same images
     * that setEnabled uses for the enabled state.
     */
    private void ResizeButtons() {

        final int menos = R.drawable.down_minus_128;
        final int mais = R.drawable.up_plus_128;

        m_butMenos.setImageBitmap(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), menos),m_butSize,m_butSize));

        m_butMais.setImageBitmap(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), mais),m_butSize, m_butSize));
    }

    /**
     * Step used by the repeat. It follows the same bound rule as a tap but does not call the
     * listener.
     */
    private void decrement() {
        if (m_valor._getValor() - m_encremento >= m_Min) {
            m_valor._setValor(m_valor._getValor() - m_encremento);
        }
    }

    /**
     * Repeat counterpart of the plus tap, with no listener call. For example, holding plus at
     * value 8 with max 10 and step 1 stops at 10 and then idles.
     */
    private void increment() {
        if (m_valor._getValor() + m_encremento <= m_Max) {
            m_valor._setValor(m_valor._getValor() + m_encremento);
        }
    }


	/**
	 * Disabling the value field also makes its touch listener return early, so the dialog cannot
	 * open. The button images are rebuilt each time, and they are passed through
	 * Funcoes.bitmap_toGrayscale when disabled.
	 */
	@Override
	public void setEnabled(boolean enabled) {

        m_valor.setEnabled(enabled);
        m_butMais.setEnabled(enabled);
        m_butMenos.setEnabled(enabled);

        final int menos = R.drawable.down_minus_128;
        final int mais = R.drawable.up_plus_128;

        if (enabled) {
            m_butMenos.setImageBitmap(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), menos),m_butSize,m_butSize));
            m_butMais.setImageBitmap(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), mais),m_butSize,m_butSize));
        }
        else {
            m_butMenos.setImageBitmap(Funcoes.bitmap_toGrayscale(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), menos),m_butSize,m_butSize)));
            m_butMais.setImageBitmap(Funcoes.bitmap_toGrayscale(Funcoes.bitmap_getResizedBitmap(BitmapFactory.decodeResource(getResources(), mais),m_butSize,m_butSize)));
        }

		// The container's own state is set last, after the children and images.
		super.setEnabled(enabled);
	}

}
