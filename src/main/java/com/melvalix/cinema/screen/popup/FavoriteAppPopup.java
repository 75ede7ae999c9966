/*
 * Lists apps with an icon and a name, and opens the tapped app through
 * IntentHelper.runApplicationOrJumpMarket with its package name. The list joins two entries built
 * from string and drawable resources with whatever requestAppInfoList returns, which is an empty
 * list. AppInfoAdapter draws each row with the view holder pattern, and the item click listener
 * reads the same adapter to find the tapped entry.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;
import com.melvalix.cinema.share.IntentHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoriteAppPopup extends Activity {

	/**
	 * pkgname is what the click handler launches; icon is shown as is, with no scaling in this
	 * class.
	 */
	public static class AppInfo {
		public String name;
		public String pkgname;
		public Bitmap icon;
	}
	
	/**
	 * The resource id given to the constructors goes to ArrayAdapter, but getView inflates
	 * listitem_favoriteapp itself and ignores it.
	 */
	public class AppInfoAdapter extends ArrayAdapter<AppInfo> {
		public AppInfoAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public AppInfoAdapter(Context context, int textViewResourceId,
				List<AppInfo> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppInfo kCurrentItem = getItem(position);
			
			// Inflates and looks up the three child views only for a new row; a recycled row
			// reuses the holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(FavoriteAppPopup.this).inflate(R.layout.listitem_favoriteapp, null);
				
				ViewHolder holder = new ViewHolder();
				holder.iconview = (ImageView)convertView.findViewById(R.id.favoriteapp_listitem__icon_img);
				holder.appname = (TextView)convertView.findViewById(R.id.favoriteapp_listitem__title_label);
				holder.appinfo = (TextView)convertView.findViewById(R.id.favoriteapp_listitem__comment_label);
				convertView.setTag(holder);
			}
			
			ViewHolder kCurrentHolder = (ViewHolder)convertView.getTag();
			// A recycled view without a holder tag is logged and returned without being bound.
			if (kCurrentHolder == null) {
				Log.d(FavoriteAppPopup.class.toString(), "kCurrentHolder is null.");
			} else {
				kCurrentHolder.iconview.setImageBitmap(kCurrentItem.icon);
				kCurrentHolder.appname.setText(kCurrentItem.name);
				kCurrentHolder.appinfo.setText(kCurrentItem.pkgname);
				// The package name is stored in the row but hidden; INVISIBLE still keeps the
				// label's space in the layout.
				kCurrentHolder.appinfo.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}
		
		private class ViewHolder {
			public ImageView iconview;
			public TextView appname;
			public TextView appinfo;
		}
	}
	
	private ListView _listview = null;
	private AppInfoAdapter _listadapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalEvent.dispatchActivityOnCreate(this);
		setContentView(R.layout.popup_favoriteapp);
		
		setupListView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void setupListView() {
		_listview = (ListView)findViewById(R.id.favoriteapp_popup__apps_listview);

		_listadapter = new AppInfoAdapter(this, R.layout.listitem_favoriteapp);
		
		// The resource entries are added first, so they always stay at the top;
		// ArrayAdapter.addAll(Collection) needs API 11.
		_listadapter.addAll( getLocalAppInfoList() );
		_listadapter.addAll( requestAppInfoList() );
		_listview.setAdapter(_listadapter);
		
		_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to the adapter because the list has no header views.
				AppInfo kCurrentItem = _listadapter.getItem(position);
				if (kCurrentItem != null) {
					IntentHelper.runApplicationOrJumpMarket(FavoriteAppPopup.this, kCurrentItem.pkgname);
				}
			}
		});

		_listview.refreshDrawableState();
	}
	
	private ArrayList<AppInfo> getLocalAppInfoList() {
		ArrayList<AppInfo> applist = new ArrayList<AppInfo>();

		AppInfo typhoon = new AppInfo();
		typhoon.pkgname = getString(R.string.favoriteapp_popup__appinfo__typhoon_pkgname);
		typhoon.name = getString(R.string.favoriteapp_popup__appinfo__typhoon_name);
		// The cast works only when the drawable resource decodes to a BitmapDrawable, such as a
		// plain image file.
		BitmapDrawable typhoon_drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.icon_typhoon);
		typhoon.icon = typhoon_drawable.getBitmap();
		applist.add(typhoon);
		
		AppInfo zekiplay = new AppInfo();
		zekiplay.pkgname = getString(R.string.favoriteapp_popup__appinfo__zekiplay_pkgname);
		zekiplay.name = getString(R.string.favoriteapp_popup__appinfo__zekiplay_name);
		BitmapDrawable zekiplay_drawable = (BitmapDrawable)getResources().getDrawable(R.drawable.icon_zekiplay);
		zekiplay.icon = zekiplay_drawable.getBitmap();
		applist.add(zekiplay);
		
		return applist;
	}
	
	/**
	 * Returns a new empty list, so the popup shows only the two resource entries.
	 */
	private ArrayList<AppInfo> requestAppInfoList() {
		ArrayList<AppInfo> applist = new ArrayList<AppInfo>();
		
		// Currently adds no further apps.
		
		return applist;
	}

}
