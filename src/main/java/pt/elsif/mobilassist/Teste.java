/*
 * A RelativeLayout that adds no behaviour; its constructors pass the context, and the XML
 * attributes when inflated, to the parent.
 */
package pt.elsif.mobilassist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class Teste extends RelativeLayout {
	
	public Teste(Context context)
	{
		super(context);
	}
	
	 public Teste(Context context, AttributeSet attrSet)
	    {
	        super(context, attrSet);
	    }

}
