/*
 * Holds the views of one person row and fills them from a PersonCluster. The constructor looks up
 * the child views once and gives the photo count and name text a semi-bold typeface. bind loads
 * the cover photo through the adapter's shared Glide RequestManager, sets the text and attaches
 * the adapter's listeners, with the position stored as the view tag.
 */
package com.telvetra.personalphotos.ui.adapters.album;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.common.utils.DevUtils;
import com.telvetra.personalphotos.ui.model.PersonCluster;
import com.telvetra.personalphotos.ui.utils.CustomTypefaceManager;

public class PeopleViewHolder extends RecyclerView.ViewHolder {

    private final static String TAG = PeopleViewHolder.class.getSimpleName();

    private final PeopleAdapter peopleAdapter;
    private final ImageView coverImageView;
    private final TextView photoCountTextView;
    private final TextView contactNameTextView;
    private final TextView photoNumberTextView;
    private final TextView faceNumberTextView;
    private RequestManager requestManager;

    public PeopleViewHolder(PeopleAdapter peopleAdapter, View root, RequestManager requestManager) {
        super(root);

        this.peopleAdapter = peopleAdapter;
        this.requestManager = requestManager;

        coverImageView = (ImageView) root.findViewById(R.id.cover_image);
        photoCountTextView = (TextView) root.findViewById(R.id.photo_count_text_view);
        contactNameTextView = (TextView) root.findViewById(R.id.contact_name_text_view);
        photoNumberTextView = (TextView) root.findViewById(R.id.photo_number_text_view);
        faceNumberTextView = (TextView) root.findViewById(R.id.face_number_text_view);

        Typeface semiBold = CustomTypefaceManager.getInstance(root.getContext()).getTypeface(CustomTypefaceManager.TYPEFACE_SEMI_BOLD);
        photoCountTextView.setTypeface(semiBold);
        contactNameTextView.setTypeface(semiBold);
    }

    public void bind(int position, PersonCluster personCluster, View.OnClickListener peopleOnClickListener,
                     View.OnLongClickListener loggingOnLongClickListener) {
        itemView.getContext().getApplicationContext();

        // A null or empty cover path shows a solid black drawable. Otherwise Glide loads the photo
        // center-cropped, with a white placeholder until it arrives.
        if (!TextUtils.isEmpty(personCluster.getCoverPhoto())) {
            requestManager.load(personCluster.getCoverPhoto()).centerCrop()
                    .placeholder(new ColorDrawable(Color.parseColor("#FFFFFF"))).into(coverImageView);
        } else {
            coverImageView.setImageDrawable(new ColorDrawable(Color.parseColor("#000000")));
        }

        final int faceCount = personCluster.getFaceCount();
        final int photoCount = personCluster.getPhotoCount();

        // The count is shown as a bare number with no label.
        photoCountTextView.setText(String.valueOf(photoCount));
        contactNameTextView.setText(personCluster.getPersonName());
        // The two extra count views appear only in dev mode. Otherwise they are set to GONE and
        // take up no layout space.
        if (DevUtils.DEV_MODE) {
            photoNumberTextView.setVisibility(View.VISIBLE);
            faceNumberTextView.setVisibility(View.VISIBLE);
            photoNumberTextView.setText(faceCount + " faces");
            faceNumberTextView.setText(photoCount + " photos");
        } else {
            photoNumberTextView.setVisibility(View.GONE);
            faceNumberTextView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(peopleOnClickListener);
        // The tag is set again on every bind because a recycled row moves to a new position.
        // PeopleAdapter's listeners subtract one from it to find the cluster.
        itemView.setTag(position);
        itemView.setOnLongClickListener(loggingOnLongClickListener);
    }

}
