/*
 * Collects feedback text, plus an optional name and contact, and sends it as query parameters of a
 * GET request through a static OkHttp client, with FeedbackCallback handling the response. It can
 * also pass the same text to a share chooser. onCreateView creates the views and listeners and
 * builds shareIntent, and the send click uses all of these. When the contact field gains focus
 * while empty, an account picker is started with request code 11, and onActivityResult writes the
 * chosen account name back into that field. The reply checkbox shows or hides the name and contact
 * rows, which start hidden.
 */
package com.obvarex.android.libcommonsv7;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.AccountPicker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.storelinks.FeedbackCallback;
import app.storelinks.TextSanitizer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class FeedbackFragment extends Fragment {

	public FragmentActivity activity;
	public EditText feedbackEdit;
	public EditText nameEdit;
	public EditText contactEdit;
	public Button sendButton;
	public CheckBox shareCheckBox;
	public View rootView;

	public InputMethodManager inputMethodManager;

	public Intent shareIntent;


	/**
	 * Static, so every instance of this fragment shares one client and its connection pool.
	 */
	public static final OkHttpClient httpClient = new OkHttpClient();


	public FeedbackFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString("param1");
			String mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result of the account picker started on contact focus
		if(requestCode==11
				&& resultCode==Activity.RESULT_OK) {
			// "authAccount" is the account-name extra that AccountManager uses, and the account
			// picker returns it.
			String accountName =data.getStringExtra("authAccount");
			contactEdit.setText(accountName);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

		activity = getActivity();

		inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		nameEdit = (EditText)rootView.findViewById(R.id.etName);
		contactEdit = (EditText)rootView.findViewById(R.id.etContact);
		feedbackEdit = (EditText)rootView.findViewById(R.id.etFeedback);
		sendButton = (Button)rootView.findViewById(R.id.btnSend);
		CheckBox replyCheckBox = (CheckBox)rootView.findViewById(R.id.cbxReply);
		shareCheckBox = (CheckBox)rootView.findViewById(R.id.cbxShare);

		// Name and contact rows start hidden; the reply checkbox listener below is the only code
		// that shows them.
		shareCheckBox.setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.tlContact).setVisibility(View.GONE);
		rootView.findViewById(R.id.tlName).setVisibility(View.GONE);

		sendButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				String nameString = TextSanitizer.sanitize(nameEdit.getText().toString());
				String contactString = TextSanitizer.sanitize(contactEdit.getText().toString());
				String feedbackString = TextSanitizer.sanitize(feedbackEdit.getText().toString());

				// The check runs on the sanitized text, so input that TextSanitizer reduces to ""
				// counts as empty. In that case the button stays enabled and the user can try
				// again.
				if("".equals(feedbackString)) {
					Toast.makeText(activity, R.string.emptyFeedback, Toast.LENGTH_SHORT).show();
					feedbackEdit.requestFocus();
				} else {
					// Disabled before the request is queued, so repeated taps cannot send twice.
					// No code in this class enables it again.
					sendButton.setEnabled(false);

					//Close virtual keyboard.
					View view = activity.getCurrentFocus();
					if (view != null) {
						inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}

					// The query is appended in a fixed order: ap, v, im, fp, then nm, p and fb.
					StringBuilder sbr = new StringBuilder(1000);

					// The PREF_FEEDBACK_URL setting replaces the feedback server's address.
					sbr.append(androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)
							.getString("PREF_FEEDBACK_URL", "https://www.feedback.example"));
					sbr.append("/z3/jsp2/androidFeedback.jsp");
					sbr.append("?ap=");
					sbr.append(getString(R.string.app_name_en));
					sbr.append("&v=");
					sbr.append(getString(R.string.app_version));
					sbr.append("&im=");
					String imei = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);//padded or cut to 16 characters
					// Pads or cuts the id to exactly 16 characters and uppercases it. For example,
					// "abc" becomes "ABC0000000000000". A null id is appended as "null", which
					// gives "NULL000000000000".
					sbr.append((imei+"0000000000000000").substring(0, 16).toUpperCase(Locale.US));
					sbr.append("&fp=");
					sbr.append(Build.FINGERPRINT);

					try {
						sbr.append("&nm=");
						// URLEncoder turns user text into form encoding, so "a b&c" becomes
						// "a+b%26c" and cannot break the & separators. Name and contact are sent
						// even when their rows are hidden.
						sbr.append(URLEncoder.encode(nameString,"UTF-8"));
						sbr.append("&p=");
						sbr.append(URLEncoder.encode(contactString,"UTF-8"));
						sbr.append("&fb=");
						sbr.append(URLEncoder.encode(feedbackString, "UTF-8"));

						Log.d("libCommonsv7", sbr.toString());


						Request.Builder builder = new Request.Builder();
						builder.url(sbr.toString());
						final Request request = builder.build();
						// enqueue returns at once and runs the call on OkHttp's own threads, so
						// the click handler does not wait for the server.
						httpClient.newCall(request).enqueue(new FeedbackCallback(FeedbackFragment.this));
					} catch (UnsupportedEncodingException e) {
						Log.e("libCommonsv7", "UnsupportedEncodingException", e);
					}


					// Independent of the network request: the text is shared whether or not
					// sending succeeds.
					if(shareCheckBox.isChecked()) {
						//lets the user pick an app to share the feedback text with
						String title = activity.getString(R.string.share);
						StringBuilder feedback = new StringBuilder("[");
						feedback.append(activity.getString(R.string.app_name));
						feedback.append("]");
						feedback.append(feedbackString);
						// The text is the app name in brackets followed directly by the feedback,
						// as in "[MyApp]great app". putExtra replaces the previous text on each
						// send, because shareIntent is reused.
						shareIntent.putExtra(Intent.EXTRA_TEXT, feedback.toString());

						// Create intent to show chooser
						Intent chooser = Intent.createChooser(shareIntent, title);

						startActivity(chooser);
					}
				}
			}
		});

		replyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Fires only on change, so the initial hidden state comes from the two
				// setVisibility calls before the listeners are set.
				if(isChecked) {//reply
					rootView.findViewById(R.id.tlContact).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.tlName).setVisibility(View.VISIBLE);
				} else {
					rootView.findViewById(R.id.tlContact).setVisibility(View.GONE);
					rootView.findViewById(R.id.tlName).setVisibility(View.GONE);
				}
			}

		});
		
		contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if(hasFocus) {
					// get the input string
					String str = ((EditText)view).getText().toString();
					// The picker opens only when the field is empty, so a user who has already
					// typed or picked an address is not interrupted on later focus changes.
					if (str.length() == 0) {
						try {
							Intent intent = AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
									.setAllowableAccountsTypes(java.util.Collections.singletonList("com.google")).build());
							startActivityForResult(intent, 11);
						} catch (ActivityNotFoundException e) {
							Log.d("libCommonsv7", "ActivityNotFoundException", e);
						}
					}
				}
				
			}
			
		});

		// share
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		return rootView;
	}
}
