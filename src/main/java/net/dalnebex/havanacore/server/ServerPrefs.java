/*
 * Persists the server settings in the private SharedPreferences file "CASHUP_GLOBAL_SERVER" and
 * mirrors them in one shared ServerInfo. Each setter normalizes its input, writes it synchronously
 * with commit, then updates the cached object, so the file and memory agree after every call.
 * After a process start the cache holds only ServerInfo's defaults until load(context) copies the
 * stored values in. load's fallbacks match those defaults, so an empty file changes nothing.
 * clear() wipes the file and swaps in a fresh ServerInfo.
 */
package net.dalnebex.havanacore.server;

import android.content.Context;
import android.content.SharedPreferences;

public class ServerPrefs {
  
  /**
   * volatile makes sure other threads see the instance fully built once the double-checked lock in
   * getInstance has published it.
   */
  private static volatile ServerPrefs instance;
  /**
   * The cache returned by getServerInfo. clear replaces this object rather than resetting it, so
   * references taken earlier keep the old values.
   */
  private ServerInfo serverInfo = new ServerInfo();
  
  private ServerPrefs() {
  }
  
  public static ServerPrefs getInstance() {
    if(instance == null) {
      synchronized(ServerPrefs.class) {
        if(instance == null) {
          instance = new ServerPrefs();
        }
      }
    }
    return instance;
  }
  
  public void clear(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.clear();
    edit.commit();
    
    serverInfo = new ServerInfo();
  }
  
  private String loadSignupPoint(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    return prefs.getString("SIGNUP_POINT", "0");
  }
  
  /**
   * The trim runs before the empty check, so null, "" and "   " are all saved as "0", while " 500
   * " is stored as "500".
   */
  public void setSignupPoint(Context context, String signupPoint) {
    if(signupPoint == null)
      signupPoint = "";
    else
      signupPoint = signupPoint.trim();
    if(signupPoint.equals(""))
      signupPoint = "0";
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("SIGNUP_POINT", signupPoint);
    edit.commit();
    
    serverInfo.setSignupPoint(signupPoint);
  }
  
	private String loadMgmPoint(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    return prefs.getString("MGM_POINT", "0");
	}
	
	/**
	 * Same normalization as setSignupPoint: null or whitespace-only input is saved as "0".
	 */
	public void setMgmPoint(Context context, String mgmPoint) {
	  if(mgmPoint == null)
	    mgmPoint = "";
    else
      mgmPoint = mgmPoint.trim();
	  if(mgmPoint.equals(""))
	    mgmPoint = "0";
		SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("MGM_POINT", mgmPoint);
    edit.commit();
    
    serverInfo.setMgmPoint(mgmPoint);
	}
	
	private String loadPrivatePolicy(Context context) {
	  SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    return prefs.getString("PRIVATE_POLICY", "");
	}
	
	/**
	 * Unlike the point setters there is no "0" fallback: null becomes an empty string and
	 * surrounding whitespace is trimmed.
	 */
	public void setPrivatePolicy(Context context, String privatePolicy) {
	  if(privatePolicy == null)
	    privatePolicy = "";
    else
      privatePolicy = privatePolicy.trim();
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("PRIVATE_POLICY", privatePolicy);
    edit.commit();
    
    serverInfo.setPrivatePolicy(privatePolicy);
	}
	
	private String loadTermAndCondition(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    return prefs.getString("TERM_AND_CONDITION", "");
  }
  
  public void setTermAndCondition(Context context, String termAndCondition) {
    if(termAndCondition == null)
      termAndCondition = "";
    else
      termAndCondition = termAndCondition.trim();
    SharedPreferences prefs = context.getSharedPreferences("CASHUP_GLOBAL_SERVER", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putString("TERM_AND_CONDITION", termAndCondition);
    edit.commit();
    
    serverInfo.setTermAndCondition(termAndCondition);
  }
  
  /**
   * Returns the live cached object. Calling its setters directly changes memory only and leaves
   * the stored file untouched.
   */
  public ServerInfo getServerInfo() {
    return serverInfo;
  }
  
  public void load(Context context) {
    serverInfo.setSignupPoint(loadSignupPoint(context));
    serverInfo.setMgmPoint(loadMgmPoint(context));
    serverInfo.setPrivatePolicy(loadPrivatePolicy(context));
    serverInfo.setTermAndCondition(loadTermAndCondition(context));
  }
}
