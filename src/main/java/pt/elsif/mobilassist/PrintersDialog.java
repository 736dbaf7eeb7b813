/*
 * Dialog that lists paired Bluetooth devices of printer-like classes and lets the user pick one by
 * radio button. The constructor wires both buttons, stores the preselected address in curSel and
 * starts LoadPrinters. LoadPrinters switches the adapter on, fills devices off the UI thread, then
 * binds a DeviceAdapter. Checking a row clears every other entry's flag and updates curSel.
 * Selecting reports true with curSel, cancelling reports false with an empty string, and both then
 * dismiss the dialog.
 */
package pt.elsif.mobilassist;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import java.util.ArrayList;

public class PrintersDialog extends Dialog 
{
	/**
	 * One entry per listed bonded device; devSelected decides whether its row's radio button is
	 * drawn checked.
	 */
	private class BtDevices
	{
		public String devName = "";
		public String devAddr = "";
		public int devClass = 0;
		public Boolean devSelected = false;
	}
	
	/**
	 * Replaced with a new empty list in onPreExecute and filled in doInBackground; the adapter
	 * reading it is only created in onPostExecute.
	 */
	private ArrayList<BtDevices> devices;
	private DeviceAdapter devAdapter = null;
	private ListView lvwDevices;
	private ImageButton butCancelar, butSeleccionar;
	private Context mctx;
	/**
	 * Starts as the constructor's selectedAddr and changes only when a radio is checked, so it is
	 * returned unchanged if the user picks nothing.
	 */
	private String curSel = "";
	private OnPrintersDialogResultListener mListener;

	public interface OnPrintersDialogResultListener
	{
		public void OnPrintersDialog(Boolean success, String deviceAddr);
	}
	
	public PrintersDialog(Context ctx, String selectedAddr)
	{ 
		super(ctx);
		mctx = ctx;
		setContentView(R.layout.printersdialog);
	
		lvwDevices = (ListView) findViewById(R.id.lvwDevices);

		butCancelar = (ImageButton) findViewById(R.id.butCancelar);
		butSeleccionar = (ImageButton) findViewById(R.id.butSeleccionar);

		butCancelar.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		      if (mListener != null) mListener.OnPrintersDialog(false, "");
		      dismiss();
		    }
		});
		
		butSeleccionar.setOnClickListener(new View.OnClickListener()
		{
		    @Override
		    public void onClick(View v) 
		    {
		      // With an empty list the button does nothing and the dialog stays open.
		      if (devices.size() == 0) return;

		      if (mListener != null) mListener.OnPrintersDialog(true, curSel);
		      dismiss();
		    }
		});		
		
		curSel = selectedAddr;
		// execute runs onPreExecute before returning, so devices is never null by the time a
		// button can be pressed.
		new LoadPrinters().execute();
	}

	public void setOnPrintersDialogResultListener(OnPrintersDialogResultListener listener)
	{
		mListener = listener;
	}
	
	
	
	
	
	
	
	
	
	
	private class DeviceAdapter extends BaseAdapter
	{
		@Override
		public int getCount() 
		{
			return devices.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    View v = null;
		    RadioButton rad;
		    
			// A recycled row is emptied and dropped, so each call inflates a fresh row instead of
			// reusing one.
			if (convertView != null)
			{
				((LinearLayout)convertView).removeAllViews();
				convertView = null;
			}
			
		    if (convertView == null) 
		    {
		    	LayoutInflater vi = (LayoutInflater)mctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	v = vi.inflate(R.layout.printersdialogrow, null);
		    	v.setId(position);
		    }
		    
		    BtDevices device = devices.get(position);
		       
		    rad = (RadioButton) v.findViewById(R.id.radDevice);
		    rad.setText(device.devName + "\n" + device.devAddr);
		    rad.setChecked(device.devSelected);
		    // The position stored here lets the listener find the matching devices entry.
		    rad.setTag(position);  // Identifica o btn
		    rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		    {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
				{
					int intTag = Integer.valueOf(buttonView.getTag().toString());


					// Clearing every flag first keeps at most one entry selected, e.g. checking
					// row 2 unmarks row 0.
					for (BtDevices dev : devices)
						dev.devSelected = false;
					
					devices.get(intTag).devSelected = isChecked;

					// Unchecking does not clear curSel, which keeps the last address that was
					// checked.
					if (isChecked == true)
					{
						curSel = devices.get(intTag).devAddr;
					}
					
					// Redraws all rows so the previously checked radio shows as unchecked.
					notifyDataSetChanged();
				}
			});
		    
		    
	        return v;
		}
	}	

	
	private class LoadPrinters extends AsyncTask<Void, Void, Boolean>
	{
		private BluetoothAdapter mBluetoothAdapter;
		private ProgressDialog mpg;
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// enable() returns before the adapter is on; doInBackground polls isEnabled until it
			// is.
			mBluetoothAdapter.enable();
			
			mpg = new ProgressDialog(mctx);
			mpg.setCancelable(false);
			mpg.setTitle("Aguarde por favor");
			mpg.setMessage("Enumerando dispositivos Bluetooth");
			mpg.setIndeterminate(true); 
			mpg.show();
			
			devices = new ArrayList<BtDevices>();
		}

		@Override
		protected Boolean doInBackground(Void... params) 
		{
			Boolean error = false;
			
			try
			{
				// enable() only starts turning the adapter on; while it is off no device is bonded
				for (int i = 0; i < 50 && !mBluetoothAdapter.isEnabled(); i++)
					Thread.sleep(200);
				// Only paired devices are enumerated; no discovery scan runs.
				for (BluetoothDevice bt: mBluetoothAdapter.getBondedDevices())
				{
					BluetoothClass btClass = bt.getBluetoothClass();

					BtDevices dev = new BtDevices();
					dev.devAddr = bt.getAddress();
					dev.devName = bt.getName();
					dev.devClass = btClass.getDeviceClass();
					dev.devSelected = false;
					// Only imaging or uncategorized devices are listed as printers
					switch (btClass.getMajorDeviceClass())
					{
						case BluetoothClass.Device.Major.IMAGING:
						case BluetoothClass.Device.Major.UNCATEGORIZED:
							// Case and surrounding spaces are ignored, so a stored address in
							// different letter case still preselects its entry.
							if (dev.devAddr.trim().toLowerCase().equals(curSel.trim().toLowerCase()))
								dev.devSelected = true;
												
							devices.add(dev);
							break;
					}
						
				}
			}
			catch (Exception ex) { error = true; }
			// Any exception, whether from the sleep or a Bluetooth call, yields true; entries
			// added before it stay in the list.
			return error;
		}

		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			mpg.dismiss();
			if (result)
				Toast.makeText(mctx, "Erro ao enumerar os dispositivos Bluetooth!", Toast.LENGTH_SHORT).show();
			// Built even after an error so any entries found are still shown.
			devAdapter = new DeviceAdapter();
			lvwDevices.setAdapter(devAdapter);
		}
	}		
}
