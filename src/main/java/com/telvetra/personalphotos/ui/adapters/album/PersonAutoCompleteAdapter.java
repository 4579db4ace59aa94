/*
 * Backs a contact auto-complete list by keeping the full contact list and a filtered copy. Its
 * Filter matches contacts whose lower-cased name contains the trimmed, lower-cased query. Matches
 * are built in performFiltering and swapped into the filtered list in publishResults, which then
 * notifies the view. Each row shows the first match of the last search text in bold. The contact's
 * photo is read from its URI into memory and passed to Glide, which shows it as a circular bitmap.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.ui.model.Contact;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public class PersonAutoCompleteAdapter extends android.widget.BaseAdapter implements Filterable {

    private static final String TAG = PersonAutoCompleteAdapter.class.getSimpleName();

    /**
     * The source for every filter pass; getCount, getItem and getView read only
     * filteredContactList.
     */
    private final List<Contact> originalContactList;

    private final List<Contact> filteredContactList;

    private final LayoutInflater layoutInflater;

    private Context context;

    private RequestManager glide;

    /**
     * Only the two-argument filter updates this, so the one-argument filter keeps the earlier
     * highlight text.
     */
    private String searchText;

    public PersonAutoCompleteAdapter(Context context) {
        super();
        this.originalContactList = new ArrayList<Contact>();
        this.filteredContactList = new ArrayList<>();

        this.layoutInflater = LayoutInflater.from(context);

        glide = Glide.with(context);

        this.context = context;
        this.searchText = "";
    }

    private void fillData(ContactViewHolder contactViewHolder, Contact contact) {
        String name = contact.getName();
        if (!TextUtils.isEmpty(searchText)) {
            // The index is found on lower-cased copies but used to cut the original name, which
            // keeps its casing. For example, name "Anna Lee" and search "lee" give index 5, plain
            // "Anna ", bold "Lee" and an empty tail.
            int index = name.toLowerCase().indexOf(searchText.toLowerCase());
            if (index != -1) {
                String plainTextBeforeTag = name.substring(0, index);
                String htmlBetweenTag = name.substring(index, searchText.length() + index);
                String plainTextAfterTag = name.substring(index + searchText.length());
                // Name parts are escaped so only the highlight markup is interpreted as HTML
                String htmlText = TextUtils.htmlEncode(plainTextBeforeTag) + "<html><b>" + TextUtils.htmlEncode(htmlBetweenTag)
                        + "</b></html>" + TextUtils.htmlEncode(plainTextAfterTag);
                contactViewHolder.contactNameTextView.setText(Html.fromHtml(htmlText));
            } else {
                // A name that passes the filter can still land here, because the filter trims the
                // query while searchText is used untrimmed.
                contactViewHolder.contactNameTextView.setText(name);
            }
        } else {
            contactViewHolder.contactNameTextView.setText(name);
        }

        contactViewHolder.contactPhoneTextView.setText(contact.getPhone());

        String imageUri = contact.getImageUri();
        if (!TextUtils.isEmpty(imageUri)) {

            try {
                // The whole image is read into a byte array here, on the thread that calls
                // getView, before Glide gets it.
                InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(imageUri));

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                try {
                    IOUtils.copy(inputStream, outputStream);
                } finally {
                    // The stream is closed even if the copy fails.
                    IOUtils.closeQuietly(inputStream);
                }

                byte[] imageByteArray = outputStream.toByteArray();

                // The overridden setResource replaces the plain bitmap with a circular drawable
                // built from the same resource.
                glide.load(imageByteArray).asBitmap().centerCrop().into(new BitmapImageViewTarget(contactViewHolder.userLogoImageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(PersonAutoCompleteAdapter.this.context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        contactViewHolder.userLogoImageView.setImageDrawable(circularBitmapDrawable);
                    }
                });

            } catch (FileNotFoundException e) {

                // On a read failure only the stack trace is printed, and the image view is left as
                // it was.
                e.printStackTrace();

            } catch (IOException e) {

                e.printStackTrace();

            }
        } else {
            // Clearing the image stops a recycled row from showing the previous contact's photo.
            contactViewHolder.userLogoImageView.setImageDrawable(null);
        }
    }

    /**
     * Replaces both lists with the new contacts but does not notify the view.
     */
    public void addAll(List<Contact> contactList) {
        originalContactList.clear();
        originalContactList.addAll(contactList);

        filteredContactList.clear();
        filteredContactList.addAll(contactList);
    }

    public void filter(String text) {
        getFilter().filter(text);
    }

    public void filter(String text, Filter.FilterListener filterListener) {
        // Stored before filtering starts, so rows rebound after publishResults highlight this
        // text.
        this.searchText = text;
        getFilter().filter(text, filterListener);
    }

    @Override
    public int getCount() {
        return filteredContactList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created on every call, so no filter state carries over between calls.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                List<Contact> filteredList = new ArrayList<>();

                // An empty query keeps every contact.
                if (constraint.length() == 0) {
                    filteredList.addAll(originalContactList);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for (Contact contact : originalContactList) {
                        if (contact.getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(contact);
                        }
                    }
                }

                filterResults.values = filteredList;
                filterResults.count = filteredList.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredContactList.clear();

                // With null values the filtered list stays empty.
                if (results.values != null) {
                    filteredContactList.addAll((List<Contact>) results.values);
                }

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Contact getItem(int position) {
        return filteredContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the contact's hashCode.
        return filteredContactList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ContactViewHolder contactViewHolder;

        // A new row is inflated once and its views are cached in the tag. A recycled row reuses
        // the cached holder.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.list_item_contact, null);
            contactViewHolder = new ContactViewHolder();

            contactViewHolder.contactNameTextView = (TextView) view.findViewById(R.id.contact_name_text_view);
            contactViewHolder.contactPhoneTextView = (TextView) view.findViewById(R.id.contact_phone_text_view);
            contactViewHolder.userLogoImageView = (ImageView) view.findViewById(R.id.user_logo_image_view);

            view.setTag(contactViewHolder);
        } else {
            contactViewHolder = (ContactViewHolder) view.getTag();
        }

        Contact contact = getItem(position);

        fillData(contactViewHolder, contact);

        return view;
    }

    @Override
    public boolean isEmpty() {
        return filteredContactList.isEmpty();
    }

    private static class ContactViewHolder {

        TextView contactNameTextView;

        TextView contactPhoneTextView;

        ImageView userLogoImageView;

    }

}
