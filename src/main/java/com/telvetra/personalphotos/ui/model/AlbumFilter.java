/*
 * Sorts media into album categories by looking for each constant's substring in the lowercased
 * displayable URI. ALL_PHOTOS matches everything, and OTHER matches what no specific category
 * claims. A successful match is stored on the IndexedDisplayableMedia through applyIndex, so later
 * filter calls compare that stored constant instead of scanning the path again. Declaration order
 * matters, because fromPath tests the constants between the first and the last in order and
 * returns the first hit.
 */
package com.telvetra.personalphotos.ui.model;

import android.text.TextUtils;

import java.io.Serializable;

public enum AlbumFilter implements DataFilter<IndexedDisplayableMedia>, Serializable
{
	ALL_PHOTOS("") {

		@Override
		public boolean filter(IndexedDisplayableMedia data)
		{
			return true;
		}
	},
	CAMERA_ROLL("camera"),
	FACEBOOK("facebook,messenger"),
	INSTAGRAM("instagram"),
	CYMERA("cymera"),
	WHATSAPP("whatsapp"),
	SNAPCHAT("snapchat"),
	SCREENSHOTS("screenshots"),
	DOWNLOAD("download"),
	OTHER("");

	private String dirNameFilter;

	AlbumFilter(String dirNameFilter)
	{
		this.dirNameFilter = dirNameFilter;
	}

	private boolean filterString(String path)
	{
		String dir = getDirNameFiler();

		// A comma separates alternatives and any one of them is enough, so FACEBOOK matches a path
		// containing "messenger" even without "facebook".
		if (dir.contains(","))
		{
			String[] multi = TextUtils.split(dir, ",");
			for (String sub : multi)
			{
				if (path.contains(sub))
					return true;
			}
		}
		else
			return path.contains(dir);

		return false;
	}

	public static AlbumFilter fromIndexedMedia(IndexedDisplayableMedia albumItem)
	{
		if (albumItem == null || albumItem.getMedia() == null)
			throw new IllegalArgumentException("Indexed item has no underlying data");
		if (albumItem.getMedia().getDisplayableUri() == null || TextUtils.isEmpty(albumItem.getMedia().getDisplayableUri()))
			throw new IllegalArgumentException("Item has no path");

		AlbumFilter ans;
		if (albumItem.getAlbumFilter() != null)
			ans = albumItem.getAlbumFilter();
		else
		{
			// If no specific category matches, nothing is stored and null is returned, although
			// filter would still place the item under OTHER.
			ans = AlbumFilter.fromPath(albumItem.getMedia().getDisplayableUri().toLowerCase());
			if (ans != null)
				ans.applyIndex(albumItem);
			else
				ans = null;
		}

		return ans;
	}

	private static AlbumFilter fromPath(String path)
	{
		if (path == null)
			throw new IllegalArgumentException("Path must not be null");
		// Index 0 and the last index are skipped because an empty filter string is contained in
		// every path. A path containing both "camera" and "download" resolves to CAMERA_ROLL, the
		// earlier constant.
		for (int i = 1; i < AlbumFilter.values().length - 1; i++)
		{
			if (AlbumFilter.values()[i].filterString(path))
				return AlbumFilter.values()[i];
		}
		return null;
	}

	@Override
	public void applyIndex(IndexedDisplayableMedia data)
	{
		data.setAlbumFilter(this);
	}

	@Override
	public boolean filter(IndexedDisplayableMedia data)
	{
		// First check if the data is Indexed to make the filtering faster
		boolean ans;
		// Once an item is indexed, it passes only the filter it was indexed with.
		if (data.getAlbumFilter() != null)
			ans = (data.getAlbumFilter() == this);
		else // Next - try to index the data using the path
		{
			if (this == OTHER)
				ans = AlbumFilter.fromPath(data.getMedia().getDisplayableUri().toLowerCase()) == null;
			else
				ans = filterString(data.getMedia().getDisplayableUri().toLowerCase());
			// Only a match is stored, so an item rejected here stays unindexed for the next filter
			// to test.
			if (ans)
				applyIndex(data); // if both failed then this item isn't compatible
		}
		return ans;
	}

	public String getDirNameFiler()
	{
		return dirNameFilter;
	}

	@Override
	public String toString()
	{
		return "AlbumFilter{" + "dirNameFilter='" + dirNameFilter + '\'' + '}';
	}
}
