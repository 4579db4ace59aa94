/*
 * Plain holder that looks up a grid cell's container, image and name views once so an adapter can
 * fill them directly; it does no loading or binding itself.
 */
package com.telvetra.personalphotos.ui.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvetra.personalphotos.R;

public class GridViewHolder extends RecyclerView.ViewHolder{

    public View parent;
    public ImageView ivImage;
    public TextView tvTagName;
    public GridViewHolder(View itemView) {
        super(itemView);
        parent = itemView.findViewById(R.id.parent);
        ivImage = (ImageView)itemView.findViewById(R.id.iv_picture);
        tvTagName = (TextView)itemView.findViewById(R.id.tv_name);
    }
}
