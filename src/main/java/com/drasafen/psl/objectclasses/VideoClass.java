package com.drasafen.psl.objectclasses;

import java.util.Date;

/**
 * One row of the video table, as synced from the web service.
 */
public class VideoClass {
	public int videoId;
	public String videoTitleEn;
	public String videoTitleUr;
	public String videoFavorited;
	public Date videoLastviewed;
	public Date videoLastupdated;
	public String videoVimeoreference;
	public int fkCategoryId;
	public int isVideoLastviewed;
	public String videoDownloadUrl;
	public String videoThumbnail;
}
