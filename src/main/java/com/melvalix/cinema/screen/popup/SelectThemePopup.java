/*
 * Lists the theme images for the device's default language and returns the chosen drawable
 * resource id to the caller under "Theme_Res_ID". initImageListForLocale picks the Japanese,
 * Chinese or default image list, ThemeAdapter serves it by position, and a row click finishes the
 * activity with that id. The static getDefaultThemeResourceIdForLocale applies the same language
 * test, so the default it returns is always an image in the list shown for that language.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.screen.MovieShootingActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class SelectThemePopup extends Activity {

    private ListView listview = null;
    private ThemeAdapter listAdapter = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        GlobalEvent.dispatchActivityOnCreate(this);

        setContentView(R.layout.popup_theme);

        listview = (ListView)findViewById(R.id.theme_popup__apps_listview);
        listAdapter = new ThemeAdapter( initImageListForLocale() );
        listview.setAdapter(listAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                Intent intent = new Intent( SelectThemePopup.this, MovieShootingActivity.class );
                // Each position maps straight to a drawable id in the adapter's list, so the
                // result carries a resource id, not a list index.
                intent.putExtra( MovieShootingActivity.THEME_RES_ID, listAdapter.getItemForResourceId(position) );
                setResult( Activity.RESULT_OK, intent );
        		finish(); 
        	}
        });
        listview.refreshDrawableState();
    }
    
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ){
		
		// The theme request code reads the theme id from the returned extras; any other code goes
		// to the superclass.
		switch( requestCode ){
		case MovieShootingActivity.kRequestCodeForTheme:
			Bundle extra = data.getExtras();
			int theme_res_id = extra.getInt( MovieShootingActivity.THEME_RES_ID );
			
			break;
		default:
			super.onActivityResult( requestCode, resultCode, data );
			break;
		}
	}
    
    /**
     * The six shared themes, used for any language other than "ja" or "zh".
     */
    private ArrayList<Integer> initImageListForDefault() {
		Integer[] kDefaultThemeArray = {
				R.drawable.theme_01
			,	R.drawable.theme_02
			,	R.drawable.theme_03
			,	R.drawable.theme_04
			,	R.drawable.theme_05
			,	R.drawable.theme_06
		};
        
        ArrayList<Integer> list = new ArrayList<Integer>( Arrays.asList( kDefaultThemeArray ) );
        return list;
    }
    
    /**
     * The six shared themes followed by two Chinese-only images.
     */
    private ArrayList<Integer> initImageListForChinese() {
		Integer[] kDefaultThemeArray = {
				R.drawable.theme_01
			,	R.drawable.theme_02
			,	R.drawable.theme_03
			,	R.drawable.theme_04
			,	R.drawable.theme_05
			,	R.drawable.theme_06
			,	R.drawable.theme_zh_01
			,	R.drawable.theme_zh_02
		};
        
        ArrayList<Integer> list = new ArrayList<Integer>( Arrays.asList( kDefaultThemeArray ) );
        return list;
    }
    
    /**
     * The six shared themes followed by one Japanese-only image.
     */
    private ArrayList<Integer> initImageListForJapanese() {
		Integer[] kDefaultThemeArray = {
				R.drawable.theme_01
			,	R.drawable.theme_02
			,	R.drawable.theme_03
			,	R.drawable.theme_04
			,	R.drawable.theme_05
			,	R.drawable.theme_06
			,	R.drawable.theme_ja_01
		};
        
        ArrayList<Integer> list = new ArrayList<Integer>( Arrays.asList( kDefaultThemeArray ) );
        return list;
    }
    
	/**
	 * The language code must match exactly, so a region-qualified value or a different case falls
	 * to the default list. A null from getDefaultLanguage throws NullPointerException.
	 */
	private ArrayList<Integer> initImageListForLocale(){
		ArrayList<Integer> list = null;
		String language_info = GlobalSetting.getDefaultLanguage(); 
		if( language_info.compareTo( GlobalSetting.kJapaneseLanguage ) == 0 ){
			list = initImageListForJapanese();
		}
		else if ( language_info.compareTo( GlobalSetting.kChineseLanguage ) == 0 ){
			list = initImageListForChinese();
		}
		else{
			list = initImageListForDefault();
		}
		return list;
	}
	
	public static int getDefaultThemeResourceIdForDefault() {
		return R.drawable.theme_04;
	}
	public static int getDefaultThemeResourceIdForChinese() {
		return R.drawable.theme_zh_01;
	}
	public static int getDefaultThemeResourceIdForJapanese() {
		return R.drawable.theme_ja_01;
	}
	/**
	 * Mirrors the test in initImageListForLocale: theme_ja_01 for "ja", theme_zh_01 for "zh", and
	 * theme_04 for anything else.
	 */
	public static int getDefaultThemeResourceIdForLocale(){
		int resource_id = 0;
		String language_info = GlobalSetting.getDefaultLanguage(); 
		if( language_info.compareTo( GlobalSetting.kJapaneseLanguage ) == 0 ){
			resource_id = getDefaultThemeResourceIdForJapanese();
		}
		else if ( language_info.compareTo( GlobalSetting.kChineseLanguage ) == 0 ){
			resource_id = getDefaultThemeResourceIdForChinese();
		}
		else{
			resource_id = getDefaultThemeResourceIdForDefault();
		}
		return resource_id;
	}
	
    /**
     * Adapter over a list of drawable ids, where each item is the id itself.
     */
    private class ThemeAdapter extends BaseAdapter {
        
        private ArrayList<Integer> _items = null;
        
        public ThemeAdapter( ArrayList<Integer> list ) {
            _items = list;
        }
        
        @Override
        public int getCount() {
            return _items.size();
        }

        @Override
        public Object getItem(int position) {
            return _items.get( position );
        }

        public int getItemForResourceId(int position) {
            return (Integer)getItem( position );
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is never reused.
            LayoutInflater inflater = LayoutInflater.from( SelectThemePopup.this );
            View row = inflater.inflate( R.layout.listitem_selecttheme, null );
            
            ImageView themeImg = (ImageView)row.findViewById( R.id.theme_image );
            themeImg.setImageResource( _items.get(position) );
            
            return row;
        }
    }
}
