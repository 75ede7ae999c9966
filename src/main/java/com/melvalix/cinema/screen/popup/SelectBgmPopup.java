/*
 * Lets the user pick a background-music track from the device's music list, preview it with a
 * single MediaPlayer, choose a start offset on the seek bar, and return the track's content URI
 * and that offset to the caller as the activity result. onCreate wires the views and fills the
 * list. Selecting a row goes through setAlbumItem, which stores musicURI and resets the seek bar
 * to the track length. The play button calls playMusic, which toggles pause or reloads from the
 * seek-bar position and starts a polling thread on run. The player, prog and _start_time are
 * shared by the seek listener, playMusic and the confirm handler, and the polling loop ends only
 * once mMediaPlayer is set to null.
 */
package com.melvalix.cinema.screen.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.R;
import com.melvalix.cinema.res.MusicInfo;
import com.melvalix.cinema.res.MusicManager;
import com.melvalix.cinema.screen.MovieShootingActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Date;
import java.util.List;

public class SelectBgmPopup extends Activity implements Runnable {

    private ListView _listview = null;
    private MusicInfoAdapter _listadapter = null;
    private Context _context; 
    /**
     * Created once with the activity and reused for every track, because reset() in playMusic
     * clears the previous source; it is set to null after release so that run() can stop.
     */
    private volatile MediaPlayer mMediaPlayer = new MediaPlayer();
    private Uri musicURI = null;
    
    private ImageButton _playbutton;
    private TextView _albumTitle;
    private TextView _artist;
    private ImageView _albumImg;
    private TextView _startDuration;
    private TextView _endDuration;
    private SeekBar _seekBar;
	private int durationMs = 0;
	private int minutes = 0;
    private int seconds = 0;
    /**
     * Last seek-bar position in milliseconds; playMusic seeks to it before starting, so a preview
     * starts where the bar was left.
     */
    private int prog = 0;
    /**
     * Playback offset in milliseconds sent back to the caller; it is updated only while the player
     * is not playing.
     */
    private Integer _start_time = 0;
   
    /**
     * Touching the bar pauses playback, and every progress change seeks the player to that
     * millisecond position.
     */
    SeekBar.OnSeekBarChangeListener onseek = new SeekBar.OnSeekBarChangeListener() {
    	@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pausing before the drag keeps the player still while the user picks a start point,
			// and puts the play icon back on the button.
			if(mMediaPlayer.isPlaying()) {
				_playbutton.setImageResource(R.drawable.icon_music_play);
				mMediaPlayer.pause();	
			}
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			prog = progress;
			// Progress is in milliseconds because setAlbumItem sets the bar's max to the track
			// duration, so the value passes straight to seekTo.
			mMediaPlayer.seekTo(progress);
			_seekBar.setProgress(progress);

			if(!mMediaPlayer.isPlaying()) {
				_start_time = prog;
				
				// Formats the offset as minutes:seconds, e.g. 75000 shows as 01:15; an offset of
				// an hour or more wraps, since mm holds only the minute field.
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				// The offset is a length, not a clock time, so it is read in UTC.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date resultdate = new Date(_start_time);
				_startDuration.setText(sdf.format(resultdate));
				_seekBar.setProgress(progress);
			}
			
			// Marks a window 15 seconds past the chosen position, e.g. progress 30000 gives
			// secondary progress 45000; the seek bar clamps this to its max.
			_seekBar.setSecondaryProgress(progress+15*1000);
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GlobalEvent.dispatchActivityOnCreate(this);
        
        setContentView(R.layout.popup_selectbgm);
        _context = this;
        
        _playbutton = (ImageButton)this.findViewById(R.id.selectbgm_popup__music_trim__play_imgbtn);
    	_albumTitle = ((TextView)findViewById(R.id.selectbgm_popup__music_info__title_label));
    	_artist = ((TextView) findViewById(R.id.selectbgm_popup__music_info__artist_label));
    	_albumImg = ((ImageView) findViewById(R.id.selectbgm_popup__music_info__cover_img));
    	_startDuration = (TextView)findViewById(R.id.selectbgm_popup__music_trim__currenttime_label);
        _endDuration = (TextView)findViewById(R.id.selectbgm_popup__music_trim__lasttime_label);
        _seekBar = (SeekBar)findViewById( R.id.selectbgm_popup__music_trim__seekbar_layout );
        // The listener is attached before setupListView, so the setProgress(0) that setAlbumItem
        // runs for the first track already passes through it.
        _seekBar.setOnSeekBarChangeListener(onseek);
        
        setupListView();
        
        TextView trim_msg = (TextView) this.findViewById(R.id.selectbgm_popup__music_info__trim_msg_label);
        if(trim_msg != null) {        	
			// A marquee in a TextView scrolls only while the view is selected.
			trim_msg.setSelected(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the player unless onClickConfirmButton already did so and set the
        // field to null; the null also ends the run() loop.
        if(mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        
        super.onDestroy();
    }
    
    private void setupListView() {
        _listview = (ListView)findViewById(R.id.selectbgm_popup__music_select_listview);
        
        _listadapter = new MusicInfoAdapter( SelectBgmPopup.this, R.layout.listitem_selectbgm);
        // An empty music list leaves the info area and seek bar untouched, because the first item
        // is selected only when the count is above zero.
        _listadapter.addAll(MusicManager.getMusicList(this));
        _listview.setAdapter(_listadapter);
        _listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	            // Pausing here means the next play press goes down the reset branch of playMusic
	            // and loads the newly selected URI.
	            if(SelectBgmPopup.this.mMediaPlayer.isPlaying()) {
	            	_playbutton.setImageResource(R.drawable.icon_music_play);
	            	SelectBgmPopup.this.mMediaPlayer.pause();	
	            }
	            
				MusicInfo kCurrentItem = _listadapter.getItem(position);
				setAlbumItem(kCurrentItem);
			}
        });

        if( _listadapter.getCount() > 0 ) {
        	// Preselects the first track so that musicURI is set before the play or confirm button
        	// is used.
        	setAlbumItem(_listadapter.getItem(0));
        }
        
        _listview.refreshDrawableState();
        
        TextView label = (TextView)findViewById( R.id.selectbgm_popup__music_select_label );
        if( label != null ) {
    		int listitem_size = 0;
    		if( _listadapter != null ){
    			listitem_size = _listadapter.getCount();
    		}
    		
    		String prefix = getString( R.string.selectbgm_popup__select_music_prefix );
    		String suffix = getString( R.string.selectbgm_popup__select_music_suffix );
    		// Builds the count label as prefix, number, suffix, e.g. prefix + 12 + suffix for
    		// twelve tracks.
    		label.setText( new StringBuilder( prefix ).append( listitem_size ).append( suffix ).toString() );
        }
    }
    
    private void setAlbumItem( MusicInfo item ) {
    	// The URI is the external audio collection with the track id appended, e.g. id 42 becomes
    	// the collection URI followed by /42.
    	musicURI = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ""+item.id);
    	_albumTitle.setText( item.title );
    	_artist.setText( item.artist );
    	
    	// When this runs from onCreate the image view has not been laid out yet, so the size
    	// passed is 0 by 0. A null jacket falls back to the default list icon.
    	if( item.getJacket(_context, item.albumID, _albumImg.getWidth(), _albumImg.getHeight()) != null ) {
    		_albumImg.setImageBitmap( item.getJacket(_context, item.albumID, _albumImg.getWidth(), _albumImg.getHeight()) );
    	}
    	else {
    		_albumImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_music_listdefault));
    	}
        
		// The parsed duration becomes the bar's max, so progress maps one to one onto player
		// milliseconds. parseInt throws NumberFormatException if the string is not numeric.
		_seekBar.setMax(Integer.parseInt(item.duration));
		_seekBar.setProgress(0);
		durationMs = _seekBar.getMax();
		
		// Uses the same mm:ss formatting as the seek listener, e.g. 215000 shows as 03:35.
		long milisec = Integer.parseInt(item.duration); 
		SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date resultdate = new Date(milisec);
		_endDuration.setText(sdf.format(resultdate));
    }

    /**
     * Toggles playback. A playing preview is paused. Otherwise the player is reset and reloaded
     * from uri, so a paused track restarts from prog instead of resuming in place.
     */
    public void playMusic(Uri uri) {
    	  try {
    		if(mMediaPlayer.isPlaying()) {
    			_playbutton.setImageResource(R.drawable.icon_music_play);
    			mMediaPlayer.pause();
    		} else {
    			_playbutton.setImageResource(R.drawable.icon_music_pause);
    			// reset() must come first: setDataSource throws IllegalStateException on a player
    			// that already has a source.
    			mMediaPlayer.reset();
    			mMediaPlayer.setDataSource(SelectBgmPopup.this, uri);
    			// prepare() blocks the calling thread until the source is ready.
    			mMediaPlayer.prepare();
    			mMediaPlayer.seekTo(prog);
    			mMediaPlayer.start();

    			// _context is this activity, which implements Runnable, so each start launches
    			// another run() loop. Each loop exits once the player stops playing or becomes null.
    			Thread thread = new Thread((Runnable)_context);
    			thread.start();

    			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
    				@Override
    				public void onCompletion(MediaPlayer mp) {
    				}
    			});
    		}
    	  } catch (IOException e) {
    		   // Failures from setDataSource or prepare are logged, and the button shows play again.
    		   _playbutton.setImageResource(R.drawable.icon_music_play);
    		   Log.v("SimplePlayer", "" + e.getMessage());
    	  }
    }

    /**
     * Returns the track URI as a string, which is empty if none was set, and _start_time in
     * milliseconds as an Integer extra.
     */
    public void onClickConfirmButton( View v ){
        // The player is released here only while it is playing; in every other case onDestroy
        // releases it.
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        String music_uri = "";
        if( musicURI != null){
        	music_uri = musicURI.toString();
        }
        
        Intent intent = new Intent( this, MovieShootingActivity.class );
        intent.putExtra( MovieShootingActivity.kBgmResourceIdKey, music_uri );
        intent.putExtra( MovieShootingActivity.kBgmResourceTimeKey, _start_time );

        // setResult hands the intent's extras to whichever activity started this one for a result,
        // whatever component the intent names.
        setResult( Activity.RESULT_OK, intent );
		finish();
    }

    public void onClickPlayButton(View v) {
        // With no track chosen there is nothing to play.
        if( musicURI != null ) playMusic(musicURI);
    }

    
    /**
     * Shows each MusicInfo row as jacket, title and artist, and reuses row views through a
     * ViewHolder kept in the view tag.
     */
    public class MusicInfoAdapter extends ArrayAdapter<MusicInfo> {
        public MusicInfoAdapter(Context context, int textViewResourceId) {
           super(context, textViewResourceId);
        }
        
        public MusicInfoAdapter(Context context, int textViewResourceId, List<MusicInfo> objects) {
           super(context, textViewResourceId, objects);
        }
           
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	MusicInfo kCurrentItem = getItem(position);
        	
        	// A row is inflated only when no recycled view is offered; the holder caches the child
        	// views so later binds skip findViewById.
        	if( convertView == null ) {
        		LayoutInflater inflater = LayoutInflater.from( SelectBgmPopup.this );
        		convertView = inflater.inflate( R.layout.listitem_selectbgm, null );
        		
	            ViewHolder holder = new ViewHolder();
	            holder.jacket = (ImageView)convertView.findViewById( R.id.selectbgm_listitem__icon_img );
	            holder.title = (TextView)convertView.findViewById( R.id.selectbgm_listitem__title_label );
	            holder.artist = (TextView)convertView.findViewById( R.id.selectbgm_listitem__comment_label );
	            convertView.setTag(holder);
	        }
        	
            ViewHolder kCurrentHolder = (ViewHolder)convertView.getTag();
            
            if( kCurrentHolder == null ) {
                Log.d( FavoriteAppPopup.class.toString(), "kCurrentHolder is null.");
            }
            else {
            	// The jacket is always requested at a fixed size of 62 by 62.
            	kCurrentHolder.jacket.setImageBitmap( kCurrentItem.getJacket(SelectBgmPopup.this,kCurrentItem.albumID,62,62) );
        		kCurrentHolder.title.setText( kCurrentItem.title );
        		kCurrentHolder.artist.setText( kCurrentItem.artist );
            }
            
           return convertView;
        }
        
        private class ViewHolder {
            public ImageView jacket;
            public TextView title;
            public TextView artist;
        }
    }
    
	// Polls the player while it plays and keeps the secondary progress 15 seconds ahead of playback
	@Override
	public void run() {
		// An exception from a player released or nulled during an iteration is caught, and the
		// next check of the field ends the loop.
		while( mMediaPlayer != null) {
			try {
				// Polls every 100 ms; e.g. at position 20000 the secondary progress becomes 35000.
				Thread.sleep(100);
				int current = mMediaPlayer.getCurrentPosition();
				if(mMediaPlayer.isPlaying()) {
					_seekBar.setSecondaryProgress(current+15*1000);
				} else {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
