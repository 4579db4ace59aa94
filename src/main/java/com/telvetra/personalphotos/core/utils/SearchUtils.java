/*
 * Turns service search results into populated results for display by resolving image hashes to
 * local file paths. convertToGridResults keeps each result's name and score flag. When the cover
 * hash has no file, it falls back to the cover face of the person whose id is the first tag, or
 * else to the first image. convertToListResults builds the title from the labels of all tags and
 * uses only the cover hash.
 */
package com.telvetra.personalphotos.core.utils;

import android.content.Context;

import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.PersonDAO;
import com.telvetra.personalphotos.data.db.dao.PicDAO;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.Face;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.service.api.model.PopulatedSearchResult;
import com.telvetra.personalphotos.service.api.model.SearchResult;
import com.telvetra.personalphotos.ui.mapper.PersonToClusterMapper;
import com.telvetra.personalphotos.ui.model.PersonCluster;

import java.util.ArrayList;
import java.util.List;

public class SearchUtils {

    public static List<PopulatedSearchResult> convertToGridResults(Context context, List<SearchResult> list){
        List<PopulatedSearchResult> result = new ArrayList<>();
        DataManager.getTagsDAO(context);
        PicDAO picDAO = DataManager.getPicDAO(context);
        PersonDAO personDAO = DataManager.getPersonDAO(context);

        for(SearchResult res : list){
            PopulatedSearchResult popRes = new PopulatedSearchResult();
            popRes.setSortedByScore(res.isSortedByScore());
            popRes.setTitle(res.getName());
            popRes.setCoverLocation(picDAO.getFilePathForHash(res.getCoverImage()));
            // The fallback runs only when the cover hash has no file path; the first tag is looked
            // up as a person id, so such results need at least one tag.
            if(popRes.getCoverLocation() == null) {
                Person person = personDAO.getByPersonId(res.getTags().get(0));
                if(person != null) {
                    List<Person> personList = new ArrayList<>();
                    List<PersonCluster> clusterList = new ArrayList<>();
                    personList.add(person);
                    // Mapping a one-person list yields one cluster whose cover photo is a face id;
                    // that face's media id then gives the file path.
                    new PersonToClusterMapper().translateAll(personList, clusterList);
                    Face face = DataManager.getFacesDAO(context).getByFId(clusterList.get(0).getCoverPhoto());
                    popRes.setCoverLocation(DataManager.getPicDAO(context).getFilePathForMediaId(face.getMediaId()));
                }else{
                    // With no matching person, the first image hash is used, so the image list
                    // must be non-empty.
                    popRes.setCoverLocation(picDAO.getFilePathForHash(res.getImages().get(0)));
                }
            }
            popRes.setImages(res.getImages());
            popRes.setAdditionalImages(res.getAdditionalImages());
            result.add(popRes);
        }
        return result;
    }

    public static List<PopulatedSearchResult> convertToListResults(Context context, List<SearchResult> list){
        List<PopulatedSearchResult> result = new ArrayList<>();
        TagsDAO tagDAO = DataManager.getTagsDAO(context);
        PicDAO picDAO = DataManager.getPicDAO(context);

        for(SearchResult res : list){
            PopulatedSearchResult popRes = new PopulatedSearchResult();
            String title = "";
            // Each label is prefixed with a space, so tags labelled a and b give " a b" with a
            // leading space, and no tags give an empty title.
            for(Integer tagId : res.getTags()){
                title += " " + tagDAO.getLabelForTagId(tagId);
            }
            popRes.setTitle(title);

            popRes.setCoverLocation(picDAO.getFilePathForHash(res.getCoverImage()));
            popRes.setImages(res.getImages());
            popRes.setAdditionalImages(res.getAdditionalImages());
            result.add(popRes);
        }
        return result;
    }
}
