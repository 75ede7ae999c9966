/*
 * Packs a set of on/off user-interface flags into one int, one bit per named constant, so the
 * whole set can be stored and restored as a single number; UserSetting persists it through
 * getExperience and setExperience. get and set work on any mask, and each named getter and setter
 * just passes its matching constant. serialVersionUID is fixed so serialized instances stay
 * readable while the field layout is kept.
 */
package com.melvalix.cinema;

import java.io.Serializable;

public class UserExperience implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is a distinct power of two, bits 0 to 9, so flags combine without overlap:
	 * play_button | share_video_button is 2 | 32 = 34.
	 */
	public static final int start_button            = (1 << 0);
	public static final int play_button             = (1 << 1);
	public static final int opening_capture_button  = (1 << 2);
	public static final int movie_record_button     = (1 << 3);	
	public static final int select_bgm_button       = (1 << 4);
	public static final int share_video_button      = (1 << 5);
	public static final int ending_title_attention  = (1 << 6);
	public static final int ending_artist_attention = (1 << 7);
	public static final int ending_remarks_attention = (1 << 8);
	public static final int theme_button = (1 << 9);
	
	/**
	 * kDefault is one shared instance whose setters are public; calling set or clear on it changes
	 * the value every user of kDefault reads.
	 */
	public static final UserExperience kDefault = new UserExperience(0);
	
	private int _experience = 0;
	
	public UserExperience() {
		_experience = 0;
	}
	
	public UserExperience(int set) {
		_experience = set;
	}
	
	public void clear() {
		_experience = 0;
	}
	
	public int getExperience() {
		return _experience;
	}
	
	public void setExperience(int set) {
		_experience = set;
	}
	
	/**
	 * With a multi-bit mask this is true only when every bit is set: with _experience 2 and
	 * attribute 6, 2 & 6 = 2, not 6, so false. A zero attribute always yields true.
	 */
	public boolean get(int attribute) {
		return (_experience & attribute) == attribute;
	}
	
	/**
	 * Setting ORs the bits in and clearing ANDs with the complement, so other bits keep their
	 * state: 34 with set(false, 32) becomes 34 & ~32 = 2.
	 */
	public void set(boolean set, int attribute) {
		if (set) {
			_experience |= attribute;
		} else {
			_experience &= ~attribute;
		}
	}
	
	public boolean get_start_button() {
		return get(start_button);
	}
	
	public boolean get_play_button() {
		return get(play_button);
	}
	
	public boolean get_opening_capture_button() {
		return get(opening_capture_button);
	}
	
	public boolean get_movie_record_button() {
		return get(movie_record_button);
	}
	
	public boolean get_select_bgm_button() {
		return get(select_bgm_button);
	}
	
	public boolean get_share_video_button() {
		return get(share_video_button);
	}
	
	public boolean get_ending_title_attention() {
		return get(ending_title_attention);
	}
	
	public boolean get_ending_artist_attention() {
		return get(ending_artist_attention);
	}
	
	public boolean get_ending_remarks_attention() {
		return get(ending_remarks_attention);
	}
	
	public boolean get_theme_button() {
		return get(theme_button);
	}
	
	public void set_start_button(boolean enable) {
		set(enable, start_button);
	}
	
	public void set_play_button(boolean enable) {
		set(enable, play_button);
	}
	
	public void set_opening_capture_button(boolean enable) {
		set(enable, opening_capture_button);
	}
	
	public void set_movie_record_button(boolean enable) {
		set(enable, movie_record_button);
	}
	
	public void set_select_bgm_button(boolean enable) {
		set(enable, select_bgm_button);
	}
	
	public void set_share_video_button(boolean enable) {
		set(enable, share_video_button);
	}
	
	public void set_ending_title_attention(boolean enable) {
		set(enable, ending_title_attention);
	}
	
	public void set_ending_artist_attention(boolean enable) {
		set(enable, ending_artist_attention);
	}
	
	public void set_ending_remarks_attention(boolean enable) {
		set(enable, ending_remarks_attention);
	}
	
	public void set_theme_button(boolean enable) {
		set(enable, theme_button);
	}
}
