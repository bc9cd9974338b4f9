package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.providers.DataManager;
import com.seltevel.ane.AirSelteVel.utils.Data;

import java.io.File;

/**
 * Full-screen image interstitial, started by TutoAds.ShowInterstitial. A tap on the image or the
 * install control opens the store. The close control or back closes the ad.
 */
public class TutoAdsInterstitial extends Activity {
	private String ad_bundle_id, link_to_image, url_store, url_web, event_impression, event_click, referrer;
	private int production_app_id;

	private boolean closed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		link_to_image = getIntent().getStringExtra("link_to_image");
		url_store = getIntent().getStringExtra("click_through");
		url_web = getIntent().getStringExtra("click_through_alternative");
		event_impression = getIntent().getStringExtra("event_impression");
		event_click = getIntent().getStringExtra("event_click");

		// A decimal string, as for the video screens. A missing value makes parseInt throw.
		production_app_id = Integer.parseInt(getIntent().getStringExtra("production_app_id"));
		referrer = getIntent().getStringExtra("referrer");
		ad_bundle_id = getIntent().getStringExtra("ad_bundle_id");

		if (!Data.isTablet(this)) {
			setContentView(getResource("activity_interstitial_phone_default", "layout"));
		} else {
			setContentView(getResource("activity_interstitial_tablet_default", "layout"));
		}

		ImageView ad_image = (ImageView) findViewById(getResource("interstitial_default_ad_image", "id"));
		ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
	}

	public void onClick(View v) {
		int id = v.getId();

		if (id == getResource("interstitial_default_ad_image", "id") || id == getResource("interstitial_default_btn_install", "id")) {
			openStore();
		} else if (id == getResource("interstitial_default_btn_close", "id")) {
			closeAd();
			finish();
		}
	}

	private void openStore() {
		// The click is recorded before any intent is tried, even if no store or browser opens.
		DataManager.setAdClick(getBaseContext(), ad_bundle_id, referrer, production_app_id);

		// The alternative link is opened when nothing takes the store link.
		if (!openLink(url_store)) {
			openLink(url_web);
		}
	}

	private boolean openLink(String url) {
		if (url == null) {
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0) {
			return false;
		}

		EventDispatcher.interstitialClicked();
		TrackEvent.dispatchEvent(event_click);
		startActivity(intent);
		return true;
	}

	@Override
	public void onBackPressed() {
		closeAd();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		closeAd();
		super.onDestroy();
	}

	/**
	 * Resources are found by name in the host package. A missing name returns 0.
	 */
	private final int getResource(final String name, final String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}

	private void closeAd() {
		// The close control, back and onDestroy all call this. The flag makes the event, the
		// impression and the file deletion happen once.
		if (!closed) {
			closed = true;

			EventDispatcher.interstitialClosed();
			TrackEvent.dispatchEvent(event_impression);
			new File(link_to_image).delete();
		}
	}
}
