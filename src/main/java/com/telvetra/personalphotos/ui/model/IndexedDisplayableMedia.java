/*
 * Wraps a DisplayableMedia together with the AlbumFilter it was indexed under, letting AlbumFilter
 * skip path matching for items already sorted. Equality compares displayable URIs ignoring case
 * and accepts either a wrapper or a bare DisplayableMedia. Ordering delegates to the media.
 */
package com.telvetra.personalphotos.ui.model;

import com.telvetra.personalphotos.data.db.model.DisplayableMedia;

import java.io.Serializable;

public class IndexedDisplayableMedia implements Serializable, Comparable<IndexedDisplayableMedia>
{
	private DisplayableMedia media;
	/**
	 * Null until AlbumFilter.applyIndex stores a category or the two-argument constructor supplies
	 * one.
	 */
	private AlbumFilter albumFilter;

	public IndexedDisplayableMedia(DisplayableMedia media)
	{
		this.media = media;
	}

	public IndexedDisplayableMedia(DisplayableMedia media, AlbumFilter albumFilter)
	{
		this.media = media;
		this.albumFilter = albumFilter;

	}

	public AlbumFilter getAlbumFilter()
	{
		return albumFilter;
	}

	public DisplayableMedia getMedia()
	{
		return media;
	}

	public void setAlbumFilter(AlbumFilter albumFilter)
	{
		this.albumFilter = albumFilter;
	}

	public void setMedia(DisplayableMedia media)
	{
		this.media = media;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Any other argument type, including null, is treated as having no media.
		DisplayableMedia media = null;
		if (obj instanceof IndexedDisplayableMedia)
			media = ((IndexedDisplayableMedia) obj).getMedia();
		else if (obj instanceof DisplayableMedia)
			media = (DisplayableMedia) obj;

		if (getMedia() != null && media == null)
			return false;
		else if (getMedia() == null && media == null)
			return true;

		// For example, "/DCIM/IMG_1.JPG" equals "/dcim/img_1.jpg".
		return (getMedia().getDisplayableUri()
				.equalsIgnoreCase(media.getDisplayableUri()));
	}

	@Override
	public int compareTo(IndexedDisplayableMedia another)
	{
		return getMedia().compareTo(another.getMedia());
	}
}
