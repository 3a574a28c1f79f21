/*
 * Collects a sign-up form (names, birthday, email, gender) and sends it to a remote XML API in two
 * chained HTTP POSTs. On first resume, unless started from settings, it asks whether the user
 * wants email notifications, and declining finishes the screen. Pressing the sign-up button
 * validates the fields, shows a progress dialog and posts a login envelope. The login reply's
 * session encoding is appended to the endpoint URL for a second post that adds the recipient, and
 * both replies return through onHttpAsyncTaskSuccess, which tells them apart by task tag. A date
 * picker, opened and closed by several focus and touch handlers, fills the birthday field and
 * refuses dates less than 13 years ago.
 */
package com.dornezo.theclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dornezo.theclub.util.DateUtils;
import com.dornezo.theclub.util.HttpAsyncTask;
import com.dornezo.theclub.util.HttpAsyncTaskDelegate;
import com.dornezo.theclub.widget.StandardActivity;
import com.torreria.android.api.PIMapVenue;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.xmlpull.v1.XmlSerializer;

/**
 * Acts as the delegate for the HTTP tasks it starts, so every reply comes back to the callbacks at
 * the end of this class.
 */
public class SignupActivity
	extends Activity
	implements HttpAsyncTaskDelegate
{
	/**
	 * Tags stored on each HttpAsyncTask so the shared success callback can tell the login reply
	 * from the submission reply.
	 */
	private static final int TAG_SILVERPOP_LOGIN = 0;
	private static final int TAG_SILVERPOP_SUBMIT_DATA = 1;
	
	/**
	 * Ids for managed dialogs built lazily in onCreateDialog, shown with showDialog and discarded
	 * with removeDialog.
	 */
	private static final int DIALOG_EMAIl_NOTIFICATIONS = 0;
	private static final int DIALOG_SIGNUP_FAIL = 1;
	private static final int DIALOG_SIGNING_UP = 2;
	private static final int DIALOG_SIGNUP_SUCCESS = 3;
	
	private EditText mFirstName;
	private EditText mLastName;
	private EditText mBirthday;
	private EditText mEmail;
	private Button mMaleButton;
	private Button mFemaleButton;
	private DatePicker mDatePicker;
	/**
	 * True when the launching intent carries the "from settings" extra; it suppresses the
	 * notification prompt in onResume.
	 */
	private boolean mFromSettings;
	/**
	 * Starts empty and is replaced by the login reply's session encoding, which is null if that
	 * element is absent; it forms the tail of the second request's URL.
	 */
	private String mSilverpopSessionId = "";
	/**
	 * Keeps the notification prompt to one posting per activity instance, although onResume runs
	 * again after every pause.
	 */
	private boolean mShownEmailNotifications = false;
	/**
	 * Read when the submission body is built, for the venue name column.
	 */
	private PIMapVenue mVenue;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mVenue = TheClubApplication.getCurrentVenue();
        StandardActivity.setContentView(this, R.layout.signup, "Sign Up");
        
        mFromSettings = getIntent().getBooleanExtra("from settings", false);

        View scrollView = findViewById(R.id.scroll);
        // Any touch on the scroll area closes the date picker; returning false leaves the event
        // unconsumed so scrolling still works.
        scrollView.setOnTouchListener(
        	new View.OnTouchListener()
        	{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					hideDatePicker();
					return false;
				}					    		
        	});
        
        Date date = new Date();
        // The picker's start year comes from this date: getYear later returns the same 1975 passed
        // here, so the picker opens on 1975 with today's month and day.
        date.setYear(1975);
        final Date maximumBirthdate = new Date();
        // Latest allowed birthday is today minus 13 years: if the current year is Y, any date
        // after today's month and day in year Y-13 is refused.
        maximumBirthdate.setYear(maximumBirthdate.getYear() - 13);
        
        final SimpleDateFormat dateFormatter = DateUtils.getShortDateFormatter();

        mBirthday = (EditText)findViewById(R.id.birthday);

        mDatePicker = (DatePicker)findViewById(R.id.date_picker);
        // DatePicker wants a full year while Date.getYear counts from 1900, so a value below 1900
        // is shifted up by 1900 and one at or above it is used as is.
        int year = date.getYear();
        if (year < 1900)
        {
        	year += 1900;
        }
        int month = date.getMonth();
        int day = date.getDate();
        
        mDatePicker.init(
        	year, 
        	month, 
        	day, 
        	new DatePicker.OnDateChangedListener()
        	{
        		// Limits the under-age toast to one per run of refused dates: cleared on the first
        		// refused date, set again once a valid date is picked.
        		private boolean mBackInTheClear = true;
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					// Date's constructor counts years from 1900, hence the subtraction; the
					// picker's month is zero based, as Date's is.
					Date newBirthdate = new Date(year - 1900, monthOfYear, dayOfMonth);
					// A valid date is written into the birthday field with the shared short
					// formatter; a refused date leaves the previous text in place.
					if (newBirthdate.getTime() <= maximumBirthdate.getTime())
					{
						mBackInTheClear = true;
						mBirthday.setText( dateFormatter.format(new Date(year - 1900, monthOfYear, dayOfMonth)) );	
					}
					else
					{
						if (mBackInTheClear)
						{
							mBackInTheClear = false;
							// A duration of 0 is Toast.LENGTH_SHORT.
							Toast.makeText(getApplicationContext(), "You must be at least 13 years old to sign up", 0).show();
						}
					}
				}        		
        	});
        
        // The birthday field works as a toggle for the picker instead of taking typed text:
        // gaining focus hides the keyboard and either opens the picker or, if it is already open,
        // closes it.
        mBirthday.setOnFocusChangeListener( 
    		new View.OnFocusChangeListener()
    		{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						hideKeyboard();
						if (mDatePicker.getVisibility() == View.VISIBLE)
						{
							mDatePicker.setVisibility(View.GONE);
							// Focus moves on so the birthday field no longer holds it; the next
							// tap on it changes focus again and reopens the picker.
							mEmail.requestFocus();
							hideKeyboard();
						}
						else
						{
							mDatePicker.setVisibility(View.VISIBLE);
							// Focus on the picker likewise frees the birthday field, so a second
							// tap on it reaches the hide branch above.
							mDatePicker.requestFocus();
						}
					}
				}
    		}); 
        
        mEmail = (EditText)findViewById(R.id.email);
        // Focusing any of the text fields closes the picker, so it stays open only while the
        // birthday is being chosen.
        mEmail.setOnFocusChangeListener( 
    		new View.OnFocusChangeListener()
    		{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						hideDatePicker();
					}
				}
    		});
        
        mFirstName = (EditText)findViewById(R.id.firstname);
        mFirstName.setOnFocusChangeListener( 
    		new View.OnFocusChangeListener()
    		{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						hideDatePicker();
					}
				}
    		});
        
        mLastName = (EditText)findViewById(R.id.lastname);
        mLastName.setOnFocusChangeListener( 
    		new View.OnFocusChangeListener()
    		{
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						hideDatePicker();
					}
				}
    		});
        
        // The two gender buttons act as a radio pair through their selected state; signup requires
        // one to be selected, and the submission reads only mMaleButton's state.
        mMaleButton = (Button)findViewById(R.id.male);
        mFemaleButton = (Button)findViewById(R.id.female);
        
        mMaleButton.setOnClickListener(
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					hideDatePicker();
					mFemaleButton.setSelected(false);
					mMaleButton.setSelected(true);
				}        		
        	});
        
        mFemaleButton.setOnClickListener(
            	new View.OnClickListener()
            	{
    				@Override
    				public void onClick(View v)
    				{
    					hideDatePicker();
    					mFemaleButton.setSelected(true);
    					mMaleButton.setSelected(false);
    				}        		
            	});        
        
        TextView privacyPolicy = (TextView)findViewById(R.id.privacy_policy);
        	privacyPolicy.setOnClickListener(
        		new View.OnClickListener()
        		{
    				@Override
    				public void onClick(View v)
    				{
    					// Opens the policy PDF through a web document viewer, passing the PDF
    					// address URL-encoded as a query parameter.
    					Uri url = Uri.parse("http://docs.google.com/gview?embedded=true&url=" + 
    						URLEncoder.encode("http://www.shopping-center.example/crm/2009/privacy/2009privacy.pdf"));
    					Intent intent = new Intent(Intent.ACTION_VIEW);
    					intent.setData(url);
    					try
    					{
    						startActivity(intent);
    					}
    					catch(ActivityNotFoundException ex)
    					{
    						Toast.makeText(SignupActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
    					}
    				}        			
        		});
        
        Button signup = (Button)findViewById(R.id.signup);
        signup.setOnClickListener(
        	new View.OnClickListener()
        	{
				@Override
				public void onClick(View v)
				{
					signup();
				}
        		
        	});
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	// The prompt is posted with a 100 ms delay on a main-thread Handler rather than shown
    	// directly from onResume.
    	if (mFromSettings == false && mShownEmailNotifications == false)
    	{
    		mShownEmailNotifications = true;
    		new Handler().postDelayed(
    			new Runnable()
    			{
					@Override
					public void run()
					{
						showDialog(DIALOG_EMAIl_NOTIFICATIONS);
					}
    			}, 100);
    	}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog d = null;
        
        switch(id)
        {
            // "Yes" has no listener, so it only dismisses the dialog and leaves the form open;
            // "No" finishes the screen, and "already a member" records the sign-up flag before
            // finishing.
            case DIALOG_EMAIl_NOTIFICATIONS:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Do you want to receive email notifications?")
                	   .setTitle("Email Notifications")
                       .setNegativeButton("No",  new DialogInterface.OnClickListener()
                           {
                               public void onClick(DialogInterface dialog, int which)
                               {
                            	   skip();
                               }        	   
                           })
                       .setNeutralButton("No, already a member", new DialogInterface.OnClickListener()
                           {
                               public void onClick(DialogInterface dialog, int which)
                               {
                            	   alreadyMember();
                               }        	   
                           })
                       .setPositiveButton("Yes", null);
                d = builder.create();
                break;
                
            case DIALOG_SIGNUP_FAIL:
                AlertDialog.Builder builderFail = new AlertDialog.Builder(this);
                builderFail.setMessage("Send did not succeed. Check your data and network connection and then try again.")
                       .setPositiveButton("OK", null);
                d = builderFail.create();
                break;
                
            // Not cancelable, so it stays up through both requests; each path that ends the
            // exchange removes it.
            case DIALOG_SIGNING_UP:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                pd.setMessage("Sending details");
    	        d = pd;
    	        break;
    	        
            case DIALOG_SIGNUP_SUCCESS:
                AlertDialog.Builder builderSuccess = new AlertDialog.Builder(this);
                builderSuccess.setMessage("Thank You for signing up")
                       .setPositiveButton("OK", new DialogInterface.OnClickListener()
                           {
                               public void onClick(DialogInterface dialog, int which)
                               {
                            	   finish();
                               }        	   
                           });
                d = builderSuccess.create();
                break;
        }
        
        return d;
    }
    
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// in android < 2.0 will call onBackPressed, 2.0+ would do that anyway
		if (!TheClubApplication.isEclairOrGreater() && 
			keyCode == KeyEvent.KEYCODE_BACK && 
			event.getRepeatCount() == 0)
		{
			// Only the first key-down of a press is handled here, so held-key repeats fall through
			// to the default handling.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
	private void hideKeyboard()
	{
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	// The soft keyboard is hidden through a window token, and any view in this window supplies
    	// it; the picker's is used here.
    	imm.hideSoftInputFromWindow(mDatePicker.getWindowToken(), 0);		
	}
	
    @Override
    public void onBackPressed()
    {
    	// Back first closes an open picker and finishes the activity only when the picker is
    	// already hidden.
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
	 * Runs after a confirmed submission: sets the flag, swaps the progress dialog for the
	 * thank-you dialog whose OK finishes the activity, and saves the entered values under
	 * "Signup_" keys.
	 */
	private void signupSuccess()
	{
		flagSignedUp();
        removeDialog(DIALOG_SIGNING_UP);
        showDialog(DIALOG_SIGNUP_SUCCESS);
        
        TheClubApplication.setStoredValue("Signup_FirstName", mFirstName.getText().toString());
        TheClubApplication.setStoredValue("Signup_LastName", mLastName.getText().toString());
        TheClubApplication.setStoredValue("Signup_Email", mEmail.getText().toString());
        TheClubApplication.setStoredValue("Signup_Birthday", mBirthday.getText().toString());
	}
	
	private void signup()
	{
		hideKeyboard();
		
		// All four text fields must be non-empty and one gender chosen; the email and birthday
		// text get no format check here.
		if (
			mFirstName.getText() == null ||
			mFirstName.getText().length() == 0 ||
			mLastName.getText() == null || 
			mLastName.getText().length() == 0 ||
			mBirthday.getText() == null ||
			mBirthday.getText().length() == 0 ||
			mEmail.getText() == null ||
			mEmail.getText().length() == 0 ||
			(mMaleButton.isSelected() == false && mFemaleButton.isSelected() == false)
			)
		{
			Toast.makeText(this, "Please fill in all the fields", Toast.LENGTH_LONG).show();
		}
		else
		{
			// The progress dialog goes up before the login request starts and remains through the
			// chained submission.
			showDialog(DIALOG_SIGNING_UP);
			loginToSilverpop();
		}
	}

	
	private String silverpopLoginBody()
	{
		// Template with two %s slots; both values are XML-escaped first so characters such as & or
		// < cannot break the envelope.
		String s = 
			"<?xml version=\"1.0\"?><Envelope><Body><Login>" +
			"<USERNAME>%s</USERNAME>" +
			"<PASSWORD>%s</PASSWORD>" +
			"</Login></Body></Envelope>";
		return String.format(s, xmlEncode("YOUR_SILVERPOP_USERNAME"), xmlEncode("YOUR_SILVERPOP_PASSWORD"));		
	}
	
	private String silverpopSubmitBody()
	{
		// XmlSerializer escapes text content itself, so form values are passed unescaped here,
		// unlike the hand-built login body.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try 
		{
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Envelope");
				serializer.startTag("", "Body");
					serializer.startTag("", "AddRecipient");
						serializer.startTag("", "LIST_ID");
							serializer.text("752703");
						serializer.endTag("", "LIST_ID");
						serializer.startTag("", "CREATED_FROM");
							serializer.text("1");
						serializer.endTag("", "CREATED_FROM");
						// Email
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("EMAIL");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text(mEmail.getText().toString());
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// First Name
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("First Name");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text(mFirstName.getText().toString());
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Last Name
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Last Name");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text(mLastName.getText().toString());
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Male
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Male");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								// Selected sends "TRUE", otherwise "false", so a female selection
								// also maps to "false".
								serializer.text(mMaleButton.isSelected() ? "TRUE" : "false");
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Birthdate
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Birthdate");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text(mBirthday.getText().toString());
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// MalL
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("MalL");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text(mVenue.getVenueName());
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Mall ID
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Mall ID");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text("0");
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Origin
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Origin");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text("Web entry");
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
						// Program Origin
						serializer.startTag("", "COLUMN");
							serializer.startTag("", "NAME");
								serializer.text("Program Origin");
							serializer.endTag("", "NAME");
							serializer.startTag("", "VALUE");
								serializer.text("APP");
							serializer.endTag("", "VALUE");				
						serializer.endTag("", "COLUMN");
					serializer.endTag("", "AddRecipient");
				serializer.endTag("", "Body");
			serializer.endTag("", "Envelope");
			serializer.endDocument();
			return writer.toString();
		}
		catch (Exception ex)
		{
			// Serializer failures are rethrown unchecked, so they propagate out of
			// submitDataToSilverpop and into the success callback that called it.
			throw new RuntimeException(ex);
		}
	}
	
	private void loginToSilverpop()
	{
		// Starts the chain: posts the login envelope as text/xml with the login tag, so the
		// success callback continues with submitDataToSilverpop.
		BasicHeader header = new BasicHeader("Content-Type", "text/xml");
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask("https://api2.silverpop.com/XMLAPI", 
			"POST", 
			silverpopLoginBody());
		httpAsyncTask.setHeaders(new Header[] {header});
		httpAsyncTask.setTag(TAG_SILVERPOP_LOGIN);
		httpAsyncTask.setDelegate(this);
		httpAsyncTask.setLogging(false);
		httpAsyncTask.execute();
	}
	
	private void submitDataToSilverpop()
	{
		String body = silverpopSubmitBody();
		// The URL is the endpoint followed directly by the session encoding text from the login
		// reply, with nothing inserted between them.
		String url = String.format("%s%s", "https://api2.silverpop.com/XMLAPI", mSilverpopSessionId);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST", body);
		httpAsyncTask.setTag(TAG_SILVERPOP_SUBMIT_DATA);
		httpAsyncTask.setHeaders(new Header[]{new BasicHeader("Content-Type", "text/xml")});
		httpAsyncTask.setDelegate(this);
		httpAsyncTask.setLogging(false);
		httpAsyncTask.execute();
	}
	
	private void hideDatePicker()
	{
		mDatePicker.setVisibility(View.GONE);
	}
	
	private void skip()
	{
		finish();
	}
	
	private void flagSignedUp()
	{
		// Reached both from a confirmed submission and from the "already a member" button.
		TheClubApplication.setSignedUpForEmailNotifications(true);
	}
	
	private void alreadyMember()
	{
		flagSignedUp();
		finish();
	}
	
	private String xmlDecode(String value)
	{
		// CDATA text is returned with the 9-character "<![CDATA[" prefix and the last 3 characters
		// removed; other text has the five predefined entities replaced.
		StringBuffer decodedValue = new StringBuffer(value);
		if (decodedValue.length() >= 9 && decodedValue.substring(0, 9).equals("<![CDATA[") == true)
		{
			decodedValue.delete(0, 9);
			decodedValue.delete(decodedValue.length() - 3, decodedValue.length());
		}
		else
		{
			String replaceString = decodedValue.toString();
			
			replaceString = replaceString.replaceAll("&gt;", ">");
			replaceString = replaceString.replaceAll("&lt;", "<");
			replaceString = replaceString.replaceAll("&apos;", "'");
			replaceString = replaceString.replaceAll("&quot;", "\"");
			// &amp; is replaced last so that "&amp;lt;" decodes to "&lt;" and not further to "<".
			replaceString = replaceString.replaceAll("&amp;", "&");
			
			decodedValue = new StringBuffer(replaceString);
		}
		
		return decodedValue.toString();
	}
	
	private String xmlEncode(String value)
	{
		String replaceString = value;
		
		// & is escaped first; escaping it later would turn the & of entities already produced,
		// such as "&gt;", into "&amp;gt;".
		replaceString = replaceString.replaceAll("&", "&amp;");
		replaceString = replaceString.replaceAll(">", "&gt;");
		replaceString = replaceString.replaceAll("<", "&lt;");
		replaceString = replaceString.replaceAll("'", "&apos;");
		replaceString = replaceString.replaceAll("\"", "&quot;");
		
		return replaceString;
	}	
	
	/**
	 * Returns the text between the first "<element>" and the next "</element>" after it, or null
	 * when either tag is missing; an opening tag with attributes is not matched.
	 */
	private String simpleXmlValueFetch(String xml, String element)
	{
		String value = null;
		
		int elementValueStart = xml.indexOf(String.format("<%s>", element));
		if (elementValueStart >= 0)
		{
			int elementValueEnd = xml.indexOf(String.format("</%s>", element), elementValueStart);
			if (elementValueEnd >= 0)
			{
				// The start skips the opening tag, whose length is the name plus 2: "<SUCCESS>" is
				// 9 characters, so a tag at index 40 gives text starting at 49. Empty text is
				// returned as "" without decoding.
				value = xml.substring(element.length() + elementValueStart + 2, elementValueEnd);
				if (value.length() > 0)
				{
					value = xmlDecode(value);
				}
			}
		}
		
		return value;
	}
	
	@Override
	public void onHttpAsyncTaskSuccess(HttpAsyncTask httpRequest, String response)
	{
		boolean success = false;
		
		// SUCCESS is compared without case, so "true" and "TRUE" both count; for the login reply
		// this result is overridden below.
		String successValue = simpleXmlValueFetch(response, "SUCCESS");
		if (successValue != null && successValue.compareToIgnoreCase("true") == 0)
		{
			success = true;
		}
		
		// The tag was set as an int and comes back boxed, hence the Integer cast before switching
		// on it.
		switch ((Integer)httpRequest.getTag())
		{
			case TAG_SILVERPOP_LOGIN:
			{
				// Login success depends only on a non-empty session encoding; the submission
				// starts from here while the progress dialog stays up.
				mSilverpopSessionId = simpleXmlValueFetch(response, "SESSION_ENCODING");
				success = false;
				if (mSilverpopSessionId != null && mSilverpopSessionId.length() > 0)
				{
					success = true;
					submitDataToSilverpop();
				}
				break;
			}
			
			case TAG_SILVERPOP_SUBMIT_DATA:
			{
				// A reply containing error id 122 is treated as success and sets the sign-up flag,
				// besides the usual SUCCESS value of true.
				if (response.contains("<errorid>122</errorid>") == true)
				{
					success = true;
					flagSignedUp();
				}
				if (success == true)
				{
					signupSuccess();
				}
				break;
			}
		}

		// Any reply still unsuccessful here, from either step, replaces the progress dialog with
		// the failure dialog.
		if (success == false)
		{
            removeDialog(DIALOG_SIGNING_UP);
            showDialog(DIALOG_SIGNUP_FAIL);
		}
	}

	/**
	 * Intentionally empty; outcomes are handled in the success and fail callbacks.
	 */
	@Override
	public void onHttpAsyncTaskComplete(HttpAsyncTask httpRequest)
	{
	}

	@Override
	public void onHttpAsyncTaskFail(HttpAsyncTask httpRequest, Throwable throwable)
	{
        // A transport failure at either step ends the exchange with a toast instead of the failure
        // dialog; the form stays filled so the user can press sign up again.
        removeDialog(DIALOG_SIGNING_UP);
        Toast.makeText(this, "Could not submit this form. Please check your network connection and try again.", Toast.LENGTH_LONG).show();
	}
}
