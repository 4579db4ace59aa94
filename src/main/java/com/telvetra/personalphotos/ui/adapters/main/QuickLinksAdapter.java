/*
 * Shows a row of quick links, each drawn with an icon looked up by the link's icon key and its
 * name, and keeps one row highlighted. The selection lives in lastCheckedPosition plus references
 * to the icon and text views last painted as checked. A click repaints those old views unchecked
 * and the clicked ones checked, then calls the listener and logs an analytics event. selectItem
 * sets the position from outside and rebinds every row, so onBindViewHolder paints whichever row
 * matches it.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appsee.Appsee;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.QuickLink;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickLinksAdapter extends RecyclerView.Adapter<QuickLinksAdapter.QuickLinkViewHolder> {


   /**
    * Maps a link's icon key to its drawable; keys not listed here fall back to the generic "other"
    * icon in onBindViewHolder.
    */
   private static final HashMap<String, Integer> ICONS_MAPPING = new HashMap<>();

   static {
      ICONS_MAPPING.put("cute", R.drawable.ic_ql_cute_white);
      ICONS_MAPPING.put("kid", R.drawable.ic_ql_kid_white);
      ICONS_MAPPING.put("beach", R.drawable.ic_ql_beach_white);
      ICONS_MAPPING.put("drink", R.drawable.ic_ql_drink_white);
      ICONS_MAPPING.put("sunset", R.drawable.ic_ql_sunset_white);
      ICONS_MAPPING.put("dining", R.drawable.ic_ql_dining_white);
      ICONS_MAPPING.put("adventure", R.drawable.ic_ql_adventure_white);
      ICONS_MAPPING.put("animal", R.drawable.ic_ql_animal_white);
      ICONS_MAPPING.put("art", R.drawable.ic_ql_art_white);
      ICONS_MAPPING.put("baby", R.drawable.ic_ql_baby_white);
      ICONS_MAPPING.put("car", R.drawable.ic_ql_car_white);
      ICONS_MAPPING.put("cat", R.drawable.ic_ql_cat_white);
      ICONS_MAPPING.put("city", R.drawable.ic_ql_city_white);
      ICONS_MAPPING.put("couple", R.drawable.ic_ql_couple_white);
      ICONS_MAPPING.put("dog", R.drawable.ic_ql_dog_white);
      ICONS_MAPPING.put("family", R.drawable.ic_ql_family_white);
      ICONS_MAPPING.put("food", R.drawable.ic_ql_food_white);
      ICONS_MAPPING.put("friends", R.drawable.ic_ql_friends_white);
      ICONS_MAPPING.put("fun", R.drawable.ic_ql_funny_white);
      ICONS_MAPPING.put("holiday", R.drawable.ic_ql_holiday_white);
      ICONS_MAPPING.put("home", R.drawable.ic_ql_home_white);
      ICONS_MAPPING.put("love", R.drawable.ic_ql_love_white);
      ICONS_MAPPING.put("meme", R.drawable.ic_ql_meme_white);
      ICONS_MAPPING.put("music", R.drawable.ic_ql_music_white);
      ICONS_MAPPING.put("nature", R.drawable.ic_ql_nature_white);
      ICONS_MAPPING.put("nightlife", R.drawable.ic_ql_nightlife_white);
      ICONS_MAPPING.put("party", R.drawable.ic_ql_party_white);
      ICONS_MAPPING.put("pool", R.drawable.ic_ql_pool_white);
      ICONS_MAPPING.put("scenery", R.drawable.ic_ql_scenery_white);
      ICONS_MAPPING.put("wedding", R.drawable.ic_ql_wedding_white);
      ICONS_MAPPING.put("sports", R.drawable.ic_ql_sports_white);
      ICONS_MAPPING.put("style", R.drawable.ic_ql_style_white);
      ICONS_MAPPING.put("travel", R.drawable.ic_ql_travel_white);
      ICONS_MAPPING.put("mystuff", R.drawable.ic_ql_mystuff_white);
      ICONS_MAPPING.put("timeline", R.drawable.ic_ql_timeline_white);
      ICONS_MAPPING.put("places", R.drawable.ic_ql_places_white);
      ICONS_MAPPING.put("selfie", R.drawable.ic_ql_selfie_white);
      ICONS_MAPPING.put("stories", R.drawable.ic_ql_story);
      ICONS_MAPPING.put("people", R.drawable.ic_ql_people_white);
      ICONS_MAPPING.put("document", R.drawable.ic_ql_document);
   }


   @Override
   public int getItemCount() {
      // The list must not be null, since size() is called on it directly.
      return mQuickLinks.size();
   }

   /**
    * -1 means not yet resolved; onCreateViewHolder fills both colors in, and it always runs before
    * the first bind, so binds see real colors.
    */
   private int checkedColor = -1;
   private int uncheckedColor = -1;

   /**
    * Receives the adapter position of the clicked row.
    */
   public interface QuickLinkListener {
      void onQuickLinkSelected(int position);
   }

   private List<QuickLink> mQuickLinks;
   private QuickLinkListener mQuickLinkListener;
   /**
    * Views of the currently highlighted row, kept so a click can unpaint them directly instead of
    * rebinding the whole list.
    */
   private ImageView lastCheckedIcon;
   private TextView lastCheckedText;
   /**
    * Starts at 0, so the first link shows as checked until another is clicked or selectItem is
    * called.
    */
   private int lastCheckedPosition;

   public QuickLinksAdapter(List<QuickLink> quickLinks, QuickLinkListener quickLinkListener) {
      mQuickLinks = quickLinks;
      mQuickLinkListener = quickLinkListener;
   }

   public int getLastCheckedPosition() {
      return lastCheckedPosition;
   }

   @Override
   public void onBindViewHolder(final QuickLinkViewHolder holder, int position) {
      final QuickLink link = mQuickLinks.get(position);
      // Checking containsKey first matters because get on a missing key returns null, which would
      // throw when unboxed into an int; a null icon key also falls back here.
      int icon = R.drawable.ic_ql_other_white;
      if (ICONS_MAPPING.containsKey(link.getIcon()))
         icon = ICONS_MAPPING.get(link.getIcon());

      String text = link.getName();
      holder.quicklinkNameTextView.setText(text);
      holder.iconImageView.setImageResource(icon);

      // On the first bind of row 0, with nothing highlighted yet, row 0 becomes the checked row.
      if (lastCheckedIcon == null && position == 0 && lastCheckedPosition == 0) {
         holder.iconImageView.setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
         holder.quicklinkNameTextView.setTextColor(checkedColor);
         lastCheckedPosition = 0;
         lastCheckedIcon = holder.iconImageView;
         lastCheckedText = holder.quicklinkNameTextView;
      }

      // The listener captures the holder, so the position is read at click time through
      // getAdapterPosition and reflects any moves since this bind.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Null until some row has been highlighted, so the first click has nothing to unpaint.
            if (lastCheckedIcon != null) {
               lastCheckedIcon.setColorFilter(uncheckedColor, PorterDuff.Mode.SRC_ATOP);
               lastCheckedText.setTextColor(uncheckedColor);
            }
            lastCheckedIcon = holder.iconImageView;
            lastCheckedPosition = holder.getAdapterPosition();
            lastCheckedText = holder.quicklinkNameTextView;

            holder.iconImageView.setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
            holder.quicklinkNameTextView.setTextColor(checkedColor);

            if (mQuickLinkListener != null) {
               mQuickLinkListener.onQuickLinkSelected(holder.getAdapterPosition());
            }

            //LOG EVENT
            Map<String, Object> props = new HashMap<>();
            // The event carries the displayed name of the clicked link.
            props.put("QL", holder.quicklinkNameTextView.getText().toString());
            Appsee.addEvent("QL Selected", props);


         }
      });

      // Runs on every bind because holders are recycled and would otherwise keep the colors of the
      // row they showed before. For example, after selectItem(3) and the full rebind, row 3 is
      // painted checked and becomes lastChecked, and every other row is painted unchecked.
      if (lastCheckedPosition == position) {
         lastCheckedIcon = holder.iconImageView;
         lastCheckedText = holder.quicklinkNameTextView;
         holder.iconImageView.setColorFilter(checkedColor, PorterDuff.Mode.SRC_ATOP);
         holder.quicklinkNameTextView.setTextColor(checkedColor);
      } else {
         holder.iconImageView.setColorFilter(uncheckedColor, PorterDuff.Mode.SRC_ATOP);
         holder.quicklinkNameTextView.setTextColor(uncheckedColor);
      }

   }

   @Override
   public QuickLinkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the item view itself.
      View itemView = LayoutInflater.from(parent.getContext())
              .inflate(R.layout.item_quick_link, parent, false);

      // Parsed once; later holders reuse the stored values.
      if (uncheckedColor == -1)
         uncheckedColor = Color.parseColor("#7a8fac");
      if (checkedColor == -1)
         checkedColor = Color.parseColor("#172434");

      return new QuickLinkViewHolder(itemView);
   }

   /**
    * Unlike a click, this neither calls the listener nor logs an event; it only moves the
    * highlight and rebinds all rows.
    */
   public void selectItem(int position) {
      lastCheckedPosition = position;
      notifyDataSetChanged();
   }

   /**
    * lastCheckedPosition is kept, so the same index stays highlighted even if it now holds a
    * different link.
    */
   public void setQuickLinks(List<QuickLink> quickLinks) {
      mQuickLinks = quickLinks;
      notifyDataSetChanged();
   }

   /**
    * Looks up the name and icon views once, so binds don't search the layout again.
    */
   public static class QuickLinkViewHolder extends RecyclerView.ViewHolder {

      private TextView quicklinkNameTextView;
      private ImageView iconImageView;

      public QuickLinkViewHolder(View itemView) {
         super(itemView);
         quicklinkNameTextView = (TextView) itemView.findViewById(R.id.quicklink_name_textview);
         iconImageView = (ImageView) itemView.findViewById(R.id.icon_image_view);
      }
   }


}
