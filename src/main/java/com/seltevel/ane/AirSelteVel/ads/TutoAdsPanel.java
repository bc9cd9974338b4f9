/*
 * Loads, shows and hides a VAST-driven panel ad laid over an Android activity. LoadAd builds and
 * checks a PanelModel on a background thread and appends it to the shared loaded_models list.
 * ShowAd inflates a phone or tablet layout, binds it to the first cached model and can slide it
 * in. HideAd either slides the panel out or removes it at once. Static flags hold show and hide
 * requests that arrive mid-animation so the end of the running slide can serve them, and all view
 * and animator references are static, so one panel's state is tracked at a time.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;

public class TutoAdsPanel extends TutoAdsBase
{
	private static AnimatorSet anim_set_slide_in;
	private static AnimatorSet anim_set_slide_out;
	
	private static AnimatorSet anim_set_idle;
	/**
	 * Set by ShowAd and cleared only when a show goes ahead; RemovePanelAssets calls ShowAd again
	 * while it is still set.
	 */
	private static boolean show_when_ready = false;
	/**
	 * Set by HideAd; read when the slide-in ends to run a hide that was asked for during it.
	 */
	private static boolean hide_when_ready = false;
	/**
	 * Last animation choice passed to ShowAd or HideAd, reused when a deferred request is served.
	 */
	private static boolean is_animated = false;
	
	/**
	 * True while the panel is absent, sliding in or sliding out, and false once it is fully on
	 * screen; the idle loop stops when it turns true.
	 */
	private static boolean is_hidden = false;

	private static TextView ui_panel_top_title;
	private static TextView ui_panel_bottom_title;
    private static ImageView ui_panel_background;
    private static ImageView ui_panel_icon;
    private static ImageView ui_panel_click_area;
    private static ViewGroup ui_panel_group;
	
	/**
	 * The flags are static, so building an instance resets them for any panel already on screen.
	 */
	public TutoAdsPanel()
	{
		type = "panel";
		show_when_ready = false;
		hide_when_ready = false;
		is_hidden = false;
	}
	
	/**
	 * When loading is refused but a model is already cached, panelLoaded is still dispatched so
	 * the caller can go on to show it.
	 */
	public static void LoadAd(final Activity _activity, final Context _context, final String _vast_url)
	{
		if (!CanLoadAd())
		{
			if (loaded_models != null && loaded_models.size() >= 1)
			{
				EventDispatcher.panelLoaded();
			}
			return;
		}
		
		// Set before the thread starts so that a second call made while this load runs is turned
		// away by CanLoadAd.
		is_loading = true;

		Thread panel_loading_thread = new Thread(new Runnable()
        {

        	@Override
        	public void run()
        	{
				try
				{
					
					VASTModel tmp_VAST = LoadVAST(_activity, _context, _vast_url);
					
					if (tmp_VAST == null || tmp_VAST.failedToFill())
					{
						EventDispatcher.panelNofill();
						failed_to_load = true;
						is_loading = false;
						return;
					}
					
					PanelModel new_panel = new PanelModel(_context, tmp_VAST, TutoAds.connection_speed_limit);
					
					// PanelModelIsValid dispatches its own panelError, so no event is sent here.
					if (!PanelModelIsValid(new_panel))
					{
						failed_to_load = true;
						is_loading = false;
						return;
					}
					
					// ShowAd and its click handler read index 0, so the oldest cached model is the
					// one shown.
					loaded_models.add(new_panel);
					
					failed_to_load = false;
					is_loading = false;
					
					EventDispatcher.panelLoaded();
					TrackEvent.dispatchEvent(new_panel.tracker.getEventLink("ad_loaded"));
				}
				catch (Exception e)
				{
					// Any exception in the VAST load or model build ends up here and clears
					// is_loading so later loads are allowed.
					EventDispatcher.panelError("Failed to load panel");
					failed_to_load = true;
					is_loading = false;
				}
			}
		});
		panel_loading_thread.setPriority(Thread.NORM_PRIORITY);
		panel_loading_thread.start();
	}
	
	/**
	 * The request is recorded before CanShowAd, so if an old panel is still in the scene the show
	 * is kept and replayed by RemovePanelAssets once that panel is gone.
	 */
	public static void ShowAd(final Activity activity, final Context _context, final boolean is_animated)
	{
		show_when_ready = true;
		hide_when_ready = false;
		TutoAdsPanel.is_animated = is_animated;
		
		if (!CanShowAd(activity, _context))
		{
			return;
		}
		
		show_when_ready = false;
			
		LayoutInflater inflater = activity.getLayoutInflater();
		View panel_view;

		if (Data.isTablet(activity))
		{
			panel_view = inflater.inflate(getResource(_context, "activity_panel_button_tablet_default", "layout"), null, false);
		} 
		else
		{
			panel_view = inflater.inflate(getResource(_context, "activity_panel_button_phone_default", "layout"), null, false);
		}

		// Added full-screen over the activity content; IsPanelInScene and RemovePanelAssets later
		// find it again through these view ids.
		activity.addContentView(panel_view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		ui_panel_background = (ImageView) panel_view.findViewById(getResource(_context, "panel_background", "id"));
		ui_panel_icon = (ImageView) panel_view.findViewById(getResource(_context, "panel_icon", "id"));
		ui_panel_top_title = (TextView) panel_view.findViewById(getResource(_context, "panel_top_title", "id"));
		// The bottom title uses the id "panel_top_bottom", the same one RemovePanelAssets looks
		// up.
		ui_panel_bottom_title = (TextView) panel_view.findViewById(getResource(_context, "panel_top_bottom", "id"));
		ui_panel_click_area = (ImageView) panel_view.findViewById(getResource(_context, "panel_click_area", "id"));
		
		// The background's parent is the group that every slide and swing animation moves and
		// rotates.
		ui_panel_group = (ViewGroup) ui_panel_background.getParent();

		ui_panel_icon.setImageBitmap(BitmapFactory.decodeFile(loaded_models.get(0).file_dir_image));

		ui_panel_click_area.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				OpenStore
				(
					_context, 
					loaded_models.get(0).click_through, 
					loaded_models.get(0).click_through_alternative, 
					loaded_models.get(0).tracker.getEventLink("base_ad_click")
				);
				EventDispatcher.panelClick();
			}
		});
		
		EventDispatcher.panelShow();
		TrackEvent.dispatchEvent(loaded_models.get(0).tracker.getEventLink("base_ad_impression"));
		
		if (is_animated)
		{
			// Hidden until the slide-in ends, so a hide asked for meanwhile waits for it.
			is_hidden = true;
			AnimatePanelIn(activity, _context);
		}
		else
		{
			is_hidden = false;
		}
	}
	
	/**
	 * A non-animated hide removes the panel at once, before the is_hidden check, and
	 * RemovePanelAssets strips the slide-in listener, so no deferred hide runs afterwards.
	 */
	public static void HideAd(final Activity activity, final Context _context, final boolean is_animated)
	{
		show_when_ready = false;
		if (!is_animated)
		{
			RemovePanelAssets(activity, _context);
		}

		hide_when_ready = true;
		TutoAdsPanel.is_animated = is_animated;
		
		// Example: ShowAd(animated) sets is_hidden; an animated HideAd 500 ms later stores
		// hide_when_ready and returns, and at the end of the 1410 ms slide-in the listener clears
		// is_hidden and calls HideAd, which then slides out.
		if (is_hidden)
		{
			return;
		}
		
		is_hidden = true;
		show_when_ready = false;
		hide_when_ready = false;

		if (is_animated)
		{
			AnimatePanelOut(activity, _context);
		}
		else
		{
			RemovePanelAssets(activity, _context);
		}
	}
	
	/**
	 * Example: with cache_limit 1 and one model already loaded, cache_limit <= size holds and
	 * loading is refused.
	 */
	private static boolean CanLoadAd()
	{
		if 
		(
				!TutoAds.initialized 
				|| is_loading
				|| loaded_models == null
				|| cache_limit <= loaded_models.size()
		)
		{
			return false;
		}
		return true;
	}

	/**
	 * Requires an icon path naming an existing file that is not a directory, and a non-empty
	 * click-through link; each failure reports its own panelError.
	 */
	private static boolean PanelModelIsValid(PanelModel _panel)
	{
		if (_panel.getImageLink() != null)
		{
			File image_file = new File(_panel.getImageLink());
			if (!image_file.exists() || image_file.isDirectory())
			{
				EventDispatcher.panelError("Panel icon not cached");
				return false;
			}
		}
		else
		{
			EventDispatcher.panelError("link to panel icon is null");
			return false;
		}
		
		if 
		(
				_panel.getClickThroughLink() == null 
				|| _panel.getClickThroughLink().equals("")
		)
		{
			EventDispatcher.panelError("Interstitial click link is null or empty");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Views are found by id under the content root rather than through the static fields, so
	 * removal still works after those fields are cleared.
	 */
	private static void RemovePanelAssets(final Activity _activity, final Context _context)
	{
		ViewGroup root_view = (ViewGroup) _activity.findViewById(android.R.id.content);
		ImageView panel_background = (ImageView) root_view.findViewById(getResource(_context, "panel_background", "id"));
		ImageView panel_icon = (ImageView) root_view.findViewById(getResource(_context, "panel_icon", "id"));
		TextView panel_top_title = (TextView) root_view.findViewById(getResource(_context, "panel_top_title", "id"));
		TextView panel_top_bottom = (TextView) root_view.findViewById(getResource(_context, "panel_top_bottom", "id"));
		ImageView panel_click_area = (ImageView) root_view.findViewById(getResource(_context, "panel_click_area", "id"));
		
		// Listeners are removed before end() because end() fires onAnimationEnd, which would
		// otherwise start the idle swing, run a deferred hide or call this method again from the
		// slide-out listener.
		if (anim_set_slide_in != null)
		{
			anim_set_slide_in.removeAllListeners();
			anim_set_slide_in.end();
			anim_set_slide_in.cancel();
			anim_set_slide_in = null;
		}
		
		if (anim_set_idle != null)
		{
			anim_set_idle.removeAllListeners();
			anim_set_idle.end();
			anim_set_idle.cancel();
			anim_set_idle = null;
		}

		if (anim_set_slide_out != null)
		{
			anim_set_slide_out.removeAllListeners();
			anim_set_slide_out.end();
			anim_set_slide_out.cancel();
			anim_set_slide_out = null;
		}
		
		if (panel_icon != null)
		{
			panel_icon.clearAnimation();
			((ViewManager)panel_icon.getParent()).removeView(panel_icon);
		}

		if (panel_top_title != null)
		{
			panel_top_title.clearAnimation();
			((ViewManager)panel_top_title.getParent()).removeView(panel_top_title);
		}

		if (panel_top_bottom != null)
		{
			panel_top_bottom.clearAnimation();
			((ViewManager)panel_top_bottom.getParent()).removeView(panel_top_bottom);
		}

		// The parent is captured before the background is detached, since getParent is read from
		// the background itself.
		ViewGroup panel_background_parent = null;
		if (panel_background != null)
		{
			panel_background.clearAnimation();
			panel_background_parent = (ViewGroup) panel_background.getParent();
			((ViewManager)panel_background.getParent()).removeView(panel_background);
		}

		if (panel_click_area != null)
		{
			panel_click_area.clearAnimation();
			((ViewManager)panel_click_area.getParent()).removeView(panel_click_area);
		}
		
		// The container that held the background is detached from its own parent last, after its
		// children.
		if (panel_background_parent != null)
		{
			panel_background_parent.clearAnimation();
			((ViewManager)panel_background_parent.getParent()).removeView(panel_background_parent);
		}
		
		// Cleared so the guards in the animate methods return early once the panel is gone.
		ui_panel_background = null;
		ui_panel_icon = null;
		ui_panel_top_title = null;
		ui_panel_bottom_title = null;
		ui_panel_click_area = null;
		ui_panel_group = null;
		
		// A show request made while the panel was still on screen is served now
		if (show_when_ready)
		{
			ShowAd(_activity, _context, is_animated);
		}
	}
	
	/**
	 * Requires at least one cached model and no panel already under the activity content.
	 */
	private static boolean CanShowAd(Activity activity, Context _context)
	{
		if (loaded_models == null || loaded_models.size() == 0 || IsPanelInScene(activity, _context))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The panel counts as in the scene when a view with the panel_background id exists under
	 * android.R.id.content.
	 */
	private static boolean IsPanelInScene(Activity _activity, Context _context)
	{
		ViewGroup root_view = (ViewGroup) _activity.findViewById(android.R.id.content);
		ImageView panel_background = (ImageView) root_view.findViewById(getResource(_context, "panel_background", "id"));
		if (panel_background == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Three chained translationY steps move the group up from 220 dp (converted to pixels) below
	 * its place to an overshoot of -50 px in 1000 ms, back to 20 in 260 ms and to 0 in 150 ms,
	 * 1410 ms in all.
	 */
	private static void AnimatePanelIn(final Activity _activity, final Context _context)
	{
		if (ui_panel_group == null || ui_panel_background == null)
		{
			return;
		}
		
		float dim_move = ConvertDpToPx(220, _context);

		ObjectAnimator anim_first = ObjectAnimator.ofFloat(ui_panel_group, "translationY" ,dim_move , -50);
		anim_first.setRepeatCount(0);
		anim_first.setDuration(1000);
		
		ObjectAnimator anim_second = ObjectAnimator.ofFloat(ui_panel_group, "translationY" ,20);
		anim_second.setRepeatCount(0);
		anim_second.setDuration(260);

		ObjectAnimator anim_third = ObjectAnimator.ofFloat(ui_panel_group, "translationY" ,0);
		anim_third.setRepeatCount(0);
		anim_third.setDuration(150);
		
		anim_set_slide_in = new AnimatorSet();
		// The two before() links chain the steps, so each starts when the previous one ends.
		anim_set_slide_in.play(anim_first).before(anim_second);
		anim_set_slide_in.play(anim_second).before(anim_third);
		anim_set_slide_in.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				// The null check and listener removal make this handler act once, and it does
				// nothing if RemovePanelAssets already discarded the set.
				if (anim_set_slide_in != null)
				{
					anim_set_slide_in.removeAllListeners();
					anim_set_slide_in.end();
					anim_set_slide_in.cancel();
					anim_set_slide_in = null;
					// is_hidden clears only here, so a hide asked for during the slide-in waited
					// for this point.
					is_hidden = false;
					
					if (hide_when_ready)
					{
						HideAd(_activity, _context, is_animated);
					}
					else
					{
						PreAnimatePanelIdle();
					}
				}
		    }
		});
		anim_set_slide_in.start();
	}
	
	/**
	 * Tilts the group from 0 to 10 degrees in 400 ms around the background's pivot, moved into the
	 * group's coordinates, and then starts the repeating swing.
	 */
	private static void PreAnimatePanelIdle()
	{
		// The bottom title is required as well because the swing that follows fades it.
		if (ui_panel_group == null || ui_panel_background == null || ui_panel_bottom_title == null)
		{
			return;
		}
		
		ui_panel_group.setPivotX(ui_panel_background.getX() + ui_panel_background.getPivotX());
		ui_panel_group.setPivotY(ui_panel_background.getY() + ui_panel_background.getPivotY());
		
		ObjectAnimator bg_rotate_aux = ObjectAnimator.ofFloat(ui_panel_group, "rotation", 0, 10);
		bg_rotate_aux.setInterpolator(new LinearInterpolator());
		bg_rotate_aux.setRepeatCount(0);
		bg_rotate_aux.setDuration(400);

		anim_set_idle = new AnimatorSet();
		anim_set_idle.play(bg_rotate_aux);
		anim_set_idle.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				if (anim_set_idle != null)
				{
					anim_set_idle.removeAllListeners();
					anim_set_idle.end();
					anim_set_idle.cancel();
					anim_set_idle = null;
					AnimatePanelIdle();
				}
		    }
		});
		anim_set_idle.start();
	}

	/**
	 * One cycle swings from the current angle to -10 degrees and then to 10, 800 ms each, while
	 * the bottom title fades in from 0 to 1.
	 */
	private static void AnimatePanelIdle()
	{
		if (ui_panel_group == null || ui_panel_background == null || ui_panel_bottom_title == null)
		{
			return;
		}

		ui_panel_group.setPivotX(ui_panel_background.getX() + ui_panel_background.getPivotX());
		ui_panel_group.setPivotY(ui_panel_background.getY() + ui_panel_background.getPivotY());
		
		ObjectAnimator bg_rotate_aux = ObjectAnimator.ofFloat(ui_panel_group, "rotation", -10);
		bg_rotate_aux.setInterpolator(new LinearInterpolator());
		bg_rotate_aux.setRepeatCount(0);
		bg_rotate_aux.setDuration(800);
		
		ObjectAnimator bg_rotate_aux2 = ObjectAnimator.ofFloat(ui_panel_group, "rotation" ,10);
		bg_rotate_aux2.setInterpolator(new LinearInterpolator());
		bg_rotate_aux2.setRepeatCount(0);
		bg_rotate_aux2.setDuration(800);

		ObjectAnimator txt_bottom_fade_aux = ObjectAnimator.ofFloat(ui_panel_bottom_title, "alpha", 0, 1);
		txt_bottom_fade_aux.setInterpolator(new DecelerateInterpolator());
		// A repeat count of 1 plays the fade twice, 1600 ms, spanning both 800 ms swings.
		txt_bottom_fade_aux.setRepeatCount(1);
		txt_bottom_fade_aux.setDuration(800);
		
		anim_set_idle = new AnimatorSet();
		anim_set_idle.playTogether(bg_rotate_aux, txt_bottom_fade_aux);
		// The fade starts together with the first swing, and the second swing starts when the
		// first ends.
		anim_set_idle.play(bg_rotate_aux).before(bg_rotate_aux2);
		anim_set_idle.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				// Loop the idle swing until the panel gets hidden
				if (!is_hidden)
				{
					// The same set is restarted each cycle; HideAd sets is_hidden, which ends the
					// loop, and RemovePanelAssets removes this listener.
					anim_set_idle.start();
				}
		    }
		});
		anim_set_idle.start();
	}

	/**
	 * Without the panel views nothing can slide, so the panel is removed at once.
	 */
	private static void AnimatePanelOut(final Activity _activity, final Context _context)
	{
		if (ui_panel_group == null || ui_panel_background == null)
		{
			RemovePanelAssets(_activity, _context);
			return;
		}

		float dim_move = ConvertDpToPx(220, _context);

		// Slides the group from 0 down by 220 dp in 1000 ms, the reverse of the first slide-in
		// step.
		ObjectAnimator anim_first = ObjectAnimator.ofFloat(ui_panel_group, "translationY" ,0, dim_move);
		anim_first.setRepeatCount(0);
		anim_first.setDuration(1000);
		
		anim_set_slide_out = new AnimatorSet();
		anim_set_slide_out.play(anim_first);
		anim_set_slide_out.addListener(new AnimatorListenerAdapter() 
		{
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				super.onAnimationEnd(animation);
				// RemovePanelAssets strips this listener before ending the set, so its end() call
				// does not re-enter here.
				RemovePanelAssets(_activity, _context);
		    }
		});
		anim_set_slide_out.start();
	}
}
