package com.drasafen.psl.objectclasses;

import java.util.Date;

/**
 * One row of the category table, as synced from the web service.
 */
public class CategoryClass {
	public int categoryId;
	public String categoryTitle;
	public String categoryIconurl;
	public Date categoryLastupdated;
}
