/*
 * Builds the search screen's list of recent searches, padded with recommended entries, and binds
 * it to rows. Before it keeps the caller's list, the constructor appends to it a random event, up
 * to two named persons, and tags drawn at random by suggested type and category. Most of those
 * tags are first checked against labels already in the list. Each row shows the entry's text with
 * an icon chosen by its kind, and a tap passes the event id, person id and text to the
 * SearchFragment's suggestions listener. A gray-tinted photo-library drawable and its color are
 * cached in static fields on the first construction.
 */
package com.telvetra.personalphotos.ui.adapters.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.logger.Logger;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.dao.TagsDAO;
import com.telvetra.personalphotos.data.db.model.CategoryID;
import com.telvetra.personalphotos.data.db.model.Person;
import com.telvetra.personalphotos.data.db.model.RecentSearch;
import com.telvetra.personalphotos.data.db.model.Suggestions;
import com.telvetra.personalphotos.data.db.model.Tag;
import com.telvetra.personalphotos.ui.adapters.holders.SuggestionItemHolder;
import com.telvetra.personalphotos.ui.fragments.search.SearchFragment;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;
import com.telvetra.personalphotos.ui.utils.DrawableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class SearchShowRecentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_RECENT_HEADER = 0;
    private static final int TYPE_SUGGESTED_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Static and shared by all instances; it and colorGray are filled in once, by the first
     * constructor call that finds the drawable still null.
     */
    static Drawable mPhotoAmountDrawable = null;
    static int colorGray;
    private LayoutInflater inflater;
    private List<RecentSearch> recents;
    Context ctx;
    private SearchFragment.SuggestionsClickListener recentsClickListnener;

    public SearchShowRecentsAdapter(Context ctx, List<RecentSearch> recents, SearchFragment.SuggestionsClickListener recentsClickListnener) {
        this.inflater = LayoutInflater.from(ctx);
        this.ctx = ctx;
        // This call must come after ctx is assigned, because it reaches the DAOs through ctx. It
        // also appends to the caller's list in place, so the caller sees the added entries.
        addRecommendedTags(recents);
        this.recents = recents;
        this.recentsClickListnener = recentsClickListnener;

        if (mPhotoAmountDrawable == null) {
            colorGray = ctx.getResources().getColor(R.color.light_gray);
            mPhotoAmountDrawable = ctx.getResources().getDrawable(R.drawable.ic_photo_library_white_24dp).mutate();
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // users of the same resource.
            mPhotoAmountDrawable.setColorFilter(colorGray, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * Draws tags in a fixed order: one geolocation tag, one faces tag and one abstract tag, then
     * up to two engine tags, then THINGS tags toward a total of ten, then one date tag. One random
     * event is added straight to recents between the geolocation and faces draws. tagIds and
     * eventIds serve as exclusion lists for the DAO queries and grow as tags are drawn or
     * rejected.
     */
    private void addRecommendedTags(List<RecentSearch> recents) {
        Logger.d("SearchFragmentFlow", "adding recommended tags");
        TagsDAO tagsDAO = DataManager.getTagsDAO(ctx);
        List<Integer> tagIds = new ArrayList<>();
        List<Long> eventIds = new ArrayList<>();
        // An entry backed by a tag contributes its tag id. Any other entry whose event id is not
        // -1 contributes that event id.
        for (RecentSearch iter : recents) {
            if (iter.isFromTag() && iter.getRelatedTag() != null)
                tagIds.add(iter.getRelatedTag().getTagId());
            else if (iter.getEventId() != -1)
                eventIds.add(iter.getEventId());
        }

        List<Tag> suggestedTags = new ArrayList<>();

        boolean retrieveNewTag = true;
        // Draws one geolocation tag at a time until a draw passes the label check. A rejected
        // tag's id still joins tagIds, so the next query excludes it. An empty draw passes the
        // check, which returns true for an empty list, so the loop also ends when no candidates
        // are left.
        while (retrieveNewTag) {
            List<Tag> toAdd = tagsDAO.getRandomTagBySuggestedType(Tag.SuggestedTagType.GEO_LOCATION, 1, tagIds);
            retrieveNewTag = !validateTagsAgainstRecentSearches(recents, toAdd);
            if (!retrieveNewTag) {
                for (Tag t : toAdd) {
                    suggestedTags.add(t);
                    tagIds.add(t.getTagId());
                }
            } else {
                for (Tag t : toAdd)
                    tagIds.add(t.getTagId());
            }
        }
        // Asks for one event that is not in eventIds. The event goes straight into recents, so the
        // label checks for later tags also compare against it.
        List<Suggestions> randomEvents = DataManager.getEventsDAO(ctx).getRandomEventsAsSuggestions("", 1, eventIds);
        if (!randomEvents.isEmpty()) {
            Suggestions s = randomEvents.get(0);
            recents.add(new RecentSearch(s.getLabel(), s.getLabel(), false, null, false, s.getEventId(), -1));
        }

        retrieveNewTag = true;
        // The faces tag follows the same draw, reject and exclude loop as the geolocation tag.
        while (retrieveNewTag) {
            List<Tag> toAdd = tagsDAO.getRandomTagBySuggestedType(Tag.SuggestedTagType.FACES, 1, tagIds);
            retrieveNewTag = !validateTagsAgainstRecentSearches(recents, toAdd);
            if (!retrieveNewTag) {
                for (Tag t : toAdd) {
                    suggestedTags.add(t);
                    tagIds.add(t.getTagId());
                }
            } else {
                for (Tag t : toAdd)
                    tagIds.add(t.getTagId());
            }
        }

        retrieveNewTag = true;
        // The abstract tag uses the same loop again.
        while (retrieveNewTag) {
            List<Tag> toAdd = tagsDAO.getRandomTagBySuggestedType(Tag.SuggestedTagType.ABSTRACT, 1, tagIds);
            retrieveNewTag = !validateTagsAgainstRecentSearches(recents, toAdd);
            if (!retrieveNewTag) {
                for (Tag t : toAdd) {
                    suggestedTags.add(t);
                    tagIds.add(t.getTagId());
                }
            } else {
                for (Tag t : toAdd)
                    tagIds.add(t.getTagId());
            }
        }

        //two engine tags
        List<Tag> toAdd = tagsDAO.getRandomTagBySuggestedType(Tag.SuggestedTagType.ENGINE, -1, tagIds);
        // Picks up to two engine tags from different taxonomy domains, with domain id 0 treated as
        // having none. For example, with candidate domains 0, 5, 5 and 7, the first pick draws
        // again past the 0. If the first pick lands on a 5, the second pick discards the other 5
        // and keeps the 7.
        if (!toAdd.isEmpty()) {
            Collections.shuffle(toAdd);
            Random rnd = new Random();
            Tag t = toAdd.remove(rnd.nextInt(toAdd.size()));
            while (t.getTaxonomyDomainId() == 0 && !toAdd.isEmpty()) //skip tags without a taxonomy domain id; the second tag must come from a different domain
                t = toAdd.remove(rnd.nextInt(toAdd.size()));
            suggestedTags.add(t);
            tagIds.add(t.getTagId());
            if (!toAdd.isEmpty()) {
                Tag t2 = toAdd.remove(rnd.nextInt(toAdd.size()));
                while (!toAdd.isEmpty() && (t2.getTaxonomyDomainId() == 0 || t2.getTaxonomyDomainId() == t.getTaxonomyDomainId() || t2.getTagId() == t.getTagId()))
                    t2 = toAdd.remove(rnd.nextInt(toAdd.size()));
                // The loop above can also stop because the list ran empty, so the conditions are
                // checked again before t2 is accepted.
                if (t2.getTaxonomyDomainId() != 0 && t2.getTaxonomyDomainId() != t.getTaxonomyDomainId() && t2.getTagId() != t.getTagId()) {
                    suggestedTags.add(t2);
                    tagIds.add(t2.getTagId());
                }
            }
        }

        //some random category tags
        int howManyMore = 10 - (suggestedTags.size() + recents.size() + 1);
        // Fills toward ten rows, counting the suggested tags, the current list and one more. For
        // example, 3 recents plus the event make 4, and with 5 suggested tags this gives 10 - (5 +
        // 4 + 1) = 0, so no THINGS tags are fetched.
        if (howManyMore > 0) {
            retrieveNewTag = true;
            while (retrieveNewTag) {
                toAdd = tagsDAO.getRandomTagByCategory(CategoryID.THINGS, howManyMore, tagIds);
                retrieveNewTag = !validateTagsAgainstRecentSearches(recents, toAdd);
                if (!retrieveNewTag) {
                    for (Tag t : toAdd) {
                        suggestedTags.add(t);
                        tagIds.add(t.getTagId());
                    }
                } else {
                    // When a batch is rejected, only the ids of tags that fail the check on their
                    // own are excluded. Tags in that batch that passed can be drawn again in the
                    // next batch.
                    for (Tag t : toAdd)
                        if (!validateTagsAgainstRecentSearches(recents, Collections.singletonList(t)))
                            tagIds.add(t.getTagId());
                }
            }
        }

        // one date tag
        List<Tag> dateTags = tagsDAO.getRandomTagBySuggestedType(Tag.SuggestedTagType.DATE, 1, tagIds);
        // The date tag is neither checked against existing labels nor added to tagIds, since
        // nothing is drawn after it.
        if (!dateTags.isEmpty())
            suggestedTags.add(dateTags.get(0));

        Logger.d("SearchFragmentFlow", "recommended tags: " + suggestedTags.size());

        boolean added = false;
        // Tags are appended in the order they were collected. If the list is empty, or every tag
        // is a geolocation tag, no persons are added.
        for (int i = 0; i < suggestedTags.size(); i++) {
            Tag tag = suggestedTags.get(i);
            if (!added && tag.getCategoryId() != CategoryID.GEOLOCATION) { //insert up to two named persons before the first tag of another category
                List<Person> persons = DataManager.getPersonDAO(ctx).selectListWithNames();
                for (int j = 0; j < persons.size(); j++) {
                    if (j >= 2)
                        break;
                    Person p = persons.get(j);
                    recents.add(new RecentSearch(p.getPersonName(), p.getPersonName(), false, null, false, -1, p.getPersonId()));
                }
                added = true;
            }
            recents.add(new RecentSearch(tag.getLabel(), tag.getLabel(), true, tag, false, -1, -1));

        }
    }

    /**
     * Returns false as soon as any tag's label equals, ignoring case, the text of any list entry,
     * or the entry's label when its text is null. An empty tag list yields true. Tag labels must
     * be non-null, because equalsIgnoreCase is called on them.
     */
    private boolean validateTagsAgainstRecentSearches(List<RecentSearch> recents, List<Tag> suggestedTags) {
        boolean valid = true;
        for (Tag t : suggestedTags) {
            // valid is reset for each tag, so the result is false for the first clashing tag and
            // true only if no tag clashes.
            valid = true;
            for (RecentSearch rs : recents) {
                String label;
                if (rs.getText() != null)
                    label = rs.getText();
                else if (rs.getLabel() != null)
                    label = rs.getLabel();
                else label = null;
                // equalsIgnoreCase(null) returns false, so an entry with neither text nor label
                // never rejects a tag.
                valid = !t.getLabel().equalsIgnoreCase(label);

                if (!valid)
                    break;
            }
            if (!valid)
                break;
        }
        return valid;
    }

    @Override
    public int getItemCount() {
        return recents.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates SuggestionItemHolder, so this check passes for
        // every row created here.
        if (holder instanceof SuggestionItemHolder) {
            SuggestionItemHolder suggestionItemHolder = (SuggestionItemHolder) holder;
            suggestionItemHolder.text.setText(recents.get(position).getText());
            suggestionItemHolder.text.setTypeface(CustomTypefaceManager.getInstance(suggestionItemHolder.text.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_LIGHT));
            // A new listener is made on each bind so that it captures this row's ids at bind time.
            suggestionItemHolder.parent.setOnClickListener(new OnClickListener(recents.get(position).getEventId(),
                    recents.get(position).getPersonId()));
            // The click listener reads this text back from the tag as its query string.
            suggestionItemHolder.parent.setTag(recents.get(position).getText());
            RecentSearch rs = recents.get(position);
            // Icons are chosen in this order: the recent icon for a recent search, then the tag's
            // category icon, then the event icon, then the faces icon.
            if (rs.isRecentSearch()) {
                suggestionItemHolder.image.setImageResource(R.drawable.ic_recent);
            } else if (rs.isFromTag()) {
                // If looking up or loading the category icon throws, the row shows the recent icon
                // instead.
                try {
                    Drawable d = ContextCompat.getDrawable(ctx, DrawableUtils.getCategorySearchIconId(recents.get(position).getRelatedTag().getCategoryId()));
                    suggestionItemHolder.image.setImageDrawable(d);
                } catch (Exception e) {
                    suggestionItemHolder.image.setImageResource(R.drawable.ic_recent);
                }
            } else if (rs.getEventId() != -1) {
                Drawable d = ContextCompat.getDrawable(ctx, DrawableUtils.getCategorySearchIconId(CategoryID.EVENT));
                suggestionItemHolder.image.setImageDrawable(d);
            } else if (rs.getPersonId() != -1) {
                Drawable d = ContextCompat.getDrawable(ctx, DrawableUtils.getCategorySearchIconId(CategoryID.FACES));
                suggestionItemHolder.image.setImageDrawable(d);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recyclerview_suggest_searches, parent, false);
        return new SuggestionItemHolder(view);
    }

    /**
     * A value of -1 in either field matches the -1 checks used for rows that have no event or no
     * person.
     */
    private class OnClickListener implements View.OnClickListener {
        long eventId = -1;
        long personId = -1;

        public OnClickListener(long eventId, long personId) {
            this.eventId = eventId;
            this.personId = personId;
        }

        @Override
        public void onClick(View view) {
            recentsClickListnener.onSuggestionClicked(eventId, personId, (String) view.getTag(), false);
        }
    }
}
