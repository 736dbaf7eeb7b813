package pt.elsif.mobilassist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class EImageButton extends ImageButton {
	Drawable m_img_original;
	Context m_ctx;

	public EImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_ctx=context;
	}

	public EImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_ctx=context;
	}

	public EImageButton(Context context) {
		super(context);
		m_ctx=context;
	}

	/**
	 * The grayscale copy is shown through super.setImageDrawable, so it never becomes
	 * m_img_original.
	 */
	public void setEnabled(boolean val){
		super.setEnabled(val);
		Bitmap newimg;
		if (val==false){
			newimg=Funcoes.bitmap_drawableToBitmap(this.getDrawable());
			newimg=Funcoes.bitmap_getGrayScaleBitmap(newimg);
			Drawable d=new BitmapDrawable(getResources(), newimg);
			super.setImageDrawable(d);
		}else{
			// Restores the last image set, or null if none was.
			setImageDrawable(m_img_original);
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		m_img_original=this.getDrawable();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		m_img_original=this.getDrawable();
	}

	@Override
	public void setImageDrawable(Drawable d) {
		// Every image set counts as the original, also one set while disabled (as a layout's
		// image is, on a button declared disabled).
		m_img_original=d;
		super.setImageDrawable(d);
	}

}
