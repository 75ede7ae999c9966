/*
 * Keeps the shooting screen in step with its current stage (opening, main, ending, preview) and
 * handles its button and page events. Each setup method records the step on the activity, then
 * lights that step's indicator, sets the title and shows that step's single action button. Guide
 * images and the front or back camera are adjusted next. Preview and sharing both go through the
 * VideoConverter singleton: confirming the dialog starts a conversion whose callback hands the
 * result path to the activity for playback. Preview clicks and sharing later read that same result
 * path and refuse to act while a conversion is still running. The views are looked up in the
 * constructor, so it needs the activity's layout to be in place first.
 */
package com.melvalix.cinema.screen;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvalix.cinema.GlobalSetting;
import com.melvalix.cinema.R;
import com.melvalix.cinema.UserSetting;
import com.melvalix.cinema.device.GLCameraPreview;
import com.melvalix.cinema.dialog.OkOrCancelDialog;
import com.melvalix.cinema.res.VideoConverter;
import com.melvalix.cinema.res.VideoConverter.ConvertCallback;
import com.melvalix.cinema.screen.MovieShootingActivity.ShootStep;
import com.melvalix.cinema.screen.popup.CreateAccountPopup;
import com.melvalix.cinema.screen.popup.InviteFriendPopup;
import com.melvalix.cinema.share.IntentHelper;
import com.melvalix.cinema.util.FileUtil;

public class MovieShootingEventListener implements MovieShootingActivity.Event {
	private final MovieShootingActivity _parent;
	
	public MovieShootingEventListener(MovieShootingActivity parent){
		_parent 		= parent;
		_opening_img 	= _parent.findViewById(R.id.movieshooting_activity__titlebar__opening_imgbtn);
		_main_img 		= _parent.findViewById(R.id.movieshooting_activity__titlebar__main_imgbtn);
		_ending_img 	= _parent.findViewById(R.id.movieshooting_activity__titlebar__ending_imgbtn);
		_preview_img 	= _parent.findViewById(R.id.movieshooting_activity__titlebar__preview_imgbtn);
		_title_label 	= (TextView)_parent.findViewById(R.id.movieshooting_activity__upfilm__title_label);
		_capture_imgbtn = _parent.findViewById(R.id.movieshooting_activity__downfilm__capture_imgbtn);
        _record_imgbtn  = _parent.findViewById(R.id.movieshooting_activity__downfilm__record_imgbtn);
        _selectbgm_imgbtn   = _parent.findViewById(R.id.movieshooting_activity__downfilm__selectbgm_imgbtn);
        _share_imgbtn   = _parent.findViewById(R.id.movieshooting_activity__downfilm__share_imgbtn);
        
        // Every title string is resolved once here, so getTitleText only picks among cached values
        // and does no resource lookup per page change.
        _title_editending  	= _parent.getString(R.string.editending_view__title);
        _title_editmain 	= _parent.getString(R.string.editmain_view__title);
        _title_editopening 	= _parent.getString(R.string.editopening_view__title);
        _title_preview 		= _parent.getString(R.string.preivew_view__title);
        _title_movieshooting = _parent.getString(R.string.movieshooting_activity__title);
	}
	
	private final View _opening_img;
	private final View _main_img;
	private final View _ending_img;
	private final View _preview_img;
	private final TextView _title_label;
    private final View _capture_imgbtn;
    private final View _record_imgbtn;
    private final View _selectbgm_imgbtn;
    private final View _share_imgbtn;
    
    private final String _title_editending;
    private final String _title_editmain;
    private final String _title_editopening;
    private final String _title_preview;
    private final String _title_movieshooting;

    // Only the indicator for the given step stays enabled.
    private void enableStepLight(ShootStep step){
    	// Turning all four off first clears whichever step was lit before, so moving from one step
    	// to another never leaves two indicators lit.
    	_opening_img.setEnabled(false);
    	_main_img.setEnabled(false);
    	_ending_img.setEnabled(false);
    	_preview_img.setEnabled(false);
    	
    	switch (step) {
		case kOpening:
			_opening_img.setEnabled(true);
			break;
		case kMain:
			_main_img.setEnabled(true);
			break;
		case kEnding:
			_ending_img.setEnabled(true);
			break;
		case kPreview:
			_preview_img.setEnabled(true);
			break;
		}
    }
    /**
     * Starts from the general activity title and replaces it for each of the four steps. A step
     * matching none of the four cases keeps the activity title, for example kMain gives the
     * edit-main title while any other value gives the shooting title.
     */
    public String getTitleText(ShootStep step){
    	String ret = _title_movieshooting;

    	switch (step) {
		case kOpening:
			ret = _title_editopening;
			break;
		case kMain:
			ret = _title_editmain;
			break;
		case kEnding:
			ret = _title_editending;
			break;
		case kPreview:
			ret = _title_preview;
			break;
		}
    	
    	return ret;
    }
    /**
     * Maps the step to its cached string and passes it to the String overload, which writes the
     * label.
     */
    private void setTitleText(ShootStep step){
    	setTitleText(getTitleText(step));
    }
    private void setTitleText(String str){
    	_title_label.setText(str);
    }
    /**
     * Changes visibility only, not backgrounds. All four action buttons are hidden, then one is
     * shown: capture for opening, record for main, bgm selection for ending, share for preview. A
     * step outside these four leaves every button hidden.
     */
    private void setShootButtonBackground(ShootStep step){
    	_capture_imgbtn.setVisibility(View.INVISIBLE);
        _record_imgbtn.setVisibility(View.INVISIBLE);
        _selectbgm_imgbtn.setVisibility(View.INVISIBLE);
        _share_imgbtn.setVisibility(View.INVISIBLE);
        
        if (step == ShootStep.kOpening) {
        	_capture_imgbtn.setVisibility(View.VISIBLE);
        } else if( step == ShootStep.kMain ){
        	_record_imgbtn.setVisibility(View.VISIBLE);
        } else if( step == ShootStep.kEnding ){
        	_selectbgm_imgbtn.setVisibility(View.VISIBLE);
        } else if( step == ShootStep.kPreview ){
        	_share_imgbtn.setVisibility(View.VISIBLE);
        }
        
    }
    
	@Override
	public void setupOpeningView(View parentView) {
		_parent.setCurrentStep(ShootStep.kOpening);
    	enableStepLight(ShootStep.kOpening);
    	setTitleText(ShootStep.kOpening);
    	setShootButtonBackground(ShootStep.kOpening);

    	{
    		// The camera switches only when the activity has a preview; a null preview skips the
    		// switch and the step setup still finishes.
    		GLCameraPreview preview = _parent.getCameraPreview();
	    	if (preview != null) {
	    		preview.changeCameraID(GLCameraPreview.getFrontCameraId());
	    	}
    	}

    	// Each guide is shown only while the matching activity flag reports false, so the two
    	// checks are independent and both guides can appear together.
    	if(_parent.isExperienceOpeningCapture() == false){
			_parent.showTouchGuideImage();
		}

    	if(_parent.isExperienceTheme() == false){
			_parent.showThemeTouchGuideImage();
		}
    	
    }

	@Override
	public void setupMainView(View parentView) {
		_parent.setCurrentStep(ShootStep.kMain);
		enableStepLight(ShootStep.kMain);
		setTitleText(ShootStep.kMain);
		setShootButtonBackground(ShootStep.kMain);

		// Hides the shot count and the swipe and theme guides that the opening step may have left
		// visible, before deciding on the main step's own touch guide.
		_parent.hideShotCount();
    	_parent.hideSwipeGuideImage();
		_parent.hideThemeTouchGuideImage();
		
		{
    		GLCameraPreview preview = _parent.getCameraPreview();
	    	if (preview != null) {
	    		// The main step uses the back camera, while the opening step uses the front one.
	    		preview.changeCameraID(GLCameraPreview.getBackCameraId());
	    	}
		}

		if(_parent.isExperienceMovieRecord() == false){
			_parent.showTouchGuideImage();
		}
	}

	@Override
	public void setupEndingView(View parentView) {
    	_parent.setCurrentStep(ShootStep.kEnding);
		enableStepLight(ShootStep.kEnding);
		setTitleText(ShootStep.kEnding);
		setShootButtonBackground(ShootStep.kEnding);

    	_parent.hideShotCount();
    	_parent.hideSwipeGuideImage();
		_parent.hideThemeTouchGuideImage();
	}

	@Override
	public void setupEndingForIdleState(View parentView) {
    	// The script-input toast appears every time the ending step goes idle. The touch guide is
    	// added only while the bgm-selection flag is false.
    	Toast.makeText(_parent, R.string.editending_view__script_input_help_toast, Toast.LENGTH_LONG).show();

		if(_parent.isExperienceSelectBgm() == false){
			_parent.showTouchGuideImage();
		}

	}

	@Override
	public void setupPreview(View parentView) {
    	_parent.setCurrentStep(ShootStep.kPreview);
		enableStepLight(ShootStep.kPreview);
		setTitleText(ShootStep.kPreview);
		setShootButtonBackground(ShootStep.kPreview);

    	_parent.hideShotCount();
    	_parent.hideSwipeGuideImage();
		_parent.hideThemeTouchGuideImage();
		// Unlike the other steps, the preview also hides the touch guide. The conversion callback
		// shows it again after a successful convert.
		_parent.hideTouchGuideImage();
	}

	@Override
	public void setupPreviewForIdleState(View parentView) {
		// Asks before building the video. Confirming runs _create_video_positive, and cancelling
		// runs _create_video_negative.
		OkOrCancelDialog.show(_parent,
				 R.string.createpreview_view__create_video_msg,
				 _create_video_positive,
				 _create_video_negative);
	}

    private Runnable _create_video_positive = new Runnable() {
    	
		@Override
		public void run() {
			// Paging is turned off before the conversion starts. With is_force_popup fixed at
			// false, control always goes to startConvert.
			_parent.setPagingEnabled(false);

			final boolean is_force_popup = false;
			if(is_force_popup){
	        	Intent intent = new Intent(_parent, InviteFriendPopup.class);
				_parent.startActivityForResult(intent, MovieShootingActivity.kRequestCodeForInviteFriends);

			} else {
				startConvert();
			}
		}
	};
	
	private Runnable _create_video_negative = new Runnable() {
		@Override
		public void run() {
			// Cancelling the dialog moves the pager back to the ending step.
			_parent.changePage(ShootStep.kEnding);
		}
	};

	@Override
	public void startConvert() {
		//convert処理開始
		_parent.showProgressAnimation();
		
		//最後のフレームにフェードの準備
		VideoConverter.getSingleton().saveNextFrameFadeEffectForEnding(_parent.getScriptBitmap());
		
		// The fade frame is saved before runConvert, so onEnd sees a conversion that was prepared
		// with the current script bitmap.
		VideoConverter.getSingleton().runConvert( new ConvertCallback(){
			@Override
			public void onEnd(boolean success_convert) {
				// Hiding the progress animation happens first, on both success and failure.
				Log.d(MovieShootingActivity.class.toString(), "CONVERT END: " + success_convert);
				//convert処理終了
				_parent.hideProgressAnimation();

				if(success_convert == true){
					String videopath = VideoConverter.getSingleton().getResultVideoPath();
					// The path is handed over only if the file exists. A success whose file is
					// missing leaves the preview unset but still shows the touch guide.
					if(FileUtil.existFile(videopath)){
						_parent.setPreviewVideoPath(videopath);
						_parent.playOrPausePreview();
					}

					_parent.showTouchGuideImage();

				} else {
					Toast.makeText(_parent, R.string.createpreview_view__now_convert_false_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * A capture click does nothing in this listener.
	 */
	@Override
	public void onClickCaptureButton(View target) {
	}
	@Override
	public void onClickShareButton(View target) {

		// Logged-out users sign up first; the popup's result continues to the share.
		final boolean is_force_popup = GlobalSetting.kForceCreateAccountPopupEnable;
		if(is_force_popup==true && UserSetting.getSingleton().isLogin() == false){
			// kIsAfterConvert is set to true on both branches, before the popup opens or the share
			// begins.
			GlobalSetting.kIsAfterConvert = true;

			Intent intent = new Intent(_parent, CreateAccountPopup.class);
			_parent.startActivityForResult(intent, MovieShootingActivity.kRequestCodeForCreateAccount);

		} else {
			GlobalSetting.kIsAfterConvert = true;
			startShareVideo();
		}
    }

	@Override
	public void onClickPreview(View target) {
		// The video is built only when no preview is ready. It takes the last conversion's result
		// path, and shows a toast if conversion is still running or the file is missing.
		if(_parent.isVideoPreviewReady() == false){ //すでに作っていたか
			//・convert終了しているか
			boolean now_converting = VideoConverter.getSingleton().isNowConverting();
			if( now_converting == true){
				String text = _parent.getString(R.string.createpreview_view__now_converting_toast);
				Toast.makeText(_parent, text, Toast.LENGTH_SHORT).show();

			} else {
				String videopath = VideoConverter.getSingleton().getResultVideoPath();

				if(FileUtil.existFile(videopath)){
					_parent.setPreviewVideoPath(videopath);

				} else {
					String text = _parent.getString(R.string.createpreview_view__not_found_share_file_toast);
					Toast.makeText(_parent, text, Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Playback is toggled once the preview is ready. This is checked again after the block
		// above because setPreviewVideoPath may change the result.
		if(_parent.isVideoPreviewReady() == true){
			_parent.playOrPausePreview();
		}
	}

    @Override
    public void startShareVideo(){
        //------------------------------------------------------------------
        //・convert終了しているか
        boolean now_converting = VideoConverter.getSingleton().isNowConverting();
        // While a conversion is running, the only effect is a toast and nothing is opened.
        if (now_converting == true) {
            String text = _parent.getString(R.string.createpreview_view__now_converting_toast);
            Toast.makeText(_parent, text, Toast.LENGTH_SHORT).show();

        } else {
            String file = VideoConverter.getSingleton().getResultVideoPath();
            if( FileUtil.existFile(file) == true ) {
                // The order is: start MyContentActivity with CLEAR_TOP, open the mp4 chooser with
                // the result file, then finish this activity. If the file is missing, a toast is
                // shown instead and the activity stays open.
                Intent intent = new Intent(_parent, MyContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                _parent.startActivity(intent);

                String title = _parent.getString(R.string.createpreview_view__select_share_app);
                IntentHelper.sendMp4FromChooser(_parent, file, title);

                _parent.finish();

            } else {
                String text = _parent.getString(R.string.createpreview_view__not_found_share_file_toast);
                Toast.makeText(_parent, text, Toast.LENGTH_SHORT).show();
            }
        }

    }

	@Override
	public void getResultDataFromGallery(Uri movieURI) {
		// Only logs the chosen URI; the gallery result is not used further here.
		Log.v(MovieShootingEventListener.class.toString(), "getResultDataFromGallery("+movieURI.toString()+")");
		
	}
}
