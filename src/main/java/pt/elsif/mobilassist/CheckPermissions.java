/*
 * Startup screen that asks for the permissions listed by MainMod.checkPermissions before the app
 * goes on. onCreate calls RequestPermissions, which requests the ones not yet granted or, when
 * none are left, opens WMenu and finishes. The system's answer arrives in
 * onRequestPermissionsResult, which goes on, asks again or closes.
 */
package pt.elsif.mobilassist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class CheckPermissions extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

	private Context mctx; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		mctx=this;
		
		RequestPermissions();
	}

	 @Override
	    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	    {
		 
		 	
		 	// Moves on only when MainMod.checkPermissions returns an empty array; otherwise asks
		 	// again, so a refusal keeps the user on this screen. After "don't ask again" a request
		 	// is refused at once, so the app closes instead of asking forever.
		 	if(MainMod.checkPermissions(mctx).length==0)
		 	{
		        Intent goMain=new Intent(getApplicationContext(), WMenu.class);
		        startActivity(goMain);
		        this.finish();
		 	}
		 	else if(ActivityCompat.shouldShowRequestPermissionRationale(this, MainMod.checkPermissions(mctx)[0]))
		 	{
		 		RequestPermissions();
		 	}
		 	else
		 	{
		 		Toast.makeText(mctx, "Sem as permissões necessárias!", Toast.LENGTH_LONG).show();
		 		this.finish();
		 	}
	 }
	 
	 private void RequestPermissions()
	    {

	    	// Each entry is checked again, and only the ones not yet granted go into the request.
	    	String[] permissions=MainMod.checkPermissions(mctx);
	    	
	        ArrayList<String> lstPermissions;
	    	     
	        lstPermissions=new ArrayList<String>();
	        
	    	for (int i=0; i<permissions.length; i++) 
	    	{
	    		if(ContextCompat.checkSelfPermission(mctx, permissions[i])!= PackageManager.PERMISSION_GRANTED)
	    			lstPermissions.add(permissions[i]);
	    	}
	    	
	    	if(lstPermissions.size()>0)
	    	{
	    		// The system answers through onRequestPermissionsResult, which does not check the
	    		// code 10.
	    		ActivityCompat.requestPermissions(this, lstPermissions.toArray(new String[lstPermissions.size()]), 10);
	    	}
	    	else
	    	{
	            // When everything is already granted no dialog is shown; finishing removes this
	            // screen, so Back from WMenu does not return to it.
	            Intent goMain=new Intent(getApplicationContext(), WMenu.class);
	            startActivity(goMain);
	            this.finish();
	    	}
	    
	    }
	 
}
