/*
 * Wraps a parsed VAST XML document and extracts, once in the constructor, the media files,
 * tracking events, click-through links, speed test data and campaign fields that the getters
 * return. The constructor first serializes the document to text. It then stops early when a
 * lowercase error element marks a no-fill response, which leaves the lists and the tracker null.
 * Otherwise it collects the tracking events, builds a TrackerModel from them and adds the error,
 * click and impression links to it. Some getters, such as getAdTitle and getReferrer, query the
 * document on each call through getNodeValue instead of reading stored fields.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import com.seltevel.ane.AirSelteVel.ads.models.TrackerModel;
import com.seltevel.ane.AirSelteVel.utils.Logger;

import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VASTModel {
	
	private Document data;
	/**
	 * Indented XML text of data, built before the no-fill check so it exists for every response;
	 * it holds the text "null" when serialization fails.
	 */
	private String data_string;
	/**
	 * Set only by noFillCheck and read through failedToFill.
	 */
	private boolean error;
	
	private ArrayList<MediaFile> media_files;
	private ArrayList<TrackingEvent> tracking_events;
	private TrackerModel tracker;
	
	private String speed_test_link;
	/**
	 * Stays 0 when the document has no InLine element, because the 102400 default is assigned only
	 * inside the InLine loop.
	 */
	private long speed_test_package_size;
	
	private String click_through;
	private String click_through_alternative;
	
	private String campaign_title;
	private int campaign_id;
	private int campaign_priority;
	private String creative_title;
	private int creative_id;
	
	public VASTModel(Document data) {
		this.data = data;
		
		data_string = documentToString(this.data);
		
		// On no-fill the constructor returns here, so media_files, tracking_events and tracker
		// stay null and their getters return null, while the campaign ints stay 0.
		if (noFillCheck()) {
			return;
		}
		
		media_files = new ArrayList<MediaFile>();
		tracking_events = new ArrayList<TrackingEvent>();
		
		// The list is filled before it is handed to TrackerModel. The error, click and impression
		// links added next can be null, because getNodeValue returns null when a tag is absent.
		setTrackingEvents();
		tracker = new TrackerModel(tracking_events);
		
		tracker.addErrorEvent(getErrorLink());
		tracker.addClickEvent(getClickLink());
		tracker.addImpressionEvent(getImpressionLink());
		
		setSpeedTestLink();
		setClickThroughLinks();
		setMediaFiles();
		setCampaignParams();
	}
	
	/**
	 * Scans every InLine element, and a later InLine overwrites values taken from an earlier one.
	 * getElementsByTagName matches any descendant, not only direct children. Absent tags leave the
	 * titles null and the ids 0.
	 */
	private void setCampaignParams() {
		NodeList nl = data.getElementsByTagName("InLine");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				
				// Campaign Title
				if(eElement.getElementsByTagName("AdCampaignTitle").item(0) != null) {
					campaign_title = eElement.getElementsByTagName("AdCampaignTitle").item(0).getTextContent();
				}
				
				// Campaign ID
				if(eElement.getElementsByTagName("AdCampaignId").item(0) != null) {
					// Surrounding whitespace is trimmed; non-numeric text is not caught here. The
					// NumberFormatException leaves the constructor.
					campaign_id = Integer.valueOf(eElement.getElementsByTagName("AdCampaignId").item(0).getTextContent().trim());
				}
				
				// Campaign Priority
				if(eElement.getElementsByTagName("AdCampaignPriority").item(0) != null) {
					// Uses the same rule as the campaign id, so " 5 " parses to 5 after trim.
					campaign_priority = Integer.valueOf(eElement.getElementsByTagName("AdCampaignPriority").item(0).getTextContent().trim());
				}
				
				// Creative Title
				if(eElement.getElementsByTagName("AdCreativeTitle").item(0) != null) {
					creative_title = eElement.getElementsByTagName("AdCreativeTitle").item(0).getTextContent();
				}
				
				// Creative ID
				if(eElement.getElementsByTagName("AdCreativeId").item(0) != null) {
					creative_id = Integer.valueOf(eElement.getElementsByTagName("AdCreativeId").item(0).getTextContent().trim());
				}
				
			}
		}
	}
	
	private void setSpeedTestLink() {
		NodeList nl = data.getElementsByTagName("InLine");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				
				// Speed test package size, default used when missing or unparsable
				speed_test_package_size = 102400;
				// getAttribute returns an empty string for a missing attribute, so the default
				// stays. size="abc" throws NumberFormatException, which is caught and logged, and
				// this also keeps 102400.
				if(!eElement.getAttribute("size").equals("")){
					try { speed_test_package_size = Long.parseLong(eElement.getAttribute("size"));}
					catch (Exception e) {Logger.d("TutoAds", "Exception parsing speed package size");}
				}

				// Speed Test Link
				if(eElement.getElementsByTagName("SpeedTest").item(0) != null) {
					speed_test_link = eElement.getElementsByTagName("SpeedTest").item(0).getTextContent();
				}
			}
		}
	}
	
	/**
	 * DOM tag names are case-sensitive, so this looks for a lowercase error element anywhere below
	 * a VAST element, separate from the Error link read from InLine. The first match sets error
	 * and ends the search.
	 */
	private boolean noFillCheck() {
		NodeList nl = data.getElementsByTagName("VAST");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			if(nNode.getNodeType() == Node.ELEMENT_NODE){
				Element eElement = (Element) nNode;
				if (eElement.getElementsByTagName("error").item(0) != null) {
					 error = true;
					 return true;
				}
			}
		}
		return false;
	}
	
	private void setTrackingEvents() {
		NodeList nl = data.getElementsByTagName("TrackingEvents");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				
				// Every Tracking descendant of each TrackingEvents element becomes one
				// TrackingEvent, in document order. The trimmed element text is the link, and a
				// missing or empty event attribute leaves the event null.
				for (int j=0; j<eElement.getElementsByTagName("Tracking").getLength(); j++) {
					Element tracking_el = (Element) eElement.getElementsByTagName("Tracking").item(j);
					
					TrackingEvent tracking_event = new TrackingEvent();
					
					// Event
					if(!tracking_el.getAttribute("event").equals("")){
						tracking_event.setEvent(tracking_el.getAttribute("event"));
					}
					
					// Tracking link
					tracking_event.setTrackingLink(tracking_el.getTextContent().trim());
					
					// Save tracking event
					tracking_events.add(tracking_event);
				}
			}
		}
	}
	
	private void setMediaFiles() {
		NodeList nl = data.getElementsByTagName("MediaFiles");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				
				// Builds one MediaFile per MediaFile descendant. Each numeric attribute is parsed
				// on its own: an empty one is skipped and an unparsable one is logged. Either case
				// leaves that field at 0, and the rest of the entry is still filled.
				for (int j=0; j<eElement.getElementsByTagName("MediaFile").getLength(); j++) {
					Element media_el = (Element) eElement.getElementsByTagName("MediaFile").item(j);
					
					MediaFile media_file = new MediaFile();
					
					// Id
					if(!media_el.getAttribute("id").equals("")){
						try { media_file.setId(Integer.parseInt(media_el.getAttribute("id")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing ID");}
					}
					
					// Size
					if(!media_el.getAttribute("size").equals("")){
						media_file.setSize(media_el.getAttribute("size"));
					}
					
					// Delivery
					if(!media_el.getAttribute("delivery").equals("")){
						media_file.setDelivery(media_el.getAttribute("delivery"));
					}
					
					// Type
					if(!media_el.getAttribute("type").equals("")){
						media_file.setType(media_el.getAttribute("type"));
					}
					
					// Duration
					if(!media_el.getAttribute("duration").equals("")){
						try { media_file.setDuration(Integer.parseInt(media_el.getAttribute("duration")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing duration");}
					}
					
					// Bitrate
					if(!media_el.getAttribute("bitrate").equals("")){
						try { media_file.setBitrate(Integer.parseInt(media_el.getAttribute("bitrate")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing bitrate");}
					}
					
					// Min Bitrate
					if(!media_el.getAttribute("minBitrate").equals("")){
						try { media_file.setMinBitrate(Integer.parseInt(media_el.getAttribute("minBitrate")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing min_bitrate");}
					}
					
					// Max Bitrate
					if(!media_el.getAttribute("maxBitrate").equals("")){
						try { media_file.setMaxBitrate(Integer.parseInt(media_el.getAttribute("maxBitrate")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing max_bitrate");}
					}
					
					// Width
					if(!media_el.getAttribute("width").equals("")){
						try { media_file.setWidth(Integer.parseInt(media_el.getAttribute("width")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing width");}
					}
					
					// Height
					if(!media_el.getAttribute("height").equals("")){
						try { media_file.setHeight(Integer.parseInt(media_el.getAttribute("height")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing height");}
					}
					
					// Scalable
					if(!media_el.getAttribute("scalable").equals("")){
						// Boolean.parseBoolean never throws and yields true only for "true" in any
						// letter case, so "1" or "yes" gives false.
						try { media_file.setScalable(Boolean.parseBoolean(media_el.getAttribute("scalable")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing scalable");}
					}
					
					// Maintain aspect ratio
					if(!media_el.getAttribute("maintainAspectRatio").equals("")){
						try { media_file.setMaintainAspectRatio(Boolean.parseBoolean(media_el.getAttribute("maintainAspectRatio")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing maintainAspectRatio");}
					}
					
					// Codec
					if(!media_el.getAttribute("codec").equals("")){
						try { media_file.setCodec(Integer.parseInt(media_el.getAttribute("codec")));}
						catch (Exception e) {Logger.d("TutoAds", "Exception parsing codec");}
					}
					
					// Link to file
					media_file.setLinkToFile(media_el.getTextContent().trim());
					// Save media file
					media_files.add(media_file);
				}
			}
		}
	}
	
	/**
	 * Reads the first ClickThrough and ClickThroughAlternative under each VideoClicks element.
	 * With several VideoClicks elements, the last one that has a tag sets that field. The text is
	 * stored untrimmed.
	 */
	private void setClickThroughLinks() {
		NodeList nl = data.getElementsByTagName("VideoClicks");
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				
				// Click Through
				if(eElement.getElementsByTagName("ClickThrough").item(0) != null) {
					click_through = eElement.getElementsByTagName("ClickThrough").item(0).getTextContent();
				}
				
				// Click Through Alternative
				if(eElement.getElementsByTagName("ClickThroughAlternative").item(0) != null) {
					click_through_alternative = eElement.getElementsByTagName("ClickThroughAlternative").item(0).getTextContent();
				}
			}
		}
	}
	
	/**
	 * Looked up in the document on every call rather than stored; returns null when no InLine
	 * element holds the tag.
	 */
	public String getProductionAppId() {
		return getNodeValue("InLine", "AdCampaignProductionAppID");
	}
	
	public String getReferrer() {
		return getNodeValue("InLine", "Referrer");
	}

	public String getClickThroughLink() {
		return click_through;
	}

	public String getClickThroughAlternativeLink() {
		return click_through_alternative;
	}
	
	public ArrayList<MediaFile> getMediaFiles() {
		return media_files;
	}
	
	public ArrayList<TrackingEvent> getTrackingEvents() {
		return tracking_events;
	}
	
	/**
	 * True only when noFillCheck found an error element, and in that case the media and tracking
	 * getters return null.
	 */
	public boolean failedToFill() {
		return error;
	}
	
	public String getAdTitle() {
		return getNodeValue("InLine", "AdTitle");
	}
	
	public String getSpeedTestLink() {
		return speed_test_link;
	}
	
	public long getSpeedTestSize() {
		return speed_test_package_size;
	}
	
	/**
	 * Used only by the constructor, which passes it to the tracker.
	 */
	private String getErrorLink() {
		return getNodeValue("InLine", "Error");
	}
	
	public String getImpressionLink() {
		return getNodeValue("InLine", "Impression");
	}
	
	/**
	 * ClickTracking is searched under VideoClicks rather than InLine, so the first VideoClicks
	 * element that holds one supplies the link.
	 */
	public String getClickLink() {
		return getNodeValue("VideoClicks", "ClickTracking");
	}
	
	public String getVastString() {
		return data_string;
	}
	
	public TrackerModel getEventTracker() {
		return tracker;
	}
	
	public String getCampaignTitle() {
		return campaign_title;
	}
	
	public int getCampaignId() {
		return campaign_id;
	}
	
	public int getCampaignPriority() {
		return campaign_priority;
	}
	
	public String getCreativeTitle() {
		return creative_title;
	}
	
	public int getCreativeId() {
		return creative_id;
	}
	
	// Returns the text of the first childTag element inside the first parentTag element that has one
	private String getNodeValue(String parentTag, String childTag) {
		NodeList nl = data.getElementsByTagName(parentTag);
		for (int i=0; i<nl.getLength(); i++) {
			Node nNode = nl.item(i);
			
			if(nNode.getNodeType() == Node.ELEMENT_NODE){

				Element eElement = (Element) nNode;
				if(eElement.getElementsByTagName(childTag).item(0) != null) {
					// The text content is returned untrimmed, including any whitespace around a
					// URL.
					return eElement.getElementsByTagName(childTag).item(0).getTextContent();
				}
			}
		}
		return null;
	}
	
	/**
	 * Writes the document as indented UTF-8 XML, with its declaration, into an in-memory
	 * StringWriter. TransformerConfigurationException extends TransformerException, so a failure
	 * to create the transformer is caught as well. Either failure yields the text "null" instead
	 * of throwing.
	 */
	private String documentToString(Document document) {
		StringWriter output = null;
        try {
            output = new StringWriter();
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(output));
        } catch (TransformerException e) {
			Logger.d("TutoAds", "TransformerException");
			return "null";
		}
		return output.toString();
    }

	public String getBundleId() {
		return getNodeValue("InLine", "AdCampaignBundleID");
	}
}
