/*
 * Shows the user's recorded videos as swipeable preview pages and plays, shares, deletes or
 * full-screens the one in front. addPreview builds the pages once in onCreate: one per video found
 * by GlobalUtil.searchVideoList, or a single not-found page, followed in both cases by an end
 * page. One shared VideoView moves between pages: it is attached to the front page when scrolling
 * stops or the activity resumes, and detached when scrolling starts or the activity pauses. The
 * video path for any action is read back from the tag on the front page's thumbnail view.
 * First-use guide overlays are shown or hidden from UserExperience flags kept in UserSetting.
 */
package com.melvalix.cinema.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserExperience;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.dialog.OkOrCancelDialog;
import com.melvalix.cinema.res.ThumbnailManager;
import com.melvalix.cinema.screen.popup.FavoriteAppPopup;
import com.melvalix.cinema.screen.popup.MyContentHelpPopup;
import com.melvalix.cinema.share.IntentHelper;
import com.melvalix.cinema.util.ContinueCounter;
import com.melvalix.cinema.util.FileUtil;
import com.melvalix.cinema.util.GlobalUtil;
import com.melvalix.cinema.util.StringUtil;
import com.melvalix.cinema.widget.FilmContainer;

import java.io.File;
import java.util.ArrayList;

public class MyContentActivity
	extends			Activity
{
	// ********************************************************************
	// Constant
	// ********************************************************************
	private static final int				kContinueBackKeyMaxCount			= 2;
	/**
	 * Passed with kContinueBackKeyMaxCount to the ContinueCounter that decides when repeated back
	 * presses exit.
	 */
	private static final int				kContinueBackKeyDelayMillis			= 2000;	// (ミリ秒)
	/**
	 * Pages whose index is below this count get their thumbnail decoded synchronously; the rest
	 * are queued on ThumbnailManager. At 0, every page is queued.
	 */
	private static final int				kForceThumbnailLoadingCount			= 0;

	private static final int				kViewPagerId						= R.id.mycontent_activity__filmcontainer;
	private static final int				kPreviewLayoutId					= R.layout.view_preview;
	
	/**
	 * While true, the click handlers never record the guides as experienced, so each guide keeps
	 * reappearing as long as its stored flag is unset.
	 */
	private static final boolean			kTouchGuideImageAlwaysShow			= true;		// 常に表示させる
	
	// ********************************************************************
	// Variable
	// ********************************************************************
	final private ContinueCounter	_backkey_checker				= new ContinueCounter( kContinueBackKeyMaxCount, kContinueBackKeyDelayMillis );
	/**
	 * Built in addPreview; every method that uses it checks it for null first.
	 */
	private FilmContainer			_container						= null;
	private VideoView				_videoview						= null;
	private MediaController			_media_controller				= null;
	/**
	 * Page view that currently holds _videoview, or null when the player is detached; playOrPause
	 * only acts while it is non-null.
	 */
	private ViewGroup				_attach_view					= null;
	/**
	 * Kept so that the anonymous Runnable fields can pass the activity as a Context.
	 */
	private Context					_context						= null;

	private Tracker					_tracker						= null;

	// ********************************************************************
	// Override Method
	// ********************************************************************
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		GlobalEvent.dispatchActivityOnCreate( this );

		setContentView( R.layout.activity_mycontent );
		
		_context		= this;
		
		GlobalEvent.onSetUpSyncWrapper( this );
		// The player must exist before onResume calls attachVideoView, and addPreview must run
		// after setContentView, because it looks up the film container by id.
		initVideoView();
		addPreview();		// 最後にPreviewをセットアップ
		
		// 「動画再生」体験済みかチェック
		if( this.isExperiencePlay() == false ) {
			// 「動画再生」ガイド表示
			showPlayTouchGuideImage();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Google Analytics起動
		EasyTracker.getInstance().activityStart(this);
		// Sends an event on every onStart, so returning from another activity sends it again.
		EasyTracker.getTracker().trackEvent("Click", "App Start", "Clicked", System.currentTimeMillis());
		// Google Analytics処理送信
		EasyTracker.getInstance().dispatch();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Pairs with removeVideoView in onPause; since a View can have only one parent, attaching
		// again without that detach would throw.
		attachVideoView();

		// Zekiplay動画作成完了後にZekiplayへ飛ばす確認ダイアログ
		if( GlobalSetting.kIsAfterConvert )
		{
			// The flag is cleared right after the dialog is shown, so the prompt appears once for
			// each time it is set.
			OkOrCancelDialog.show( this, R.string.createpreview_view__goto_zekiplay_msg,
					_share_video_positive, _share_video_negative );
			GlobalSetting.kIsAfterConvert = false;
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	protected void onPause()
	{
		// Detaches before super.onPause so the player is out of the page hierarchy while the
		// activity is not in front.
		removeVideoView();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		// Back is always consumed (true); any other key is left to the default handling.
		boolean is_finish	= false;

		if( keyCode == KeyEvent.KEYCODE_BACK )
		{
			if( _is_fullscreen )
			{
				// In full screen, back only closes full screen and does not count toward the exit
				// presses.
				teardownFullscreen();
				_is_fullscreen	= false;
			} else {
				checkMoreBackButton();
			}
			is_finish               = true;
		} else {
			// other
			is_finish		= super.onKeyUp(keyCode, event);
		}

		return is_finish;
	}
	
	// ********************************************************************
	// Public Method
	// ********************************************************************
	
	/**
	 * 「動画再生」ガイド体験済み確認
	 */
	public boolean isExperiencePlay() {
		// Reads the stored flag only; experiencePlay is what sets it.
		UserExperience	experience = UserSetting.getSingleton().getUserExperience();
		return experience.get_play_button();
	}
	
	/**
	 * 「再生動画」ガイド済み
	 */
	public void experiencePlay()
	{
		UserExperience	experience = UserSetting.getSingleton().getUserExperience();
		// Saves only when the flag actually changes from false to true, so repeated clicks do not
		// rewrite the settings.
		if( experience.get_play_button() == false )
		{
			experience.set_play_button( true );
			UserSetting.getSingleton().save( this );
		}
	}

	// 「映画を撮る」体験済み確認
	public boolean isExperienceStart() {
		UserExperience	experience = UserSetting.getSingleton().getUserExperience();
		return experience.get_start_button();
	}
	
	/**
	 *「映画を撮る」体験済み
	 */
	public void experienceStart()
	{
		UserExperience	experience = UserSetting.getSingleton().getUserExperience();
		if( experience.get_start_button() == false )
		{
			experience.set_start_button( true );
			UserSetting.getSingleton().save( this );
		}
	}

	/**
	 * 「動画再生」ガイド表示
	 */
	public void showPlayTouchGuideImage() {
		View	guide	= this.findViewById( R.id.mycontent_activity__play_touch_guide_layout );
		// The overlay stays visible until hidePlayTouchGuideImage runs from onClickPlayButton.
		guide.setVisibility( View.VISIBLE );
		
		Animation			blink_anim		= AnimationUtils.loadAnimation( this, R.anim.btn_blink );
		
		View blink_img = findViewById(R.id.mycontent_activity__play_touch_guide__blink_img);
		blink_img.startAnimation( blink_anim );
		blink_img.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 「動画再生」ガイド非表示
	 */
	public void hidePlayTouchGuideImage() {
		View	guide	= this.findViewById( R.id.mycontent_activity__play_touch_guide_layout );
		guide.setVisibility( View.INVISIBLE );
	
		View blink_img = findViewById(R.id.mycontent_activity__play_touch_guide__blink_img);
		// The running animation must be cleared, not just hidden, or it keeps running on the
		// invisible view.
		blink_img.clearAnimation();
		blink_img.setVisibility(View.INVISIBLE);
	}

	/**
	 * 「映画を撮る」ガイド表示
	 */
	public void showStartTouchGuideImage() {
		View	guide	= this.findViewById( R.id.mycontent_activity__start_touch_guide_layout );
		guide.setVisibility( View.VISIBLE );
		
		Animation			blink_anim		= AnimationUtils.loadAnimation( this, R.anim.btn_blink );
		
		View blink_img = findViewById(R.id.mycontent_activity__start_touch_guide__blink_img);
		blink_img.startAnimation( blink_anim );
		blink_img.setVisibility(View.VISIBLE);

	}
	
	/**
	 * 「映画を撮る」ガイド非表示
	 */
	public void hideStartTouchGuideImage() {
		View	guide	= this.findViewById( R.id.mycontent_activity__start_touch_guide_layout );
		guide.setVisibility( View.INVISIBLE );
	
		View blink_img = findViewById(R.id.mycontent_activity__start_touch_guide__blink_img);
		blink_img.clearAnimation();
		blink_img.setVisibility(View.INVISIBLE);

	}

	// ********************************************************************
	// Private Method
	// ********************************************************************
	private void exitApplication()
	{
		// Runs GlobalEvent teardown before finish so it happens while the activity is still alive.
		GlobalEvent.onTearDown( this );
		finish();
	}

	private void checkMoreBackButton()
	{
		// Exits when the counter's tick reports true; otherwise a toast asks for another press.
		if( _backkey_checker.tick() )
		{	// exit application
			exitApplication();
		} else {
			Toast.makeText( this, R.string.mycontent_activity__more_back_button_toast, Toast.LENGTH_SHORT ).show();
		}
	}

	private void initVideoView()
	{
		_videoview				= new VideoView( this );
		_media_controller		= new MediaController( this );

		// Anchors the controller to the player and starts it hidden, so no transport bar shows
		// until playback is started.
		_media_controller.setAnchorView( _videoview );
		_media_controller.setVisibility( View.INVISIBLE );
		_videoview.setMediaController(_media_controller);

		// Draws the surface above the window so the video is not hidden by the page views it is
		// placed over.
		_videoview.setZOrderOnTop( true );
		_videoview.setVisibility(  View.INVISIBLE );
		_attach_view		= null;
	}

	private void addPreview()
	{
		ImageView			image_view;
		View				layout;

		// A null container means the layout lacks the view pager, and then no pages are built.
		_container		= (FilmContainer)findViewById( MyContentActivity.kViewPagerId );

		ArrayList< View >	layout_list;

		layout_list	= new ArrayList< View >();

		if( _container != null && layout_list != null )
		{
			ArrayList< File >						file_list	= GlobalUtil.searchVideoList( getApplicationContext() );

			// With no videos the list gets one not-found page; an end page is always appended
			// after it, so there are at least two pages. For example, three videos give four
			// pages, indices 0 to 3.
			if( file_list == null || file_list.size() <= 0 ) {
				layout_list.add( getNotFoundContentView() );
			} else {
				for( int cursor = 0; cursor < file_list.size(); ++cursor )
				{
					layout		= getLayoutInflater().inflate( kPreviewLayoutId, null );

					image_view	= (ImageView)layout.findViewById( R.id.preivew_view__video_thumb );

					if( cursor < kForceThumbnailLoadingCount ) {
						String	thumbnail_path	= ThumbnailManager.getThumbnailPath( this, file_list.get(cursor) );

						// The path stored as the tag is what getCurrentVideoPath later reads back
						// for play, share and delete.
						image_view.setTag( file_list.get( cursor ).getPath() );
						image_view.setImageBitmap( BitmapFactory.decodeFile( thumbnail_path ) );
						image_view.setVisibility( View.VISIBLE );
					} else {
						// The queued item carries the activity, the target view and the video path
						// so ThumbnailManager can fill the view later.
						ThumbnailManager.StreamItem	item = new ThumbnailManager.StreamItem();
						item.activity								= this;
						item.view									= image_view;
						item.video_path								= file_list.get( cursor ).getPath();
						ThumbnailManager.getSingleton().pushAndRun( item );
					}

					layout_list.add( layout );
				}
			}
			layout_list.add( getEndView() );

			_container.setupViewList( this, layout_list );
			_container.setEvent( _film_event );
			// Hidden until the first size-change event reports that the container has been sized.
			_container.setVisibility( View.INVISIBLE );

			// The file list is only used to build the pages, so it is emptied once they exist.
			if( file_list != null )	file_list.clear();
		}
	}

	/**
	 * 動画が1本も存在しない場合のビュー
	 */
	private View getNotFoundContentView() {
		// Reuses the preview layout and shows only its message box; its thumbnail view gets no
		// tag, so the path read for this page carries no video.
		View	zerolayout = getLayoutInflater().inflate( kPreviewLayoutId, null );
		if( zerolayout != null ) {
			View	warningview = zerolayout.findViewById( R.id.preivew_view__msgbox_layout );
			if( warningview != null ) {
				// 警告文を表示
				warningview.setVisibility( View.VISIBLE );
			}
		}
		return zerolayout;
	}
	
	private View getEndView()
	{
		// Also reuses the preview layout; the thumbnail view is sized to wrap its content and
		// shows the end image as its background, with no tag set.
		RelativeLayout		endlayout	= (RelativeLayout) getLayoutInflater().inflate( kPreviewLayoutId, null );
		if( endlayout != null ) {
			ImageView			thumb = (ImageView) endlayout.findViewById( R.id.preivew_view__video_thumb );
			if( thumb != null ) {
				RelativeLayout.LayoutParams	params = (RelativeLayout.LayoutParams) thumb.getLayoutParams();
				if( params != null ) {
					params.width	= RelativeLayout.LayoutParams.WRAP_CONTENT;
					params.height	= RelativeLayout.LayoutParams.WRAP_CONTENT;
					thumb.setLayoutParams( params );
				}
				thumb.setBackgroundResource( R.drawable.text_end );
				thumb.setVisibility( View.VISIBLE );
			}
		}
		return endlayout;
	}

	private void startAnimationForGoEnd() {
		// Posted to the UI thread because it starts view animations and may be reached from
		// callbacks.
		runOnUiThread( new Runnable() {
            public void run() {
                View		shooting_layout = findViewById(R.id.mycontent_activity__movie_shooting_layout);
        		Animation	origin_anim = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.btn_main_start_up );
        		shooting_layout.startAnimation( origin_anim );
            	
                ImageView	end_frame = (ImageView) findViewById(R.id.mycontent_activity__film_end_img);
                end_frame.setBackgroundResource( R.drawable.bg_film_end_animation );
                // The background set on the line above is read back as an AnimationDrawable, so
                // that resource must be a frame animation or the cast fails.
                AnimationDrawable	drawable = (AnimationDrawable)end_frame.getBackground();
                drawable.start();
            }
        });        

	}

	private void startAnimationForReturnEnd() {
		runOnUiThread( new Runnable() {
            public void run() {
            // Mirror of startAnimationForGoEnd, using the downward animation and the return frame
            // animation.
            View		shooting_layout = findViewById(R.id.mycontent_activity__movie_shooting_layout);
    		Animation	origin_anim = AnimationUtils.loadAnimation( getApplicationContext(), R.anim.btn_main_start_down );
    		shooting_layout.startAnimation( origin_anim );

                ImageView	end_frame = (ImageView) findViewById(R.id.mycontent_activity__film_end_img);
                end_frame.setBackgroundResource( R.drawable.bg_film_end_return_animation );
                AnimationDrawable	drawable = (AnimationDrawable)end_frame.getBackground();
                drawable.start();
            }
        });        

	}

	private void setupFullscreen() {
		if( _videoview != null ) {
			// The inline player is stopped and hidden first so that only the full-screen player is
			// playing.
			_videoview.stopPlayback();
			_videoview.setVisibility( View.INVISIBLE );
		}

		ViewGroup	fullscreen_layout	= (ViewGroup) findViewById( R.id.mycontent_activity__fullscreen_layout );
		VideoView	fullscreen_videoview	= (VideoView) findViewById( R.id.mycontent_activity__fullscreen__videoview );
		if( fullscreen_layout != null && fullscreen_videoview != null ) {
			fullscreen_layout.setVisibility( View.VISIBLE );
			
			MediaController	controller = new MediaController(this);
			controller.setAnchorView( fullscreen_videoview );
			controller.setVisibility( View.INVISIBLE );
			// Loads the front page's video into the full-screen player and starts it only if a
			// non-empty path is found; otherwise the layout is shown with nothing playing.
			fullscreen_videoview.setMediaController( _media_controller );
			fullscreen_videoview.setVisibility( View.VISIBLE );
			
			String	path = getCurrentVideoPath();
			if( StringUtil.isNotEmpty( path ) ) {
				fullscreen_videoview.setVideoPath( path );
				fullscreen_videoview.forceLayout();
				fullscreen_videoview.start();
			}
		}
	}
	
	private void teardownFullscreen() {
		ViewGroup	fullscreen_layout	= (ViewGroup) findViewById( R.id.mycontent_activity__fullscreen_layout );
		VideoView	fullscreen_videoview	= (VideoView) findViewById( R.id.mycontent_activity__fullscreen__videoview );
		if( fullscreen_layout != null && fullscreen_videoview != null ) {
			// Clears the media controller after hiding the layout, so a later setupFullscreen
			// attaches one again.
			fullscreen_videoview.stopPlayback();
			fullscreen_videoview.setVisibility( View.GONE );
			
			fullscreen_layout.setVisibility( View.INVISIBLE );
			fullscreen_videoview.setMediaController( null );
		}		
	}

	private void flipFullscreen() {
		if( _is_fullscreen == false ) {
			Log.v(MyContentActivity.class.toString(), "setup Fullscreen.");
			setupFullscreen();
		} else {
			Log.v(MyContentActivity.class.toString(), "teardown Fullscreen.");
			teardownFullscreen();
		}
		// The flag is flipped after the call, so it always matches the state just set up or torn
		// down.
		_is_fullscreen = !_is_fullscreen;
	}

	// ********************************************************************
	// Private Event Method
	// ********************************************************************
	private Runnable	_share_video_positive = new Runnable()
	{
		@Override
		public void run() {
			// Opens the package whose name is in the string resource, as chosen by IntentHelper.
			IntentHelper.runApplicationOrJumpMarket( _context,
					getResources().getString(R.string.favoriteapp_popup__appinfo__zekiplay_pkgname) );
		}
	};

	/**
	 * The dialog's cancel action; it does nothing.
	 */
	private Runnable	_share_video_negative = new Runnable()
	{
		@Override
		public void run() {
		}
	};

	/**
	 * True once the end-page animation has run and until the return animation runs, so neither
	 * fires twice in a row.
	 */
	private boolean			_setup_end_page_event			= false;
	/**
	 * Read by onKeyUp and flipFullscreen; both set it back to false when closing full screen.
	 */
	private boolean			_is_fullscreen					= false;
	
	private FilmContainer.Event	_film_event = new FilmContainer.Event()
	{
		@Override
		public void onChangeScrollState( int state ) {
			// スクロール停止時のみ動画ビューを取り付ける
			if( state == ViewPager.SCROLL_STATE_IDLE ) {
				// Attaching only when idle keeps the player off pages while they move; any other
				// state detaches it.
				attachVideoView();
			} else {
				removeVideoView();
			}
		}

		@Override
		public void onChange( View view, int page ) {
			if( _container != null ) {
				// Index of the end page; for example, four pages give 3, and 2 is the last video
				// page.
				int		kLastPageNumber = _container.getPageSize() - 1;

				// 終了ページへ遷移する際のアニメーション
				boolean		is_flip_animation = false;
				// The block runs only when this local flag is true; as set here it is false, so
				// changing pages starts no animation.
				if( is_flip_animation ) {
					if( page == kLastPageNumber && _setup_end_page_event == false ) {
						startAnimationForGoEnd();
						_setup_end_page_event		= true;
					} else if( page == (kLastPageNumber - 1) && _setup_end_page_event == true ) {
						startAnimationForReturnEnd();
						_setup_end_page_event	= false;
					}
				}
			}
		}

		@Override
		public void onSizeChanged( int w, int h ) {
			if( _container != null ) {
				// Undoes the INVISIBLE set in addPreview once the container reports a size.
				_container.setVisibility( View.VISIBLE );
			}
		}

		@Override
		public void onVisibilityChanged( View changedView, int visibility ) {
		}
	};

	private Runnable	_delete_video_positive = new Runnable() {
		@Override
		public void run() {
			String			video_path;

			// Deletes the video in front at the moment of confirmation, not the one in front when
			// the dialog opened.
			video_path		= getCurrentVideoPath();
			if( StringUtil.isNotEmpty( video_path ) ) {
				deleteVideoAndThumbnail( video_path );
				if( _container != null ) {
					_container.removePage();
					// One page left means only the end page remains; for example, one video gives
					// two pages, and after deleting it the not-found page is inserted at index 0
					// and shown.
					if( _container.getPageSize() == 1 ) {
						_container.addPage( 0, getNotFoundContentView() );
						_container.setCurrentPage( 0, false );
					}
					// The player moves from the removed page to the page now in front.
					removeVideoView();
					attachVideoView();
				}
			}
		}
	};

	// ********************************************************************
	// Public Interface
	// ********************************************************************
	public View getCurrentView() {
		// Null when the container was never found, and then getCurrentVideoPath returns an empty
		// string.
		return( _container != null ? _container.getView() : null );
	}
	
	public String getCurrentVideoPath() {
		View	current_view		= getCurrentView();

		if( current_view != null ) {
			ImageView	thumbnail	= (ImageView)current_view.findViewById( R.id.preivew_view__video_thumb );
			if( thumbnail != null ) {
				// Returns whatever tag the thumbnail view holds; the not-found and end pages get
				// no tag here, so they give null.
				return (String)thumbnail.getTag();
			}
		}

		return "";
	}

	public void deleteVideoAndThumbnail() {
		// Acts on the front page's path; an empty path deletes nothing.
		this.deleteVideoAndThumbnail( this.getCurrentVideoPath() );
	}
	
	public void deleteVideoAndThumbnail( final String video_path )
	{
		if( StringUtil.isNotEmpty( video_path ) )
		{
			FileUtil.delete( video_path );
			// The thumbnail path is derived from the video path, so both files go together.
			String			thumbnail_path = ThumbnailManager.getThumbnailPath( this, video_path );
			FileUtil.delete( thumbnail_path );
		}
	}

	private void attachVideoView() {
		if( _container != null ) {
			// Attaches the player to whichever page is in front right now.
			attachVideoView( (ViewGroup) _container.getView() );
		}
	}
	
	private void attachVideoView( final ViewGroup container_view ) {
		if( container_view != null && _videoview != null ) {
			_attach_view	= container_view;
			// Fills the page with the player, over the thumbnail; _attach_view remembers the
			// parent so removeVideoView can detach it.
			_attach_view.addView( _videoview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		}
	}

	private void removeVideoView() {
		if( _attach_view != null ) {
			// Does nothing when already detached, so extra calls during scrolling are harmless.
			_videoview.setVisibility( View.INVISIBLE );
			_attach_view.removeView( _videoview );
			_attach_view			= null;
		}
	}

	// ********************************************************************
	// On Click Method
	// ********************************************************************
	public void onClickFullScreenButton( View v ) {
		flipFullscreen();
	}
	
	public void onClickFavoriteAppButton( View v ) {
		// Both popups are separate activities, so pausing here detaches the player.
		Intent intent = new Intent( this, FavoriteAppPopup.class );
		startActivity( intent );
	}

	public void onClickHelpButton( View v ) {
		Intent intent = new Intent( this, MyContentHelpPopup.class );
		startActivity( intent );
	}

	public void onClickDelButton( View v ) {
		// 動画削除
		OkOrCancelDialog.show( this, R.string.mycontent_activity__delete_video_msg, _delete_video_positive, null );
	}

	public void onClickshareButton( View v ) {
		this.startShareVideo();
	}

	public void onClickPlayButton( View v ) {
		if( kTouchGuideImageAlwaysShow == false ) {
			// 体験済み
			this.experiencePlay();
		}

		// 「動画再生」ガイド非表示
		hidePlayTouchGuideImage();
		
		// 「映画を撮る」ガイド表示		
		if( this.isExperienceStart() == false ) {
			// The shooting guide is shown as soon as the play guide is dismissed, as long as
			// shooting is not yet marked as experienced.
			showStartTouchGuideImage();	
		}
		
		playOrPause();
	}

	public void onClickMovieShootingButton( View v ) {
		if( kTouchGuideImageAlwaysShow == false ) {
			// 体験済み
			this.experienceStart();
		} 
		
		// 「映画を撮る」ガイド非表示		
		hideStartTouchGuideImage();
		
		Intent intent = new Intent( this, MovieShootingActivity.class );
		// SINGLE_TOP reuses the shooting activity if it is already at the top instead of stacking
		// a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity( intent );
	}
	
	public void onClickFullscreenExpandButton( View v ) {
		flipFullscreen();
	}
	
	public void playOrPause() {
		if( _attach_view != null && _videoview != null ) {
			// A second press stops playback rather than pausing it, so the next press loads the
			// path again and plays from the start.
			if( _videoview.isPlaying() ) {
				_videoview.stopPlayback();
			} else {
				// Nothing happens unless the player is attached; on a page without a path it is
				// made visible but nothing is loaded.
				_videoview.setVisibility( View.VISIBLE );
				String	path = getCurrentVideoPath();
				if( StringUtil.isNotEmpty( path ) ) {
					_videoview.setVisibility( View.VISIBLE );
					_videoview.setVideoPath( path );
					_videoview.forceLayout();
					_videoview.start();
				}
			}
		}		
	}
	
	public void startShareVideo() {
		startShareVideo( this.getCurrentVideoPath() );
	}
	
	public void startShareVideo( final String path ) {
			String		title;
			String		msg;
			// Shares only when the file exists on disk; otherwise the user gets a toast.
			if( FileUtil.existFile( path ) ) {
				title			= getString( R.string.createpreview_view__select_share_app );
				IntentHelper.sendMp4FromChooser( this, path, title );
			} else {
				msg				= getString( R.string.createpreview_view__not_found_share_file_toast );
				Toast.makeText( this, msg, Toast.LENGTH_SHORT ).show();
			}
	}
}
