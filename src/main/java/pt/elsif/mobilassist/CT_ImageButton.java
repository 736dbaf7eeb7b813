/*
 * Image button whose picture switches between a normal and a pressed bitmap, with a separate
 * disabled bitmap. e_InitCtrl stores the key, caption and bitmaps, adds an ImageView fixed to the
 * given width and height, and gives it a StateListDrawable. Taps and long presses on that image go
 * to the listeners together with the key and caption. setEnabled swaps between the state drawable
 * and the disabled bitmap.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/***
 * Botão de imagem com estados normal, pressionado e desativado.
 *
 */
public class CT_ImageButton extends LinearLayout 
{
	private Context mctx;
	private ImageView mImgView;
	
	/***
	 * Evento onclick em cada botão
	 *
	 */
	public interface  OnImageClickListener
	{
		void onImageClick(String key, String caption);
	}
	
	/***
	 * Evento longclick em cada botão
	 *
	 */
	public interface  onImageLongClickListener
	{
		void onImageLongClick(View v, String key, String caption);
	}
	
	OnImageClickListener onImageClick=null;
	onImageLongClickListener onImageLongClick=null;

	public CT_ImageButton(Context context) 
	{
		super(context);
		
		Init(context);
	}
	
	public CT_ImageButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		Init(context);
	}

	public void setOnImageClickListener(OnImageClickListener pClick)
	{
		onImageClick=pClick;
	}
	
	public void setOnImageLongClickListener(onImageLongClickListener pLong)
	{
		onImageLongClick=pLong;
	}
	
	/**
	 * Lets the anonymous listeners read the current listener fields and pass the button itself.
	 */
	private CT_ImageButton  thisInstance;
	
	/**
	 * Only valid after e_InitCtrl, which creates mImgView. Disabled shows mPic_dis; enabled
	 * restores the pressed/normal states. The image takes the taps, so it is disabled too.
	 */
	@Override
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		mImgView.setEnabled(enable);
		
		if(enable)
		{
			mImgView.setImageDrawable(states);
		}
		else
		{
			mImgView.setImageBitmap(mPic_dis);
		}
	}
	
	private void Init(Context ctx)
	{
		mctx=ctx;
		
		// Default sizes that e_InitCtrl replaces with the ones the caller gives.
		mMaxWidth=128;
		mMaxHeight=128;
		
		setClickable(true);
		thisInstance=this;
		
	}
	
	private String mKey="";
	private String mCaption="";

	public Bitmap mPic_nor=null;
	public Bitmap mPic_dw=null;
	public Bitmap mPic_dis=null;
	
	/**
	 * One drawable per button, filled in e_InitCtrl and put back by setEnabled(true).
	 */
	private StateListDrawable states = new StateListDrawable();

	
	private int mMaxWidth=0;
	private int mMaxHeight=0;
	
	/**
	 * Each call adds another ImageView and more states, so call it once per button; CT_ButListView
	 * inflates a fresh button for each record.
	 */
	public void e_InitCtrl(String pKey, String pCaption, Bitmap pPic_nor, Bitmap pPic_dw, Bitmap pPic_dis, int pMaxWidth, int pMaxHeight)
	{
		mKey=pKey;
		mCaption=pCaption;

		mPic_nor=pPic_nor;
		mPic_dw=pPic_dw;
		mPic_dis=pPic_dis;

		mMaxHeight=pMaxHeight;
		mMaxWidth=pMaxWidth;
		
		
		setMinimumHeight(mMaxHeight);
		setMinimumWidth(mMaxWidth);
		
		mImgView = new ImageView(mctx);
		
		// Starts from this button's own layout params, as set when it was inflated, then centres
		// the image and fixes its size.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(this.getLayoutParams());
		
		lp.gravity=Gravity.CENTER;
		lp.height=mMaxHeight;
		lp.width=mMaxWidth;
		

		mImgView.setLayoutParams(lp);			
		mImgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		addView(mImgView);
		

		mImgView.setMinimumHeight(mMaxHeight);
		mImgView.setMinimumWidth(mMaxWidth);
		mImgView.setMaxHeight(mMaxHeight);
		mImgView.setMaxWidth(mMaxWidth);
		
	
		// Pressed is added before the empty set because a StateListDrawable uses the first entry
		// that matches, and the empty set matches every state.
		states.addState(new int[]{android.R.attr.state_pressed}, Funcoes.drawable_bitmap2Drawable(mctx, mPic_dw));
		states.addState(new int[]{}, Funcoes.drawable_bitmap2Drawable(mctx, mPic_nor));
		
		mImgView.setImageDrawable(states);
		
	    // The listeners sit on the image rather than on this layout, so taps only reach them
	    // through mImgView.
	    mImgView.setOnClickListener(new OnClickListener() 
	    {
	        @Override
	        public void onClick(View v)
	        {
	        	
	        	if(thisInstance.onImageClick!=null)
					thisInstance.onImageClick.onImageClick(mKey, mCaption);
	            
	        }
	    });
	    
	       mImgView.setOnLongClickListener(new OnLongClickListener() 
	        {
	            @Override
	            public boolean onLongClick(View v)
	            {
	            	 if(thisInstance.onImageLongClick!=null)
		        		  thisInstance.onImageLongClick.onImageLongClick(thisInstance, mKey, mCaption);
	            	 
	                // Returning false leaves the long press unconsumed, so Android can still
	                // deliver the ordinary click when the press ends.
	                return false;
	            }
	        });

	}	
}
