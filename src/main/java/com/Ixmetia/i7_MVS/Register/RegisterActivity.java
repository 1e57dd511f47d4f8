/*
 * An Android screen that registers a new local user. It checks a user name, a password and its
 * confirmation, stores the user with a default local configuration through DbEngine, and records
 * the new id in the shared GlobalInfo before opening FunctionListActivity. The database, SDK
 * engines, global info and toast come from the application object during onCreate and are shared
 * with other screens. The layout is stretched to the screen size at startup, and the back key
 * releases the shared engines and ends the whole process.
 */
package com.Ixmetia.i7_MVS.Register;

import java.lang.reflect.Field;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Ixmetia.i7_MVS.DBEngine.DBInfo.LocalCFGInfo;
import com.Ixmetia.i7_MVS.DBEngine.DBInfo.UserInfo;
import com.Ixmetia.i7_MVS.DBEngine.DbEngine;
import com.Ixmetia.i7_MVS.MainInterface.FunctionListActivity;
import com.Ixmetia.i7_MVS.MyToast;
import com.Ixmetia.i7_MVS.R;
import com.Ixmetia.i7_MVS.SDKEngine.NetSDKEngine;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalInfo;
import com.Ixmetia.i7_MVS.iVMSInfo.GlobalObjectApp;

import org.VelsaRix.Player.PlayerCluster;

/***********************************************************************************
 * Register Activity Class
 **********************************************************************************/
public class RegisterActivity extends Activity
{
	private final String TAG = "RegisterActivity";
	
/************************variable define area begin**************************************/
	private Button m_oCreateUsrbut = null;
	/**
	 * The three inputs read by the click listener; the name is trimmed before checking, while both
	 * passwords are used exactly as typed.
	 */
	private EditText m_oUsrNameEdt = null, m_oPwdEdt = null, m_oRePwdEdt = null;

    /**
     * These five references come from the application object in getGlobalObject, so releasing them
     * in globalResourceCleanup affects every screen that uses them.
     */
    private NetSDKEngine m_oNetSDKEngine = null;//network sdk
    private PlayerCluster m_oPlaySDKEngine = null;//play sdk
	private DbEngine m_oDbEngine = null;
    private GlobalInfo m_oGlobalInfo = null;
    private MyToast m_oToast = null;//tips
    /**
     * Both are created once in initActivity and refilled by addAUser on each attempt, so a retry
     * after a failed insert reuses the same objects.
     */
    private UserInfo m_oUserInfo = null;
    private LocalCFGInfo m_oLocalCFGInfo = null;  
/************************variable define area end****************************************/

/************************Pulic interface define area begin********************************/
    @Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        // If a shared object is missing, the activity finishes before any layout is set, so none
        // of the view fields get assigned.
        if(!initActivity())
        {
            finish();//initialization failure
        }
        else
        {
            setContentView(R.layout.registeractivity);
            
            // This must follow setContentView because it looks up views from that layout.
            // findViews must also run before setListeners, which uses m_oCreateUsrbut.
            updateWindowSize();
            
            findViews();//find layout controls
            
            setListeners();//add views listener
        }
    }
    
    @Override
	protected void onDestroy() 
    {
    	super.onDestroy();
    	
    	// Hides the shared toast if it is still visible, so its message does not stay up after
    	// this screen closes.
    	if(m_oToast.isShowing())
    	{
    		m_oToast.hide();
    	}
	}
/************************Pulic interface define area end********************************/

/************************Private interface define area begin******************************/   
    private boolean initActivity()
    {
    	// Shared objects must be fetched first because the failure branches below show their
    	// messages through m_oToast.
    	if(!getGlobalObject())
    	{
        	Log.e(TAG, "getGlobalObject is failed!");
        	return false;
    	}
    	
    	m_oUserInfo = new UserInfo();
		if(m_oUserInfo == null)
    	{
        	m_oToast.show(getString(R.string.new_null), 2000);
        	return false;
		}
		
		m_oLocalCFGInfo = new LocalCFGInfo();
		if(m_oLocalCFGInfo == null)
    	{
        	m_oToast.show(getString(R.string.new_null), 2000);
        	return false;
		}
		
		return true;
    }

    private boolean getGlobalObject()
    {
    	// The cast only succeeds when the application class is GlobalObjectApp; any other class
    	// throws ClassCastException here.
    	GlobalObjectApp globalobject = (GlobalObjectApp) this.getApplicationContext();
    	
        m_oDbEngine =  globalobject.getDbEngine();
       
        m_oNetSDKEngine = globalobject.getNetSDKEngine();
        
        m_oPlaySDKEngine = globalobject.getPlaySDKEngine();
         
        m_oGlobalInfo = globalobject.getHKGlobalInfo();
        
        m_oToast = globalobject.getMyToast();
        
        // Returns true only when all five objects exist; the fields are assigned either way.
        return (m_oDbEngine != null 
        		&& m_oNetSDKEngine != null 
        		&& m_oPlaySDKEngine != null 
        		&& m_oGlobalInfo != null
        		&& m_oToast != null); 
    }
    
    private void findViews() 
    {
    	m_oUsrNameEdt = (EditText) findViewById(R.id.edt_UsrName);
    	m_oPwdEdt = (EditText) findViewById(R.id.edt_UsrPwd);
    	m_oRePwdEdt = (EditText) findViewById(R.id.edt_RePwd);
    	
    	m_oCreateUsrbut = (Button) findViewById(R.id.btn_CreateUsr);
    }
    
    private void setListeners() 
    {
        Log.d(TAG, "set Listensers");
        
        // Only the create button gets a listener; the text fields are read at click time.
        m_oCreateUsrbut.setOnClickListener(Create_Listener);
    }
   
    private boolean addAUser(String sUserName, String sPassword)
    {
		m_oUserInfo.chUserName = sUserName;
		m_oUserInfo.chPassword = sPassword;
			
		// Every new user gets the same default local configuration: folders "pic" and "rec", IAP
		// id 1 named "wireless", and speed 1.
		m_oLocalCFGInfo.chPicPath = "pic";
		m_oLocalCFGInfo.chRecPath = "rec";
		m_oLocalCFGInfo.nIAPID = 1;
		m_oLocalCFGInfo.chIAPName = "wireless";
		m_oLocalCFGInfo.nSpeed = 1;
			
		// RegAUser returns the new user's id; a negative value means the insert failed, and the
		// engine's error number is logged.
		long lUsrID = m_oDbEngine.RegAUser(m_oUserInfo, m_oLocalCFGInfo);
		if(lUsrID < 0)
		{
			Log.e(TAG, "ERROR NUMBER :" + m_oDbEngine.GetErrorNum());
            m_oToast.show(getString(R.string.regUsr_failed), 1000);

            return false;
		}
	
		// Only after a successful insert are the id and credentials copied into the shared
		// GlobalInfo, making the new user the current one for later screens. The config object is
		// assigned by reference, so setting its lUserID also changes m_oLocalCFGInfo here.
		m_oGlobalInfo.m_oUserInfo.nUserID = lUsrID;
		m_oGlobalInfo.m_oUserInfo.chUserName = sUserName;
		m_oGlobalInfo.m_oUserInfo.chPassword = sPassword;
		m_oGlobalInfo.m_oLocalCFGInfo = m_oLocalCFGInfo;
		m_oGlobalInfo.m_oLocalCFGInfo.lUserID = lUsrID;
		
		return true;
    }
    
    /**
     * Checks run in order and stop at the first failure, each with its own toast: empty, forbidden
     * character, then length. For example "cam:1" fails on the colon before length is looked at.
     */
    private boolean isUsrNameValid(String sUserName)
    {
    	if(sUserName.equals(""))
    	{
    		Log.e(TAG, "UserName null err!");
            m_oToast.show(getString(R.string.name_null), 1000);
        	
    		return false;
    	}
    	
    	// Rejects any of the characters * ? : < > | / \ " ' %.
    	if(sUserName.indexOf("*") >= 0
			|| sUserName.indexOf("?") >= 0
			|| sUserName.indexOf(":") >= 0
			|| sUserName.indexOf("<") >= 0
			|| sUserName.indexOf(">") >= 0
			|| sUserName.indexOf("|") >= 0
			|| sUserName.indexOf("/") >= 0
			|| sUserName.indexOf("\\") >= 0
			|| sUserName.indexOf("\"") >= 0
			|| sUserName.indexOf("'") >= 0
			|| sUserName.indexOf("%") >= 0)
		{
	    	Log.e(TAG, "UserName is illegal!");
            m_oToast.show(getString(R.string.name_illegal), 1000);
        	
			return false;
		}

		// Empty input was already rejected above, so this mainly enforces the 32-character
		// maximum; a 33-character name fails here.
		if(sUserName.length() < 1 || sUserName.length() > 32)
		{
	    	Log.e(TAG, "UserName length is illegal!");
            m_oToast.show(getString(R.string.name_lenght_illegal), 1000);
        	
			return false;
		}
		
		return true;
	}
    
    /**
     * Uses the same forbidden characters as the user name, but the password is not trimmed, so
     * leading or trailing spaces count toward its length and are stored.
     */
    private boolean isPasswordValid(String sPassword)
    {
    	if(sPassword.equals(""))
    	{
    		Log.e(TAG, "sPassword null err!");
            m_oToast.show(getString(R.string.password_null), 1000);
        	
    		return false;
    	}
		
    	if(sPassword.indexOf("*") >= 0
			|| sPassword.indexOf("?") >= 0
			|| sPassword.indexOf(":") >= 0
			|| sPassword.indexOf("<") >= 0
			|| sPassword.indexOf(">") >= 0
			|| sPassword.indexOf("|") >= 0
			|| sPassword.indexOf("/") >= 0
			|| sPassword.indexOf("\\") >= 0
			|| sPassword.indexOf("\"") >= 0
			|| sPassword.indexOf("'") >= 0
			|| sPassword.indexOf("%") >= 0)
		{
	    	Log.e(TAG, "Password is illegal!");
            m_oToast.show(getString(R.string.password_illegal), 1000);
        	
			return false;
		}

		// Allowed lengths are 6 to 32 inclusive: "abc12" (5 characters) gets the too-short toast,
		// and a 33-character password gets the too-long one.
		if(sPassword.length() < 6 )
		{
	    	Log.e(TAG, "sPassword length is shorter!");
            m_oToast.show(getString(R.string.pwdshorter_illegal), 1000);
        	
			return false;
		}

		if(sPassword.length() > 32)
		{
	    	Log.e(TAG, "sPassword length is longer!");
            m_oToast.show(getString(R.string.pwdlonger_illegal), 1000);
        	
			return false;
		}
	
		return true;
	}
    
    private boolean isRePasswordValid(String sPassword, String sRePassword)
    {
    	// An empty confirmation reuses the empty-password message.
    	if(sRePassword.equals(""))
    	{
    		Log.e(TAG, "sRePassword null err!");
            m_oToast.show(getString(R.string.password_null), 1000);
        	
    		return false;
    	}
		
    	// A case-sensitive exact comparison, so "Secret1" and "secret1" differ.
    	if(!sRePassword.equals(sPassword))
		{
	    	Log.e(TAG, "sRePassword  and sPassword is diff!");
            m_oToast.show(getString(R.string.password_diff), 1000);
        	
			return false;
		}
		
		return true;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Back here does not return to an earlier screen. It releases the shared engines, closes
        // the database, finishes and kills the process, which quits the whole app.
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_BACK:
                Log.i(TAG, "KEYCODE_BACK");
                
                globalResourceCleanup();
                
                //hide toast
                if(m_oToast.isShowing())
                {
                	m_oToast.hide();
                }
                
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            default:
                // Other keys keep their default handling; returning true below marks the back key
                // as consumed.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
    
    private void globalResourceCleanup()
    {
    	// Each resource is released at most once, and nulling the field makes a repeated call skip
    	// it.
    	if( m_oNetSDKEngine != null )
    	{
    		m_oNetSDKEngine.Cleanup();
    		m_oNetSDKEngine = null;
    	}
    	if( m_oPlaySDKEngine != null )
    	{
    		m_oPlaySDKEngine.releaseCluster();
    		m_oPlaySDKEngine = null;
    	}
    	if( m_oDbEngine != null )
    	{
    		m_oDbEngine.CloseDb();
    		m_oDbEngine = null;
    	}
    }
    
    /**
     * Sizes the root frame, background image and form layout to the full screen width. On phones
     * their height is the screen height minus the status bar; on larger screens it is the full
     * height.
     */
    private void updateWindowSize()
    {
    	int nStatusBarHeight = 0;

    	DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        int nHeight = metric.heightPixels;
        int nWidth = metric.widthPixels;  
        try {  
            // The status bar height is read by reflection on the platform's internal dimension
            // class. If any step throws, the trace is printed and the height stays 0, so phones
            // then also get the full height.
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int iDimenId = Integer.parseInt(field.get(obj).toString());  
            nStatusBarHeight = getResources().getDimensionPixelSize(iDimenId);  
        } catch (Exception e1) {  
           e1.printStackTrace();  
        }  
        
        boolean bPhone = isPhone(metric);
        
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.register_FrameLayout);   
		ViewGroup.LayoutParams frameLayoutParams = frameLayout.getLayoutParams();
		
		frameLayoutParams.width = nWidth;
        if(bPhone)
        {
        	frameLayoutParams.height = nHeight - nStatusBarHeight;
        }
        else
        {
        	frameLayoutParams.height = nHeight;
        }
        frameLayout.setLayoutParams(frameLayoutParams);
        
        ImageView imageBg = (ImageView)findViewById(R.id.image_reg_bg);
		ViewGroup.LayoutParams imageParams = imageBg.getLayoutParams();
        
		imageParams.width = nWidth;
        if(bPhone)
        {
        	imageParams.height = nHeight - nStatusBarHeight;
        }
        else
        {
        	imageParams.height = nHeight;
        }
        imageBg.setLayoutParams(imageParams);
		
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.register_LinearLayout);
		// This cast holds only while the form's parent in the layout is a FrameLayout.
		FrameLayout.LayoutParams linearLayoutParams = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();

		linearLayoutParams.width = nWidth;
        if(bPhone)
        {
        	linearLayoutParams.height = nHeight - nStatusBarHeight;		
        }
        else
        {
        	linearLayoutParams.height = nHeight;		
        }
		linearLayout.setLayoutParams(linearLayoutParams);
    }
    
    /**
     * Estimates the diagonal in inches as the pixel diagonal divided by densityDpi, and treats
     * anything under 6 inches as a phone. For 1080 by 1920 at 480 dpi: sqrt(1080² + 1920²) ≈ 2203
     * pixels, about 4.6 inches, so it returns true.
     */
    private boolean isPhone(DisplayMetrics metric)
    {
        System.out.println("Screen width : " + metric.widthPixels);
        System.out.println("Screen height : " + metric.heightPixels);
        System.out.println("Screen density : " + metric.density);
        System.out.println("Screen densityDPI : " + metric.densityDpi);

        double x = Math.pow(metric.widthPixels, 2);
        double y = Math.pow(metric.heightPixels, 2);
        
        double diagonalPixels = Math.sqrt(x + y);
        double screenSize = diagonalPixels/(metric.densityDpi);
        
        System.out.println("Screen size : " + screenSize);
        
        return screenSize < 6;
    }
    
    /**
     * Reads and checks the name, password and confirmation in that order, returning at the first
     * failure, whose validator has already shown a toast; only then does it register.
     */
    private View.OnClickListener Create_Listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Log.d(TAG, "onClick new_track..");
			
			try
			{
				//user name
				String sUserName = m_oUsrNameEdt.getText().toString().trim();
				if(false == isUsrNameValid(sUserName))
				{
					Log.e(TAG, "User name is invalid!");
					
					return ;
				}
				
				//user password
				String sPassword = m_oPwdEdt.getText().toString();				
				if(false == isPasswordValid(sPassword))
				{
					Log.e(TAG, "Password is invalid!");
					
					return ;
				}
				
				//user re-password
				String sRePassword = m_oRePwdEdt.getText().toString();
				if(false == isRePasswordValid(sPassword, sRePassword))
				{
					Log.e(TAG, "RePassword is invalid!");
					
					return ;
				}
				
				//register to database
				if(addAUser(sUserName, sPassword))
				{
					Intent intent = new Intent();
					intent.setClass(RegisterActivity.this, FunctionListActivity.class);
					startActivity(intent);
				}
				else
				{
					return ;
				}
				
				//hide toast
				if(m_oToast.isShowing())
				{
					m_oToast.hide();
				}
				
				RegisterActivity.this.finish();
			}
			catch(Exception err)
			{
				Log.e(TAG, "error: " + err.toString());
			}
		}
	};
}
