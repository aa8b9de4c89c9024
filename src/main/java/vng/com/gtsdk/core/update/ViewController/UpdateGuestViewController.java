/*
 * Builds a form of extra guest-account fields from ExtManager.shared.extInfo, keeps each field's
 * value in that shared list as the user edits it, then validates, encrypts and posts the values.
 * The constructor sorts the list by index and adds one cell per item, choosing a plain input, a
 * date button or an autocomplete from the item's type. Text watchers and the date picker in
 * onClick write back into the same list entries. OK shows the hub and calls submitData, which
 * checks fields in list order, builds an ExtInfo with initData and passes its JSON to
 * sendDataToServer; every exit path after that hides the hub again.
 */
package vng.com.gtsdk.core.update.ViewController;

import resources.strings.StringLookup;

import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.security.GeneralSecurityException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import vng.com.gtsdk.GTLoginManager;
import vng.com.gtsdk.GTSDK;
import vng.com.gtsdk.R;
import vng.com.gtsdk.core.ViewController;
import vng.com.gtsdk.core.helper.CryptionUtil;
import vng.com.gtsdk.core.helper.RegexInputFilter;
import vng.com.gtsdk.core.helper.Utils;
import vng.com.gtsdk.core.helper.NativeKeys;
import vng.com.gtsdk.core.login.adapter.LoginListener;
import vng.com.gtsdk.core.model.ExtInfo;
import vng.com.gtsdk.core.model.ExtManager;
import vng.com.gtsdk.core.network.Request;
import vng.com.gtsdk.core.network.RequestListener;

public class UpdateGuestViewController extends ViewController implements View.OnClickListener {
	
	/**
	 * Holds the same list object as ExtManager.shared.extInfo, so edits made here are visible
	 * through ExtManager; cells find their entry by position, so the sorted order must not change
	 * after the cells are built.
	 */
	private ArrayList<ExtManager.InfoExtObject> array;
	public LoginListener listener ;

	public UpdateGuestViewController(int layoutId) {
		super(layoutId);

		LinearLayout tableLayout = view.findViewById(R.id.table);

		// A null list skips every cell, leaving only the OK and Cancel buttons; submitData would
		// then fail on array.size().
		array = ExtManager.shared.extInfo;

		if (array != null) {

			// Sorts the shared list in place, ascending by index; equal indexes compare as 0 and
			// keep their relative order because Collections.sort is stable.
			Collections.sort(array, new Comparator<ExtManager.InfoExtObject>() {
				@Override public int compare(final ExtManager.InfoExtObject object1, final ExtManager.InfoExtObject object2) {
					if (object1.index < object2.index) return -1;
					if (object1.index > object2.index) return 1;
					return 0;
				}

			} );

			// Each iteration builds one cell; the position i is the link between the cell's views
			// and its list entry.
			for(int i = 0 ; i < array.size() ; i ++) {
				View cell = Utils.createView(R.layout.gt_update_info_cell);
				cell.setTag(i);

				TextView lblTitle = cell.findViewById(R.id.lblTitle);
				lblTitle.setText(array.get(i).text);

				//Kiem tra  neu isRequired = true thi an hien chu do
				TextView lblRequired = cell.findViewById(R.id.lblRequired);
				if(array.get(i).isRequired) {
					lblRequired.setVisibility(View.VISIBLE);
				}
				else {
					lblRequired.setVisibility(View.GONE);
				}

				final EditText input = cell.findViewById(R.id.txtInput);
				// Stores position plus one as the view id, so the watchers recover the entry with
				// getId() - 1; for example, the third item gets id 3 and writes to array.get(2).
				input.setId(i+1);

				// The type is lowercased before the exact comparisons below, so a type that
				// differs only in case picks the same branch.
				String str = array.get(i).type.toLowerCase();
				// Numeric input: a number keyboard with a Done action and a 24-character cap.
				if (str.equals(StringLookup.get(503))) {
					input.setImeOptions(EditorInfo.IME_ACTION_DONE);
					input.setImeOptions(input.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					InputFilter[] numberFilters = new InputFilter[1];
					numberFilters[0] = new InputFilter.LengthFilter(24);
					input.setFilters(numberFilters);
				} else if (str.equals(StringLookup.get(504))) {
					InputFilter[] lengthFilters = new InputFilter[1];
					lengthFilters[0] = new InputFilter.LengthFilter(256);
					input.setFilters(lengthFilters);
				} else if (str.equals(StringLookup.get(508))) {
					InputFilter[] regexFilters = new InputFilter[2];
					regexFilters[0] = new RegexInputFilter(StringLookup.get(512));
					regexFilters[1] = new InputFilter.LengthFilter(24);
					input.setFilters(regexFilters);
				} else if (str.equals(StringLookup.get(507)) || str.equals(StringLookup.get(506))) {
					RelativeLayout buttonLayout = cell.findViewById(R.id.button_userinfo);
					RelativeLayout inputLayout = cell.findViewById(R.id.edittext_userinfo);
					inputLayout.setVisibility(View.GONE);
					buttonLayout.setVisibility(View.VISIBLE);
					Button btn = buttonLayout.findViewById(R.id.btnUserinfo);
					// The button id becomes the item's index rather than its position, and onClick
					// matches on that index.
					btn.setId(array.get(i).index);
					// A saved value that is neither empty nor the value of lookup 511 is read as a
					// long for display; a non-numeric value here makes Long.parseLong throw during
					// construction.
					if(!TextUtils.isEmpty(array.get(i).value) && !array.get(i).value.equalsIgnoreCase(StringLookup.get(511))){
						btn.setText(Utils.getDate(Long.parseLong(array.get(i).value)));
					}
					btn.setOnClickListener(this);
				} else if (str.equals(StringLookup.get(509)) || str.equals(StringLookup.get(505))) {
					RelativeLayout autoCompleteLayout = cell.findViewById(R.id.autocomplete_userinfo);
					RelativeLayout editTextLayout = cell.findViewById(R.id.edittext_userinfo);
					editTextLayout.setVisibility(View.GONE);
					autoCompleteLayout.setVisibility(View.VISIBLE);

					AutoCompleteTextView countryText = autoCompleteLayout.findViewById(R.id.autocomplete_country);
					countryText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					countryText.setImeOptions(countryText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
					InputFilter[] countryFilters = new InputFilter[2];
					countryFilters[0] = new RegexInputFilter(StringLookup.get(510));
					countryFilters[1] = new InputFilter.LengthFilter(256);
					countryText.setFilters(countryFilters);
					countryText.setText(array.get(i).value);

					final String[] countries = Utils.getActivity().getResources().getStringArray(R.array.countries_array);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(Utils.getActivity(), R.layout.gt_text_custom_view, countries);
					countryText.setAdapter(adapter);

					countryText.setOnClickListener(this);

					// The hidden EditText's id still provides the position, so typing in the
					// autocomplete writes the trimmed text into the same list entry.
					countryText.addTextChangedListener(new TextWatcher() {

						@Override
						public void afterTextChanged(Editable s) {
							array.get(input.getId() - 1).value = s.toString().trim();
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start,
													  int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start,
												  int before, int count) {
							if (s.toString().equals("")) {
							}

						}
					});
				}
				// Every cell's EditText gets this watcher, including ones hidden by the date and
				// autocomplete branches; values are stored trimmed.
				input.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
						array.get(input.getId() - 1).value = s.toString().trim();
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {

					}
				});

				tableLayout.addView(cell);
			}
		}

		//Set Button OK
        Button btnOK = view.findViewById(R.id.btnOK);
        btnOK.setText(R.string.button_ok);
		// The hub is shown before validation, so each early return in submitData must hide it
		// again.
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GTSDK.shared.showHub();
				submitData();
			}
		});

		//Set Button Cancel

		Button btnCancel = view.findViewById(R.id.btnCancel);
		btnCancel.setText(R.string.button_cancel);
		// Goes back to the protect-guest form without saving anything entered here.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GTLoginManager.showProtectGuestForm(true);
			}
		});

		Display display = Utils.getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		// A fixed pixel height. For example, mdpi (density 1.0) gives 80 px, hdpi (1.5) gives
		// 240 px, and xhdpi (2.0) falls to the default case and gives 440 px.
		int densityDpi = outMetrics.densityDpi;
		int height = 0;
		switch(densityDpi)
		{
			case DisplayMetrics.DENSITY_LOW: //ldpi (120dpi)
				height = (int) (40*outMetrics.density);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:  // mdpi (160 dpi)
				height = (int) (80*outMetrics.density);
				break;
			case DisplayMetrics.DENSITY_HIGH:  //hdpi (240 dpi)
				height = (int) (160*outMetrics.density);
				break;
			default:
				height = (int) (220*outMetrics.density);
				break;
		}
		// The scroll view and the main layout get the same height, with the scroll view placed
		// below the header.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
		params.addRule(RelativeLayout.BELOW, R.id.header);
		ScrollView scrollView = view.findViewById(R.id.scrollview_content);
		scrollView.setLayoutParams(params);

		RelativeLayout mainLayout = view.findViewById(R.id.main_layout);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
	}

	/**
	 * Returns true only if the whole input matches pattern 513; used for both the address and the
	 * poi fields.
	 */
	private boolean checkAddress(String input)
	{
		String pattern = StringLookup.get(513);
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}

	/**
	 * Whole-string match against pattern 514; used for the id field before its length check.
	 */
	private boolean checkCMND(String input)
	{
		String pattern = StringLookup.get(514);
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}

	/**
	 * Whole-string match against pattern 515; used for the name field.
	 */
	private boolean checkName(String input)
	{
		String pattern = StringLookup.get(515);
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(input);
		return m.matches();
	}

	/**
	 * Copies field values into an ExtInfo by matching each item's type case-insensitively; if two
	 * items share a type, the later one in sorted order wins. The two date fields take the
	 * already-converted seconds passed in, not their string values.
	 */
	private ExtInfo initData(long dob, long doi) {
		ExtInfo userData = new ExtInfo();

		for(int i = 0 ; i < array.size() ; i ++) {
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(516))) {
				userData.name = array.get(i).value;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(517))) {
				userData.phone = array.get(i).value;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(518))) {
				userData.ppID = array.get(i).value;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(519))) {
				userData.email = array.get(i).value;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(520))) {
				userData.dateOfBirth = dob;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(521))) {
				userData.ppDateOfIssue = doi;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(522))) {
				userData.address = array.get(i).value;
			}
			if (array.get(i).type.equalsIgnoreCase(StringLookup.get(523))) {
				userData.ppPlaceOfIssue = array.get(i).value;
			}
		}
		return userData;

	}
	
	/**
	 * True only when the looked-up marker appears after the first character; a marker at position
	 * 0, or none at all, gives false.
	 */
	private boolean isDateValue(String input) {
		return input.indexOf(StringLookup.get(524)) > 0;
	}



	/**
	 * Encrypts the JSON, then posts it with the game id, user id, session id and timestamp. If
	 * encryption throws, cipher stays empty and the request is still sent.
	 */
	private void sendDataToServer(String data) {

		String userId = "";
		String sessionId = "";
		String cipher = "";
		try {
			cipher = CryptionUtil.encrypt(StringLookup.get(525), data);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}

		String timeStamp = Utils.getTimeStamp();

		// Missing user info or empty ids leave userId and sessionId as empty strings, and those
		// empty strings are still sent and signed.
		if (GTSDK.currentUserInfo() != null) {
			String gtUserID = GTSDK.currentUserInfo().userId;
			if (!TextUtils.isEmpty(gtUserID)) {
				userId = gtUserID;
			}
			if (!TextUtils.isEmpty(GTSDK.currentUserInfo().sessionId)) {
				sessionId = GTSDK.currentUserInfo().sessionId;
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		String gameid = GTSDK.shared.gameInfo.gameID;
		params.put(StringLookup.get(526), gameid);
		params.put(StringLookup.get(527), userId);
		params.put(StringLookup.get(528), sessionId);
		params.put(StringLookup.get(529), cipher);
		params.put(StringLookup.get(530), timeStamp);
		// The same five values already put in params, in this order, go into NativeKeys.buildKey,
		// and its result is sent alongside them.
		String signature = NativeKeys.buildKey(new String[]{GTSDK.shared.gameInfo.gameID, userId, sessionId, cipher, timeStamp});
		params.put(StringLookup.get(531), signature);

		Request.post(Utils.getUserURL() + StringLookup.get(532), params, new RequestListener(){
			@Override
			public void success(JSONObject jsonData) {
				try {
					// A value of 1 in the response field counts as success and returns to the
					// protect-guest form; any other value shows the input-error alert, and a
					// missing field throws JSONException and shows the connection-error alert.
					if(jsonData.getInt(StringLookup.get(633)) == 1){

						GTLoginManager.showProtectGuestForm(true);

					} else  {
                        Utils.showAlert(Utils.getString(R.string.mess_error_input));
					}
					GTSDK.shared.hideHud();
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showAlert(Utils.getString(R.string.mess_error_connection));
					GTSDK.shared.hideHud();
				}

			}

			@Override
			public void fail(Error error) {
				Utils.showAlert(Utils.getString(R.string.mess_error_connection));
				GTSDK.shared.hideHud();

			}

		});
	}
	
	
	/**
	 * Walks the sorted list once and stops at the first failing item with an alert naming that
	 * item's title. For each item it checks, in order: required and empty, then the email format,
	 * the id regex and minimum length 7, phone minimum length 8, the name regex, the address and
	 * poi regex, and finally date parsing.
	 */
	private void submitData() {

		long dob = 0;
		long doi = 0;
		String dobStr = "";
		String doiStr = "";

		for(int i = 0 ; i < array.size() ; i ++) {
			if (array.get(i).isRequired) {
				if (TextUtils.isEmpty(array.get(i).value)) {
					Utils.showAlert(Utils.getString(R.string.mess_updateinfo_emptyvalue, array.get(i).text.trim()));
					GTSDK.shared.hideHud();
					return;
				}
			}
			// The email check runs only when a value is present; Utils.checkEmail returns null
			// when it accepts the value, and otherwise returns the text to show.
			if (!TextUtils.isEmpty(array.get(i).value)) {
				if (array.get(i).type.equalsIgnoreCase("email")) {
					String result = Utils.checkEmail(array.get(i).value);
					if(result != null) {
						Utils.showAlert(result);
						GTSDK.shared.hideHud();
						return;
					}
				}
			}
			if(array.get(i).type.equalsIgnoreCase("id") ) {
				if (!TextUtils.isEmpty(array.get(i).value.trim())) {
					if (!checkCMND(array.get(i).value.trim())) {
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidtextcharacter, array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}

			if(array.get(i).type.equalsIgnoreCase("id")) {
				if(!TextUtils.isEmpty(array.get(i).value.trim())) {
					// The length is taken from the untrimmed value; for example, an id of "123456"
					// has length 6 and is rejected with the 7-character message.
					if(array.get(i).value.length() < 7){
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidvalue_7, array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}

			if(array.get(i).type.equalsIgnoreCase("phone")) {
				if (!TextUtils.isEmpty(array.get(i).value.trim())) {
					// For example, "1234567" has length 7 and is rejected with the 8-character
					// message, while "12345678" passes.
					if (array.get(i).value.length() < 8) {
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidvalue_8, array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}
			if(array.get(i).type.equalsIgnoreCase("name")) {
				if (!TextUtils.isEmpty(array.get(i).value.trim())) {
					if (!checkName(array.get(i).value.trim())) {
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidspecialtext, array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}
			if(array.get(i).type.trim().equalsIgnoreCase("address")) {
				if(!TextUtils.isEmpty(array.get(i).value.trim())){
					if(!checkAddress(array.get(i).value.trim())) {
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidtextcharacter,array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}
			if(array.get(i).type.trim().equalsIgnoreCase("poi")) {
				if(!TextUtils.isEmpty(array.get(i).value.trim())){
					if(!checkAddress(array.get(i).value.trim())) {
						Utils.showAlert(Utils.getString(R.string.mess_updateinfo_invalidtextcharacter,array.get(i).text.trim()));
						GTSDK.shared.hideHud();
						return;
					}
				}
			}
			// A date must contain the marker checked by isDateValue. It is then parsed as
			// dd/MM/yyyy in the default time zone and kept as epoch seconds: "01/01/2000" becomes
			// midnight of that day divided by 1000.
			if (array.get(i).type.equalsIgnoreCase("dob") && !TextUtils.isEmpty(array.get(i).value)) {
				dobStr = array.get(i).text;
				if (!isDateValue(array.get(i).value)) {
					Utils.showAlert(Utils.getString(R.string.mess_updateinfo_emptyvalue, array.get(i).text.trim()));
					GTSDK.shared.hideHud();
					return;
				} else {
					if (!dobStr.equalsIgnoreCase("0")) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
						Date date = null;
						try {
							date = formatter.parse(array.get(i).value);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						dob = date.getTime() / 1000;
					} else {
						dob = 0;
					}
				}
			} else if (array.get(i).type.equalsIgnoreCase("doi") && !TextUtils.isEmpty(array.get(i).value)) {
				doiStr = array.get(i).text;
				if (!isDateValue(array.get(i).value)) {
					Utils.showAlert(Utils.getString(R.string.mess_updateinfo_emptyvalue, array.get(i).text.trim()));
					GTSDK.shared.hideHud();
					return;
				} else{
					if (!array.get(i).value.equalsIgnoreCase("0") ) {
						SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
						Date date = null;
						try {
							date = formatter.parse(array.get(i).value);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						doi = date.getTime() / 1000;
					} else {
						doi = 0;
					}
				}
			}
			// Checked after every item, so it fires as soon as both dates are set and the birth
			// date is not earlier than the issue date; a zero for either date skips the
			// comparison.
			if (dob >= doi && dob !=0 && doi != 0) {
				Utils.showAlert(Utils.getString(R.string.mess_updateinfo_comparevalue, doiStr, dobStr));
				GTSDK.shared.hideHud();
				return;
			}
		}

		// Reached only when every item passed, so the dob and doi seconds reflect the last
		// matching items in the list.
		ExtInfo data = initData(dob,doi);

		sendDataToServer(data.jsonStr());
	}


	/**
	 * Handles clicks from the date buttons and the autocomplete fields. Only a view whose id
	 * equals an item's index opens the picker, and only if that item's type is one of the three
	 * date types.
	 */
	@Override public void onClick(View v) {
		v.setFocusable(true);
		int valueID = v.getId();
		if(valueID != 0){
			for(int i =0 ; i < array.size() ; i ++) {
				if (valueID == array.get(i).index) {
					if (array.get(i).type.equalsIgnoreCase(StringLookup.get(533)) || array.get(i).type.equalsIgnoreCase(StringLookup.get(534)) || array.get(i).type.equalsIgnoreCase(StringLookup.get(535))) {
						// The picker opens on today's date, and the max-date limit below keeps
						// today from being chosen.
						final Calendar calendar = Calendar.getInstance();
						DatePickerDialog dialog = new DatePickerDialog(Utils.getActivity(), new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

								Calendar pickedDate = Calendar.getInstance();
								pickedDate.set(year, monthOfYear, dayOfMonth);

								// The picked date is formatted with pattern 933 in the US locale
								// and is written both to the button and to the list entry.
								Button btn = v.findViewById(v.getId());
								SimpleDateFormat sdf = new SimpleDateFormat(StringLookup.get(933), Locale.US);
								btn.setText(sdf.format(pickedDate.getTime()));
								// The list entry is found from the button id minus one, and that
								// id was set to the item's index in the constructor.
								array.get(btn.getId() - 1).value = sdf.format(pickedDate.getTime());
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
						dialog.setTitle(array.get(i).text);
						// Max date is now minus one day, so today and later cannot be picked.
						dialog.getDatePicker().setMaxDate(System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS);
						dialog.show();
					}
				}
			}
		}
	}

	/**
	 * Sets the screen title text; the field labels come from the list data in the constructor, not
	 * from resources.
	 */
	@Override
	protected void setupLocalizable()
	{
		TextView title = this.view.findViewById(R.id.lblTitle);
		title.setText(R.string.screen_update_info);			
	}
}
