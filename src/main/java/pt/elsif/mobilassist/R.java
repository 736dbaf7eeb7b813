package pt.elsif.mobilassist;

public final class R {
    public static final class xml {
        public static final int provider_paths=0x7f0b0000;
    }
    public static final class styleable {
        /** Attributes that can be used with a SignaturePad.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SignaturePad_clearOnDoubleClick com.github.gcacace.signaturepad:clearOnDoubleClick}</code></td><td>Specify whether the pad should clear the canvas on a double tap.</td></tr>
           <tr><td><code>{@link #SignaturePad_penColor com.github.gcacace.signaturepad:penColor}</code></td><td>Specify a specific color for the pen.</td></tr>
           <tr><td><code>{@link #SignaturePad_penMaxWidth com.github.gcacace.signaturepad:penMaxWidth}</code></td><td>Specify the maximum width of a stroke.</td></tr>
           <tr><td><code>{@link #SignaturePad_penMinWidth com.github.gcacace.signaturepad:penMinWidth}</code></td><td>Specify the minimum width of a stroke.</td></tr>
           <tr><td><code>{@link #SignaturePad_velocityFilterWeight com.github.gcacace.signaturepad:velocityFilterWeight}</code></td><td>Specify the Velocity Filter Weight.</td></tr>
           </table>
           @see #SignaturePad_clearOnDoubleClick
           @see #SignaturePad_penColor
           @see #SignaturePad_penMaxWidth
           @see #SignaturePad_penMinWidth
           @see #SignaturePad_velocityFilterWeight
         */
        public static final int[] SignaturePad = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        /**
          <p>This symbol is the offset where the {@link pt.elsif.mobilassist.R.attr#clearOnDoubleClick}
          attribute's value can be found in the {@link #SignaturePad} array.


          <p>May be a boolean value, such as "<code>true</code>" or
          "<code>false</code>".
          @attr name com.github.gcacace.signaturepad:clearOnDoubleClick
        */
        public static final int SignaturePad_clearOnDoubleClick = 0;
        /**
          <p>This symbol is the offset where the {@link pt.elsif.mobilassist.R.attr#penColor}
          attribute's value can be found in the {@link #SignaturePad} array.


          <p>May be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".
          @attr name com.github.gcacace.signaturepad:penColor
        */
        public static final int SignaturePad_penColor = 1;
        /**
          <p>This symbol is the offset where the {@link pt.elsif.mobilassist.R.attr#penMaxWidth}
          attribute's value can be found in the {@link #SignaturePad} array.


          <p>May be a floating point value, such as "<code>1.2</code>".
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr name com.github.gcacace.signaturepad:penMaxWidth
        */
        public static final int SignaturePad_penMaxWidth = 2;
        /**
          <p>This symbol is the offset where the {@link pt.elsif.mobilassist.R.attr#penMinWidth}
          attribute's value can be found in the {@link #SignaturePad} array.


          <p>May be a floating point value, such as "<code>1.2</code>".
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr name com.github.gcacace.signaturepad:penMinWidth
        */
        public static final int SignaturePad_penMinWidth = 3;
        /**
          <p>This symbol is the offset where the {@link pt.elsif.mobilassist.R.attr#velocityFilterWeight}
          attribute's value can be found in the {@link #SignaturePad} array.


          <p>May be a floating point value, such as "<code>1.2</code>".
          
          <p>This may also be a reference to a resource (in the form
          "<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>") or
          theme attribute (in the form
          "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>")
          containing a value of this type.
          @attr name com.github.gcacace.signaturepad:velocityFilterWeight
        */
        public static final int SignaturePad_velocityFilterWeight = 4;
    };
    public static final class style {
        /** Base application theme.
         */
        public static final int AppBaseTheme=0x7f090000;
        /** Application theme.
        */
        public static final int AppTheme=0x7f090001;
        /** Root theme (with no title Bar).
        
        */
        public static final int AppThemeNoTitle=0x7f090002;
        public static final int ButtonStyle=0x7f090003;
        public static final int CabListaTextViewStyle=0x7f090004;
        /** Theme for the dialog.
         */
        public static final int DialogTheme=0x7f090005;
        /** Label appearance for CtEditBase views.
        
        */
        public static final int LabelAppearanceBig=0x7f090006;
        public static final int LabelAppearanceMedium=0x7f090007;
        public static final int LabelAppearanceSmall=0x7f090008;
        public static final int SpinnerStyle=0x7f090009;
        public static final int TextViewStyle=0x7f09000a;
        /** Text view appearance for XLarge views.
        
        */
        public static final int TvAppearanceXLarge=0x7f09000b;
        /** Value appearance for CtEditBase views.
        
        */
        public static final int ValueAppearanceBig=0x7f09000c;
        public static final int ValueAppearanceMedium=0x7f09000d;
        public static final int ValueAppearanceSmall=0x7f09000e;
    }
    public static final class string {
        /**  The name of this application. 
         */
        public static final int app_name=0x7f080000;
    }
    public static final class raw {
        public static final int falha=0x7f070000;
    }
    public static final class layout {
        public static final int contextmenudialog_row=0x7f060000;
        public static final int ct_row_but=0x7f060001;
        /** The layout for the ehora class
         */
        public static final int ehoradlg=0x7f060002;
        /** The layout for the EMaisMenos class
         */
        public static final int emaismenos=0x7f060003;
        public static final int frmassinatura=0x7f060004;
        public static final int frmconfig=0x7f060005;
        public static final int frmconfig_tab=0x7f060006;
        /** The layout for the frmfechaassistencia class.
         */
        public static final int frmfechaassistencia=0x7f060007;
        /** The layout for the frmfechaassistenciabuildtexto class.
        
        */
        public static final int frmfechaassistenciabuildtexto=0x7f060008;
        /** The layout file for each row on the frmfechaassistenciabuildtexto form.
        */
        public static final int frmfechaassistenciabuildtextorow=0x7f060009;
        /** The layout file for the frmfechaassistenciatexto class.
        
        */
        public static final int frmfechaassistenciatexto=0x7f06000a;
        /** The layout file for the frmfechaassistenciatransportesrow class.
        
        */
        public static final int frmfechaassistenciatransportesrow=0x7f06000b;
        public static final int frmwmenu=0x7f06000c;
        public static final int frmwmenu_tab=0x7f06000d;
        public static final int gridbase=0x7f06000e;
        public static final int lo_pesqtab=0x7f06000f;
        public static final int lv_butimgctrl=0x7f060010;
        public static final int printersdialog=0x7f060011;
        public static final int printersdialogrow=0x7f060012;
        public static final int selempresas=0x7f060013;
        public static final int selempresas_tab=0x7f060014;
        public static final int selempresascols=0x7f060015;
        public static final int selempresascols_tab=0x7f060016;
        public static final int teste=0x7f060017;
        public static final int updateclientbase=0x7f060018;
    }
    public static final class id {
        public static final int EMaisMenos=0x7f050000;
        /** The button to configure 
         */
        public static final int WMenu_butConfigura=0x7f050001;
        /**  The button to duplicate a job. 
         */
        public static final int WMenu_butDuplicar=0x7f050002;
        /**  The edit button on the form's menu 
         */
        public static final int WMenu_butEditar=0x7f050003;
        /**  The button to eliminate a job. 
         */
        public static final int WMenu_butEliminaPedido=0x7f050004;
        /**  The button to transfer data between devices. 
         */
        public static final int WMenu_butImportarDados=0x7f050005;
        /**  The button to refresh data in the screen. 
         */
        public static final int WMenu_butRefresh=0x7f050006;
        /**  The start button of the form. 
         */
        public static final int WMenu_butStart=0x7f050007;
        /** The linear layout containing the buttons of this form 
         */
        public static final int WMenu_loBotoes=0x7f050008;
        /**  The header item of the listview 
         */
        public static final int WMenu_loCab=0x7f050009;
        /**  The linear layout with controls to transfer data between host and PDA 
         */
        public static final int WMenu_loImportarDados=0x7f05000a;
        /**  The listview of jobs. 
         */
        public static final int WMenu_lvwTabela=0x7f05000b;
        /**  The company textview above the jobs list 
         */
        public static final int WMenu_txtEmpresa=0x7f05000c;
        /**  The title on the upper left part of screen (Guia:) 
         */
        public static final int WMenu_txtGuia=0x7f05000d;
        /**  The checker monkey 
         */
        public static final int WMenu_txtMacaco=0x7f05000e;
        /**  The salesman textview above the jobs list 
         */
        public static final int WMenu_txtVendedor=0x7f05000f;
        public static final int bottomtext=0x7f050010;
        /**  Button to cancel the signature.
         */
        public static final int butAssinatura_Cancelar=0x7f050011;
        /**  Button to grab the signature and save it to a file.
         */
        public static final int butAssinatura_Gravar=0x7f050012;
        /**  Button to clear the signature without closing the form 
         */
        public static final int butAssinatura_Limpa=0x7f050013;
        /**  The button on the dialog to cancel 
         */
        public static final int butCancelar=0x7f050014;
        /** The button to clear a time field 
         */
        public static final int butClear=0x7f050015;
        /**  The button to increase time 
         */
        public static final int butMais=0x7f050016;
        /**  The button to decrease time 
         */
        public static final int butMenos=0x7f050017;
        public static final int butPrintersDialog=0x7f050018;
        public static final int butRowMenuItem=0x7f050019;
        public static final int butSeleccionar=0x7f05001a;
        /**  The butTitulo ImageButton 
         */
        public static final int butTitulo=0x7f05001b;
        /**  defines the maximum number of rows allowed in lists and grids 
         */
        public static final int conf_MaxRegGrelhas=0x7f05001c;
        /**  The save button specific to this form 
         */
        public static final int conf_butGravar=0x7f05001d;
        public static final int conf_butUpdate=0x7f05001e;
        /**  The check to tell the system we want to hear a sound when alerts are presented 
         */
        public static final int conf_chkTocaAlertas=0x7f05001f;
        /**  The check to tell the system we want to vibrate when alerts are presented 
         */
        public static final int conf_chkVibraAlertas=0x7f050020;
        public static final int conf_eintAntes=0x7f050021;
        public static final int conf_eintDepois=0x7f050022;
        /**  The textbox to define the fixed height of wMenu grid rows 
         */
        public static final int conf_eintRowHeight=0x7f050023;
        public static final int conf_eselModeloImpressora=0x7f050024;
        public static final int conf_eselTecnico=0x7f050025;
        public static final int conf_tvTitulo=0x7f050026;
        public static final int conf_txtBlueAddr=0x7f050027;
        public static final int conf_txtSQLDatabase=0x7f050028;
        public static final int conf_txtSQLLogin=0x7f050029;
        public static final int conf_txtSQLPassword=0x7f05002a;
        public static final int conf_txtSQLServer=0x7f05002b;
        /**  Editbox to set the server address 
         */
        public static final int conf_txtServerAddress=0x7f05002c;
        /**  The text box to enter the technician 
         */
        public static final int conf_txtTecnico=0x7f05002d;
        /**  The password of the technician 
         */
        public static final int conf_txtTecnicoPwd=0x7f05002e;
        public static final int conf_txtUtilizador=0x7f05002f;
        public static final int conf_txtUtilizadorPwd=0x7f050030;
        public static final int dataBinding=0x7f050031;
        /** The TimePicker of the ehora class
         */
        public static final int ehora_TimePick=0x7f050032;
        /** The Cancel button 
         */
        public static final int ehora_butCancelar=0x7f050033;
        /** The clear button 
         */
        public static final int ehora_butLimpar=0x7f050034;
        /** The OK button 
         */
        public static final int ehora_butOK=0x7f050035;
        public static final int evalValor=0x7f050036;
        /**  The assinatura button, to sign the paper work on the PPC/Note
         */
        public static final int frmfechaassistencia_butAssinatura=0x7f050037;
        /**  The button to close and cancel the form 
         */
        public static final int frmfechaassistencia_butCancelar=0x7f050038;
        /**  The gravar button, to save not closing 
         */
        public static final int frmfechaassistencia_butGravaApenas=0x7f050039;
        /**  The gravar e fechar (forçado) button 
         */
        public static final int frmfechaassistencia_butGravaEncerra=0x7f05003a;
        /**  To save but NOT close the form (and the job) 
         */
        public static final int frmfechaassistencia_butGravaNaoEncerra=0x7f05003b;
        /**  The observacoes button 
         */
        public static final int frmfechaassistencia_butObservacoes=0x7f05003c;
        /**  The botao texto button 
         */
        public static final int frmfechaassistencia_butTexto=0x7f05003d;
        public static final int frmfechaassistencia_chkAssistManut=0x7f05003e;
        public static final int frmfechaassistencia_chkDebita=0x7f05003f;
        public static final int frmfechaassistencia_chkDebitaTempos=0x7f050040;
        public static final int frmfechaassistencia_chkDebitaTransportes=0x7f050041;
        public static final int frmfechaassistencia_chkExterna=0x7f050042;
        /**  Multiplicative factor for the job price. 
         */
        public static final int frmfechaassistencia_chkFactorMultiplicacao=0x7f050043;
        public static final int frmfechaassistencia_chkHoraAlmoco=0x7f050044;
        public static final int frmfechaassistencia_chkImplementacao=0x7f050045;
        public static final int frmfechaassistencia_chkInstalacao=0x7f050046;
        public static final int frmfechaassistencia_chkInterna=0x7f050047;
        public static final int frmfechaassistencia_chkPresencial=0x7f050048;
        public static final int frmfechaassistencia_chkRemota=0x7f050049;
        public static final int frmfechaassistencia_chkTelefonica=0x7f05004a;
        public static final int frmfechaassistencia_chkTransporteTecnico=0x7f05004b;
        /**  The date to set. 
         */
        public static final int frmfechaassistencia_edatDataIni=0x7f05004c;
        /**  The ending time 
         */
        public static final int frmfechaassistencia_ehoraFinal=0x7f05004d;
        /**  The starting time 
         */
        public static final int frmfechaassistencia_ehoraInicial=0x7f05004e;
        /**  The intervention selector. 
         */
        public static final int frmfechaassistencia_eselIntervencao=0x7f05004f;
        /**  The intervening technician. 
         */
        public static final int frmfechaassistencia_eselTecnico=0x7f050050;
        /**  An additional discount 
         */
        public static final int frmfechaassistencia_evalDesconto=0x7f050051;
        /**  The layout with the technician controls 
         */
        public static final int frmfechaassistencia_loTecnico=0x7f050052;
        /**  The listview of transporte items 
         */
        public static final int frmfechaassistencia_lvwTransportes=0x7f050053;
        /**  Observations for the job 
         */
        public static final int frmfechaassistencia_txtObsPedido=0x7f050054;
        /**  The cancelar (close without saving) button 
         */
        public static final int frmfechaassistenciabuildtexto_butCancelar=0x7f050055;
        /**  The clear button to clear the selection 
         */
        public static final int frmfechaassistenciabuildtexto_butClear=0x7f050056;
        /**  OK usar, accept button 
         */
        public static final int frmfechaassistenciabuildtexto_butOK=0x7f050057;
        /**  The button to see the text in a dialog.
         */
        public static final int frmfechaassistenciabuildtexto_butVer=0x7f050058;
        /**  The horizontal scroll view holding the categories  
         */
        public static final int frmfechaassistenciabuildtexto_hsvCategorias=0x7f050059;
        /**  The linear layout with the buttons on this form. 
         */
        public static final int frmfechaassistenciabuildtexto_loBotoes=0x7f05005a;
        /**  The container linear layout of the categories 
         */
        public static final int frmfechaassistenciabuildtexto_loCategorias=0x7f05005b;
        /**  The listview with the observations 
         */
        public static final int frmfechaassistenciabuildtexto_lvwObservacoes=0x7f05005c;
        /** The cancel button 
         */
        public static final int frmfechaassistenciatexto_butCancelar=0x7f05005d;
        /** The compor button 
        */
        public static final int frmfechaassistenciatexto_butCompor=0x7f05005e;
        /** The OK and exit (texto button) 
         */
        public static final int frmfechaassistenciatexto_butOK=0x7f05005f;
        /** The linear layout for the buttons 
         */
        public static final int frmfechaassistenciatexto_loBotoes=0x7f050060;
        /** The linear layout for the edit box 
         */
        public static final int frmfechaassistenciatexto_loTexto=0x7f050061;
        /** The edittext control for the text to edit. 
         */
        public static final int frmfechaassistenciatexto_txtTexto=0x7f050062;
        public static final int frmfechaassistenciatransportesrow_butIns=0x7f050063;
        public static final int frmfechaassistenciatransportesrow_evalKms=0x7f050064;
        public static final int frmfechaassistenciatransportesrow_evalQuantidade=0x7f050065;
        public static final int frmfechaassistenciatransportesrow_txtDescricao=0x7f050066;
        public static final int gridbase_layoutadicional=0x7f050067;
        public static final int gridbase_layoutprincipal=0x7f050068;
        public static final int icon=0x7f050069;
        public static final int imageButton1=0x7f05006a;
        public static final int imgBut=0x7f05006b;
        public static final int imgButRow=0x7f05006c;
        public static final int loBut=0x7f05006d;
        public static final int loItem=0x7f05006e;
        public static final int lvwDevices=0x7f05006f;
        public static final int onAttachStateChangeListener=0x7f050070;
        public static final int onDateChanged=0x7f050071;
        public static final int radDevice=0x7f050072;
        public static final int scrollview1=0x7f050073;
        /** The list view of empresas 
         */
        public static final int selempresas_lvwEmpresas=0x7f050074;
        public static final int signature_pad=0x7f050075;
        public static final int textWatcher=0x7f050076;
        public static final int toptext=0x7f050077;
        public static final int tvAbove=0x7f050078;
        public static final int tvCaption=0x7f050079;
        public static final int updClientButon=0x7f05007a;
        public static final int updClientParent=0x7f05007b;
        public static final int updClientTv=0x7f05007c;
        public static final int usrCell=0x7f05007d;
    }
    public static final class drawable {
        public static final int actualizar_128=0x7f040000;
        public static final int actualizar_32=0x7f040001;
        public static final int actualizar_64=0x7f040002;
        public static final int adicionar_128=0x7f040003;
        public static final int adicionar_32=0x7f040004;
        public static final int adicionar_64=0x7f040005;
        public static final int alterar_128=0x7f040006;
        public static final int alterar_32=0x7f040007;
        public static final int alterar_64=0x7f040008;
        public static final int arrow_left_blue_128=0x7f040009;
        public static final int arrow_left_blue_48=0x7f04000a;
        public static final int arrow_left_blue_64=0x7f04000b;
        public static final int assinatura_64=0x7f04000c;
        public static final int avvendedor_128=0x7f04000d;
        public static final int barcode_48=0x7f04000e;
        public static final int barcode_64=0x7f04000f;
        public static final int borracha_128=0x7f040010;
        public static final int borracha_48=0x7f040011;
        public static final int borracha_64=0x7f040012;
        public static final int check_32=0x7f040013;
        public static final int check_48=0x7f040014;
        public static final int check_64=0x7f040015;
        public static final int checkbox_48=0x7f040016;
        public static final int checkbox_64=0x7f040017;
        public static final int checkbox_unchecked_48=0x7f040018;
        public static final int checkbox_unchecked_64=0x7f040019;
        public static final int cigarettes_128=0x7f04001a;
        public static final int cigarettes_32=0x7f04001b;
        public static final int cigarettes_64=0x7f04001c;
        public static final int clientes_128=0x7f04001d;
        public static final int clientes_32=0x7f04001e;
        public static final int clientes_64=0x7f04001f;
        public static final int copy_128=0x7f040020;
        public static final int copy_64=0x7f040021;
        public static final int currency_euro_32=0x7f040022;
        public static final int data_128=0x7f040023;
        public static final int data_48=0x7f040024;
        public static final int data_64=0x7f040025;
        public static final int data_blue_64=0x7f040026;
        public static final int data_green_64=0x7f040027;
        public static final int data_ok_128=0x7f040028;
        public static final int data_ok_24=0x7f040029;
        public static final int data_ok_48=0x7f04002a;
        public static final int data_ok_64=0x7f04002b;
        public static final int delete2_128=0x7f04002c;
        public static final int delete2_32=0x7f04002d;
        public static final int delete2_48=0x7f04002e;
        public static final int delete2_64=0x7f04002f;
        public static final int delete_24=0x7f040030;
        public static final int delete_64=0x7f040031;
        public static final int document_connection_32=0x7f040032;
        public static final int document_connection_48=0x7f040033;
        public static final int document_connection_64=0x7f040034;
        public static final int document_delete_128=0x7f040035;
        public static final int document_delete_32=0x7f040036;
        public static final int document_delete_64=0x7f040037;
        public static final int document_ok_32=0x7f040038;
        public static final int document_ok_64=0x7f040039;
        public static final int document_stop_32=0x7f04003a;
        public static final int document_stop_64=0x7f04003b;
        public static final int document_time_48=0x7f04003c;
        public static final int document_time_64=0x7f04003d;
        public static final int document_view_32=0x7f04003e;
        public static final int document_view_64=0x7f04003f;
        public static final int documents_gear_64=0x7f040040;
        public static final int down_minus_128=0x7f040041;
        public static final int down_minus_24=0x7f040042;
        public static final int down_minus_64=0x7f040043;
        public static final int earth_network_48=0x7f040044;
        public static final int edit_128=0x7f040045;
        public static final int edit_48=0x7f040046;
        public static final int edit_64=0x7f040047;
        public static final int fatura_128=0x7f040048;
        public static final int fatura_48=0x7f040049;
        public static final int fatura_64=0x7f04004a;
        public static final int fatura_touch_128=0x7f04004b;
        public static final int fatura_touch_48=0x7f04004c;
        public static final int fatura_touch_64=0x7f04004d;
        public static final int fechar_128=0x7f04004e;
        public static final int fechar_32=0x7f04004f;
        public static final int fechar_64=0x7f040050;
        public static final int find_text_128=0x7f040051;
        public static final int find_text_48=0x7f040052;
        public static final int find_text_64=0x7f040053;
        public static final int floppy_disk_32=0x7f040054;
        public static final int floppy_disk_48=0x7f040055;
        public static final int floppy_disk_64=0x7f040056;
        public static final int funnel_128=0x7f040057;
        public static final int funnel_48=0x7f040058;
        public static final int funnel_64=0x7f040059;
        public static final int funnel_preferences_128=0x7f04005a;
        public static final int funnel_preferences_48=0x7f04005b;
        public static final int funnel_preferences_64=0x7f04005c;
        public static final int gear_128=0x7f04005d;
        public static final int gear_48=0x7f04005e;
        public static final int gear_64=0x7f04005f;
        public static final int ic_launcher=0x7f040060;
        public static final int icon=0x7f040061;
        public static final int inverte_48=0x7f040062;
        public static final int inverte_64=0x7f040063;
        public static final int letras_128=0x7f040064;
        public static final int letras_48=0x7f040065;
        public static final int letras_64=0x7f040066;
        public static final int list_128=0x7f040067;
        public static final int list_48=0x7f040068;
        public static final int list_64=0x7f040069;
        public static final int lupa_128=0x7f04006a;
        public static final int lupa_32=0x7f04006b;
        public static final int lupa_48=0x7f04006c;
        public static final int lupa_64=0x7f04006d;
        public static final int mail_write_48=0x7f04006e;
        public static final int mobilassist_128=0x7f04006f;
        public static final int nav_refresh_blue_48=0x7f040070;
        public static final int navigate_close_16=0x7f040071;
        public static final int navigate_close_32=0x7f040072;
        public static final int navigate_left2_48=0x7f040073;
        public static final int navigate_left2_64=0x7f040074;
        public static final int navigate_left_48=0x7f040075;
        public static final int navigate_right2_48=0x7f040076;
        public static final int navigate_right2_64=0x7f040077;
        public static final int navigate_right_48=0x7f040078;
        public static final int package_128=0x7f040079;
        public static final int package_32=0x7f04007a;
        public static final int package_48=0x7f04007b;
        public static final int package_64=0x7f04007c;
        public static final int package_view_128=0x7f04007d;
        public static final int package_view_48=0x7f04007e;
        public static final int package_view_64=0x7f04007f;
        public static final int payment1_64=0x7f040080;
        public static final int payment2_128=0x7f040081;
        public static final int payment2_64=0x7f040082;
        public static final int payment_64=0x7f040083;
        public static final int pda_into_128=0x7f040084;
        public static final int pda_into_24=0x7f040085;
        public static final int pda_into_48=0x7f040086;
        public static final int pda_into_64=0x7f040087;
        public static final int pda_out_128=0x7f040088;
        public static final int pda_out_48=0x7f040089;
        public static final int pda_out_64=0x7f04008a;
        public static final int pda_preferences_128=0x7f04008b;
        public static final int pda_preferences_48=0x7f04008c;
        public static final int pesquisar_128=0x7f04008d;
        public static final int pesquisar_32=0x7f04008e;
        public static final int pesquisar_64=0x7f04008f;
        public static final int preview_128=0x7f040090;
        public static final int preview_48=0x7f040091;
        public static final int preview_64=0x7f040092;
        public static final int printer_128=0x7f040093;
        public static final int printer_32=0x7f040094;
        public static final int printer_48=0x7f040095;
        public static final int printer_64=0x7f040096;
        public static final int save_as_32=0x7f040097;
        public static final int save_as_48=0x7f040098;
        public static final int save_as_64=0x7f040099;
        public static final int scroll2_edit_128=0x7f04009a;
        public static final int scroll2_edit_32=0x7f04009b;
        public static final int scroll2_edit_64=0x7f04009c;
        public static final int sort_ascend=0x7f04009d;
        public static final int sort_descend=0x7f04009e;
        public static final int stopwatch_run_64=0x7f04009f;
        public static final int swap_48=0x7f0400a0;
        public static final int swap_64=0x7f0400a1;
        public static final int today_64=0x7f0400a2;
        public static final int up_plus_128=0x7f0400a3;
        public static final int up_plus_24=0x7f0400a4;
        public static final int up_plus_64=0x7f0400a5;
        public static final int vazio=0x7f0400a6;
        public static final int vias2_128=0x7f0400a7;
        public static final int vias2_64=0x7f0400a8;
    }
    public static final class dimen {
        /** Default screen margins.
         */
        public static final int activity_horizontal_margin=0x7f030000;
        public static final int activity_vertical_margin=0x7f030001;
        public static final int ct_windowtop_right=0x7f030002;
        public static final int imagelist_vertical_margin=0x7f030003;
    }
    public static final class color {
        public static final int backgroundcolor=0x7f020000;
        public static final int black=0x7f020001;
        public static final int blue=0x7f020002;
        /** The color for the default labels.
         */
        public static final int cor_labels=0x7f020003;
        /**  The colors for the buttons in the layouts created with CtButtonsFactory 
         */
        public static final int ctButtonLabel_back=0x7f020004;
        public static final int ctButtonLabel_fore=0x7f020005;
        public static final int darkgrey=0x7f020006;
        public static final int green=0x7f020007;
        public static final int greenyellow=0x7f020008;
        public static final int grey=0x7f020009;
        public static final int labeltextcolor=0x7f02000a;
        public static final int lightgrey_lesstransp=0x7f02000b;
        public static final int orange=0x7f02000c;
        public static final int red=0x7f02000d;
        public static final int selgrupoback=0x7f02000e;
        public static final int selgrupofore=0x7f02000f;
        public static final int transparent=0x7f020010;
        public static final int valuetextcolor=0x7f020011;
        public static final int white=0x7f020012;
        public static final int yellow=0x7f020013;
    }
    public static final class attr {
        public static final int clearOnDoubleClick=0x7f010000;
        public static final int penColor=0x7f010001;
        public static final int penMaxWidth=0x7f010002;
        public static final int penMinWidth=0x7f010003;
        public static final int velocityFilterWeight=0x7f010004;
    }
}
