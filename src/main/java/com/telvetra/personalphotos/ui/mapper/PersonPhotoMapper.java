/*
 * Converts a database PersonPhoto into a UI PersonPhotoItem by copying only its photo id and image
 * confidence.
 */
package com.telvetra.personalphotos.ui.mapper;

import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.ui.model.PersonPhotoItem;

public class PersonPhotoMapper extends Mapper<PersonPhoto, PersonPhotoItem>
{
	@Override
	public PersonPhotoItem translate(PersonPhoto db)
	{
		// imageDate and photoPath are left at their defaults, 0 and null.
		final PersonPhotoItem personPhotoItem = new PersonPhotoItem();
		personPhotoItem.setPhotoId(db.getPhotoId());
        personPhotoItem.setImageConfidence(db.getImageConfidence());

		return personPhotoItem;
	}
}
