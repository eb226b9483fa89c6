/*
 * Lets the user edit a profile address: a free-text address plus a country, state and city chosen
 * from drop-down lists loaded from the server. onCreateView binds the views, requests the country
 * list and fills the fields from the NewProfileData held by QuavodorApplication. Each list reply
 * arrives in onAPIResponse under its request tag and is bound to an adapter, and a pick comes back
 * through the InterfaceGetValue methods, which record the name and id and request the next level
 * down. A state level is shown only for India (by name, or by country id 1); other countries go
 * straight from country to cities. The save button's touch handler validates the fields, merges
 * picked ids with stored ones and sends an update, and the success reply writes the names back to
 * the shared profile and finishes the activity.
 */
package com.quavodor.modules.user_profile.user.controller.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.Adapters.CityAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.CountryAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.StateAdapter;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.quavodor.modules.user_profile.user.util.CustomTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Acts as its own listener twice over: as OnAPIResponseListener for every request it starts, told
 * apart by the tag string, and as InterfaceGetValue handed to the three adapters so that picks
 * land in getCountry, getState and getCity.
 */
public class UpdateAddressFragment extends Fragment implements OnAPIResponseListener,InterfaceGetValue {

	private ImageView mCrossImageView;
	private Button mSaveBtn;
	/**
	 * Country, state and city entry fields; the state field is hidden whenever the chosen country
	 * is not India, leaving the city field directly under the country.
	 */
	private AutoCompleteTextView mUpdateUserCountry=null,mUpdateUserState, mUpdateUserCity;
	private EditText et_address_username_edit_textView;
	/**
	 * Starts as an empty string rather than null so that the equals calls in getCities and the
	 * state touch listener don't throw before a country is known.
	 */
	private String UserSelectedCountry="";
	private String UserSelectedState;
	private String UserSelectedCity;
	private String UserAddress;
	/**
	 * UserAddress, UserCity, UserState and UserCountry hold the values read from the shared
	 * profile when the view is built, before the user changes anything.
	 */
	private String UserCity;
	private String UserState;
	private String UserCountry;
	private String mUserFilledAddress;
	/**
	 * Ids of the entries picked in this session, kept as strings; null means nothing was picked at
	 * that level, and the fetch and save code then falls back to the matching id stored in
	 * NewProfileData.
	 */
	private String mUserSelectedCountryId;
	private String mUserSelectedStateId;
	private String mUserSelectedCityId;

	private int themeColor;
	
	/**
	 * Rebuilt from each list reply and set to null by getCountry and getState, so a null or empty
	 * adapter makes the touch listeners fetch the list again instead of showing a stale one.
	 */
	CountryAdapter countryAdapter ;
	StateAdapter stateAdapter ;
	CityAdapter cityAdapter ;
	
	public static Fragment newInstance() {
		return new UpdateAddressFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The third argument false keeps the inflater from attaching the layout to container,
		// since the fragment system adds the returned view itself.
		View view = inflater
				.inflate(R.layout.update_your_address, container, false);		
       
		// InitializeUI must run first: getCountryList's reply, getInitValues and the listeners all
		// use the view fields it assigns.
		InitializeUI(view);
		// Only starts the request; the list is bound later, when onAPIResponse receives the
		// GET_COUNTRIES tag.
		getCountryList();
		getInitValues();
		setActivityOnClickListeners();
		
		return view;
	}

	/*getting all the parameters which were previously set*/
	private void getInitValues() {
		UserAddress = QuavodorApplication.getInstance().getNewProfileData().getAddress();
		UserCity = QuavodorApplication.getInstance().getNewProfileData().getCityName();
		UserState = QuavodorApplication.getInstance().getNewProfileData().getStateName();
		
		UserCountry = QuavodorApplication.getInstance().getNewProfileData().getCountryName();
		
		
		// Decides the initial layout from the stored country name alone: India shows the state
		// field, any other value, including an empty one, hides it and shows the city field.
		if(!TextUtils.isEmpty(UserCountry) && UserCountry.equalsIgnoreCase("India")){
			mUpdateUserState.setVisibility(View.VISIBLE);
		}else{
			mUpdateUserState.setVisibility(View.GONE);
			mUpdateUserCity.setVisibility(View.VISIBLE);
		}
		
		
		
		

		if (!TextUtils.isEmpty(UserCountry)) {
			mUpdateUserCountry.setText(UserCountry);
			UserSelectedCountry = UserCountry;
			// Puts the cursor after the last character of the prefilled text; the same is done for
			// state and city below.
			mUpdateUserCountry.setSelection(UserCountry.length());
		}
		// An empty stored state or city leaves its field blank and shows the prompt text as a hint
		// instead.
		if (!TextUtils.isEmpty(UserState)) {
			mUpdateUserState.setText(UserState);
			mUpdateUserState.setSelection(UserState.length());
		} else {
			mUpdateUserState.setHint("Select State");
		}
		if (!TextUtils.isEmpty(UserCity)) {
			mUpdateUserCity.setText(UserCity);
			mUpdateUserCity.setSelection(UserCity.length());
		} else {
			mUpdateUserCity.setHint("Select City");
		}
		if (!TextUtils.isEmpty(UserAddress)) {
			et_address_username_edit_textView.setText(UserAddress);
		}
		// The address field is made visible and editable whether or not a stored address was
		// found.
		et_address_username_edit_textView.setVisibility(View.VISIBLE);
		et_address_username_edit_textView.setFocusableInTouchMode(true);
		et_address_username_edit_textView.setBackgroundResource(R.drawable.textfield_focused_holo_dark);
			

	}

	/*getting the country List*/
	private void getCountryList() {

		// The reply returns through this fragment's onAPIResponse with the tag given here, which
		// is how the three list requests are told apart.
		UserManager userManager = new UserManager(new UserParser(), this);
		userManager.getCountriesList("GET_COUNTRIES");

	}

	private void InitializeUI(View view) {
		mCrossImageView = (ImageView) view.findViewById(R.id.image_view);
		mUpdateUserCountry = (AutoCompleteTextView) view
				.findViewById(R.id.s_profileupdate_country);
		mUpdateUserState = (AutoCompleteTextView) view
				.findViewById(R.id.s_profileupdate_state);
		mUpdateUserCity = (AutoCompleteTextView) view
				.findViewById(R.id.s_profileupdate_city);
		et_address_username_edit_textView=(EditText)view.findViewById(R.id.address_username_edit_textView);
		// getInitValues runs after this method and sets the stored address again when there is
		// one.
		et_address_username_edit_textView.setText(UserAddress);
		mSaveBtn = (Button) view
				.findViewById(R.id.btn_save);
		
		
	}

	@Override
	public void onAPIResponse(AppData appData, String requestTag) {

		// A reply can arrive after the fragment has left its activity; returning here keeps the
		// BaseActivity casts below from working on null.
		if (getActivity() == null) {
			return;
		}
		((BaseActivity) getActivity()).hideProgressDialog();
		// Every reply re-enables the save button, list replies included, since saving disables it
		// while a request is in flight.
		mSaveBtn.setEnabled(true);
		if (appData != null) {
			// A failed reply of any tag goes to the activity's common error handling in the outer
			// else; a null appData is dropped without a message.
			if (appData.isSucceeded()) {
				if(requestTag.equals("UPDATE_USER_PROFILE_TAG")){
					
					// UserSelectedState and UserSelectedCity are set to null by getCountry and
					// only refilled by getState and getCity; a name not picked since then keeps
					// the one the reply filled in.
					NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
					if(!TextUtils.isEmpty(UserSelectedCity)) newProfileData.setCityName(UserSelectedCity);
					if(!TextUtils.isEmpty(UserSelectedState)) newProfileData.setStateName(UserSelectedState);
					if(!TextUtils.isEmpty(UserSelectedCountry)) newProfileData.setCountryName(UserSelectedCountry);
					try {
						// Any exception from storing the profile is only printed, so the toast and
						// the closing of the activity still happen.
						new AuthManager().updateUserProfile(newProfileData);
					} catch (Exception e) {
						e.printStackTrace();
					}
					QuavodorApplication.getInstance().setNewProfileData(newProfileData);
					Toast.makeText(getActivity(), "Profile updated successfully", Toast.LENGTH_LONG).show();
					((BaseActivity)getActivity()).finish();
				}else if (requestTag.equals("GET_COUNTRIES")) {
					
					if(appData!=null){
						if (appData.isSucceeded()) {

							// The reply data is cast to a list of Place without a check; the list
							// request and its parser decide what getData holds.
							setcountryList((List<Place>) appData.getData());
						}else{
							((BaseActivity) getActivity()).handleCommonErrors(appData);
						}
					}
					
				}
				else if(requestTag.equals("GET_STATES")){
					if (appData.isSucceeded()) {
						setStateList((List<Place>) appData.getData());
					}else{
						((BaseActivity) getActivity()).handleCommonErrors(appData);
					}
				}else if(requestTag.equals("GET_CITIES")){
					if (appData.isSucceeded()) {
						setCityList((List<Place>) appData.getData());
					}else{
						((BaseActivity) getActivity()).handleCommonErrors(appData);
					}
				}

			} else {
				((BaseActivity) getActivity()).handleCommonErrors(appData);
			}
		}

	}

	@Override
	public void onInternalServerError(String errorMsg, String requestTag) {
		
		// Runs even when the fragment is detached, because the button is a field of the fragment;
		// the dialog and toast need the activity and are skipped without it.
		mSaveBtn.setEnabled(true);
		if (getActivity() != null) {
			((BaseActivity) getActivity()).hideProgressDialog();
			((BaseActivity) getActivity()).showShortToast(errorMsg);
		}

	}

	@Override
	public void onAPIParsingException(JSONException error, String requestTag) {
		
		// Same handling as a server error, with the parsing exception's text shown as the message.
		mSaveBtn.setEnabled(true);
		if (getActivity() != null) {
			((BaseActivity) getActivity()).hideProgressDialog();
			((BaseActivity) getActivity()).showShortToast(error.toString());
		}

	}
	public void setcountryList(List<Place> listOfCountries) {
        // The fragment is passed as the listener argument; the adapter's picks are handled by
        // getCountry below.
        countryAdapter = new CountryAdapter(getActivity(),R.layout.e_spinner_item, listOfCountries, this);/*this is for context to ineterface*/
        mUpdateUserCountry.setAdapter(countryAdapter);
         countryAdapter.setNotifyOnChange(true);
         // Opens the list at once so the user sees the choices as soon as they arrive; the state
         // and city setters below do the same.
         mUpdateUserCountry.showDropDown();
    }
	
	public void setStateList(List<Place> listOfCountries) {
 
 
		 // Choices from this adapter are handled by getState.
		 stateAdapter = new StateAdapter(getActivity(),R.layout.e_spinner_item, listOfCountries, this);/*this is for context to ineterface*/
		 mUpdateUserState.setAdapter(stateAdapter);
         stateAdapter.setNotifyOnChange(true);
         mUpdateUserState.showDropDown();
 }
	
	public void setCityList(List<Place> listOfCountries) {
		 // Choices from this adapter are handled by getCity.
		 cityAdapter = new CityAdapter(getActivity(),R.layout.e_spinner_item, listOfCountries, this);/*this is for context to ineterface*/
		 mUpdateUserCity.setAdapter(cityAdapter);
         cityAdapter.setNotifyOnChange(true);
         mUpdateUserCity.showDropDown();
 }

	@Override
	public void getCountry(String country_id,String country) {
		this.mUserSelectedCountryId = country_id;
		UserSelectedCountry = country;
		mUpdateUserCountry.setText(country);
		mUpdateUserCountry.setSelection(country.length());
		mUpdateUserCountry.dismissDropDown();
		stateAdapter=null;
		cityAdapter = null;
		
		
		// The && binds tighter than ||, so the state level is used when the id is non-empty and
		// equals "1", or when the name is India in any case; for example id "7" with name "France"
		// takes the else branch.
		if(!TextUtils.isEmpty(mUserSelectedCountryId) && mUserSelectedCountryId.equalsIgnoreCase("1") || UserSelectedCountry.equalsIgnoreCase("India")){
			mUpdateUserState.setEnabled(true);
			mUpdateUserState.setVisibility(View.VISIBLE);
			// Under India the city field stays disabled until a state is picked, since getState
			// enables it.
			mUpdateUserCity.setEnabled(false);
			mUpdateUserState.requestFocus();
			mUpdateUserState.setCursorVisible(true);
			getStates();
		}else{
			mUpdateUserState.setVisibility(View.GONE);
			mUpdateUserCity.setEnabled(true);
			mUpdateUserCity.setVisibility(View.VISIBLE);
			mUpdateUserCity.requestFocus();
			mUpdateUserCity.setCursorVisible(true);
			getCities();
		}
		
		// Clears any earlier state and city text and leaves both names and both ids null, so a
		// save that follows without new picks falls back to the stored ids.
		mUpdateUserState.setHint("Select State");
		mUpdateUserCity.setHint("Select City");
		mUpdateUserCity.setText("");
		mUpdateUserState.setText("");
		UserSelectedState = "Select State";
		UserSelectedCity = "Select City";
		mUserSelectedCityId=null;
		mUserSelectedStateId = null;
		UserSelectedCity = null;
		UserSelectedState = null;

	}

	@Override
	public void getState(String state_id,String state) {
		mUserSelectedStateId = state_id;
		UserSelectedState = state;
		mUpdateUserState.setText(state);
		mUpdateUserState.setSelection(state.length());
		mUpdateUserState.dismissDropDown();

		cityAdapter = null;
		mUpdateUserCity.setHint("Select City");
		mUpdateUserCity.setText("");
		mUpdateUserCity.requestFocus();
		mUpdateUserCity.setCursorVisible(true);
		mUpdateUserCity.setEnabled(true);
		mUpdateUserCity.setClickable(true);
		getCities();
		
	}

	@Override
	public void getCity(String city_id,String city) {
		 UserSelectedCity = city;
		 mUserSelectedCityId = city_id;
		 mUpdateUserCity.setText(city);
		 mUpdateUserCity.setSelection(city.length());
		 mUpdateUserCity.dismissDropDown();
		 
	}
	
	/**
	 * Chooses the key of the city request: the state id for India, the country id otherwise.
	 */
	private void getCities(){
		String mUserSelectedCountry = mUserSelectedCountryId;
		if(mUserSelectedCountry==null){
			// The stored integer id is turned into a string by concatenation, for example 12
			// becomes "12", and Utils.parseInt below receives it with 0 as its second argument.
			mUserSelectedCountry = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()+"";
		}
		String mUserSelectedState = mUserSelectedStateId;
		 if(mUserSelectedState==null){
			 mUserSelectedState = QuavodorApplication.getInstance().getNewProfileData().getMnStateId()+"";
			}
		// The exact, case-sensitive name India is what picks the state-keyed request; with country
		// "France" picked as id "7" the call becomes getCitiesList("GET_CITIES", parseInt("7", 0),
		// "France").
		if(UserSelectedCountry.equals("India")){
			UserManager userManager = new UserManager(new UserParser(mUserSelectedState,UserSelectedCountry), this);
			userManager.getCitiesList("GET_CITIES",Utils.parseInt(mUserSelectedState, 0),UserSelectedCountry);
		}else{
			 
			 UserManager userManager = new UserManager(new UserParser(mUserSelectedCountry,UserSelectedCountry), this);
			 userManager.getCitiesList("GET_CITIES",Utils.parseInt(mUserSelectedCountry, 0),UserSelectedCountry);
			}
		
	}
	
	/**
	 * Requests the states of the picked country, or of the stored country id when none was picked;
	 * the reply arrives under GET_STATES.
	 */
	private void getStates(){
		String mUserSelectedCountry = mUserSelectedCountryId;
		 if(mUserSelectedCountry==null){
		 mUserSelectedCountry = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()+"";
		}
		UserManager userManager = new UserManager(new UserParser(), this);
		userManager.getStatesList("GET_STATES",Utils.parseInt(mUserSelectedCountry, 0));
}
	/*event listener*/
	private void setActivityOnClickListeners() {
		
		// Each field listener returns false so the normal touch handling, focus and typing, still
		// runs after the list is shown or fetched.
		mUpdateUserCountry.setOnTouchListener(new View.OnTouchListener() {
            
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				
				// Without a connection only a toast appears; the list is never opened offline.
				if(NetworkUtils.isConnected(getActivity())){
	                 mUpdateUserCountry.showDropDown();
	           
				}else{
					Toast toast= Toast.makeText(getActivity(),"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT);
					  toast.show();
				}				
              
            	return false;
            }
        });
		
		CustomTextWatcher countryTextWatcher = new CustomTextWatcher(mUpdateUserCountry,getActivity());
		
		
		mUpdateUserState.setOnTouchListener(new View.OnTouchListener() {
            
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	
            	if(NetworkUtils.isConnected(getActivity())){
            		// Refuses to open the state list while the country field is blank, because the
            		// state and city lists both depend on a country.
            		if((mUpdateUserCountry.getText().toString().trim()).length()>0){
            			 // A loaded, non-empty adapter is reused; otherwise the list is fetched
            			 // again and the reply's setter opens it.
            			 if (stateAdapter!=null && stateAdapter.getCount()>0) {
            				 mUpdateUserState.showDropDown();
    					 } else{
    						 // Here the stored country id is compared as an int, while getCountry
    						 // compares the picked id as a string.
    						 if(QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()==1 || UserSelectedCountry.equalsIgnoreCase("India")){
    	            			 getStates();
    						 }else{
    							 getCities();
    						 }
    					 }
            		}else{
            			Toast toast= Toast.makeText(getActivity(),"Please enter the country", Toast.LENGTH_SHORT);
		                 toast.show();	
            		}
	             }else{
					Toast toast= Toast.makeText(getActivity(),
							"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT);
					  toast.show();
				}
              
            	return false;
            }
        });
		CustomTextWatcher stateTextWatcher = new CustomTextWatcher(mUpdateUserState,getActivity());
		
		mUpdateUserCity.setOnTouchListener(new View.OnTouchListener() {
            
			@Override
            public boolean onTouch(View v, MotionEvent event) {
            	
            	if(NetworkUtils.isConnected(getActivity())){
            		if((mUpdateUserCountry.getText().toString().trim()).length()>0){
            			// Cities are fetched again whenever no non-empty city adapter is loaded,
            			// for example right after getCountry or getState has set it to null.
            			if (cityAdapter!=null && cityAdapter.getCount()>0) {
              			  mUpdateUserCity.showDropDown();
       					 } else{
       						 getCities();
       					 }
            		}else{
            			Toast toast= Toast.makeText(getActivity(),"Please enter the country", Toast.LENGTH_SHORT);
		                 toast.show();
            		}
            	}else{
					Toast toast= Toast.makeText(getActivity(),
							"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT);
					  toast.show();
				}
            
            	return false;
            }
        });
		CustomTextWatcher cityTextWatcher = new CustomTextWatcher(mUpdateUserCity,getActivity());
		
		
		// A touch listener instead of a click listener: returning true consumes every event, and
		// the save work runs only on ACTION_UP, once per tap.
		mSaveBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent et) {
				if (et.getAction() == MotionEvent.ACTION_DOWN) {
		        	
		        } else 
		        if (et.getAction() == MotionEvent.ACTION_UP) {
		        	
		        	// Validation reads the visible text of the fields, while the request uses the
		        	// recorded ids, which getCountry, getState and getCity keep in step with that
		        	// text.
		        	String selectedCountry=mUpdateUserCountry.getText().toString();
					String selectedState=mUpdateUserState.getText().toString();
					String selectedCity=mUpdateUserCity.getText().toString();
					mUserFilledAddress=et_address_username_edit_textView.getText().toString();
			 
					
					// The name India, compared exactly, chooses the branch that also requires a
					// state.
					if(selectedCountry.equals("India")){
						if (selectedCountry.equals("Select Country")) {
							Toast.makeText(getActivity(),"Please select your country",Toast.LENGTH_SHORT).show();
							return true;
			
						}

						// The prompt text or an empty field both count as no choice.
						if (selectedState.equals("Select State") || TextUtils.isEmpty(selectedState)) {
							Toast.makeText(getActivity(),"Please select your state",Toast.LENGTH_SHORT).show();
							return true;
			
						}
						if (selectedCity.equals("Select City") || TextUtils.isEmpty(selectedCity)) {
							Toast.makeText(getActivity(),"Please select your city",Toast.LENGTH_SHORT).show();
							return true;
			
						}
					
						if((mUserFilledAddress == null) || mUserFilledAddress.equals("")){
							Toast.makeText(getActivity(),"Please save your address first",Toast.LENGTH_SHORT).show();
							return true;
						}
			
						// A state or city picked this session is written into the shared profile
						// straight away, even if the rest of the save fails.
						if(mUserSelectedStateId!=null){
							QuavodorApplication.getInstance().getNewProfileData().setMnStateId(Utils.parseInt(mUserSelectedStateId, 0));
							QuavodorApplication.getInstance().getNewProfileData().setStateName(UserSelectedState);
						}
						if(mUserSelectedCityId!=null){
							QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
							QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
						}
						
						// Only when all three levels were picked this session is the country also
						// written into the shared profile.
						if(mUserSelectedCityId!=null && mUserSelectedStateId!=null && mUserSelectedCountryId!=null){
							QuavodorApplication.getInstance().getNewProfileData().setMnCountryId(Utils.parseInt(mUserSelectedCountryId, 0));
							QuavodorApplication.getInstance().getNewProfileData().setCountryName(UserSelectedCountry);
							QuavodorApplication.getInstance().getNewProfileData().setMnStateId(Utils.parseInt(mUserSelectedStateId, 0));
							QuavodorApplication.getInstance().getNewProfileData().setStateName(UserSelectedState);

							QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
							QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
						}
						
						
						if(mUserFilledAddress != null){
							((BaseActivity) getActivity()).showProgressDialog();
							// Levels not picked this session take the stored ids; for example,
							// after changing only the address with stored ids 3, 12 and 340, the
							// request carries "3", "12" and "340".
							if(mUserSelectedCountryId==null){
								mUserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()+"";
								
							}
							if(mUserSelectedStateId==null){
								mUserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().getMnStateId()+"";
								
							}
							if(mUserSelectedCityId==null){
								mUserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().getMnCityId()+"";
							}
							// Disabled until a reply or error callback re-enables it, so a second
							// tap cannot send a second update.
							mSaveBtn.setEnabled(false);
							Map<String, String> parameters = new HashMap<String, String>();
							parameters.put("address", mUserFilledAddress);
							parameters.put("city_id", mUserSelectedCityId);
							parameters.put("state_id", mUserSelectedStateId);
							parameters.put("country_id", mUserSelectedCountryId);
							
							AuthManager authManager = new AuthManager(new AuthParser(),UpdateAddressFragment.this);
							// The reply comes back to onAPIResponse under UPDATE_USER_PROFILE_TAG,
							// which updates the stored names and closes the activity.
							authManager.updateProfile("UPDATE_USER_PROFILE_TAG",parameters,QuavodorApplication.getInstance().getLoggedInUserId());
						}
					
					}
					else{
					if (selectedCountry.equals("Select Country")) {
						Toast.makeText(getActivity(),"Please select your country",Toast.LENGTH_SHORT).show();
						return true;
		
					}
				
					if (selectedCity.equals("Select City") || TextUtils.isEmpty(selectedCity)) {
						Toast.makeText(getActivity(),"Please select your city",Toast.LENGTH_SHORT).show();
						return true;
		
					}
				
					if((mUserFilledAddress == null) || mUserFilledAddress.equals("")){
						Toast.makeText(getActivity(),"Please save your address first",Toast.LENGTH_SHORT).show();
						return true;
					}
		
					if(mUserSelectedCityId!=null){
						QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
						QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
					}
				
					// When both city and country were picked, the shared profile gets state id 0
					// with the name Others, since such countries have no state level.
					if(mUserSelectedCityId!=null  && mUserSelectedCountryId!=null){
						QuavodorApplication.getInstance().getNewProfileData().setMnCountryId(Utils.parseInt(mUserSelectedCountryId, 0));
						QuavodorApplication.getInstance().getNewProfileData().setCountryName(UserSelectedCountry);
						QuavodorApplication.getInstance().getNewProfileData().setMnStateId(0);
						QuavodorApplication.getInstance().getNewProfileData().setStateName("Others");

						QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
						QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
						if(mUserSelectedCountryId==null){
							mUserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()+"";
							mUserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().getMnStateId()+"";
							mUserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().getMnCityId()+"";
						}
					}
					
					
					if(mUserFilledAddress != ""){
						mSaveBtn.setEnabled(false);
						if(mUserSelectedCountryId==null){
							mUserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId()+"";
							
						}
						if(mUserSelectedStateId==null){
							mUserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().getMnStateId()+"";
							
						}
						if(mUserSelectedCityId==null){
							mUserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().getMnCityId()+"";
						}
						// The typed address is copied into the shared profile before the request
						// is sent.
						QuavodorApplication.getInstance().getNewProfileData().setAddress(mUserFilledAddress);
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("address", mUserFilledAddress);
						parameters.put("city_id", mUserSelectedCityId);
						// When no state was picked, the state id sent is the stored one, which is
						// 0 if the block above ran.
						parameters.put("state_id", mUserSelectedStateId);
						parameters.put("country_id", mUserSelectedCountryId);
						
						AuthManager authManager = new AuthManager(new AuthParser(),UpdateAddressFragment.this);
						authManager.updateProfile("UPDATE_USER_PROFILE_TAG",parameters,QuavodorApplication.getInstance().getLoggedInUserId());
						
					}
				}
		        	
		        }
		 
				// Returning true for every event, including the empty ACTION_DOWN branch, keeps
				// the button's own click handling from running.
				return true;
			}
		});

	}
	
	
	private void setColorTheme(){
		
	}

	public void OnSucessfullyVerified(int cardType) {}
	
}
