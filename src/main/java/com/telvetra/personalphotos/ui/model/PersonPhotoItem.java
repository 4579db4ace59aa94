/*
 * Plain holder for one photo of a person. PersonPhotoMapper fills only photoId and
 * imageConfidence, leaving imageDate at 0 and photoPath null.
 */
package com.telvetra.personalphotos.ui.model;

public class PersonPhotoItem
{

	/**
	 * Copied unchanged from the database PersonPhoto by PersonPhotoMapper.
	 */
	private long imageConfidence;

	private long imageDate;

	private String photoId;

	private String photoPath;

	public long getImageConfidence()
	{
		return imageConfidence;
	}

	public long getImageDate()
	{
		return imageDate;
	}

	public String getPhotoId()
	{
		return photoId;
	}

	public String getPhotoPath()
	{
		return photoPath;
	}

	public void setImageConfidence(long imageConfidence)
	{
		this.imageConfidence = imageConfidence;
	}

	public void setImageDate(long imageDate)
	{
		this.imageDate = imageDate;
	}

	public void setPhotoId(String photoId)
	{
		this.photoId = photoId;
	}

	public void setPhotoPath(String photoPath)
	{
		this.photoPath = photoPath;
	}
}
