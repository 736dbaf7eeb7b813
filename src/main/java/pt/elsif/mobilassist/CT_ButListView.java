/*
 * Shows rows of image buttons in a ListView, read from a database table or from a given query.
 * LoadCtrls starts a LoadButtons task. Its onPreExecute works out how many buttons fit across the
 * screen and the gap between them. Its doInBackground reads every record and packs the buttons
 * into the ButtonRow entries of mRecs, and its onPostExecute binds a new lvwButtonAdp and fires
 * the load-finished listener. The adapter builds one CT_ImageButton per record in each row view
 * and sends its clicks and long clicks to the listeners set here, while a static flag makes a load
 * wait while another, in any instance, is running.
 */
package pt.elsif.mobilassist;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/***
 * Componente simples que dá uma vista a um listview num formato de botões.
 *
 */
public class CT_ButListView extends LinearLayout 
{
	


	/**
	 * Lets the inner classes and anonymous listeners reach this view's listener fields.
	 */
	private CT_ButListView thisInstance;
	
	private ListView lvwMan;
	private lvwButtonAdp madapter;
	
	private Context mctx;
	
	/**
	 * One entry per list row; each load replaces it, and the adapter, ResetTextAbove and
	 * ChangeTextAbove read it.
	 */
	private ArrayList<ButtonRow> mRecs;
	
	/**
	 * Layout values filled in by LoadButtons: mScrWidth is the screen width less both activity
	 * margins, mNumImgs the buttons per row and mScrPadd the gap between them, while mImgWidth and
	 * mImgHeight come from LoadCtrls.
	 */
	private int mScrPadd=0;
	private int mScrWidth=0;
	private int mImgWidth=0;
	private int mImgHeight=0;
	private int mActHMargin=0;
	private int mNumImgs=0;
	
	/**
	 * When mAttach_DBName is not blank, each load attaches that database under mAttach_Alias
	 * before it queries.
	 */
	private String mAttach_DBName="";
	private String mAttach_Alias="";
	
	private boolean mShowProgressDiag=true;
	
	/**
	 * The click listener is checked when a row is drawn, so one set later only reaches rows drawn
	 * after it is set.
	 */
	OnLoadListFinishedListener onFinish=null;
	OnListImageClickListener onImageClick=null;  
	OnListImageLongClickListener  onListLongClick=null;
	
	
	public CT_ButListView(Context context) 
	{
		super(context);
		
		Init(context);

	}
	
	

	public CT_ButListView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	
		Init(context);

	}

	public ListView getListView()
	{
		return lvwMan;
	}
	
	/***
	 * Evento depois do load estar completo
	 *
	 */
	public interface OnLoadListFinishedListener 
	{
	 
		void onLoadFinished();
		 
	}
	
	public void setOnLoadFinishedListener(OnLoadListFinishedListener pClick)
	{
		onFinish=pClick;
	}

	
	/***
	 * Evento onclick em cada botão
	 *
	 */
	public interface  OnListImageClickListener
	{
		void onListImageClick(String key, String caption, String tag);
	}
	
	public void setOnListImageClickListener(OnListImageClickListener pClick)
	{
		onImageClick=pClick;
	}

	
	/***
	 * Evento longclick em cada botão
	 *
	 */
	public interface  OnListImageLongClickListener
	{
		void onListLongClick(View v, String key, String caption);
	}
	
	public void setOnListImageLongClickListener(OnListImageLongClickListener pLong)
	{
		onListLongClick=pLong;
	}
	
	
	

	
	
	private void Init(Context ctx)
	{
		mctx=ctx;
		thisInstance=this;
		
		mRecs=new ArrayList<ButtonRow>();
		
		lvwMan=new ListView(mctx);
		addView(lvwMan, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		lvwMan.setSelector(R.color.transparent);
	}

	/**
	 * Static, so it is shared by every CT_ButListView; a load that starts while any other is
	 * running polls it every 500 ms in doInBackground.
	 */
	private static boolean mExecuting=false;
	
	/**
	 * Empties the rows in place and redraws the list if an adapter is bound.
	 */
	public void Clear()
	{
		if(mRecs!=null)
		{
			mRecs.clear();
			
			if(madapter!=null)
				madapter.notifyDataSetChanged();
		}
	}
	
	public void setAttachDB(String DBName, String Alias)
	{
		mAttach_DBName=DBName;
		mAttach_Alias=Alias;
	}
	public void setProgressDialog(boolean value)    
	{
		mShowProgressDiag=value;
	}
	
	/**
	 * With an empty sql, a query is built from the field names and ordered by caption; otherwise
	 * sql runs with par as its arguments, and the field names must still match its result columns.
	 * An empty pImgFieldDisabled or pTagField skips that column.
	 */
	public void LoadCtrls(String pKeyField, String pCaptionField, String pPoeCaptionField, String pImgFieldNormal, String pImgFieldPressed, String pImgFieldDisabled, String pTable, String pProgressMessage, int pimgWidth, int pimgHeight, String sql, String[] par, String pTagField)
	{
		// Each call runs a new task, and all such tasks take turns through the static mExecuting
		// flag.
		new LoadButtons(pKeyField, pCaptionField, pPoeCaptionField, pImgFieldNormal, pImgFieldPressed, pImgFieldDisabled, pTable, pProgressMessage, pimgWidth, pimgHeight, sql,par, pTagField).execute();
	}
	
	/**
	 * Holds one load's field names and query; onPreExecute and onPostExecute run on the UI thread,
	 * with doInBackground between them on a worker thread.
	 */
	private class LoadButtons extends AsyncTask<Void, Void, Void>
	{		

		private String mTable;
		private String mKeyField;
		private String mCaptionField;
		private String mImgFieldNormal;
		private String mImgFieldPressed;
		private String mImgFieldDisabled;
		private String mPoeCaptionField;
		private String mProgressMessage;
		private String mTagField;
		
		private String mSql;
		private String[] mWherePars;
		
		private ProgressDialog diag;
		
		public LoadButtons(String pKeyField, String pCaptionField, String pPoeCaptionField, String pImgFieldNormal, String pImgFieldPressed, String pImgFieldDisabled, String pTable,  String pProgressMessage, int pimgWidth, int pimgHeight, String sql, String[] wherePars, String pTagField)
		{
			mKeyField=pKeyField;
			mCaptionField=pCaptionField;
			mPoeCaptionField=pPoeCaptionField;
			mImgFieldNormal=pImgFieldNormal;
			mImgFieldPressed=pImgFieldPressed;
			mImgFieldDisabled=pImgFieldDisabled;
			mTable=pTable;
			mProgressMessage=pProgressMessage;
			mTagField=pTagField;
			
			// The image sizes go to the outer fields rather than the task because the adapter
			// reads them, so the latest LoadCtrls call sets them.
			mImgWidth=pimgWidth;
			mImgHeight=pimgHeight;
			mSql=sql;
			mWherePars=wherePars;

		}
		

		// can use UI thread here
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			if(mShowProgressDiag)
			{
				diag = new ProgressDialog(mctx);
				diag.setIndeterminate(true);
				diag.setCancelable(false);
				diag.setTitle("Aguarde por favor");
				diag.setMessage(mProgressMessage);
				diag.show();
			}
			
			DisplayMetrics dm=Funcoes.displaymetrics_GetDisplayMetrics(mctx);
			mScrWidth=dm.widthPixels;
			mActHMargin=(int) (mctx.getResources().getDimension(R.dimen.activity_horizontal_margin));
			
			mScrWidth=mScrWidth-(mActHMargin*2);
			
			// Example: a 1080 px display with 16 px margins gives mScrWidth 1048; with mImgWidth
			// 200, mNumImgs is 5 and the 48 px left over gives mScrPadd 48/5 = 9 by integer
			// division.
			mNumImgs=mScrWidth/mImgWidth;
			mScrPadd=mScrWidth-(mImgWidth*mNumImgs);
			mScrPadd=mScrPadd/mNumImgs;
			
			// Detaches the old adapter before doInBackground replaces mRecs, so the list does not
			// draw from rows that are being rebuilt.
			lvwMan.setAdapter(null);
			
		}

		// automatically done on worker thread (separate from UI thread)
		@Override 
		protected Void doInBackground(final Void... args) 
		{
		
			// Espera que outro carregamento termine
			while (mExecuting)
			{
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
				if(!mExecuting)
					break;
				System.out.println("Sleeping");		
			}  	
			
			// Set here and cleared at the end of doInBackground, also after any exception the
			// catch blocks take, so the next waiting load can go on.
			mExecuting=true;	
			
			DB_Empresa myDbHelper;
			myDbHelper = new DB_Empresa(mctx, MainMod.DB_EmpresaName);

			int maxX=0;
			
			
			// A fresh list, so the rows from the previous load are dropped.
			mRecs = new ArrayList<ButtonRow>();
			
			
			try
			{
				myDbHelper.open();
				
				//Attach a outra base de dados se necessario
				if(mAttach_DBName.trim().length()!=0)
					myDbHelper.AttachDatabase(mAttach_DBName, mAttach_Alias);
				
				String sql="";
				
				// With a blank mSql the query lists the key, caption, normal image, pressed image
				// and caption flag, adds the disabled image column only when one is named, and
				// sorts by caption.
				if(mSql.trim().length()==0)
				{
					sql="Select "+mKeyField+", "+mCaptionField+", "+mImgFieldNormal+", "+mImgFieldPressed+", "+mPoeCaptionField;
					
					if(mImgFieldDisabled.trim().length()!=0)
						sql=sql+", "+mImgFieldDisabled;
					
					sql=sql+" from "+mTable;
					
					sql=sql+" Order By "+mCaptionField;
				}
				else
				{
					sql=mSql;
				}

				
				Cursor cursor;
				
				
				ButtonRow bRow;
				
				// The first row exists before the query runs, so an empty result still leaves one
				// empty row for the adapter.
				bRow=new ButtonRow();
				mRecs.add(bRow);
				
				// mWherePars binds the ? placeholders of the query.
				cursor=myDbHelper.Database().rawQuery(sql, mWherePars);
				
				while  (cursor.moveToNext())
				{

					String key = "";
					String caption="";
					byte[] b;
					int poeCaption;
					Bitmap img_nor=null;
					Bitmap img_pressed=null;
					Bitmap img_disabled=null;
					String mTag="";
					
					// maxX is the width this row uses, counting the button being added.
					maxX=maxX+mImgWidth;
					
					key = cursor.getString(cursor.getColumnIndex(mKeyField));
					caption = cursor.getString(cursor.getColumnIndex(mCaptionField));
					
					// A value of 1 shows the caption under the button, and any other value hides
					// it.
					poeCaption=cursor.getInt(cursor.getColumnIndex(mPoeCaptionField));
					
					b = cursor.getBlob(cursor.getColumnIndex(mImgFieldNormal));
					// The blobs hold image data that BitmapFactory decodes here, on the worker
					// thread.
					img_nor=BitmapFactory.decodeByteArray(b, 0, b.length);
					
					b = cursor.getBlob(cursor.getColumnIndex(mImgFieldPressed));
					img_pressed=BitmapFactory.decodeByteArray(b, 0, b.length);
					
					// Without a disabled image column, img_disabled stays null, and so does the
					// button's disabled picture.
					if(mImgFieldDisabled.length()>0)
					{
						b = cursor.getBlob(cursor.getColumnIndex(mImgFieldDisabled));
						img_disabled=BitmapFactory.decodeByteArray(b, 0, b.length);
					}

					
					if(mTagField.length()>0)
					{
						mTag=cursor.getString(cursor.getColumnIndex(mTagField));
					}
					
					
					// The text above starts empty, and ChangeTextAbove sets it later.
					bRow.row.add(new CodDesc(key, caption, poeCaption, img_nor, img_pressed, img_disabled, "", mTag));
					
					// Starts a new row when one more button would pass mScrWidth; with 1048 and
					// 200, after the fifth button maxX is 1000 and 1200 > 1048, so the sixth
					// button goes on a new row, which matches mNumImgs of 5.
					if(maxX+mImgWidth>mScrWidth)
					{
						bRow=new ButtonRow();
						mRecs.add(bRow);
						
						maxX=0;
					}
				
				}
				
		        cursor.close();

			}
			catch(SQLException sq)
			{
				sq.printStackTrace();			
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}		
			finally
			{
				// Closes the helper only while its database is still open.
				if(myDbHelper.Database().isOpen())
				{
					myDbHelper.close();
				}
			}
			
			mExecuting=false;	
			
			return null;
		}
			 
			 
		 // can use UI thread here
		 @Override 
		 protected void onPostExecute(final Void unused) 
		 {
			super.onPostExecute(unused);
			
			if(mShowProgressDiag)
			{
				diag.dismiss();
			}
			
			
			// A new adapter for each load, bound before the load-finished listener runs, so the
			// listener sees the rows just built.
			madapter=new lvwButtonAdp();
			lvwMan.setAdapter(madapter);
			
			
			if(thisInstance.onFinish!=null)
				thisInstance.onFinish.onLoadFinished();
			
		 }
	}
	
	/**
	 * One item per ButtonRow; each list row is a strip of buttons built in getView.
	 */
	private class lvwButtonAdp extends BaseAdapter
	{
		@Override
	    public int getCount () 
		{ 
		    return mRecs.size(); 
		} 

		@Override
	    public Object getItem (int position) 
	    { 
	        return mRecs.get(position); 
	    } 
		@Override
	    public long getItemId (int position) 
	    { 
	        return position; 
	    } 
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			
			View v = convertView;
			LinearLayout btView = null;
			
			ButtonRow rec=mRecs.get(position);
			
			// A recycled view is used again only if it holds the imgButRow container; otherwise
			// ct_row_but is inflated again.
			boolean isNew=(v==null||v.findViewById(R.id.imgButRow)==null);
			

			
			if(isNew)
			{
				LayoutInflater vi = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.ct_row_but, null);
				
				btView = (LinearLayout) v.findViewById(R.id.imgButRow);					

				v.setId(position);
			}
			else
			{
				btView = (LinearLayout) v.findViewById(R.id.imgButRow);
			}
			
			btView.setMinimumHeight(mImgHeight);
			btView.setMinimumWidth(mImgWidth);
			
			try
			{
			// A recycled row still holds the previous row's buttons, so all of them are removed
			// first; getChildAt(i) then returns the button just inflated.
			btView.removeAllViews();
			
			LayoutInflater vi;
				int i;
				
				CT_ImageButton imgBut;
				RelativeLayout mLayout;
				TextView tvCaption;
				TextView tvAbove;
				
				for (i = 0; i < rec.row.size(); i++) 
				{
					CodDesc cRow=rec.row.get(i);
					
					
					vi = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					
					btView.addView(vi.inflate(R.layout.lv_butimgctrl, null));
					
					
					mLayout = (RelativeLayout) btView.getChildAt(i);
					
					// O primeiro botão centra a linha no ecrã
					if(i==0)
					{
						// With the example values 1048, 5 × 200 and a gap of 9, the first button
						// gets (1048 - (1000 + 36)) / 2 = 6 px of left padding, and each later
						// button gets the 9 px gap.
						mLayout.setPadding((mScrWidth-((mImgWidth*mNumImgs)+(mScrPadd*(mNumImgs-1))))/2, 0, 0, 0);
					}
					else
					{
						mLayout.setPadding(mScrPadd, 0, 0, 0);	
					}
						
					
					imgBut = (CT_ImageButton) mLayout.findViewById(R.id.imgBut);
					tvAbove = (TextView) mLayout.findViewById(R.id.tvAbove);
					tvCaption = (TextView) mLayout.findViewById(R.id.tvCaption);
					
					imgBut.setBackgroundColor(getResources().getColor(R.color.transparent));
					
					// CT_ImageButton only gets the key and caption, so the tag is looked up again
					// when the button is clicked.
					imgBut.e_InitCtrl(cRow.getCodigo(), cRow.getDescricao(), cRow.getImg_nor(), cRow.getImg_pressed(), cRow.getImg_disabled(), mImgWidth, mImgHeight);
					
					imgBut.setMinimumHeight(mImgHeight);
					
					tvAbove.setMaxWidth(mImgWidth);
					
					String textAbove=cRow.getTextAbove();
					
					// INVISIBLE rather than GONE, so the empty text keeps its space in the layout.
					if(textAbove.trim().length()==0)
						tvAbove.setVisibility(View.INVISIBLE);
					else
					{
						tvAbove.setVisibility(View.VISIBLE);
						tvAbove.setText(textAbove);
					}
					
					
					
					
						if(cRow.getPoeCaption()==1)
						{
							tvCaption.setVisibility(View.VISIBLE);
							tvCaption.setText(cRow.getDescricao());
						}
						else
						{
							tvCaption.setVisibility(View.INVISIBLE);
						}
	
						if(thisInstance.onImageClick!=null)
						{
		
							imgBut.setOnImageClickListener(new CT_ImageButton.OnImageClickListener() 
							{
								
								@Override
								public void onImageClick(String key, String caption) 
								{										
									String tag="";
									boolean sair=false;
									
									// Searches all rows for the first button whose key matches, so
									// with duplicate keys the first one's tag is returned, and
									// with no match the tag stays empty.
									for (int t = 0; t < mRecs.size(); t++) 
									{
										for (int n = 0; n < mRecs.get(t).row.size(); n++) 
										{			
						
											CodDesc coldesc=mRecs.get(t).row.get(n);
											
											if(coldesc.getCodigo().equals(key))
											{
												tag=mRecs.get(t).row.get(n).getTag();
												sair=true;
												break;
											}
										}
										
										if(sair)
											break;
									}
									
									
								
									thisInstance.onImageClick.onListImageClick(key, caption, tag);
									
								}

							});
						
						}
						
						if(thisInstance.onListLongClick!=null)
						{
						
							// Passes on the view that CT_ImageButton gives, which is the button
							// itself.
							imgBut.setOnImageLongClickListener(new CT_ImageButton.onImageLongClickListener() 
							{
								
								@Override
								public void onImageLongClick(View v, String key, String caption) 
								{	
									thisInstance.onListLongClick.onListLongClick(v, key, caption);
									
								}

							});
						}
						
					}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

			return v;
		}
	}

	/**
	 * Blanks the text above every button and redraws; madapter is created in onPostExecute, so
	 * call this only after a load has finished.
	 */
	public void ResetTextAbove()
	{
		for (int t = 0; t < mRecs.size(); t++) 
		{
			for (int n = 0; n < mRecs.get(t).row.size(); n++) 
			{			

				CodDesc coldesc=mRecs.get(t).row.get(n);
				
				coldesc.setTextAbove("");
			}

		}
		
		madapter.notifyDataSetChanged();
	}
	/**
	 * Sets the text above the first button with key pCodigo and stops; no match changes nothing,
	 * and with setDirtyWhenFound false the list is not redrawn until NotifyDataSetChanged is
	 * called.
	 */
	public void ChangeTextAbove(String pCodigo, String pNewTextAbove, boolean setDirtyWhenFound)
	{
		boolean found=false;
		
		for (int t = 0; t < mRecs.size(); t++) 
		{
			for (int n = 0; n < mRecs.get(t).row.size(); n++) 
			{			

				CodDesc coldesc=mRecs.get(t).row.get(n);
				
				if(coldesc.getCodigo().equals(pCodigo))
				{
					coldesc.setTextAbove(pNewTextAbove);	
					
					if(setDirtyWhenFound)
						madapter.notifyDataSetChanged();
					
					found=true;
					break;
				}
			}
			
			if(found)
				return;
		}
	}
	
	/**
	 * Needs madapter too, so it is valid only after a load has finished.
	 */
	public void NotifyDataSetChanged()
	{
		madapter.notifyDataSetChanged();
	}
	
	/**
	 * The buttons of one list row, in left-to-right order.
	 */
	private class ButtonRow
	{
		public ArrayList<CodDesc> row;
		
		ButtonRow()
		{
			row=new ArrayList<CodDesc>();
		}
	}
}
