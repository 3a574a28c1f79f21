/*
 * Collects first name, last name, birthday and email for the Play-A-Day game, prefilling them from
 * stored values, and sends them to the Silverpop XML API in two chained HTTP POSTs. Pressing
 * signup checks the fields, shows a progress dialog and starts a login request. Its response
 * reaches onHttpAsyncTaskSuccess and yields a session value, which is appended to the URL of a
 * second request that carries the recipient data. The tag set on each HttpAsyncTask tells that
 * shared callback which step answered. On success the entries are stored, the game is flagged as
 * joined, and the PendingIntent passed in the starting Intent is sent; onResume then finishes this
 * screen. The birthday is chosen with an inline DatePicker that refuses dates less than 13 years
 * back.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.PendingIntent.CanceledException;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.widget.StandardActivity;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.xmlpull.v1.XmlSerializer;

public class GameSignupActivity extends Activity implements HttpAsyncTaskDelegate{

	private EditText mFirstName;
	private EditText mLastName;
	private EditText mBirthday;
	private EditText mEmail;
	private DatePicker mDatePicker;
	/**
	 * Rules text received from the starting Intent, kept only to forward to PlayADayRulesActivity.
	 */
	private String mRulesText;


	/**
	 * Tags set on each HttpAsyncTask so onHttpAsyncTaskSuccess can tell the login response from
	 * the data submission response.
	 */
	private final static int TAG_SILVERPOP_LOGIN = 0;
	private final static int TAG_SILVERPOP_SUBMIT_DATA = 1;
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog and shown or discarded with showDialog
	 * and removeDialog.
	 */
	private static final int DIALOG_SIGNUP_FAIL = 1;
	private static final int DIALOG_SIGNING_UP = 2;

	/**
	 * Set once the submission succeeds; onResume checks it, so returning here after the next
	 * screen closes this one.
	 */
	private boolean mSignupSuccess = false;
	/**
	 * Session value from the login response, appended verbatim to the submission URL; empty until
	 * login succeeds.
	 */
	private String mSilverpopSessionId = "";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StandardActivity.setContentView(this, R.layout.gamesignup, "Play-A-Day");

		final Intent intent = this.getIntent();
		mRulesText = intent.getStringExtra("com.dornezo.theclub.rules");

        View scrollView = findViewById(R.id.scroll);
        // Any touch on the scroll area folds the date picker away; returning false leaves the
        // touch to the scroll view, so scrolling still works.
        scrollView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideDatePicker();
				return false;
			}
        });

        
		// The deprecated Date API counts years from 1900, but getYear returns whatever setYear
		// stored, so the picker's default date is year 1975 with today's month and day.
		Date date = new Date();
		date.setYear(1975);
		// Today's date moved back 13 years; picked dates later than this are refused.
		final Date maximumBirthdate = new Date();
		maximumBirthdate.setYear(maximumBirthdate.getYear() - 13);

		final SimpleDateFormat dateFormatter = DateUtils.getShortDateFormatter();
		mBirthday = (EditText)findViewById(R.id.birthday);
		String storedBday = TheClubApplication.getStoredValue("Signup_Birthday", null);
		if (storedBday != null)
		{
			mBirthday.setText(storedBday);
		}
		
		mDatePicker = (DatePicker)findViewById(R.id.date_picker);
		
		int year = date.getYear();
		int month = date.getMonth();
		int day = date.getDate();

		// A stored birthday of at least 8 characters in month/day/year form overrides the default,
		// with the month made zero-based for DatePicker; a value that fails to parse leaves the
		// defaults. Example: "03/14/1980" gives month 2, day 14, year 1980.
		if (storedBday != null && storedBday.length() >= 8)
		{
			try
			{
				String[] components = storedBday.split("/");
				if (components.length == 3) {
					month = Integer.parseInt(components[0]) - 1;
					day = Integer.parseInt(components[1]);
					year = Integer.parseInt(components[2]);
				}
			}
			catch (Exception e)
			{
			}
		}
		// Two-digit years are read as 1900s: "03/14/80" parses to year 80, which becomes 1980.
		if (year < 1900)
		{
			year += 1900;
		}
		
		// Updates the birthday field only for dates at least 13 years back. mBackInTheClear limits
		// the warning toast to once per run of too-recent dates, so spinning the picker through
		// several of them shows it once; picking a valid date again rearms it.
		mDatePicker.init(year, month, day, new OnDateChangedListener(){
			private boolean mBackInTheClear = true;
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Date newBirthdate = new Date(year-1900, monthOfYear, dayOfMonth);
				if (newBirthdate.getTime() <= maximumBirthdate.getTime())
				{
					mBackInTheClear = true;
					mBirthday.setText(dateFormatter.format(new Date(year-1900, monthOfYear, dayOfMonth)));
				}
				else
				{
					if (mBackInTheClear)
					{
						mBackInTheClear = false;
						Toast.makeText(GameSignupActivity.this, "You must be at least 13 years old to sign up", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// Focusing the birthday field toggles the picker instead of opening the keyboard. When the
		// picker is hidden, focus moves to the email field, so a later tap on the birthday field
		// gains focus again and fires this listener.
		mBirthday.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					hideKeyboard();
					if (mDatePicker.getVisibility() == View.VISIBLE)
					{
						mDatePicker.setVisibility(View.GONE);
						mEmail.requestFocus();
						hideKeyboard();
					}
					else
					{
						mDatePicker.setVisibility(View.VISIBLE);
						mDatePicker.requestFocus();
					}
				}
			}
		});
		mEmail = (EditText)findViewById(R.id.email);
		// Focusing any text field other than the birthday closes the picker.
		mEmail.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					hideDatePicker();
				}
			}
		});
		String storedEmail = TheClubApplication.getStoredValue("Signup_Email", null);
		if (storedEmail != null)
		{
			mEmail.setText(storedEmail);
		}

		mFirstName = (EditText)findViewById(R.id.firstname);
		mFirstName.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					hideDatePicker();
				}
			}
		});

		String storedFirstName = TheClubApplication.getStoredValue("Signup_FirstName", null);
		if (storedFirstName != null)
		{
			mFirstName.setText(storedFirstName);
		}


		mLastName = (EditText)findViewById(R.id.lastname);
		mLastName.setOnFocusChangeListener(new OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					hideDatePicker();
				}
			}
		});
		String storedLastName = TheClubApplication.getStoredValue("Signup_LastName", null);
		if (storedLastName != null)
		{
			mLastName.setText(storedLastName);
		}


		TextView privacyPolicy = (TextView)findViewById(R.id.privacy_policy);
		// Opens the PDF through a web viewer URL, with the PDF address URL-encoded as a query
		// parameter; the Toast covers devices with no app for ACTION_VIEW.
		privacyPolicy.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode("http://www.shopping-center.example/crm/2009/privacy/2009privacy.pdf"));
			    Intent intent = new Intent(Intent.ACTION_VIEW);
			    intent.setData(uri);
			    try
			    {
			    	startActivity(intent);
			    }
			    catch (ActivityNotFoundException anf)
			    {
			    	Toast.makeText(GameSignupActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
			    }
			}
		});
		TextView rules = (TextView)findViewById(R.id.rules);
		rules.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Forwards the rules text this screen received to the rules screen.
				Intent intent = new Intent(getApplicationContext(), PlayADayRulesActivity.class);
				intent.putExtra("com.dornezo.theclub.rules", mRulesText);
				startActivity(intent);
			}
		});
		
		Button signup = (Button)findViewById(R.id.signup);
		signup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signup();
			}
		});
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Leaves this screen once signup has succeeded or the app is heading to the overview.
		if (TheClubApplication.isGoingOverview() || mSignupSuccess)
		{
			finish();
		}
	}
	/**
	 * Legacy managed-dialog factory. The fail dialog is a plain alert. The progress dialog cannot
	 * be cancelled, so it stays until removeDialog(DIALOG_SIGNING_UP) runs on a result.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		switch (id)
		{
			case DIALOG_SIGNUP_FAIL:
			{
				AlertDialog.Builder builderFail = new AlertDialog.Builder(this);
				builderFail.setMessage("Send did not succeed. Check your data and network connection and then try again.")
					.setPositiveButton("OK", null);
				d = builderFail.create();
			}
			break;
			case DIALOG_SIGNING_UP:
			{
				ProgressDialog pd = new ProgressDialog(this);
				pd.setIndeterminate(true);
				pd.setCancelable(false);
				pd.setMessage("Sending details");				
				d = pd;
			}
			break;
		}
		return d;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!TheClubApplication.isEclairOrGreater()) {
			// Take care of calling this method on earlier versions of
			// the platform where it doesn't exist.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Uses the date picker's window token, which is this activity's window, so the keyboard is
	 * hidden whichever field has focus.
	 */
	private void hideKeyboard ()
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDatePicker.getWindowToken(), 0);
	}
	/**
	 * Back first closes an open date picker and leaves the screen only when the picker is already
	 * hidden.
	 */
	public void onBackPressed() {
		if (mDatePicker.getVisibility() == View.VISIBLE)
		{
			hideDatePicker();
		}
		else
		{
			finish();
		}
	}
	/**
	 * Saves the submitted entries under PlayADay_ keys, flags the signup, closes the progress
	 * dialog (id 2 is DIALOG_SIGNING_UP) and sends the PendingIntent from the starting Intent's
	 * extras to start the next step. A cancelled PendingIntent is only logged; mSignupSuccess is
	 * already set, so onResume still closes this screen.
	 */
	private void signupSuccess()
	{
		TheClubApplication.setStoredValue("PlayADay_FirstName", mFirstName.getText().toString());
		TheClubApplication.setStoredValue("PlayADay_LastName", mLastName.getText().toString());
		TheClubApplication.setStoredValue("PlayADay_Email", mEmail.getText().toString());
		TheClubApplication.setStoredValue("PlayADay_Birthdate", mBirthday.getText().toString());
		
		flagSignedUp();

		removeDialog(2);
		mSignupSuccess = true;

        try {
			PendingIntent nextIntent = (PendingIntent)this.getIntent().getExtras().get("com.dornezo.theclub.PlayGameIntent");
			nextIntent.send();
		} catch (CanceledException e) {
			e.printStackTrace();
		}	
	}
	private void signup()
	{
		hideKeyboard();
		///////////////////////////
		// Hard Coded Preflight
		if (mFirstName.getText() == null || mFirstName.getText().length() == 0 ||
			mLastName.getText() == null || mLastName.getText().length() == 0 ||
			mBirthday.getText() == null || mBirthday.getText().length() == 0 ||
			mEmail.getText() == null || mEmail.getText().length() == 0)
		{
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
			return;
		}

		// The progress dialog stays up through both requests; each failure path removes it.
		showDialog(DIALOG_SIGNING_UP);
		
		loginToSilverpop();
	}

	private String silverpopLoginBody()
	{
		String xmlTemplate = "<?xml version=\"1.0\"?>" +
				"<Envelope>" +
				"<Body>" +
				"<Login>" +
				"<USERNAME>%s</USERNAME>" +
				"<PASSWORD>%s</PASSWORD>" +
				"</Login>" +
				"</Body>" +
				"</Envelope>";
		// String.format inserts values raw, so the credentials are entity-escaped first.
		return String.format(xmlTemplate, xmlEncode("YOUR_SILVERPOP_USERNAME"), xmlEncode("YOUR_SILVERPOP_PASSWORD"));
	}
	private String silverpopSubmitBody()
	{
		// XmlSerializer escapes text content itself, so the field values are written without
		// xmlEncode. The envelope holds an AddRecipient request with the fixed list and creation
		// values, plus one COLUMN name/value pair each for email, first name, last name and
		// birthdate.
		XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "Envelope");
            serializer.startTag("", "Body");
            serializer.startTag("", "AddRecipient");
            {
	            // List id.
	            serializer.startTag("", "LIST_ID");
	            serializer.text("2214678");
	            serializer.endTag("", "LIST_ID");
            }
            {
	            // Created From.
	            serializer.startTag("", "CREATED_FROM");
	            serializer.text("1");
	            serializer.endTag("", "CREATED_FROM");
            }
            {
                // COLUMN
                serializer.startTag("", "COLUMN");
	                // NAME
	                serializer.startTag("", "NAME");
		                serializer.text("EMAIL");
		            serializer.endTag("", "NAME");
	                // VALUE
	                serializer.startTag("", "VALUE");
		                serializer.text(mEmail.getText().toString());
	                serializer.endTag("", "VALUE");
                serializer.endTag("", "COLUMN");
            }
            {
                // COLUMN
                serializer.startTag("", "COLUMN");
	                // NAME
	                serializer.startTag("", "NAME");
		                serializer.text("First Name");
		            serializer.endTag("", "NAME");
	                // VALUE
	                serializer.startTag("", "VALUE");
		                serializer.text(mFirstName.getText().toString());
	                serializer.endTag("", "VALUE");
                serializer.endTag("", "COLUMN");
            }
            {
                // COLUMN
                serializer.startTag("", "COLUMN");
	                // NAME
	                serializer.startTag("", "NAME");
		                serializer.text("Last Name");
		            serializer.endTag("", "NAME");
	                // VALUE
	                serializer.startTag("", "VALUE");
		                serializer.text(mLastName.getText().toString());
		            serializer.endTag("", "VALUE");
                serializer.endTag("", "COLUMN");
            }
            {
                // COLUMN
                serializer.startTag("", "COLUMN");
	                // NAME
	                serializer.startTag("", "NAME");
		                serializer.text("Birthdate");
		            serializer.endTag("", "NAME");
	                // VALUE
	                serializer.startTag("", "VALUE");
		                serializer.text(mBirthday.getText().toString());
		            serializer.endTag("", "VALUE");
                serializer.endTag("", "COLUMN");
            }
            serializer.endTag("", "AddRecipient");
            serializer.endTag("", "Body");
            serializer.endTag("", "Envelope");
            serializer.endDocument();
            String xmlString = writer.toString();
            return xmlString;
		} catch (Exception ex) {
			// Serializer errors are checked exceptions; they are rethrown unchecked to the caller.
			throw new RuntimeException(ex);
		}
	}
	private void loginToSilverpop()
	{
		BasicHeader b = new BasicHeader("Content-Type", "text/xml");
		
		// The body holds the credentials, and logging is turned off for this request.
		HttpAsyncTask t = new HttpAsyncTask("https://api2.silverpop.com/XMLAPI", "POST", silverpopLoginBody());
		t.setHeaders(new Header[]{b});
		t.setTag(TAG_SILVERPOP_LOGIN);
		t.setDelegate(this);
		t.setLogging(false);
		t.execute();
	}
	private void submitDataToSilverpop()
	{
		String xmlBody = silverpopSubmitBody();
		// The session value is appended with no separator, exactly as login returned it.
		String url = String.format("%s%s", "https://api2.silverpop.com/XMLAPI", mSilverpopSessionId);
		HttpAsyncTask t = new HttpAsyncTask(url, "POST", xmlBody);
		t.setTag(TAG_SILVERPOP_SUBMIT_DATA);
		t.setHeaders(new Header[]{new BasicHeader("Content-Type", "text/xml")});
		t.setDelegate(this);
		t.setLogging(false);
		t.execute();
	}
	private void hideDatePicker()
	{
		mDatePicker.setVisibility(View.GONE);
	}
	private void flagSignedUp()
	{
		TheClubApplication.setSignedUpForGame(true);
	}
    /**
     * A value wrapped in CDATA loses its first 9 characters ("<![CDATA[") and its last 3.
     * Otherwise the five standard entities are replaced, with &amp; last, so "&amp;lt;" becomes
     * the literal "&lt;" rather than "<".
     */
    private String xmlDecode(String xmlText) {
    	StringBuffer sb = new StringBuffer(xmlText);
    	if (sb.length() >= 9 && sb.substring(0, 9).equals("<![CDATA["))
    	{
    		sb.delete(0, 9);
            sb.delete(sb.length()-3, sb.length());
    	}
    	else
    	{
    		String s = sb.toString();
    		s = s.replaceAll("&gt;", ">");
    		s = s.replaceAll("&lt;", "<");
    		s = s.replaceAll("&apos;", "'");
    		s = s.replaceAll("&quot;", "\"");
    		s = s.replaceAll("&amp;", "&");
    		sb = new StringBuffer(s);
    	}
        return sb.toString();
    }
    /**
     * "&" must be replaced first; otherwise the ampersands added by the other entities would be
     * escaped again. Example: "a<b" becomes "a&lt;b".
     */
    private String xmlEncode(String xmlValue) {
		String s = xmlValue;
		s = s.replaceAll("&", "&amp;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll("'", "&apos;");
		s = s.replaceAll("\"", "&quot;");
        return s;
    }
    /**
     * Returns the text between the first <tagName> and the first </tagName> after it, decoded, or
     * null if either tag is absent; an empty element gives an empty string. Only bare tags match,
     * not tags with attributes. Example: "<SUCCESS>true</SUCCESS>" with tag SUCCESS gives startPos
     * 0, value start 0+7+2=9, endPos 13, result "true".
     */
    private String simpleXmlValueFetch(String source, String tagName)
    {
    	String valueText = null;
    	int startPos = source.indexOf(String.format("<%s>", tagName));
    	if (startPos >= 0)
    	{
    		int endPos = source.indexOf(String.format("</%s>", tagName), startPos);
    		if (endPos >= 0)
    		{
	            valueText = source.substring(startPos + tagName.length() + 2, endPos);
	            if (valueText.length() > 0)
	            {
	            	valueText = xmlDecode(valueText);
	            }
    		}
    	}
    	return valueText;
    }

	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask r) {
	}

	/**
	 * A transport failure ends the flow with a Toast instead of the fail dialog, and the form
	 * keeps its entries for a retry.
	 */
	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask r, Throwable throwable) {
		removeDialog(DIALOG_SIGNING_UP);
		Toast.makeText(this, "Could not submit this form. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask r, String responseText) {
		// Starts from the SUCCESS element compared case-insensitively; the submit step relies on
		// this, and the login step replaces it.
		boolean wasSuccess = false;
		String success = simpleXmlValueFetch(responseText, "SUCCESS");
		if (success != null && success.compareToIgnoreCase("true") == 0)
		{
			wasSuccess = true;
		}

		// The tags are the int constants set in loginToSilverpop and submitDataToSilverpop,
		// unboxed here.
		switch ((Integer)r.getTag())
    	{
    		case TAG_SILVERPOP_LOGIN:
    			// Login counts as successful exactly when a non-empty SESSION_ENCODING comes back;
    			// SUCCESS is ignored here. On success the progress dialog stays up and the
    			// submission starts.
    			mSilverpopSessionId = simpleXmlValueFetch(responseText, "SESSION_ENCODING");
    			
    			if (mSilverpopSessionId == null || mSilverpopSessionId.length() <= 0)
    			{
    				wasSuccess = false;
    			}
    			else
    			{
    				wasSuccess = true;
        			submitDataToSilverpop();
    			}
    		break;

    		case TAG_SILVERPOP_SUBMIT_DATA:
    			{
	    			// Error 122 means the recipient is already on the list.
	    			boolean alreadyThere = responseText.contains("<errorid>122</errorid>");
	    			// An already-listed recipient is treated as signed up, even if SUCCESS was not
	    			// true.
	    			if (alreadyThere)
	    			{
	    				wasSuccess = true;
	    				flagSignedUp();
	    			}
	    			if (wasSuccess)
	    			{
	    				signupSuccess();
	    			}
    			}
    		break;
    	}
		// Any step that did not succeed swaps the progress dialog for the fail dialog.
		if (!wasSuccess)
		{
			removeDialog(DIALOG_SIGNING_UP);
			showDialog(DIALOG_SIGNUP_FAIL);
		}
	}
}
