/*
 * Builds a PersonCluster from a Person by copying its id, cover photo and name, then deriving face
 * and photo counts from the person's photo list.
 */
package com.telvetra.personalphotos.ui.mapper;

import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.PersonPhoto;
import com.telvetra.personalphotos.ui.model.PersonCluster;

import java.util.HashSet;
import java.util.List;

public class PersonToClusterMapper extends Mapper<Person, PersonCluster>
{
	@Override
	public PersonCluster translate(Person person)
	{
		PersonCluster personCluster = new PersonCluster();
		personCluster.setPersonId(person.getPersonId());
		personCluster.setCoverPhoto(person.getCoverPhoto());
        personCluster.setPersonName(person.getPersonName());
        
        List<PersonPhoto> list = person.getPersonPhotoList();

        // A null list counts as zero faces; otherwise each list entry is one face.
        personCluster.setFaceCount((list == null ? 0 : list.size()));
        // Counts distinct entries under PersonPhoto's equals and hashCode, so a list of 3 holding
        // two equal entries gives faceCount 3 and photoCount 2.
        personCluster.setPhotoCount(list == null ? 0 : new HashSet<PersonPhoto>(list).size());
        
		return personCluster;
	}
}
