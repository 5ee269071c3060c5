/*
 * Lets a logged-in user change their password. commitNewPswd reads the two fields, checks that
 * both are filled in, and builds a PUsers/UpdatePassword request carrying the user id, the new
 * password and the old password. requsetChangePswd sends it on a pool thread and reports back to
 * handler with one of three message codes, so parsing and toasts run on the thread that owns
 * handler. On MSG_OK the handler reads the reply as a string map, toasts its "msg" value and
 * closes the screen.
 */
package io.influx.app.watermelondiscount;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.influx.app.watermelondiscount.utils.AppUtils;
import io.influx.library.influxbase.BaseActivity;
import io.influx.library.influxbase.BaseUser;
import io.influx.library.influxjson.JsonUtils;
import io.influx.library.influxnetrequest.NetRequest;
import io.influx.library.influxnetrequest.UrlBuilder;
import io.influx.library.influxthreadpoolutils.ThreadPoolUtils;
import io.influx.library.swaphandle.SwapDeclare;
import io.influx.library.swaphandle.SwapDeclareBean;

import java.util.List;
import java.util.Map;

/**
 * 
 * 用户修改密码
 *
 */
public class UserChangePswdActivity extends BaseActivity implements SwapDeclare{
	
	/**
	 * Message codes sent from the worker thread to handler: no network, the request threw, the
	 * request returned.
	 */
	private final static int MSG_NOT_NET = 0  ;
	private final static int MSG_TIME_OUT = 1 ;
	private final static int MSG_OK = 2 ;
	
	ImageButton userchangepw_back ;
	TextView userchangepw_title ;
	EditText  userpswd_change_old ;
	EditText  userpswd_change_new ;
	Button userpswd_commit_bt ;
	/**
	 * Parameter names for the user id, the new password and the old password in the update
	 * request.
	 */
	String UID =   "uid"  ;
	String NEW_PSWD =  "new_password";
	String OLD_PSWD  =  "old_password" ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.userpswd_change_activity);
		
		intiTitleBar();
		userpswd_change_old = (EditText) findViewById(R.id.userpswd_change_old) ;
		userpswd_change_new = (EditText) findViewById(R.id.userpswd_change_new) ;
		userpswd_commit_bt  = (Button) findViewById(R.id.userpswd_commit_bt);
        userpswd_commit_bt.setOnClickListener(clicklistener) ;
	}
	
	private void intiTitleBar(){
		userchangepw_back = (ImageButton) findViewById(R.id.basetitlebar_left_bt) ;
		userchangepw_title = (TextView) findViewById(R.id.basetitlebar_centre_title);
		userchangepw_back.setImageResource(R.drawable.btnback_ipad_2x);
		userchangepw_title.setText(R.string.userpswd_commit_bt_tx) ;
		// The back button and the commit button share clicklistener, which tells them apart by
		// view id.
		userchangepw_back.setOnClickListener(clicklistener);
	}
	View.OnClickListener  clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.basetitlebar_left_bt :
				UserChangePswdActivity.this.finish() ;
				break ;
				
			case R.id.userpswd_commit_bt :
				commitNewPswd() ;
				break ;
			}	
			
		}
	};
	
	void commitNewPswd(){
		String new_pswd  = userpswd_change_new.getText().toString() ;
		String old_pswd =  userpswd_change_old.getText().toString() ;
		
		// An empty new password is reported first with its own message, so the old-password
		// message below fires only when the new one is filled in and the old one is empty.
		if(new_pswd == null || new_pswd.length() ==0){
			Toast.makeText(this, R.string.userpswd_change_new_tx  , Toast.LENGTH_LONG).show();
			return ;
		}
		
		if(old_pswd.length() == 0 ||  new_pswd.length() == 0){
			Toast.makeText(this, R.string.userpswd_change_old_tx  , Toast.LENGTH_LONG).show();
			return  ;
		}
		
		final UrlBuilder builder = new UrlBuilder(this) ;
        builder.setRequestUrl(AppUtils.getAppRequestUrl());
        builder.addParameter("Controller", "PUsers");
        builder.addParameter("action", "UpdatePassword");
        builder.addParameter(UID,BaseUser.getUserId(getApplicationContext()));
        builder.addParameter(NEW_PSWD, new_pswd);
        builder.addParameter(OLD_PSWD,old_pswd);
        // The request is built here and then passed to requsetChangePswd, which posts it with
        // NetRequest.postStringData.
        requsetChangePswd(builder) ;		
	}
	
	private  void requsetChangePswd( final UrlBuilder builder){
		ThreadPoolUtils.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				// The network state is checked before the call. Any exception from postStringData
				// is mapped to MSG_TIME_OUT.
				if(NetRequest.isNetworkConnected(UserChangePswdActivity.this)){
					String result = null ;
					try{
						Message msg  ;
						result =  NetRequest.postStringData(builder);
						msg = new Message();
						msg.what = MSG_OK ;
						msg.obj = result ;
						// handler is created as a field while the activity is built on the main
						// thread, so this message is handled there rather than on the pool thread.
						handler.sendMessage(msg) ;								
						}catch(Exception e){
						e.printStackTrace() ;
						
						Message msg = new Message() ;
						msg.what = MSG_TIME_OUT ;
						handler.sendMessage(msg) ;
					  }
				}else{
					Message msg = new Message() ;
					msg.what = MSG_NOT_NET ;
					handler.sendMessage(msg) ;
				}				
			}
		});
	}
	
	private Handler  handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case  MSG_OK  :
				String result = (String) msg.obj ;
				// Replies that are empty, or that don't start with { or [, return here and the
				// screen stays open. For example, an HTML error page never reaches Gson.
				if (result == null || result.equals("") || !(result.startsWith("{") || result.startsWith("["))) {
					return;
				}
				Map<String, String> m;
				try {
					// The reply must be a flat JSON object whose values read as strings. A parse
					// failure also leaves the screen open.
					m = JsonUtils.getGson().fromJson(result, new TypeToken<Map<String, String>>(){}.getType());
				} catch (JsonParseException e) {
					e.printStackTrace();
					return;
				}
				String result_msg  = m.get("msg") ;
				Toast.makeText(UserChangePswdActivity.this, result_msg, Toast.LENGTH_LONG).show();
				// Once the reply parses, the screen closes whatever "msg" says. The text is shown
				// exactly as the server worded it.
				UserChangePswdActivity.this.finish() ;
				break ;
			}
		}
	};

	@Override
	public boolean needPreLogin() {
		return true;
	}

	@Override
	public List<SwapDeclareBean> getDeclares() {
		return null;
	}
}
