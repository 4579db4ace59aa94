package com.telvetra.personalphotos.ui.adapters.holders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.g.b.k;
import com.bumptech.glide.g.f_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.resource.a.b_2;
import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.data.db.model.DisplayableMedia;
import com.telvetra.personalphotos.data.db.model.Event;

public class EventHolder extends ImageHolder {


    public View parent;
    public ImageView ivImage;
    public TextView tvTagName;


    public EventHolder(Context context, View itemView, View.OnClickListener onClickListener, boolean displayEventIndication) {
        super(context, itemView, onClickListener);
        parent = itemView.findViewById(R.id.parent);
        ivImage = (ImageView) itemView.findViewById(R.id.iv_picture);
        tvTagName = (TextView) itemView.findViewById(R.id.tv_name);
        // The event marker is only ever made visible here, never hidden again.
        if (displayEventIndication) {itemView.findViewById(R.id.event_indication).setVisibility(View.VISIBLE);}
    }


    /**
     * Sets the position tag and image click listener after the plain bind, replacing the listener
     * passed to the constructor.
     */
    public void bind(DisplayableMedia displayableMedia, int position, View.OnClickListener onClickListener, j glide) {
        bind(displayableMedia, position,glide);
        parent.setTag(position);
        ivImage.setOnClickListener(onClickListener);
    }

    @Override
    public void bind(final DisplayableMedia displayableMedia, int position, j glide) {
        // The cast assumes every item bound here is an Event; any other DisplayableMedia throws
        // ClassCastException.
        Event event = (Event) displayableMedia;
        // The cover replaces mMedia and takes the event's offset, so a null cover throws here even
        // though the check below allows for one.
        mMedia = ((Event) displayableMedia).getCover();
        mMedia.setOffset(displayableMedia.getOffset());


        tvTagName.setText(event.getName());
        // Without a cover URI no image request is made, so the name stays hidden unless the layout
        // already shows it.
        if(event.getCover() != null && !TextUtils.isEmpty(event.getCover().getDisplayableUri())) {

            c_2<String> requestBuilder = g_2.b(itemView.getContext())
                    .a(event.getCover().getDisplayableUri())
                    .a(android.R.anim.fade_in)
                    .a(glide)
                    .a(true)
                    .a(new f_2<String, b_2>() {
                        @Override
                        public boolean onException(Exception e, String model, k<b_2> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(final b_2 resource, String model, k<b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {

                            // The name is shown only once the cover has loaded.
                            tvTagName.setVisibility(View.VISIBLE);

                            return false;
                        }
                    });
            // A failure while starting the load is printed and swallowed so binding still
            // completes.
            try {
                requestBuilder.a(0.2f).a(ivImage);
            }
            catch (Exception ignored){
                ignored.printStackTrace();
            }

        }

    }

}
