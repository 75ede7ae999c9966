/*
 * Runs a four-page swipeable movie editor (opening, main, ending, preview) in which one GL camera
 * preview is moved between the page views. FilmContainer callbacks drive most of the flow: once
 * the container has a size and is visible, camera setup is retried on a timer. Page changes are
 * sent to the Event handler on the UI thread. When scrolling stops, the camera is re-attached for
 * the opening or main step, and while scrolling it is detached. Touch listeners feed the
 * VideoConverter singleton: the capture button grabs opening frames and the record button records
 * main frames while held, updating a GL progress bar. Results from the popup activities are routed
 * by request code, and `_current_step`, set from outside through setCurrentStep, decides where the
 * camera goes and which overlay shows.
 */
package com.melvalix.cinema.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvalix.cinema.GlobalEvent;
import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserExperience;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.debug.Log4jWrapper;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.dialog.OkOrCancelDialog;
import com.melvalix.cinema.gl.GlProgressView;
import com.melvalix.cinema.gl.GlThemeView;
import com.melvalix.cinema.res.VideoConverter;
import com.melvalix.cinema.screen.popup.CreateAccountPopup;
import com.melvalix.cinema.screen.popup.FavoriteAppPopup;
import com.melvalix.cinema.screen.popup.SelectBgmPopup;
import com.melvalix.cinema.screen.popup.SelectThemePopup;
import com.melvalix.cinema.util.FileUtil;
import com.melvalix.cinema.util.StringUtil;
import com.melvalix.cinema.util.UriUtil;
import com.melvalix.cinema.widget.FilmContainer;

import java.util.ArrayList;

public class MovieShootingActivity extends Activity
{
	/**
	 * Intent extra keys: THEME_RES_ID is read from the theme popup's result and the two BGM keys
	 * from the BGM popup's result.
	 */
	public static final String THEME_RES_ID = "Theme_Res_ID";
	public static final String kBgmResourceIdKey = "BgmResourceIdKey";
	public static final String kBgmResourceTimeKey = "BgmResourceTimeKey";

	/**
	 * Request codes are distinct powers of two; onActivityResult switches on them, and any other
	 * code is passed to super.
	 */
	public final static int kRequestCodeForInviteFriends = 1;
	public final static int kRequestCodeForCreateAccount = 2;
	public final static int kRequestCodeForGallery = 4;
	public final static int kRequestCodeForTheme = 8;
	public final static int kRequestCodeForSelectBgm = 16;

	/**
	 * Because this is true, every `if (!kTouchGuideImageAlwaysShow)` block below is skipped, so
	 * guide images are not hidden and first-use flags are not saved from those handlers.
	 */
	private static final boolean kTouchGuideImageAlwaysShow = true;

	/**
	 * Logical shooting step, kept apart from the container's page index; changePage maps each
	 * value to a page constant.
	 */
	public static enum ShootStep
	{
		kOpening, kMain, kEnding, kPreview
	}

	/**
	 * Callbacks the activity hands off to its handler, installed in initActivity. The setup*
	 * methods receive a page's root view when that page is selected; the *ForIdleState methods run
	 * when scrolling stops on the ending or preview step.
	 */
	public static interface Event
	{
		void onClickPreview(View view);

		void onClickCaptureButton(View view);

		void onClickShareButton(View view);

		void setupOpeningView(View view);

		void setupMainView(View view);

		void setupEndingView(View view);

		void setupPreview(View view);
		void setupPreviewForIdleState(View view);
		void setupEndingForIdleState(View view);

		void startShareVideo();
		void startConvert();
		void getResultDataFromGallery(Uri image_uri);
	}

	/**
	 * These indices must match the order in which initFilmContainerSubview adds the pages to the
	 * container's list.
	 */
	private static final int kOpeningPage = 0;
	private static final int kMainPage = 1;
	private static final int kEndingPage = 2;
	private static final int kPreviewPage = 3;

	private FilmContainer _container = null;
	private ViewGroup _opening_viewer = null;
	private ViewGroup _main_viewer = null;
	private ViewGroup _ending_viewer = null;
	private ViewGroup _preview_viewer = null;

	/**
	 * Swiping does not change this field; only setCurrentStep does. It decides whether the camera
	 * attaches for opening, for main, or not at all.
	 */
	private ShootStep _current_step = ShootStep.kOpening;

	private Event _event_handler = null;

	/**
	 * A single GL surface that is re-parented between page views. It stays null until
	 * initCameraPreview runs, and `_attach_view` is its current parent, or null while it is
	 * detached.
	 */
	private GLCameraPreview _camera_preview = null;
	private ViewGroup _attach_view = null;

	/**
	 * GL overlays added to the camera preview only once, lazily, in initCameraPreview. The attach
	 * helpers below dereference both, so they need a successful camera setup first.
	 */
	private GlThemeView _theme_texture = null;
	private GlProgressView _progress = null;

	/**
	 * Overwritten in onCreate with the locale's default theme before any theme bitmap is decoded.
	 */
	private int _select_theme = R.drawable.theme_04;
	
	private View _view_theme = null;
	private LinearLayout _camera_select = null;
	private View _camera_button = null;

	private Context _context = null;

	private FilmContainer.Event _film_event = new FilmContainer.Event()
	{
		// Makes the null check and the start of the retry timer happen as one step, so concurrent
		// visibility callbacks do not interleave there.
		private Object _init_camera_locker = new Object();
		
		@Override
		public void onSizeChanged(int width, int height)
		{
			// The container starts INVISIBLE (see initFilmContainerSubview) and is shown only
			// after layout has given it a size.
			if (_container != null)
			{
				_container.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onVisibilityChanged(final View view, final int visibility)
		{
			if (visibility == View.VISIBLE)
			{
				// A zero child width or height means the pages are not laid out yet, so camera
				// setup is put off until a later visibility change.
				final int kWidth = _container.getChildViewWidth();
				final int kHeight = _container.getChildViewHeight();

				synchronized (_init_camera_locker)
				{
					if (_camera_preview == null && kWidth > 0 && kHeight > 0)
					{
						initCameraPreviewWrapper();
					}
				}
			}
		}

		@Override
		public void onChange(View view, int page)
		{
			final int kChangePage = page;

			// Handler setup methods touch views, so the page change is posted to the UI thread.
			MovieShootingActivity.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					runFilmContainerOnChange(kChangePage);
				}
			});
		}

		@Override  
		public void onChangeScrollState(int state)
		{
			if (state == ViewPager.SCROLL_STATE_IDLE)
			{
				// The camera follows the logical step, not the page that was swiped to. The ending
				// and preview steps leave it detached and call their idle setup instead.
				if (_current_step == ShootStep.kOpening)
				{
					attachCameraViewForOpening();
					_camera_button.setVisibility(View.VISIBLE);
				}
				else if (_current_step == ShootStep.kMain)
				{
					attachCameraViewForMain();
					_camera_button.setVisibility(View.VISIBLE);
				}
				else if (_current_step == ShootStep.kEnding)
				{
					if (_event_handler != null)
					{
						_event_handler.setupEndingForIdleState(_ending_viewer);
					}
				}
				else if (_current_step == ShootStep.kPreview)
				{
					if (_event_handler != null)
					{
                        _event_handler.setupPreviewForIdleState(_preview_viewer);
					}
				}
				
				// Page 0 shows the theme selector, page 1 shows only the flip-camera button, and
				// pages 2 and 3 hide both.
				if(_container.getCurrentPage() == 0)
				{
					_view_theme.setVisibility(View.VISIBLE);
				}
				else if(_container.getCurrentPage() == 1)
				{
					_view_theme.setVisibility(View.GONE);
					_camera_button.setVisibility(View.VISIBLE);
				}
				else
				{
					_view_theme.setVisibility(View.GONE);
					_camera_button.setVisibility(View.GONE);
				}
			}
			else
			{
				// While scrolling, both buttons are hidden and then restored for pages 0 and 1,
				// and the camera is detached until scrolling goes idle again.
				_view_theme.setVisibility(View.GONE);
				_camera_button.setVisibility(View.GONE);
				
				if(_container.getCurrentPage() == 0)
				{
					_view_theme.setVisibility(View.VISIBLE);
					_camera_button.setVisibility(View.VISIBLE);
				}
				else if(_container.getCurrentPage() == 1)
				{
					_camera_button.setVisibility(View.VISIBLE);
				}
				
				removeCameraView();
			}
		}
	};

	/**
	 * Press starts recording and release stops it. The progress bar is refreshed on every touch
	 * event, including moves. Once a release leaves progress at 0.2 or more (for example 0.25),
	 * the swipe guide appears; a full main frame index shows the OK badge.
	 */
	private View.OnTouchListener _record_button_touch_event = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					
					VideoConverter.getSingleton().startRecord();
					
					shootSound();
					break;
				case MotionEvent.ACTION_UP:
					VideoConverter.getSingleton().stopRecord();

					if (VideoConverter.getSingleton().isFullMainFrameIndex())
					{
						showShotCount(kOkShotCount, 0);
					}
					break;
			}

			float percent = VideoConverter.getSingleton().getFullMainFramePercent();
			_progress.setPercent(percent);

			if (event.getAction() == MotionEvent.ACTION_UP && percent >= 0.2f)
			{

				{
					if (!kTouchGuideImageAlwaysShow)
					{
						experienceMovieRecord();
						hideTouchGuideImage();
					}
					showSwipeGuideImage();
				}
			}

			return true;
		}
	};

	/**
	 * Called by VideoConverter after each saved frame, so the progress bar keeps up with frames
	 * written outside the touch handler.
	 */
	private VideoConverter.SaveJpegCallback _save_jpeg_listener = new VideoConverter.SaveJpegCallback()
	{
		@Override
		public void onSaveJpeg(String path)
		{
			_progress.setPercent(VideoConverter.getSingleton().getFullMainFramePercent());
		}
	};

	/**
	 * Counts capture-button releases and is not reset in this class. Counts 1 to 3 show a digit
	 * badge, and 4 or more fall to the OK badge in showShotCount; from the fourth shot on, the
	 * swipe guide is shown.
	 */
	private int _capture_click_count = 0;

	private View.OnTouchListener _capture_button_touch_event = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:

					shootSound();

					break;
				case MotionEvent.ACTION_UP:

					GLCameraPreview preview = getCameraPreview();

					if (preview != null)
					{
						// The frame arrives asynchronously. A non-null bitmap is stored as the
						// next opening frame with a fade effect, and a null one is only logged.
						preview.shot(new GLCameraPreview.OnGetFrameListener()
						{
							@Override
							public void onGetFrame(Bitmap bmp)
							{
								if (bmp != null)
								{
									VideoConverter.getSingleton().saveNextFrameFadeEffectForOpening(bmp);
								}
								else
								{
									Log.e(MovieShootingEventListener.class.toString(), "Camera capture false.");
								}
							}
						});

					}

					_capture_click_count++;

					showShotCount(_capture_click_count, 0);

					if (_capture_click_count >= 4)

					{
						if (!kTouchGuideImageAlwaysShow)
						{
							experienceOpeningCapture();
							hideTouchGuideImage();
						}
						showSwipeGuideImage();
					}

					break;
			}

			return true;
		}
	};

	/**
	 * Set by setPreviewVideoPath; isVideoPreviewReady and playOrPausePreview test it for null.
	 */
	private VideoView _video_preview = null;

	/**
	 * Positive choice of the share dialog shown when the preview finishes. It locks paging; a
	 * logged-out user gets the sign-up first, and otherwise, when a handler exists, sharing starts.
	 * Both set the global after-convert flag.
	 */
	private Runnable _share_video_positive = new Runnable()
	{
		@Override
		public void run()
		{
			setPagingEnabled(false);

			final boolean kForceShare = GlobalSetting.kForceCreateAccountPopupEnable;
			if (kForceShare && !UserSetting.getSingleton().isLogin())
			{
				// Sign-up first; onCreateAccountResult continues to the share.
				Intent intent = new Intent(MovieShootingActivity.this, CreateAccountPopup.class);
				startActivityForResult(intent, kRequestCodeForCreateAccount);

				GlobalSetting.kIsAfterConvert = true;
			}
			else
			{
				if (_event_handler != null)
				{
					_event_handler.startShareVideo();
					
					GlobalSetting.kIsAfterConvert = true;
				}
			}
		}
	};

	/**
	 * Negative choice: go back to the preview page.
	 */
	private Runnable _share_video_negative = new Runnable()
	{
		@Override
		public void run()
		{
			changePage(ShootStep.kPreview);
		}
	};

	/**
	 * Order matters: the layout must be set before the container is looked up, and initActivity
	 * installs the event handler that the opening setup call below needs. If any page fails to
	 * inflate, the activity finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		GlobalEvent.dispatchActivityOnCreate(this);

		setContentView(R.layout.activity_movieshooting);

		_context = this;
		_select_theme = SelectThemePopup.getDefaultThemeResourceIdForLocale();

		if (initFilmContainerSubview())
		{
			initActivity();

			if (_event_handler != null)
			{
				if (_opening_viewer != null)
				{
					_event_handler.setupOpeningView(_opening_viewer);
				}
			}
		}
		else
		{
			Log4jWrapper.fatal("Constructor of camera preview method is false.");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case kRequestCodeForInviteFriends:
				onInviteFriendsResult(resultCode, data);
				break;
			case kRequestCodeForCreateAccount:
				onCreateAccountResult(resultCode, data);
				break;
			case kRequestCodeForGallery:
				onGalleryPopupResult(resultCode, data);
				break;
			case kRequestCodeForTheme:
				onThemePopupResult(resultCode, data);
				break;
			case kRequestCodeForSelectBgm:
				onSelectBgmResult(resultCode, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Both of these ignore resultCode: returning from invite friends continues to conversion, and
	 * returning from account creation continues to sharing.
	 */
	private void onInviteFriendsResult(int resultCode, Intent data)
	{
		if (_event_handler != null)
		{
			_event_handler.startConvert();
		}
	}

	private void onCreateAccountResult(int resultCode, Intent data)
	{
		if (_event_handler != null)
		{
			_event_handler.startShareVideo();
		}
	}

	/**
	 * Only RESULT_OK passes the picked image URI on to the handler.
	 */
	private void onGalleryPopupResult(int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			if (_event_handler != null)
			{
				_event_handler.getResultDataFromGallery(data.getData());
			}
		}
	}

	/**
	 * Falls back to theme_01 when the extra is missing. Rebinding needs `_theme_texture`, which
	 * exists only after camera setup.
	 */
	private void onThemePopupResult(int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			_select_theme = data.getExtras().getInt(THEME_RES_ID, R.drawable.theme_01);

			Bitmap theme_bmp = BitmapFactory.decodeResource(getResources(), _select_theme);
			_theme_texture.rebind(theme_bmp);
		}
	}

	/**
	 * The URI string is turned into a file path, and the BGM is set only if that file exists; the
	 * start offset defaults to 0. The swipe guide is shown whatever the result was.
	 */
	private void onSelectBgmResult(int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			String uri = data.getExtras().getString(kBgmResourceIdKey, "");
			int start = data.getExtras().getInt(kBgmResourceTimeKey, 0);

			String path = UriUtil.convertUriToFilePath(this, uri);

			if (FileUtil.existFile(path))
			{
				VideoConverter.getSingleton().setBgm(path, start);
			}
		}

		{
			showSwipeGuideImage();
		}
	}

	/**
	 * Resumes the camera and re-attaches it to the current page for the opening or main step.
	 * Nothing happens before the camera exists.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (_camera_preview != null)
		{
			_camera_preview.onResume();

			if (_current_step == ShootStep.kOpening)
			{
				attachCameraViewForOpening();
			}
			else if (_current_step == ShootStep.kMain)
			{
				attachCameraViewForMain();
			}
		}
	}

	/**
	 * Detaches first; removeCameraView itself pauses the preview, and the explicit onPause
	 * follows.
	 */
	@Override
	protected void onPause()
	{
		if (_camera_preview != null)
		{
			removeCameraView();
			_camera_preview.onPause();
		}

		super.onPause();
	}
	
	/**
	 * Finishes any pending encode, then releases the shared converter before the activity goes
	 * away.
	 */
	@Override
	protected void onDestroy()
	{
		VideoConverter.getSingleton().encodeEndData();
		VideoConverter.getSingleton().release();
		if (_shoot_player != null) _shoot_player.release();
		super.onDestroy();
	}

	/**
	 * Each attempt runs only while the container is visible, and the `_success` flag plus cancel()
	 * stop further attempts. A Java `new` expression never yields null, so initCameraPreview fails
	 * only by throwing, and the first visible attempt normally ends the timer.
	 */
	private void initCameraPreviewWrapper()
	{
		// Retry the camera initialization every 100ms for up to 3 seconds.
		new CountDownTimer(3000, 100)
		{
			boolean _success = false;

			public void onTick(long millisUntilFinished)
			{
				runInit();
			}

			public void onFinish()
			{
				runInit();
			}

			public void runInit()
			{
				if (!_success && _container.getVisibility() == View.VISIBLE)
				{
					_success = initCameraPreview();

					if (_success)
					{
						cancel();
					}

				}
			}
		}.start();
	}

	/**
	 * Sets up the converter and its JPEG callback, then builds the preview around it. The preview
	 * is attached to the opening view first, the theme and progress GL objects are added once, and
	 * the camera is then moved to the page for the current step.
	 */
	private boolean initCameraPreview()
	{
		boolean success = false;

		{
			VideoConverter.getSingleton().init(this);
			VideoConverter.getSingleton().setSaveJpegCallback(_save_jpeg_listener);
		}

		{
			_camera_preview = new GLCameraPreview(this, VideoConverter.getSingleton());
		}

		if (_camera_preview != null)
		{
			success = true;

			// setZOrderOnTop is applied only on API 16 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				_camera_preview.setZOrderOnTop(true);
			}

			attachCameraView(_opening_viewer);

			{
				if (_theme_texture == null)
				{
					Bitmap theme_bmp = BitmapFactory.decodeResource(getResources(), _select_theme);
					_theme_texture = new GlThemeView(theme_bmp);
					_camera_preview.addGlObject(_theme_texture);
				}

				if (_progress == null)
				{
					_progress = new GlProgressView(getApplicationContext(), R.drawable.bar_progress_bg_all, R.drawable.bar_progress_all,
						GlobalSetting.kDefaultCameraPreviewWidthSize, GlobalSetting.kDefaultCameraPreviewHeightSize);
					_camera_preview.addGlObject(_progress);
					_progress.setPercent(0.0f);
				}

				// Default overlay state is the opening one: theme shown, progress hidden. The
				// attach helpers below adjust it for the current step.
				_theme_texture.setVisible(true);
				_progress.setVisible(false);

				if (_current_step == ShootStep.kOpening)
				{
					attachCameraViewForOpening();
				}
				else if (_current_step == ShootStep.kMain)
				{
					attachCameraViewForMain();
				}
			}

			Log.v(MovieShootingActivity.class.toString(), "camera init success.");
		}

		return success;
	}

	/**
	 * Inflates the four pages in the order the page constants expect and hands them to the
	 * container, which stays hidden until it is sized. Success requires the container and all four
	 * pages to be present.
	 */
	private boolean initFilmContainerSubview()
	{
		boolean success = false;

		_container = (FilmContainer) this.findViewById(R.id.movieshooting_activity__filmcontainer);

		if (_container != null)
		{
			ArrayList<View> layout_list = new ArrayList<View>(4);

			_opening_viewer = getOpeningView();
			_main_viewer = getMainView();
			_ending_viewer = getEndingView();
			_preview_viewer = getPreviewView();

			layout_list.add(_opening_viewer);
			layout_list.add(_main_viewer);
			layout_list.add(_ending_viewer);
			layout_list.add(_preview_viewer);

			_container.setupViewList(this, layout_list);
			_container.setEvent(_film_event);
			_container.setVisibility(View.INVISIBLE);

			if (_opening_viewer != null && _main_viewer != null && _ending_viewer != null && _preview_viewer != null)
			{
				success = true;
			}
		}

		return success;
	}

	/**
	 * Installs the handler and wires the buttons, then starts the swipe-guide frame animation.
	 * `_view_theme` and `_camera_button` are used without null checks, so the layout must contain
	 * them. Returns true in every case.
	 */
	private boolean initActivity()
	{
		boolean success = true;

		setEventListener(new MovieShootingEventListener(this));

		{
			View record = findViewById(R.id.movieshooting_activity__downfilm__record_imgbtn);
			if (record != null)
			{
				record.setOnTouchListener(_record_button_touch_event);
			}
		}

		{
			View capture = findViewById(R.id.movieshooting_activity__downfilm__capture_imgbtn);
			if (capture != null)
			{
				capture.setOnTouchListener(_capture_button_touch_event);
			}
		}

		{
			_view_theme = findViewById(R.id.editopening_view__theme_layout);
			_view_theme.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (!kTouchGuideImageAlwaysShow)
					{
						hideThemeTouchGuideImage();
						experienceTheme();
					}

					Intent intent = new Intent(MovieShootingActivity.this, SelectThemePopup.class);
					startActivityForResult(intent, MovieShootingActivity.kRequestCodeForTheme);
				}
			});
			_view_theme.setVisibility(View.VISIBLE);
		}

		{
			_camera_select = (LinearLayout)findViewById(R.id.editopening_view__camera_layout);
			_camera_select.setVisibility(View.VISIBLE);
			
			_camera_button = findViewById(R.id.editopening_view__flip_camera_layout);
			_camera_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setCameraID();
				}
			});
		}

		{
			View right_swipe_guide = findViewById(R.id.movieshooting_activity__swipe_guide__right_img);
			if (right_swipe_guide != null)
			{
				AnimationDrawable frame = (AnimationDrawable) right_swipe_guide.getBackground();
				frame.start();
			}
		}

		return success;
	}

	private ViewGroup getOpeningView()
	{
		return (ViewGroup) getLayoutInflater().inflate(R.layout.view_editopening, null);
	}

	private ViewGroup getMainView()
	{
		return (ViewGroup) getLayoutInflater().inflate(R.layout.view_editmain, null);
	}

	/**
	 * The drawing cache is enabled so getScriptBitmap can return a snapshot of the ending page.
	 */
	private ViewGroup getEndingView()
	{
		ViewGroup viewgroup = (ViewGroup) getLayoutInflater().inflate(R.layout.view_editending, null);

		{
			if (viewgroup != null)
			{
				viewgroup.setDrawingCacheEnabled(true);
				viewgroup.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
			}
		}

		return viewgroup;
	}

	/**
	 * A tap anywhere on the preview page is forwarded to the handler's onClickPreview.
	 */
	private ViewGroup getPreviewView()
	{
		ViewGroup viewgroup = (ViewGroup) getLayoutInflater().inflate(R.layout.view_createpreview, null);

		if (viewgroup != null)
		{
			viewgroup.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (_event_handler != null)
					{
						_event_handler.onClickPreview(v);
					}
				}
			});
		}

		return viewgroup;
	}

	/**
	 * Puts the camera on the container's current page with the theme overlay on and the progress
	 * bar off.
	 */
	private void attachCameraViewForOpening()
	{
		if (_container != null)
		{
			ViewGroup kCurrentView = (ViewGroup) _container.getView();
			attachCameraView(kCurrentView);
			_theme_texture.setVisible(true);
			_progress.setVisible(false);
		}
	}

	/**
	 * Same as the opening variant, but hides the theme overlay and shows the recording progress
	 * bar.
	 */
	private void attachCameraViewForMain()
	{
		if (_container != null)
		{
			ViewGroup kCurrentView = (ViewGroup) _container.getView();
			attachCameraView(kCurrentView);
			_theme_texture.setVisible(false);
			_progress.setVisible(true);
		}
	}

	/**
	 * Detaches the preview first, because an Android view can have only one parent and addView
	 * rejects a child that already has one. It then shows and resumes the preview in its new
	 * parent.
	 */
	private void attachCameraView(ViewGroup v)
	{
		removeCameraView();

		if (v != null && _camera_preview != null)
		{
			_attach_view = v;
			_attach_view.addView(_camera_preview);

            _camera_preview.setVisibility(View.VISIBLE);
			_camera_preview.onResume();
			
			if (_camera_preview.getUsedCameraID() == 1)
			{
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
			else if(_camera_preview.getUsedCameraID() == 0)
			{
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
			else
			{
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
		}
	}

	/**
	 * Does nothing while detached, so repeated calls are harmless; clearing `_attach_view` is what
	 * marks the camera as detached.
	 */
	private void removeCameraView()
	{
		if (_attach_view != null)
		{
			_camera_preview.onPause();
            _camera_preview.setVisibility(View.INVISIBLE);
			_attach_view.removeView(_camera_preview);
			_attach_view = null;

			if (_theme_texture != null)
			{
				_theme_texture.setVisible(false);
			}
		}
	}
	
	/**
	 * Used from outside after the step changes. Steps other than opening and main leave the camera
	 * detached.
	 */
	public void reattachCameraView()
	{
		removeCameraView();

		if (_current_step == ShootStep.kOpening)
		{
			attachCameraViewForOpening();
		}
		else if (_current_step == ShootStep.kMain)
		{
            attachCameraViewForMain();
        }
	}

	/**
	 * Maps a container page index to the matching handler setup call; indices outside 0 to 3 do
	 * nothing.
	 */
	private void runFilmContainerOnChange(int page)
	{
		if (page == kOpeningPage)
		{
			if (_event_handler != null)
			{
				if (_opening_viewer != null)
				{
					_event_handler.setupOpeningView(_opening_viewer);
				}
			}
		}
		else if (page == kMainPage)
		{
			if (_event_handler != null)
			{
				if (_main_viewer != null)
				{
					_event_handler.setupMainView(_main_viewer);
				}
			}
		}
		else if (page == kEndingPage)
		{
			if (_event_handler != null)
			{
				if (_ending_viewer != null)
				{
					_event_handler.setupEndingView(_ending_viewer);
				}
			}
		}
		else if (page == kPreviewPage)
		{
			if (_event_handler != null)
			{
                _event_handler.setupPreview(_preview_viewer);
			}
		}
	}

	private MediaPlayer _shoot_player = null;

	/**
	 * Plays the shutter sound with one MediaPlayer, made on the first call and released at
	 * destroy, only when the notification stream's maximum volume is non-zero.
	 */
	public void shootSound()
	{
		AudioManager audio_manager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio_manager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		if (volume != 0)
		{

			if (_shoot_player == null)
			{
				_shoot_player = MediaPlayer.create(getBaseContext(), R.raw.camera_shutter_click_01);
			}


			if (_shoot_player != null)
				_shoot_player.start();
		}
	}

	/**
	 * Sentinel count that makes showShotCount show the OK badge.
	 */
	public static final int kOkShotCount = -1;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing MyContentActivity forward and finishes the
	 * activities above it.
	 */
	public void onClickMyContentButton(View v)
	{
		Intent intent = new Intent(this, MyContentActivity.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		startActivity(intent);
	}

	public void onClickFavoriteAppButton(View v)
	{
		Intent intent = new Intent(this, FavoriteAppPopup.class);
		startActivity(intent);
	}

	public void onClickCaptureButton(View v)
	{
		shootSound();

		if (_event_handler != null)
		{
			_event_handler.onClickCaptureButton(v);
		}
	}

	/**
	 * Counts 1 to 3 pick a digit image, and any other value (for example 4 or -1) shows OK. A
	 * positive hidetimer hides the badge after that many milliseconds; 0 leaves it visible.
	 */
	public void showShotCount(int count, long hidetimer)
	{
		int resid = R.drawable.ok;

		if (count == 1)
		{
			resid = R.drawable.one;
		}
		else if (count == 2)
		{
			resid = R.drawable.two;
		}
		else if (count == 3)
		{
			resid = R.drawable.three;
		}
		else if (count == kOkShotCount)
		{
			resid = R.drawable.ok;
		}
		else
		{
			resid = R.drawable.ok;
		}

		View kCounterImageView = findViewById(R.id.movieshooting_activity__counter_img);
		kCounterImageView.setBackgroundResource(resid);
		kCounterImageView.setVisibility(View.VISIBLE);

		if (hidetimer > 0)
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					hideShotCount();
				}
			}, hidetimer);
		}
	}
	
	/**
	 * Shows the touch guide and starts the blink animation on its image; hideTouchGuideImage
	 * clears the animation as well as hiding it.
	 */
	public void showTouchGuideImage()
	{
		View guide = findViewById(R.id.movieshooting_activity__touch_guide_layout);
		guide.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_blink);
		View blink = findViewById(R.id.movieshooting_activity__touch_guide__blink_img);
		{
			blink.startAnimation(animation);
		}
		blink.setVisibility(View.VISIBLE);
	}

	public void hideTouchGuideImage()
	{
		View guide = findViewById(R.id.movieshooting_activity__touch_guide_layout);
		guide.setVisibility(View.INVISIBLE);

		View blink = findViewById(R.id.movieshooting_activity__touch_guide__blink_img);
		{
			blink.clearAnimation();
		}
		blink.setVisibility(View.INVISIBLE);
	}

	/**
	 * Same pattern as the touch guide, for the theme button's guide.
	 */
	public void showThemeTouchGuideImage()
	{
		View guide = findViewById(R.id.editopening_view__theme_touch_guide_layout);
		guide.setVisibility(View.VISIBLE);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.btn_blink);
		View blink = findViewById(R.id.editopening_view__theme_touch_guide__blink_img);
		{
			blink.startAnimation(animation);
		}
		blink.setVisibility(View.VISIBLE);
	}

	public void hideThemeTouchGuideImage()
	{
		View guide = findViewById(R.id.editopening_view__theme_touch_guide_layout);
		guide.setVisibility(View.INVISIBLE);

		View blink = findViewById(R.id.editopening_view__theme_touch_guide__blink_img);
		{
			blink.clearAnimation();
		}
		blink.setVisibility(View.INVISIBLE);
	}

	public void showSwipeGuideImage()
	{
		// swipe guide
		findViewById(R.id.movieshooting_activity__swipe_guide__right_img).setVisibility(View.VISIBLE);
	}

	public void hideSwipeGuideImage()
	{
		findViewById(R.id.movieshooting_activity__swipe_guide__right_img).setVisibility(View.INVISIBLE);
	}

	public void hideShotCount()
	{
		findViewById(R.id.movieshooting_activity__counter_img).setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens the BGM picker; its result arrives in onSelectBgmResult.
	 */
	public void onClickSelectBgmButton(View v)
	{
		Intent intent = new Intent(this, SelectBgmPopup.class);
		startActivityForResult(intent, kRequestCodeForSelectBgm);

		if (!kTouchGuideImageAlwaysShow)
		{
			experienceSelectBgm();
			hideTouchGuideImage();
		}
	}

	public void onClickShareButton(View v)
	{
		if (!kTouchGuideImageAlwaysShow)
		{
			experienceShareVideo();
			hideTouchGuideImage();
		}

		if (_event_handler != null)
		{
			_event_handler.onClickShareButton(v);
		}
	}
    
	public boolean isExperienceTheme()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		return kExp.get_theme_button();
	}

	public void experienceTheme()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		if (!kExp.get_theme_button())
		{
			kExp.set_theme_button(true);
			UserSetting.getSingleton().save(this);
		}
	}

	public boolean isExperienceOpeningCapture()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		return kExp.get_opening_capture_button();
	}

	public void experienceOpeningCapture()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		if (!kExp.get_opening_capture_button())
		{
			kExp.set_opening_capture_button(true);
			UserSetting.getSingleton().save(this);
		}
	}

	public boolean isExperienceMovieRecord()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		return kExp.get_movie_record_button();
	}

	public void experienceMovieRecord()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		if (!kExp.get_movie_record_button())
		{
			kExp.set_movie_record_button(true);
			UserSetting.getSingleton().save(this);
		}
	}

	public boolean isExperienceSelectBgm()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		return kExp.get_select_bgm_button();
	}

	public void experienceSelectBgm()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		if (!kExp.get_select_bgm_button())
		{
			kExp.set_select_bgm_button(true);
			UserSetting.getSingleton().save(this);
		}
	}

	public boolean isExperienceShareVideo()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		return kExp.get_share_video_button();
	}

	public void experienceShareVideo()
	{
		final UserExperience kExp = UserSetting.getSingleton().getUserExperience();
		if (!kExp.get_share_video_button())
		{
			kExp.set_share_video_button(true);
			UserSetting.getSingleton().save(this);
		}
	}

	public boolean isVideoPreviewReady()
	{
		return _video_preview != null;
	}

	/**
	 * Removing and re-adding the VideoView puts it last in its parent, at full size. It is drawn
	 * on top of the window so it is not hidden behind other surfaces.
	 * When playback ends, the share dialog opens with the positive and negative runnables above.
	 */
	public void setPreviewVideoPath(String path)
	{
		VideoView video = (VideoView) _preview_viewer.findViewById(R.id.createpreview_view__video);

		if (video != null)
		{
			_preview_viewer.removeView(video);
			_preview_viewer.addView(video, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			video.setVisibility(View.VISIBLE);
			video.setZOrderOnTop(true);
			video.setVideoPath(path);
			{
				MediaController controller = new MediaController(this);
				controller.setAnchorView(video);
				video.setMediaController(controller);
			}
			_video_preview = video;

			_video_preview.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					OkOrCancelDialog.show(_context, R.string.createpreview_view__share_video_msg, _share_video_positive, _share_video_negative);
				}
			});
		}
	}
	
	/**
	 * If the video is playing it is paused; otherwise it takes focus and starts.
	 */
	public void playOrPausePreview()
	{
		if (_video_preview != null)
		{
			if (_video_preview.isPlaying())
			{
				_video_preview.pause();
			}
			else
			{
				_video_preview.requestFocus();

				_video_preview.start();
			}
		}
	}

	public GLCameraPreview getCameraPreview()
	{
		return _camera_preview;
	}

	public void setEventListener(Event e)
	{
		_event_handler = e;
	}

	/**
	 * Moves only the container's page; `_current_step` is left unchanged. Any value not matched
	 * goes to the opening page.
	 */
	public void changePage(ShootStep step)
	{
		switch (step)
		{
			case kOpening:
				_container.setCurrentPage(kOpeningPage);
				break;
			case kMain:
				_container.setCurrentPage(kMainPage);
				break;
			case kEnding:
				_container.setCurrentPage(kEndingPage);
				break;
			case kPreview:
				_container.setCurrentPage(kPreviewPage);
				break;
			default:
				_container.setCurrentPage(kOpeningPage);
				break;
		}
	}

	public void setPagingEnabled(boolean set)
	{
		if (_container != null)
		{
			_container.setPagingEnabled(set);
		}
	}

	/**
	 * Changes only the field. The camera follows on the next scroll idle, onResume or
	 * reattachCameraView.
	 */
	public void setCurrentStep(ShootStep step)
	{
		_current_step = step;
	}

	public ShootStep getCurrentStep()
	{
		return _current_step;
	}

	/**
	 * Returns the ending page's drawing cache, which can be null if the view has not been drawn.
	 */
	public Bitmap getScriptBitmap()
	{
		if (_ending_viewer != null)
		{
			return _ending_viewer.getDrawingCache();
		}

		return null;
	}

	/**
	 * Back is handled on key up and returns to MyContentActivity with CLEAR_TOP instead of
	 * finishing normally.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back to My Content Activity.
			Intent intent = new Intent(this, MyContentActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void showProgressAnimation()
	{
		final String kMessage = getString(R.string.createpreview_view__now_converting_toast);

		showProgressAnimation(kMessage);
	}

	/**
	 * The message is written only when it is non-empty, so an empty one keeps the label's previous
	 * text. The icon's background must be an AnimationDrawable for the cast and start to work.
	 */
	public void showProgressAnimation(String message)
	{
		ViewGroup layout = (ViewGroup) _preview_viewer.findViewById(R.id.createpreview_view__loading_layout);

		if (layout != null)
		{
			TextView label = (TextView) layout.findViewById(R.id.createpreview_view__loading__message_label);
			if (label != null && StringUtil.isNotEmpty(message))
			{
				label.setText(message);
			}

			ImageView img = (ImageView) layout.findViewById(R.id.createpreview_view__loading__icon_img);
			if (img != null)
			{
				AnimationDrawable frame = (AnimationDrawable) img.getBackground();
				frame.start();
			}

			layout.setVisibility(View.VISIBLE);
		}
	}

	public void hideProgressAnimation()
	{
		ViewGroup layout = (ViewGroup) _preview_viewer.findViewById(R.id.createpreview_view__loading_layout);
		
		if (layout != null)
		{
			ImageView img = (ImageView) layout.findViewById(R.id.createpreview_view__loading__icon_img);
			if (img != null)
			{
				AnimationDrawable frame = (AnimationDrawable) img.getBackground();
				frame.stop();
			}

			layout.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Switches camera 1 to 0 and 0 to 1, and any other id to 1. The preview is then detached,
	 * paused, made visible and resumed, and re-attached for the opening or main step; on other
	 * steps it stays detached.
	 */
	private void setCameraID()                                                                                                                
	{
		if (_camera_preview != null)
		{
			if (_camera_preview.getUsedCameraID() == 1)
			{
				_camera_preview.changeCameraID(0);
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
			else if(_camera_preview.getUsedCameraID() == 0)
			{
				_camera_preview.changeCameraID(1);
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
			else
			{
				_camera_preview.changeCameraID(1);
				_camera_button.setBackgroundResource(R.drawable.icon_top_camea);
			}
			// Restart the preview with the switched camera.
			removeCameraView();
            _camera_preview.onPause();
            _camera_preview.setVisibility(View.VISIBLE);
            _camera_preview.onResume();
            
            if (_current_step == ShootStep.kOpening)
    		{
    			attachCameraViewForOpening();
    		}
    		else if (_current_step == ShootStep.kMain)
    		{
                attachCameraViewForMain();
            }
        }
	}
	
	
}
