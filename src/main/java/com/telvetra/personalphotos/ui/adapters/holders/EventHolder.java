/*
 * Shows an event tile: the event's cover image loaded through Glide, the event name, and
 * optionally an event badge. It reuses the picture layout lookups but replaces the base loading
 * with its own request. Because of this, the three-argument bind does not apply ImageHolder's
 * click, transition-name or tag handling. The four-argument bind adds the position tag and the
 * click listener afterwards.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;

public class EventHolder extends ImageHolder {


    /**
     * These public fields hide the same-named fields of ImageHolder; both are looked up by the
     * same ids, so they refer to the same views.
     */
    public View parent;
    public ImageView ivImage;
    public TextView tvTagName;


    public EventHolder(Context context, View itemView, View.OnClickListener onClickListener, boolean displayEventIndication) {
        super(context, itemView, onClickListener);
        parent = itemView.findViewById(R.id.parent);
        ivImage = (ImageView) itemView.findViewById(R.id.iv_picture);
        tvTagName = (TextView) itemView.findViewById(R.id.tv_name);
        // The badge is only made visible here; a holder built with false keeps whatever visibility
        // the layout gives it.
        if (displayEventIndication) {itemView.findViewById(R.id.event_indication).setVisibility(View.VISIBLE);}
    }


    public void bind(DisplayableMedia displayableMedia, int position, View.OnClickListener onClickListener, Priority glide) {
        bind(displayableMedia, position,glide);
        parent.setTag(position);
        ivImage.setOnClickListener(onClickListener);
    }

    @Override
    public void bind(final DisplayableMedia displayableMedia, int position, Priority glide) {
        Event event = (Event) displayableMedia;
        // The cover is stored as mMedia and given the event's offset, so base-class code that
        // reads mMedia sees the cover with the event's position shift.
        mMedia = ((Event) displayableMedia).getCover();
        mMedia.setOffset(displayableMedia.getOffset());


        tvTagName.setText(event.getName());
        // With no cover or an empty cover URI nothing is loaded, and the name text is the only
        // thing this bind changes.
        if(event.getCover() != null && !TextUtils.isEmpty(event.getCover().getDisplayableUri())) {

            DrawableRequestBuilder<String> requestBuilder = Glide.with(itemView.getContext())
                    .load(event.getCover().getDisplayableUri())
                    .animate(android.R.anim.fade_in)
                    .priority(glide)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // The name is revealed only once the full image or its thumbnail is
                            // ready; returning false still lets Glide put the drawable into the
                            // view.
                            tvTagName.setVisibility(View.VISIBLE);

                            return false;
                        }
                    });
            try {
                // thumbnail(0.2f) first shows a copy at 20% of the target size while the full
                // image loads; any exception from starting the request is printed and the bind
                // carries on.
                requestBuilder.thumbnail(0.2f).into(ivImage);
            }
            catch (Exception ignored){
                ignored.printStackTrace();
            }

        }

    }

}
