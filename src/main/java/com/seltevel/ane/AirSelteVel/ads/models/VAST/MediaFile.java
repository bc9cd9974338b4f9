/*
 * Holds the attributes and URL of one media file entry. VASTModel fills it through the setters,
 * copying each attribute of a MediaFile element into the matching field. The playable flag is not
 * set by parsing and changes only through setAsPlayable. isImage and isVideo classify the entry by
 * searching its type text, and getExtension takes a suffix from the URL.
 */
package com.seltevel.ane.AirSelteVel.ads.models.VAST;

public class MediaFile {

	private int id;
	private String size;
	private String delivery;
	private String type;
	private int duration;
	private int bitrate;
	private int min_bitrate;
	private int max_bitrate;
	private int width;
	private int height;
	private boolean scalable;
	private boolean maintain_aspect_ratio;
	private int codec;
	private String link_to_file;
	/**
	 * Starts false, so an entry counts as not playable until a caller marks it.
	 */
	private boolean is_playable = false;

	public void setId(int id) {this.id = id;}
	public void setSize(String size) {this.size = size;}
	public void setDelivery(String delivery) {this.delivery = delivery;}
	public void setType(String type) {this.type = type;}
	public void setDuration(int duration) {this.duration = duration;}
	public void setBitrate(int bitrate) {this.bitrate = bitrate;}
	public void setMinBitrate(int min_bitrate) {this.min_bitrate = min_bitrate;}
	public void setMaxBitrate(int max_bitrate) {this.max_bitrate = max_bitrate;}	
	public void setWidth(int width) {this.width = width;}
	public void setHeight(int height) {this.height = height;}
	public void setScalable(boolean scalable) {this.scalable = scalable;}
	public void setMaintainAspectRatio(boolean maintain_aspect_ratio) {this.maintain_aspect_ratio = maintain_aspect_ratio;}
	public void setCodec(int codec) {this.codec = codec;}
	public void setLinkToFile(String link_to_file) {this.link_to_file = link_to_file;}
	
	public int getId() {return id;}
	public String getSize() {return size;}
	public String getDelivery() {return delivery;}
	public String getType() {return type;}
	public int getDuration() {return duration;}
	public int getBitrate() {return bitrate;}
	public int getMinBitrate() {return min_bitrate;}
	public int getMaxBitrate() {return max_bitrate;}	
	public int getWidth() {return width;}
	public int getHeight() {return height;}
	public boolean getScalable() {return scalable;}
	public boolean getMaintainAspectRatio() {return maintain_aspect_ratio;}
	public int getCodec() {return codec;}
	public String getLinkToFile() {return link_to_file;}
	
	public String getDebugValues() {
		return "id: " + id + 
			   " delivery: " + delivery + 
			   " type: " + type + 
			   " bitrate: " + bitrate + 
			   " min_bitrate: " + min_bitrate + 
			   " max_bitrate: " + max_bitrate + 
			   " width: " + width + 
			   " height: " + height + 
			   " scalable: " + scalable + 
			   " maintain_aspect_ratio: " + maintain_aspect_ratio + 
			   " codec: " + codec + 
			   " link_to_file: " + link_to_file;
	}

	/**
	 * Requires type to have been set, because a missing type attribute leaves it null and
	 * toLowerCase is called on it directly.
	 */
	public boolean isImage() {
		return contains(type.toLowerCase(),"image");
	}
	
	/**
	 * The match can fall anywhere in the lowercased type, so "Video/MP4" becomes "video/mp4" and
	 * matches at position 0.
	 */
	public boolean isVideo() {
		return contains(type.toLowerCase(),"video");
	}
	
	// Checks whether search occurs in str at any position
	private static boolean contains(String str, String search) { 
		// Each start i counts matching characters, and count reaches search.length() only when
		// every character matches. Near the end of str the inner loop breaks early and leaves
		// count short, so "vid" never matches "video".
		for (int i=0; i<str.length(); i++) { 
			int count=0;
			for(int j=0; j < search.length(); j++){
				if((i+j) >= str.length()) {
					break;
				}
				if( str.charAt(i+j) ==  search.charAt(j))
					count++;
			}
			if(count == search.length())
				return true;
		} 
		return false; 
	}
	
	public boolean isPlayable() {
		return is_playable;
	}
	
	public void setAsPlayable(boolean is_playable) {
		this.is_playable = is_playable;
	}
	
	public String getExtension() {
		if (link_to_file == null)
			return "null";
		return link_to_file.substring(link_to_file.lastIndexOf(".")+1);
	}
	
}
