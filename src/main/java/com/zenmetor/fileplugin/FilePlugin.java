/*
 * Handles one Cordova action, "nativeAction", whose first argument is a JSON string. On a pool
 * thread the JSON is parsed and, if its "result" is "success", a SettingsFile's copyFile is called
 * with the file name, download URL and base path. The same file name is then read from the app's
 * files directory and its text is returned through the callback. Every other outcome sends an
 * error. The field se is reassigned by each run, so concurrent calls share it.
 */
package com.zenmetor.fileplugin;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilePlugin extends CordovaPlugin {
    
    /**
     * Any other action name makes execute return false, so the call is not handled here.
     */
    public static final String NATIVE_ACTION_STRING = "nativeAction";
    public static final String SUCCESS_PARAMETER = "success";
    SettingsFile se;
    public String result = null;
    public String setfile = null;           //File name from the JSON argument
    public String setdownloadurl = null;    //Download url from the JSON argument
    public String base_path = null;         //Base Path or Server Application path
    
    
    @Override
    public boolean execute(String nativeActionString, JSONArray nativeActionParmetersArray, final CallbackContext cbContext) throws JSONException {
        // Only the 'nativeAction' action is handled
        boolean nativeActionResult = false;
        Log.d("FilePlugin", "Hello, this is a native function called from PhoneGap/Cordova!");
        if (NATIVE_ACTION_STRING.equals(nativeActionString)) {
            final String strjson = nativeActionParmetersArray.getString(0);
            
            // execute returns before this work runs; the callback is always answered later from
            // the pool thread.
            this.cordova.getThreadPool().execute(new Runnable() {
                    public void run() {
                    	
                        // Stays null when parsing fails, which sends the call into the error
                        // branch below.
                        String resultType = null;
                        // Kept per call: concurrent calls on the pool must not share them.
                        String setfile = null, setdownloadurl = null, base_path = null;
                        // Parse the JSON string passed as the first plugin argument.
                        try {
                            // Malformed JSON throws here and is caught below, skipping the
                            // remaining assignments.
                            JSONObject arg_object = new JSONObject(strjson);
                            Log.i ("FilePlugin","strjson=" + strjson);
                            if (arg_object.has("result")){ resultType= arg_object.getString("result"); }
                            // A missing key yields null instead of a JSONException.
                            setfile = (arg_object.has("file"))? arg_object.getString("file"):null;
                            setdownloadurl = (arg_object.has("downloadurl"))? arg_object.getString("downloadurl"):null;
                            base_path =   (arg_object.has("base_path"))? arg_object.getString("base_path"):null;
                            // Result Json Value
                            Log.i ("resultType value json",resultType);                          
                            Log.i ("setfile value",setfile);                            
                            Log.i ("setdownloadurl value",setdownloadurl);                       
                            Log.i ("base_path value",base_path);
                            
                            
                        } catch(Exception e) {
                            Log.d("FilePlugin", e.toString());
                        }
                        
                        // Only the exact string "success" proceeds. For example,
                        // {"result":"success","file":"a.txt"} copies and then reads a.txt, while
                        // {"result":"fail"} or a missing key gets the error callback.
                        if (SUCCESS_PARAMETER.equals(resultType)) {
                        	Log.i ("FilePlugin","before settings file");
                        	se = new SettingsFile(cordova.getActivity().getApplicationContext());
                        	Log.i ("FilePlugin","after set object settings file");
                        	// getFile runs only after copyFile returns, on the same thread, and
                        	// reads the same file name.
                        	se.copyFile(setfile,setdownloadurl,base_path);
                        	Log.i ("FilePlugin","after settings file");
                        	getFile(setfile,cbContext);                            
                        } else {                        	                            	
                        	cbContext.error("Oops, Error :(");
                        }
                    }
                });    
            nativeActionResult = true;
        }
        
        return nativeActionResult;
    }
    private void getFile (final String setfile,final CallbackContext cbContext){
    	// Used only in the log message below.
    	String CompFileName = cordova.getActivity().getApplicationContext().getFilesDir().toString() + File.separator + setfile;    	    	
    	// The name comes from the caller and may contain path segments such as "..", which is why
    	// the directory check follows.
    	File file = new File(cordova.getActivity().getApplicationContext().getFilesDir().toString() + File.separator, setfile);
    	StringBuilder storedString = new StringBuilder();
    	BufferedReader BufReader;
		// Reading needs both a regular file and a canonical location inside the files directory.
		// For example, "../x" resolves outside that directory and takes the else branch.
		if (file.isFile() == true && isWithinDirectory(cordova.getActivity().getApplicationContext().getFilesDir(), file)) {
			Log.i ("Plugin File","GetFile Success " + setfile + " Contents" + file.toString() + " Length=" + file.length() + " CompFileName=" + CompFileName);
			try {
				Log.i ("Plugin File","Intry");
				FileInputStream fis = new FileInputStream(file);
				BufReader = new BufferedReader(new InputStreamReader(fis));				
				String strLine;
				Log.i ("Plugin File","Before while");
				// readLine drops line terminators, so a file holding "a\nb" is returned as "ab".
				while((strLine = BufReader.readLine()) != null){
					storedString.append(strLine);
					Log.i ("Plugin File","strLine "+strLine);
				}
				Log.i ("Plugin File","After while");
				BufReader.close();
				fis.close();				
			} catch (Exception e) {
				// Returning here stops success from being sent after the error.
				cbContext.error("Error Success " + setfile);
				return;
			}
			Log.i ("Plugin File","Inout Stream " + storedString.toString());
			cbContext.success(storedString.toString());			
		} else {
			Log.i ("Plugin File","Error Success " + setfile);			
			cbContext.error("Error Success " + setfile);			
		}    	
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix is compared.
     */
    private static boolean isWithinDirectory(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling from matching. For example, base
            // "/data/files" becomes "/data/files/", so "/data/files2/x" is rejected.
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside the directory.
            return false;
        }
    }
    
}
