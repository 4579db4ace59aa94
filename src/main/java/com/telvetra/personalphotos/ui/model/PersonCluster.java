/*
 * UI summary of one person holding id, name, cover photo, face count and distinct-photo count,
 * with identity fixed by personId alone.
 */
package com.telvetra.personalphotos.ui.model;

public class PersonCluster
{
	private long personId;
	/**
	 * As set by PersonToClusterMapper, this is the number of distinct photos, which is never more
	 * than faceCount.
	 */
	private int photoCount;
	private int faceCount; // the number of faces under this person
	private String coverPhoto;
	private String personName;

	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof PersonCluster))
		{
			return false;
		}
		else
		{
			// Only the id counts, so clusters with the same id but different names or counts are
			// equal, matching hashCode below.
			return (personId == ((PersonCluster) o).personId);
		}
	}

	public String getCoverPhoto()
	{
		return coverPhoto;
	}

	public int getFaceCount()
	{
		return faceCount;
	}

	public long getPersonId()
	{
		return personId;
	}

	public String getPersonName()
	{
		return personName;
	}

	public int getPhotoCount()
	{
		return photoCount;
	}

	@Override
	public int hashCode()
	{
		return Long.valueOf(personId).hashCode();
	}

	public void setCoverPhoto(String coverPhoto)
	{
		this.coverPhoto = coverPhoto;
	}

	public void setFaceCount(int faceCount)
	{
		this.faceCount = faceCount;
	}

	public void setPersonId(long personId)
	{
		this.personId = personId;
	}

	public void setPersonName(String personName)
	{
		this.personName = personName;
	}

	public void setPhotoCount(int photoCount)
	{
		this.photoCount = photoCount;
	}
}
