/*
 * Fills a RecyclerView with a fixed number of placeholder tiles, each showing one icon from a
 * fixed list, tinted with one colour. The icons repeat in order once the list runs out.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvetra.personalphotos.R;

public class NoTagsAdapter extends RecyclerView
		.Adapter<NoTagsAdapter
		.EmptyTagViewHolder>
{
	/**
	 * Holds 15 icon resources; onBindViewHolder uses the literal 15 as the cycle length, so that
	 * number must be changed together with this list.
	 */
	int[] drawableIcons = new int[] {
			R.drawable.quicklink_location,
			R.drawable.quicklink_whatsapp,
			R.drawable.ic_ql_sports_white,
			R.drawable.ic_ql_dog_white,
			R.drawable.quicklink_facebook,
			R.drawable.peoples,
			R.drawable.favorite,
			R.drawable.quicklink_things,
			R.drawable.quicklink_document,
			R.drawable.quicklink_all_tags,
			R.drawable.people,
			R.drawable.location,
			R.drawable.quicklink_instagram,
			R.drawable.quicklink_screenshot,
			R.drawable.quicklink_camera_roll
	};
	/**
	 * Fixed at construction; the adapter never changes it, so the number of tiles stays the same.
	 */
	private int itemCount;
	private LayoutInflater mInflater;

	public NoTagsAdapter(Context context, int itemCount)
	{
		this.itemCount = itemCount;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount()
	{
		return itemCount;
	}

	@Override
	public void onBindViewHolder(EmptyTagViewHolder holder, int position)
	{
		// Cycles through the icons by position, so position 17 gives 17 % 15 = 2, the third icon.
		holder.bindIcon(drawableIcons[position % 15]);
	}

	@Override
	public EmptyTagViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View view = mInflater.inflate(R.layout.item_empty_tag, parent, false);
		return new EmptyTagViewHolder(view);
	}

	public static class EmptyTagViewHolder extends
			RecyclerView.ViewHolder
	{
		ImageView iconImageView;

		public EmptyTagViewHolder(View itemView)
		{
			super(itemView);
			iconImageView = (ImageView) itemView.findViewById(R.id
					.icon_image_view);
		}

		public void bindIcon(int drawableResourceId)
		{
			iconImageView.setImageResource(drawableResourceId);
			// SRC_ATOP keeps the icon's shape and alpha but replaces its colours with the fixed
			// tint.
			iconImageView.setColorFilter(Color.parseColor("#86C6F3"), PorterDuff.Mode.SRC_ATOP);
		}

	}


}
