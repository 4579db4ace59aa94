/*
 * Shows a plain alert dialog that lists where one picture's tags came from. It looks up the
 * picture's match sources by image hash twice: once with the flag true, listed under "Faces", and
 * once with false, listed under "Tags". The hash travels in the fragment arguments, so a
 * re-created dialog reads the same hash.
 */
package com.telvetra.personalphotos.ui.activities.album;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.TagMatchSource;

import java.util.List;
import java.util.Map;

/**
 * Dev-mode dialog listing, for one picture, each tag with the matches that gave it: match type,
 * matched tag name and score, face matches first.
 */
public class TagsMatchesDialog extends DialogFragment {

    public static final String ARG_PIC_HASH = "arg_pic_hash";

    /**
     * The hash goes into the arguments Bundle rather than a field because the framework rebuilds a
     * DialogFragment from its arguments after re-creation.
     */
    public static DialogFragment getDialog(String picHash) {
        TagsMatchesDialog dialog = new TagsMatchesDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PIC_HASH, picHash);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String picHash = getArguments().getString(ARG_PIC_HASH);
        StringBuilder text = new StringBuilder();
        // A null hash skips both lookups, so the dialog shows "No matches" with no title.
        if (picHash != null) {
            appendMatches(text, "Faces", DataManager.getMatchSourcesDAO(getActivity()).getMatchSourcesByImageHash(picHash, true));
            appendMatches(text, "Tags", DataManager.getMatchSourcesDAO(getActivity()).getMatchSourcesByImageHash(picHash, false));
        }
        // This also covers a hash whose face and tag maps both come back empty.
        if (text.length() == 0) {
            text.append("No matches");
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(picHash)
                .setMessage(text.toString())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Writes the header, then one line per tag key, each followed by indented lines of the form
     * "type: name (score)". For example, key "sea" with one source gives "Tags\nsea\n  label:
     * water (0.8)\n". Lines follow the map's own iteration order. The map must be non-null.
     */
    private static void appendMatches(StringBuilder text, String header, Map<String, List<TagMatchSource>> matches) {
        if (matches.isEmpty()) {
            return;
        }
        text.append(header).append('\n');
        for (Map.Entry<String, List<TagMatchSource>> entry : matches.entrySet()) {
            text.append(entry.getKey()).append('\n');
            for (TagMatchSource source : entry.getValue()) {
                text.append("  ").append(source.getMatchType()).append(": ")
                        .append(source.getMatchTagName()).append(" (")
                        .append(source.getMatchScore()).append(")\n");
            }
        }
    }
}
