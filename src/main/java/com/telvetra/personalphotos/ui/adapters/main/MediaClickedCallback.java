/*
 * Callback contract through which a click on a picture, a near-duplicate group or an event is
 * reported.
 */
package com.telvetra.personalphotos.ui.adapters.main;

import android.widget.ImageView;

public interface MediaClickedCallback
{
	void onPictureSelected(ImageView imageView, String pictureUri);

	void onNearDuplicateSelected(long nearDuplicatesId, int position);

	void onEventSelected(long id, int position);
}
