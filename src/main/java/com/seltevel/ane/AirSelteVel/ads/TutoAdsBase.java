package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.TypedValue;

import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.providers.DataManager;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Static state and helpers of the panel ad: its cache, loading flag and limit, the VAST request,
 * resource lookup by name and the store opening on a click.
 */
public class TutoAdsBase
{
	protected static String type;
	
	// FIFO cache: index 0 is the model shown
	protected static ArrayList<PanelModel> loaded_models = new ArrayList<PanelModel>();
	
	protected static boolean is_loading = false;
	
	// Picks the next auto-load delay, as the other ad types' failed_to_load flags do
	protected static boolean failed_to_load = false;
	
	protected static int cache_limit = 2;
	
	// Resolves external entities to nothing so a VAST response cannot pull in local or remote files
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Requests and parses the VAST document on the calling thread, as TutoAds' loaders do. Network
	 * and parse failures are thrown to the caller.
	 */
	protected static VASTModel LoadVAST(Activity _activity, Context _context, String _vast_url) throws Exception
	{
		DocumentBuilder doc_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		doc_builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		Document doc = doc_builder.parse(new URL(_vast_url).openConnection().getInputStream());
		doc.getDocumentElement().normalize();
		return new VASTModel(doc);
	}
	
	protected static int getResource(Context _context, String name, String type)
	{
		return _context.getResources().getIdentifier(name, type, _context.getPackageName());
	}
	
	protected static float ConvertDpToPx(float dp, Context _context)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, _context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Records the click for install attribution, sends the click tracking and opens the store link,
	 * or the alternative link when nothing handles the store link.
	 */
	protected static void OpenStore(Context _context, String click_through, String click_through_alternative, String event_click)
	{
		VASTModel vast = loaded_models.get(0).VAST_Model;
		DataManager.setAdClick(_context, vast.getBundleId(), vast.getReferrer(), Integer.parseInt(vast.getProductionAppId()));
		TrackEvent.dispatchEvent(event_click);
		
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click_through));
			if (_context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 && click_through_alternative != null)
			{
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(click_through_alternative));
			}
			// The context may be the application context, which needs a new task
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
		}
		catch (android.content.ActivityNotFoundException ex)
		{
		}
	}
}
