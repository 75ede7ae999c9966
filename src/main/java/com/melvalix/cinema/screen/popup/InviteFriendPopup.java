/*
 * Shows the device's contacts in a list, each row carrying invite buttons, with a label counting
 * the rows shown. onCreate sets the layout, fills the adapter from ContactManager, then writes the
 * count from the list view. The search button rebuilds the same adapter from a fresh contact query
 * and rewrites the count. getView shows the SMS and email buttons only when their global flag is
 * on and the contact has a phone number or address. Tapping either opens the messaging or mail app
 * with an invitation naming the user. _handler reads JSON server replies by their status field.
 */
package com.melvalix.cinema.screen.popup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.res.ContactInfo;
import com.melvalix.cinema.res.ContactManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendPopup extends Activity {

   public static String         _session_id =  null;
	
	@Override
    protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		// GlobalEvent is notified right after the base onCreate, before any view of this popup
		// exists.
		GlobalEvent.dispatchActivityOnCreate(this);

        // The layout must be set before setupListView and the count label look up their views, or
        // findViewById returns null.
        setContentView( R.layout.popup_invitefriend );
        
        // _context is kept for the row click listeners, which read the user's own phone number
        // through it.
        _context = this;                                  

        // Order matters: the count label reads the list view's item count, so the adapter has to
        // be filled first.
        setupListView();
        
        setupFriendCountRefresh();

    }

    
    
	@Override
    protected void onResume() {
		
    	// 화면이 다시 활성화될 때 키보드 감추기
		InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		  
		// The window's token, whichever view holds focus, or none when the list is empty.
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
        // The keyboard is hidden before the base onResume runs; HIDE_NOT_ALWAYS leaves it up if it
        // was shown with SHOW_FORCED.
        super.onResume();

    }

    
	
	@Override
    protected void onDestroy() {

        super.onDestroy();

    }


	/**
	 * Just closes the popup; no result is set for the caller.
	 */
	public void onClickConfirmButton(View v) {

		finish();

	}

	
	/**
	 * Reads the search field and refilters the list with its text; if the field is absent from the
	 * layout nothing happens.
	 */
	public void onClickSearchButton(View v) {		
		
		 EditText  kEditText = (EditText) findViewById(R.id.invitefriend_popup__search_edit);
		 
		 if(kEditText != null){
		
				searchListViewPatternMatcher(kEditText.getText().toString());			
			 
		 }

	}

	
	   /**
	    * The layout id passed to the adapter only satisfies the ArrayAdapter constructor, since
	    * the overridden getView inflates the row layout itself; the adapter starts with the full
	    * contact list.
	    */
	   private void setupListView() {
	        
	        _listview = (ListView) findViewById(R.id.invitefriend_popup__friend_listview);
	        _listadapter  = new ContactInfoAdapter(this, R.layout.listitem_invitefriend);
	        
	        _listadapter.addAll(ContactManager.getContactList(this));
	        _listview.setAdapter(_listadapter);
	        _listadapter.notifyDataSetChanged();

	        _listview.requestFocus();
	    }

	    /**
	     * Uses the row count the list view reports, or 0 if the list view was never set up, and
	     * hands it to the label writer.
	     */
	    private void setupFriendCountRefresh() {
	        
	        int lCount = 0;
	        
	        if (_listview != null)
	            lCount = _listview.getCount();
	        
	        setupFriendCountRefresh(lCount);
	    }
	    
	    /**
	     * The label text is prefix + count + suffix, so a count of 12 gives the prefix string,
	     * then "12", then the suffix string; a missing label is skipped.
	     */
	    private void setupFriendCountRefresh(int aCount) {
	        
	        final TextView kFriendCountLabel = (TextView) findViewById(R.id.invitefriend_popup__friend_cout_label);
	        
	        String kFriendCount = getString(R.string.invitefriend_popup__friend_count_prefix) + aCount
	                + getString(R.string.invitefriend_popup__friend_count_suffix);
	        
	        if (kFriendCountLabel != null)
	            kFriendCountLabel.setText(kFriendCount);
	    }
	    
	    /**
	     * Each search re-queries ContactManager instead of filtering the current rows, so an
	     * earlier search never narrows a later one.
	     */
	    private void searchListViewPatternMatcher(String kContent ){
	    	
	    	if(_listadapter!= null) {
		    		
	    		int lCount = 0;
	    		
	    		// 기존의 리스트는 제거하고 검색 결과로 다시 채워넣는다.
	    		_listadapter.clear();
	    		
	    		  // A null query leaves the cleared list empty and the label at 0.
	    		  if(kContent != null ){
	    			  
			    		if(kContent.length() > 0 ){
			    			
				    			// Pattern.quote makes the typed text literal, and the surrounding
				    			// .* are needed because String.matches must cover the whole name.
				    			// "im" thus matches "Kim" but not "KIM", since matching is
				    			// case-sensitive, and "a.b" matches only a real dot.
				    			kContent=".*"+Pattern.quote(kContent)+".*";
				    			
				    			ArrayList<ContactInfo> list =ContactManager.getContactList(this);
				    			
				    			if ((list != null) && (list.size() > 0)) {
			                        for (ContactInfo cursor : list) {
			                            // Contacts without a name never match, so they show up
			                            // only in the unfiltered list.
			                            if (cursor.name != null && cursor.name.matches(kContent) == true) {
			                                _listadapter.add(cursor);
			                                lCount++;
			                            }
				    			 }
			    			
				    			 }
			    		}else{
			    			
			    			// An empty query restores the whole contact list, and the count comes
			    			// from its size.
			    			ArrayList<ContactInfo> list =ContactManager.getContactList(this);
			    			lCount = list.size();
			    			_listadapter.addAll(list);
			    			
			    		}
	    			
	    		  }
	    		  
	  	          // Label and adapter are refreshed once at the end, with lCount equal to the
	  	          // number of rows now in the adapter in every branch.
	  	          setupFriendCountRefresh(lCount);
	  	          _listadapter.notifyDataSetChanged();

            }
	    	
	    }
	    
	    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	    //////////////                                    리스트뷰  어댑터                    ///////////////////////////////////////////////////////////////////////////////////////
	    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	    public class ContactInfoAdapter extends ArrayAdapter<ContactInfo> {

	        /**
	         * The activity builds the adapter with this constructor and adds the items afterwards.
	         */
	        public ContactInfoAdapter(Context aContext, int aTextViewResourceId) {
	            super(aContext, aTextViewResourceId);
	        }

	        public ContactInfoAdapter(Context aContext, int aResource, List<ContactInfo> aObjects) {

	            super(aContext, aResource, aObjects);

	        }

	        /**
	         * A row is inflated once, and its nine child views are cached in a ViewHolder stored
	         * as the view's tag, so recycled rows skip the lookups. Every bind sets each button's
	         * visibility and listener again, because the view may still carry the previous
	         * contact's state.
	         */
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {

	            ContactInfo kCurrentItem = getItem(position);

	            if (convertView == null) {

	                convertView = LayoutInflater.from(InviteFriendPopup.this).inflate(R.layout.listitem_invitefriend, null);
	                
	                ViewHolder kNewHolder = new ViewHolder();
	                
	                kNewHolder.name =(TextView)convertView.findViewById(R.id.invitefriend_listitem__title_label);
	                kNewHolder.facebook =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__facebook_img);
	                kNewHolder.kakao =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__kakao_img);
	                kNewHolder.letter =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__letter_img);
	                kNewHolder.mail =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__mail_img);
	                kNewHolder.recommend =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__recommend_img);
	                kNewHolder.twitter =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__twitter_img);
	                kNewHolder.wechat =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__wechat_img);
	                kNewHolder.weibo =(ImageView)convertView.findViewById(R.id.invitefriend_listitem__weibo_img);

	                // Associate the holder with the view for later lookup.
	                convertView.setTag(kNewHolder);
	                
	            }

	            ViewHolder kCurrentHolder = (ViewHolder)convertView.getTag();

	            // A recycled view without a holder is only logged and returned unfilled.
	            if (kCurrentHolder == null) {

	                Log.d(FavoriteAppPopup.class.toString(), "kCurrentHolder is null.");

	            } else if (convertView.getVisibility() == View.VISIBLE) {

	                // 화면에 보이는 아이템만 내용을 채운다.
	                {

	                   // A null name clears the label explicitly; otherwise a reused row would
	                   // keep the previous contact's text.
	                   if (kCurrentItem.name != null) {
	                	   
	                       kCurrentHolder.name.setText(kCurrentItem.name);
	                   
	                   } else {
	                       kCurrentHolder.name.setText("");
	                   }
			                   
	                	   // Both branches set visibility because rows are reused. The listener
	                	   // captures this row's contact, so its phone number is read at tap time.
	                	   if ( GlobalSetting.kInviteFromSmsEnable && (kCurrentItem.phone != null)) {	                   
	                       kCurrentHolder.letter.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.letter.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {

				                // The inviter is named by the profile display name, falling back
				                // to the user's own phone number and then to the unknown-user
				                // string.
				                String phonenumber = UserSetting.getSingleton().getMyPhoneNumber(_context);
				                
				                String name = getProfileName();
				                
				                String nameTemp = getUsrName(phonenumber,name);
				                
				                // Body layout is name + prefix + suffix, a newline, then name +
				                // main text; with the name "Ana" it reads Ana<prefix><suffix>,
				                // then Ana<main> on the next line.
				                String smsBody = nameTemp +  getResources().getString(R.string.invitefriend_popup__invite_msg__prefix) 
				                	+  getResources().getString(R.string.invitefriend_popup__invite_msg__suffix) +"\n"
				                		 +nameTemp+ getResources().getString(R.string.invitefriend_popup__invite_msg__main);
				               
				                		
				                // ACTION_VIEW with the mms-sms type and the sms_body and address
				                // extras opens the messaging app with recipient and text filled
				                // in; nothing is sent without the user.
				                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				                sendIntent.setType("vnd.android-dir/mms-sms");
				                sendIntent.putExtra("sms_body", smsBody); 
				                sendIntent.putExtra("address", kCurrentItem.phone);
				                startActivity(sendIntent);
							
							}
					});
	                 } else {
	                        kCurrentHolder.letter.setVisibility(View.GONE);                       
	                 }
	 	                		 
	                   // The email invite needs both the flag and an address on the contact.
	                   if ( GlobalSetting.kInviteFromEmailEnable && (kCurrentItem.email != null)) {	                   
	                       kCurrentHolder.mail.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.mail.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
	
				                 String phonenumber = UserSetting.getSingleton().getMyPhoneNumber(_context);
				                 String name = getProfileName();
				                 String nameTemp = getUsrName(phonenumber,name);
				                 
				                 // The subject repeats the SMS's first line (name + prefix +
				                 // suffix), and the body is name + main text.
				                 String emailtitle =nameTemp +  getResources().getString(R.string.invitefriend_popup__invite_msg__prefix) 
				                     								+  getResources().getString(R.string.invitefriend_popup__invite_msg__suffix);
				                 
				                 String emailContent =   nameTemp +  getResources().getString(R.string.invitefriend_popup__invite_msg__main);
				
				                 
				                 // EXTRA_EMAIL takes a String array, hence the one-element array
				                 // holding the contact's address.
				                 String[] tos = {kCurrentItem.email};
				                 Intent sendIntent  = new Intent(Intent.ACTION_SEND); 
				                 sendIntent.setType("plain/text");
				                 sendIntent.putExtra(Intent.EXTRA_EMAIL, tos);
				                 sendIntent.putExtra(Intent.EXTRA_SUBJECT, emailtitle);
				                 sendIntent.putExtra(Intent.EXTRA_TEXT, emailContent);
				                 startActivity(sendIntent);
								
							}
						});
	                 } else {
	                        kCurrentHolder.mail.setVisibility(View.GONE);                       
	                 }
	               
	                   
	                   // The remaining channels depend only on their global flags, not on contact
	                   // data, and every row shares the same listener object for each channel.
	                   if ( GlobalSetting.kInviteFromRecommendEnable) {
	                       kCurrentHolder.recommend.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.recommend.setOnClickListener(kOnClickRecommend);
	                       
	                   } else {
	                        kCurrentHolder.recommend.setVisibility(View.GONE);                       
	                   }
	     
	                   if ( GlobalSetting.kInviteFromFacebookEnable) {
	                       kCurrentHolder.facebook.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.facebook.setOnClickListener(kOnClickFacebook);
	                   } else {
	                        kCurrentHolder.facebook.setVisibility(View.GONE);                       
	                   }
	                   

	                   if ( GlobalSetting.kInviteFromKakaoEnable) {
	                       kCurrentHolder.kakao.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.kakao.setOnClickListener(kOnClickKakao);
	                   } else {
	                        kCurrentHolder.kakao.setVisibility(View.GONE);                       
	                   }
	                   
	                   if ( GlobalSetting.kInviteFromTwitterEnable) {
	                       kCurrentHolder.twitter.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.twitter.setOnClickListener(kOnClickTwitter);
	                   } else {
	                        kCurrentHolder.twitter.setVisibility(View.GONE);                       
	                   }
	                   
	                   
	                   if ( GlobalSetting.kInviteFromWechatEnable) {
	                       kCurrentHolder.wechat.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.wechat.setOnClickListener(kOnClickWechat);
	                   } else {
	                        kCurrentHolder.wechat.setVisibility(View.GONE);                       
	                   }
	                   

	                   if ( GlobalSetting.kInviteFromWeiboEnable) {
	                       kCurrentHolder.weibo.setVisibility(View.VISIBLE);                       
	                       kCurrentHolder.weibo.setOnClickListener(kOnClickWeibo);
	                   } else {
	                        kCurrentHolder.weibo.setVisibility(View.GONE);                       
	                   }
	                   
	                }

	            }

	            return  convertView;

	        }

	        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	        private String getProfileName() {        
	            String name = null;
	            String[] proj = new String[] {
	                ContactsContract.Profile.DISPLAY_NAME,
	            };
	            
	            final Cursor c = getContentResolver().query(ContactsContract.Profile.CONTENT_URI, proj, null, null, null);

	            int count = c.getCount();
	            String[] columnNames = c.getColumnNames();
	             c.moveToFirst();
	            int position = c.getPosition();
	            if (count == 1 && position == 0) {
	                for (int j = 0; j < columnNames.length; j++) {
	                    name = c.getString(0);
	               }
	            }
	            c.close();
	            return name;
	        }

	        
	        // 이름이 없으면 전화번호, 둘 다 없으면 "알 수 없는 사용자" 문자열을 쓴다.
	        private String getUsrName(String phonenumber,String name  ){
	        	
	        	 // For example, name "" and phone "5551234" gives "5551234"; name "Ana" is kept
	        	 // whatever the phone is; null or empty for both gives the unknown-user resource
	        	 // string.
	        	 String nameTemp = name;	   
	        	 
				  if( ((name==null) || ((name!=null) && name.equals(""))) && 
						  ((phonenumber !=null) && !phonenumber.equals(""))){
					  nameTemp = phonenumber;
				  }else if(((name==null) || ((name!=null) && name.equals(""))) && 
						  ((phonenumber==null) || ((phonenumber !=null) && phonenumber.equals(""))))  {
					  nameTemp =getResources().getString(R.string.invitefriend_popup__invite_msg__unknown_user);
				  }
	        	
	        	
	        	return nameTemp;
	        }
	        
	        ///////////////////////////////////////////////////////////////////
	        ////   아이템  뷰 홀더
	        ///////////////////////////////////////////////////////////////////

	        private class ViewHolder {

	               /**
	                * Cached row views, found once when the row is inflated and reused each time
	                * the row is recycled.
	                */
	               public TextView name;
	               public ImageView facebook;
	               public ImageView kakao;
	               public ImageView letter;
	               public ImageView mail;
	               public ImageView recommend;
	               public ImageView twitter;
	               public ImageView wechat;
	               public ImageView weibo;
	   
	        }

	    }

	    
	    
	    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	    //////////////                          채널별 클릭 이벤트 핸들러                  ////////////////////
	    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	    private final View.OnClickListener kOnClickSms = new View.OnClickListener() {

	        
	        @Override
	        public void onClick(final View aView) {
	        	
	        	
	        }

	      
	    };

	  
	    private final View.OnClickListener kOnClickEmail = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        	
	        	
	        }
	    };

	   
	    private final View.OnClickListener kOnClickRecommend = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        	
	        	
	        }
	    };
	    
	    private final View.OnClickListener kOnClickFacebook = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        	
	        	
	        }
	    };
	    
	    private final View.OnClickListener kOnClickKakao = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        	
	        	
	        }
	    };

	    private final View.OnClickListener kOnClickTwitter = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        
	        }
	    };
	    
	    
	    private final View.OnClickListener kOnClickWechat = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	        }
	    };

	    
	    private final View.OnClickListener kOnClickWeibo = new View.OnClickListener() {

	        @Override
	        public void onClick(final View aView) {
	     
	        }
	    };
	      
	    
	    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	    //////////                                               멤버 변수 세트                                                           //////////////
	    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	 	private Context            _context           = null;	 	
	    /**
	     * _listview and _listadapter are set in setupListView; the search and count methods check
	     * them for null before use.
	     */
	    private ListView           _listview          = null;
	    private ContactInfoAdapter _listadapter       = null;        
	    private EditText           _Searchview        = null;

        ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	    ///////////////                                                핸들러                                                      //////////////////
	    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////


	    public  AsyncHttpResponseHandler  _handler  = new AsyncHttpResponseHandler() {


	            // Expects a JSON object with an integer status. Status 0 toasts "success" and
	            // closes the popup, and any other value toasts the server's message. Malformed
	            // JSON or a missing message field lands in the catch, which only prints the stack
	            // trace.
	            @Override
	            public  void   onSuccess ( String  content ) {

	            	try {
	                    JSONObject response = new JSONObject(content);
		            	int status= response.getInt("status");	   
	                    Log.d( "PQR test",content );
	                  
	                    if(status==0){
		                   Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_LONG).show();		                   	
		                   finish();
	                    }else{			                	
			                String  message = response.getString("message");	
		                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
			            }
	                    
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }     
	   
	                // The base handler runs after this handling, whatever the parse result.
	                super.onSuccess ( content );
	            }

	            @Override
	            public  void   onFailure ( Throwable  aError,  String  content ) {

	                 // On failure the raw response text is logged and then shown as a toast
	                 // unchanged.
	                 Log.d( "PQR test", "" + content );
	                
                    Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG).show();		                   	            
	                super.onFailure ( aError, content );
	            }

	    };



	}
