/*
 * Shows the entries of an Android context menu as a list of buttons inside a dialog, in place of
 * the platform menu. PrepareDialog copies each menu item's id and title into mItems, empties the
 * given menu and shows the dialog. The adapter turns each entry into a button whose tag holds the
 * id. A click wraps that id in a minimal MenuItem, hands it to the listener set through
 * setonMenuListener and dismisses the dialog. A click with no listener set does nothing and leaves
 * the dialog open.
 */
package pt.elsif.mobilassist;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

public class ContextMenuDialog extends Dialog {
	private Context mctx;
	/**
	 * Entries are shown in list order. addMenuItem and PrepareDialog both append, so items added
	 * before PrepareDialog appear above those copied from the menu.
	 */
	private ArrayList<mnuItem> mItems = new ArrayList<ContextMenuDialog.mnuItem>();
	private ListView lvItems;
	private lvAdapter mAdapter = new lvAdapter();
	private onMenuSel mSelMenuListener=null;
	public interface onMenuSel{
		public void onMenu(MenuItem mnu);
	}
	private class mnuItem{
		int menuId=0;
		String menuText ="";
	}
	/**
	 * Reads mItems directly on each call, so the list reflects whatever the array holds when the
	 * ListView asks.
	 */
	private class lvAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id; the menu id travels in the button tag instead.
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			// A recycled row is reused as is, but the button's tag, text and click listener are
			// reset below for every position, so a reused row never keeps the previous item's id.
			if (row == null) {
				LayoutInflater inflater=(LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				row=inflater.inflate(R.layout.contextmenudialog_row, null); 				
			}
			final Button but=(Button) row.findViewById(R.id.butRowMenuItem);
			but.setTag(mItems.get(position).menuId);
			but.setText(mItems.get(position).menuText);
			but.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag was set from an int, so its string form parses back to the same menu
					// id; tag 42 gives "42" and then 42.
					final int ret = Integer.valueOf(v.getTag().toString());
					if (mSelMenuListener!=null){
						// Minimal MenuItem that only carries the selected item id
						MenuItem mnu = new MenuItem() {
							
							// Every setter here returns null, and every other getter returns zero,
							// false or null. Only getItemId carries data, so listeners must not
							// chain setters or read the title.
							@Override
							public MenuItem setVisible(boolean visible) {
								return null;
							}
							
							@Override
							public MenuItem setTitleCondensed(CharSequence title) {
								return null;
							}
							
							@Override
							public MenuItem setTitle(CharSequence title) {
								return null;
							}
							
							@Override
							public MenuItem setTitle(int title) {
								return null;
							}
							
							@Override
							public MenuItem setShowAsActionFlags(int actionEnum) {
								return null;
							}
							
							@Override
							public void setShowAsAction(int actionEnum) {
								
							}
							
							@Override
							public MenuItem setShortcut(char numericChar, char alphaChar) {
								return null;
							}
							
							@Override
							public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
								return null;
							}
							
							@Override
							public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
								return null;
							}
							
							@Override
							public MenuItem setNumericShortcut(char numericChar) {
								return null;
							}
							
							@Override
							public MenuItem setIntent(Intent intent) {
								return null;
							}
							
							@Override
							public MenuItem setIcon(Drawable icon) {
								return null;
							}
							
							@Override
							public MenuItem setIcon(int iconRes) {
								return null;
							}
							
							@Override
							public MenuItem setEnabled(boolean enabled) {
								return null;
							}
							
							@Override
							public MenuItem setChecked(boolean checked) {
								return null;
							}
							
							@Override
							public MenuItem setCheckable(boolean checkable) {
								return null;
							}
							
							@Override
							public MenuItem setAlphabeticShortcut(char alphaChar) {
								return null;
							}
							
							@Override
							public MenuItem setActionView(View view) {
								return null;
							}
							
							@Override
							public MenuItem setActionView(int resId) {
								return null;
							}
							
							@Override
							public MenuItem setActionProvider(ActionProvider actionProvider) {
								return null;
							}
							
							@Override
							public boolean isVisible() {
								return false;
							}
							
							@Override
							public boolean isEnabled() {
								return false;
							}
							
							@Override
							public boolean isChecked() {
								return false;
							}
							
							@Override
							public boolean isCheckable() {
								return false;
							}
							
							@Override
							public boolean isActionViewExpanded() {
								return false;
							}
							
							@Override
							public boolean hasSubMenu() {
								return false;
							}
							
							@Override
							public CharSequence getTitleCondensed() {
								return null;
							}
							
							@Override
							public CharSequence getTitle() {
								return null;
							}
							
							@Override
							public SubMenu getSubMenu() {
								return null;
							}
							
							@Override
							public int getOrder() {
								return 0;
							}
							
							@Override
							public char getNumericShortcut() {
								return 0;
							}
							
							@Override
							public ContextMenu.ContextMenuInfo getMenuInfo() {
								return null;
							}
							
							@Override
							public Intent getIntent() {
								return null;
							}
							
							@Override
							public Drawable getIcon() {
								return null;
							}
							
							@Override
							public int getItemId() {
								// Returns the id captured from the button that was clicked.
								return ret;
							}
							
							@Override
							public int getGroupId() {
								return 0;
							}
							
							@Override
							public char getAlphabeticShortcut() {
								return 0;
							}
							
							@Override
							public View getActionView() {
								return null;
							}
							
							@Override
							public ActionProvider getActionProvider() {
								return null;
							}
							
							@Override
							public boolean expandActionView() {
								return false;
							}
							
							@Override
							public boolean collapseActionView() {
								return false;
							}
						};
						mSelMenuListener.onMenu(mnu);
						// The dialog is dismissed only after the listener returns, and only when a
						// listener is set.
						dismiss();						
					}					
				}
			});
			return row;
		}
	}
	public ContextMenuDialog(Context context,String title) {
		super(context);
		mctx=context;
		setTitle(title);
		// The back key and taps outside both close the dialog without calling the listener.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}
	public void setonMenuListener(onMenuSel listener){
		mSelMenuListener=listener;
	}
	public ContextMenu PrepareDialog(ContextMenu menu){

		lvItems = new ListView(mctx);
		// The major version is taken from the release string: "8.1.0" becomes "8", while "10" has
		// no dot and is parsed whole. A release that is not numeric before its first dot makes
		// Integer.valueOf throw NumberFormatException.
		String ver = Build.VERSION.RELEASE;
		int nver;
		if (ver.contains("."))
			ver=ver.substring(0, ver.indexOf('.'));
		nver =  Integer.valueOf(ver);
		// On a major version below 7, nothing is added or shown and the menu is returned
		// untouched.
		if (!(nver<7)){
			addContentView(lvItems, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
			lvItems.setMinimumHeight(100);
			// The adapter is attached when the dialog appears, after the loop below has filled
			// mItems.
			setOnShowListener(new OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					mAdapter = new lvAdapter();
					lvItems.setAdapter(mAdapter); 					
				}
			});
			//Obter os itens do Menu para o nosso array
			for (int i=0;i<menu.size();i++){
				mnuItem it = new mnuItem();
				it.menuId=menu.getItem(i).getItemId();
				// The title goes through toString, so an item with a null title throws
				// NullPointerException here.
				it.menuText=menu.getItem(i).getTitle().toString();
				mItems.add(it);
			}
			// Clearing the menu and its header hands the caller back an empty menu, so only this
			// dialog lists the items.
			menu.clear(); //Apagar todos os items do menu
			menu.clearHeader(); //Apagar o header
			show();
		}
		return menu;
	}
	/**
	 * Appends one entry with no check for duplicate ids; two entries with the same id report the
	 * same value to the listener.
	 */
	public void addMenuItem(int menuId,String menuText){
		mnuItem it = new mnuItem();
		it.menuId=menuId;
		it.menuText=menuText;
		mItems.add(it);
	}
	
	
	
	
}
