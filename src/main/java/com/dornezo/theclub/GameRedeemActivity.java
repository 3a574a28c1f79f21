/*
 * Collects a prize winner's street address and phone number, then sends them to a redemption web
 * service by HTTP GET, together with a first name, last name and email stored earlier. onCreate
 * reads a session id and a JSON prize list from the launching intent and keeps the first prize's
 * id. The submit button runs submit, which checks the five fields before submitData builds the
 * query URL and starts an HttpAsyncTask with this activity as its delegate. The delegate callbacks
 * read a desc element from the XML reply to choose between the not-a-winner dialog and the success
 * dialog. A progress dialog stays up from sending until the reply or failure arrives.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.widget.StandardActivity;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameRedeemActivity extends Activity implements HttpAsyncTaskDelegate {
	/**
	 * Key of the intent extra holding the session id, which is sent as the SessionID query
	 * parameter.
	 */
	public static final String EXTRA_WEBSERVICE_SESSION_ID = "SessionId";
	
	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the dialog for each one.
	 */
	private static final int DIALOG_SEND_INVALID_WINNER = 1;
    private static final int DIALOG_SEND = 2;
    private static final int DIALOG_DONE = 3;
    
	/**
	 * Replaced in onCreate by the intent extra, which is null if the extra is absent.
	 */
	private String mSessionId = "";
	
	private String mPrizesJson;
	/**
	 * Id of the first prize in the JSON array; stays null if parsing fails.
	 */
	private String mPrizeId;
	
	private EditText mAddress;
	private EditText mCity;
	private EditText mState;
	private EditText mZip;
	private EditText mPhone;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        StandardActivity.setContentView(this, R.layout.gameredeem, "Play-A-Day");
        
        mSessionId = getIntent().getStringExtra(EXTRA_WEBSERVICE_SESSION_ID);
        mPrizesJson = getIntent().getStringExtra("com.dornezo.theclub.prizes");
        
        // A JSONException from bad JSON, an empty array or a missing prizeid is only printed, and
        // mPrizeId stays null.
        try {
			JSONArray jsonArray = new JSONArray(mPrizesJson);
			if (jsonArray != null)
			{
				JSONObject jsonObject = (JSONObject) jsonArray.get(0);
				mPrizeId = jsonObject.getString("prizeid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
        mAddress = (EditText) findViewById(R.id.address);
        mCity = (EditText) findViewById(R.id.city);
        mState = (EditText) findViewById(R.id.state);
        mZip = (EditText) findViewById(R.id.zip);
        mPhone = (EditText) findViewById(R.id.phone);

        Button signup = (Button) findViewById(R.id.submit);
        signup.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				submit();
			}
		});

    }
    
	@Override
    protected void onResume()
    {
    	super.onResume();
    	// The Rules button sets this flag without finishing, so this check closes the activity the
    	// next time it resumes.
    	if (TheClubApplication.isGoingOverview())
    	{
    	    finish();
    	}
    }
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog d = null;    	
    	switch (id) {
    		// Shown when the service answers with desc "Invalid Winner"; OK sets the overview flag
    		// and finishes the activity.
    		case DIALOG_SEND_INVALID_WINNER:
    	        AlertDialog.Builder builderFail = new AlertDialog.Builder(this);
    	        builderFail.setMessage("You did not win the game so submitting your details is not necessary.")
    	               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	                   public void onClick(DialogInterface dialog, int id) {
    	                       TheClubApplication.setGoingOverview();
    	                       finish();
    	                   }
    	               });
    	        AlertDialog failedAlert = builderFail.create();
    	        
    	        d = failedAlert;
    			break;
    		case DIALOG_SEND:
    			// Indeterminate and non-cancelable, so the user cannot dismiss it while the
    			// request runs. The success callback, the fail callback and the validation branch
    			// in submit each remove it.
    			ProgressDialog pd = new ProgressDialog(this);
    			pd.setIndeterminate(true);
    			pd.setCancelable(false);
    			pd.setMessage("Sending details");
    			d = pd;
    			break;
    		case DIALOG_DONE:
    	        AlertDialog.Builder builderDone = new AlertDialog.Builder(this);
    	        builderDone
    	        		.setMessage("Your $50 Shop Etc. Mall Gift Card will arrive via UPS in the next week. Keep coming back to The Club's mobile app for more chances to win EVERY DAY!")
    	        		.setTitle("Your Prize Is On Its Way!")
    	               .setPositiveButton("Close", new DialogInterface.OnClickListener() {
    	                   public void onClick(DialogInterface dialog, int id) {
    	                	   TheClubApplication.setGoingOverview();
    	                       finish();
    	                   }
    	               })
    	               .setNeutralButton("Rules", new DialogInterface.OnClickListener() {
    	                   public void onClick(DialogInterface dialog, int id) {
    	                	   // Sets the flag but leaves the activity open; onResume finishes it
    	                	   // on a later resume.
    	                	   TheClubApplication.setGoingOverview();
    	                   }
    	               });   	               
    	        AlertDialog doneAlert = builderDone.create();
    	        // Non-cancelable, so the back key cannot dismiss it; only its buttons close it.
    	        doneAlert.setCancelable(false);
    	        d = doneAlert;
    			break;
    	}
    	
    	return d;
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Devices older than Eclair do not route the back key to onBackPressed, so the first press
        // (repeat count 0) calls it directly. The event is still passed to super afterwards.
        if (!TheClubApplication.isEclairOrGreater()
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void hideKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager)getSystemService(
    		      Context.INPUT_METHOD_SERVICE);
    		// Any window token of this activity would do here; the address field's token is used.
    		imm.hideSoftInputFromWindow(mAddress.getWindowToken(), 0);
    }
    
    @Override public void onBackPressed() {
    	finish();
    }
    
    private void submitSuccess() {
    	// Stores only the street-address field; city, state and zip are not saved.
    	TheClubApplication.setStoredValue("PlayADay_Address", mAddress.getText().toString());
    	removeDialog(DIALOG_SEND);
    	showDialog(DIALOG_DONE);
    }
    
    private void submit()
    {
    	hideKeyboard();
    	// The progress dialog is shown before validation, so the failure branch must remove it
    	// again.
    	showDialog(DIALOG_SEND);
    	
		// All five fields must be non-empty; text made only of spaces still counts as filled.
		if ((mCity.getText() == null) || (mCity.getText().length() == 0) || (mState.getText() == null) ||
				(mState.getText().length() == 0) || (mAddress.getText() == null) ||
				(mAddress.getText().length() == 0) || (mZip.getText() == null) ||
				(mZip.getText().length() == 0) || (mPhone.getText() == null) || (mPhone.getText().length() == 0))
		{
			removeDialog(DIALOG_SEND);
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
			return;
		}

    	submitData();
    }
    
    private void submitData() {
		// Name and email come from values stored earlier under these keys, not from this form.
		String firstName = TheClubApplication.getStoredValue("PlayADay_FirstName", null);
		String lastName = TheClubApplication.getStoredValue("PlayADay_LastName", null);
		String email = TheClubApplication.getStoredValue("PlayADay_Email", null);
		// For example, "1 Main St", "Springfield", "IL" and "62701" give "1 Main St\nSpringfield,
		// IL   62701", with three spaces before the zip. That string is URL-encoded as a single
		// address parameter.
		String address = String.format("%s\n%s, %s   %s", mAddress.getText(), mCity.getText(),
				mState.getText(), mZip.getText());
		String url = String.format("%s?fname=%s&lname=%s&email=%s&"+
						"phone=%s&address=%s&SessionID=%s&prizeid=%s",
	    		"https://redeem.example/WinnerInfor.aspx",
	    		URLEncoder.encode(firstName),
	    		URLEncoder.encode(lastName),
	    		URLEncoder.encode(email),
	    		URLEncoder.encode(mPhone.getText().toString()),
	    		URLEncoder.encode(address),
	    		URLEncoder.encode(mSessionId),
	    		mPrizeId
	    	);
	    	
	    // The task runs in the background, and its outcome arrives through the delegate callbacks
	    // below.
	    HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
    	httpAsyncTask.setDelegate(this);
    	httpAsyncTask.setLogging(false);
    	httpAsyncTask.execute();
    }
    
    // Unwraps a CDATA section or replaces the basic XML entities.
	private String xmlDecode(String value) {
		StringBuffer decodedValue = new StringBuffer(value);
		
		// A CDATA value has its 9-character opening marker and its last three characters removed,
		// so "<![CDATA[a<b]]>" gives "a<b".
		if ((decodedValue.length() >= 9) && decodedValue.substring(0, 9).equals("<![CDATA[")) {
			decodedValue.delete(0, 9);
			decodedValue.delete(decodedValue.length() - 3, decodedValue.length());
		} else {
			String replaceString = decodedValue.toString();
			replaceString = replaceString.replaceAll("&gt;", ">");
			replaceString = replaceString.replaceAll("&lt;", "<");
			replaceString = replaceString.replaceAll("&apos;", "'");
			replaceString = replaceString.replaceAll("&quot;", "\"");
			// &amp; is replaced last, so "&amp;lt;" decodes to "&lt;" and not to "<".
			replaceString = replaceString.replaceAll("&amp;", "&");
			decodedValue = new StringBuffer(replaceString);
		}
		
		return decodedValue.toString();
	}

	// Escapes the basic XML special characters.
	private String xmlEncode(String value) {
		String replaceString = value;
		
		// & is escaped first, so the ampersands added by the later replacements are not escaped
		// again; "a<b" becomes "a&lt;b".
		replaceString = replaceString.replaceAll("&", "&amp;");
		replaceString = replaceString.replaceAll(">", "&gt;");
		replaceString = replaceString.replaceAll("<", "&lt;");
		replaceString = replaceString.replaceAll("'", "&apos;");
		replaceString = replaceString.replaceAll("\"", "&quot;");
		
		return replaceString;
	}

	/**
	 * Plain string search with no parser. It finds the first opening tag, then the first closing
	 * tag after it. It returns null if either tag is missing, an empty string for an empty
	 * element, and the decoded text otherwise.
	 */
	private String simpleXmlValueFetch(String xml, String element) {
		String value = null;
		
		int elementValueStart = xml.indexOf(String.format("<%s>", element));
		if (elementValueStart >= 0) {
			int elementValueEnd = xml.indexOf(String.format("</%s>", element), elementValueStart);
			if (elementValueEnd >= 0) {
				// Skips the opening tag, whose length is the element name plus two angle brackets;
				// for "desc" that is six characters.
				value = xml.substring(
					elementValueStart + element.length() + 2,
					elementValueEnd
				);
				
				if (value.length() > 0) {
					value = xmlDecode(value);
				}
			}
		}
		
		return value;
	}

	/**
	 * The desc value is compared to "Invalid Winner" without regard to case. Any other reply,
	 * including one with no desc element, takes the success path.
	 */
	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response) {
		boolean invalidWinner = false;
		
		String desc = simpleXmlValueFetch(response, "desc");
		if (desc != null) {
			if (desc.compareToIgnoreCase("Invalid Winner") == 0) {
				invalidWinner = true;
			}
		}
				
		removeDialog(DIALOG_SEND);
		if (invalidWinner) {
	    	showDialog(DIALOG_SEND_INVALID_WINNER);
		} else {
			submitSuccess();
		}
	}

	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest) {
	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable) {
    	// The form keeps its entries, so the user can submit again once the network works.
    	removeDialog(DIALOG_SEND);
		Toast.makeText(
			this,
			"Could not submit this form. Please check your network connection and try again.",
			Toast.LENGTH_LONG
		).show();
	}
}
