/*
 * Developer settings fragment. onCreate inflates the preferences from XML and attaches the click
 * handlers: delete all data, copy the device id, tag report, timestamp and GPS CSV exports, and
 * send the log file. The environment name and polling state appear only as summaries. The two CSV
 * exports each show pd, do their file work on a new thread, and dismiss pd on the UI thread if the
 * fragment still has an activity. The tag report reuses mProgressDialog, which is built once in
 * onCreate, and dismisses it from the reporter's callback. All files are written under the
 * external storage root.
 */
package com.telvetra.personalphotos.ui.activities.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.telvetra.personalphotos.R;
import com.telvetra.personalphotos.app.PhotosApplication;
import com.telvetra.personalphotos.common.logger.MyLogger;
import com.telvetra.personalphotos.common.utils.AppUtils;
import com.telvetra.personalphotos.common.utils.OSUtils;
import com.telvetra.personalphotos.core.utils.MediaUtils;
import com.telvetra.personalphotos.data.db.TagsReporter;
import com.telvetra.personalphotos.data.db.dao.DataManager;
import com.telvetra.personalphotos.data.db.model.Picture;
import com.telvetra.personalphotos.service.api.APICallback;
import com.telvetra.personalphotos.service.api.DeleteDataAPI;
import com.telvetra.personalphotos.service.api.FailureResponse;
import com.telvetra.personalphotos.service.api.NetworkError;
import com.telvetra.personalphotos.service.api.model.DeleteDataRequest;
import com.telvetra.personalphotos.service.api.model.DeleteDataResponse;
import com.telvetra.personalphotos.ui.activities.onboarding.IntroActivity;
import com.telvetra.personalphotos.ui.utils.NotificationManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DevTools extends PreferenceFragment {

    /**
     * Shared by both CSV exports. Each export creates a new dialog here, and the export's
     * completion dismisses and clears whatever this field holds at that moment.
     */
    ProgressDialog pd;
    /**
     * Built once in onCreate and made non-cancelable, so the user cannot close it while the tag
     * report is being built.
     */
    ProgressDialog mProgressDialog;


    /**
     * Writes Telvetra/locations.csv with a Path,Lat,Lng header and one row per phone image. Each
     * row ends with a trailing comma, for example "path,12.5,-3.25,".
     */
    public void generateGpsLog() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Generating");
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File exportDir = new File(Environment.getExternalStorageDirectory()
                        + "/Telvetra");
                // mkdir creates only this one folder, whose parent is the external storage root.
                if (!exportDir.exists()) {
                    exportDir.mkdir();
                }
                String filePath = exportDir.toString() + "/locations.csv";
                try {
                    FileWriter out = new FileWriter(filePath);
                    out.append("Path");
                    out.append(',');
                    out.append("Lat");
                    out.append(',');
                    out.append("Lng");
                    out.append(',');
                    out.append('\n');
                    List<Picture> paths = MediaUtils.getPhoneImagePaths(getActivity());
                    for (Picture pic : paths) {
                        String path = pic.getDisplayableUri();
                        // Keeps zeros when reading EXIF throws, so such a picture is written as
                        // "path,0.0,0.0,".
                        float[] latLng = new float[2];
                        try {
                            latLng = MediaUtils.getLatLngFromExif(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        out.append(path);
                        out.append(',');
                        out.append(String.valueOf(latLng[0]));
                        out.append(',');
                        out.append(String.valueOf(latLng[1]));
                        out.append(',');
                        out.append('\n');
                    }
                    out.close();
                } catch (Exception ignored) {
                }
                // The fragment may have been detached while the file was written. getActivity then
                // returns null and the dismissal is skipped.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }).start();
    }

    /**
     * Writes Telvetra/timestamps.csv, comparing each picture's stored date with its EXIF DateTime.
     * A row is flagged when the two differ by at least 10,000.
     */
    public void generateTimestampLog() {
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Generating");
        pd.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File exportDir = new File(Environment.getExternalStorageDirectory()
                        + "/Telvetra");
                if (!exportDir.exists()) {
                    exportDir.mkdir();
                }
                String filePath = exportDir.toString() + "/timestamps.csv";
                try {
                    FileWriter out = new FileWriter(filePath);
                    out.append("Path");
                    out.append(',');
                    out.append("DB Date");
                    out.append(',');
                    out.append("EXIF Date");
                    out.append(',');
                    out.append("More than 10 secs diff");
                    out.append(',');
                    out.append('\n');
                    int less = 0;
                    int greater = 0;
                    // Matches the EXIF DateTime text layout and parses it in the device's default
                    // time zone, so the result is epoch milliseconds from that local reading.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                    List<Picture> paths = MediaUtils.getPhoneImagePaths(getActivity());
                    for (Picture pic : paths) {
                        long lastModifiedTS = pic.getDate();
                        String path = pic.getDisplayableUri();
                        // Stays -1 when the EXIF date is missing or cannot be parsed. Against any
                        // real date that difference reaches the threshold, so the row is flagged
                        // true.
                        long exifTS = -1;
                        try {
                            String dateTimeString = MediaUtils.getExifData(path).getDateTime();
                            Date creationDate = formatter.parse(dateTimeString);
                            exifTS = creationDate.getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        out.append(path);
                        out.append(',');
                        out.append(String.valueOf(lastModifiedTS));
                        out.append(',');
                        out.append(String.valueOf(exifTS));
                        out.append(',');
                        // Example: EXIF 1,000,000 and stored 1,012,000 differ by 12,000, which is
                        // at least 10,000, so the row gets true.
                        out.append(String.valueOf(Math.abs(exifTS - lastModifiedTS) >= 1000 * 10));
                        out.append(',');
                        out.append('\n');
                        // Flagged rows go to the error log and the rest to verbose, both under the
                        // TS_LOG tag, so the flagged ones can be filtered.
                        if (Math.abs(exifTS - lastModifiedTS) >= 1000 * 10) {
                            greater++;
                            Log.e("TS_LOG", "Path: " + path + "; DB Date: " + lastModifiedTS + "; Exif Date: " + exifTS);
                        } else {
                            less++;
                            Log.v("TS_LOG", "Path: " + path + "; DB Date: " + lastModifiedTS + "; Exif Date: " + exifTS);
                        }
                    }
                    out.close();
                } catch (Exception ignored) {
                }
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is available by onActivityCreated. Removing the divider affects the preference
        // list only.
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setDivider(null);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        addPreferencesFromResource(R.xml.settings_dev_tools);

        Preference deleteData = findPreference("delete_data");
        deleteData.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Toast.makeText(getActivity(), "Deleting all data", Toast.LENGTH_SHORT).show();
                // The order matters: preferences, database and services are cleared before the
                // process is killed, and the intro activity is launched in a new cleared task so
                // the app restarts from the beginning after System.exit.
                // The server deletes the user's data too (DeleteDataAPI); the process exits below,
                // so the call runs on a worker thread and is awaited.
                DeleteDataRequest request = new DeleteDataRequest();
                // The server request identifies the user by the same device id shown in the dev_id
                // preference.
                request.setUserId(OSUtils.getDeviceId(getActivity()));
                final DeleteDataAPI serverDelete = new DeleteDataAPI(getActivity(), request, new APICallback<DeleteDataResponse>() {
                    @Override
                    public void onException(Throwable t) {
                        Log.e("DeleteData", "Server delete failed", t);
                    }

                    @Override
                    public void onAPISuccess(DeleteDataResponse response) {
                        Log.v("DeleteData", "Server data deleted");
                    }

                    @Override
                    public void onAPIFailure(FailureResponse failureResponse) {
                        Log.e("DeleteData", "Server delete refused: " + failureResponse.getFailureReason());
                    }

                    @Override
                    public void onNetworkFailure(NetworkError error) {
                        Log.e("DeleteData", "Server delete not sent: " + error);
                    }
                });
                Thread serverDeleteThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serverDelete.call();
                    }
                });
                serverDeleteThread.start();
                try {
                    // The click handler runs on the UI thread, which stays blocked until call
                    // returns. If interrupted, the wait is skipped and local deletion goes ahead.
                    serverDeleteThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // commit writes synchronously, so the cleared preferences reach disk before
                // System.exit ends the process.
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().clear().commit();
                DataManager.getInstance(getActivity()).removeAllItems();
                ((PhotosApplication) getActivity().getApplication()).getCoreServices().stopServices(getActivity());
                NotificationManagerCompat.from(getActivity()).cancelAll();
                NotificationManager.getInstance(getActivity()).cancel();
                Intent intent = new Intent(getActivity(), IntroActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                System.exit(0);
                return true;
            }
        });

        final Preference dev_id = findPreference("dev_id");
        // The summary is the source for the clipboard copy below, so whatever it shows is what
        // gets copied.
        dev_id.setSummary(OSUtils.getDeviceId(getActivity()));
        dev_id.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("device_id", dev_id.getSummary());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), "Device ID copied to clipboard", Toast.LENGTH_LONG).show();
                // Returns false, so the preference's default click handling also runs.
                return false;
            }
        });

        Preference env = findPreference("environment");
        // Shows the enum constant's name of the current deployment mode.
        env.setSummary(AppUtils.getDeploymentMode().name());
        Preference tagReport = findPreference("tag_report");
        tagReport.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mProgressDialog.setMessage("Creating report...");
                mProgressDialog.show();
                TagsReporter reporter = new TagsReporter();
                TagsReporter.Listener listener = new TagsReporter.Listener() {

                    @Override
                    public void onReportJsonCreated(JSONObject json) {
                        String jsonString = json.toString();
                        File file = null;
                        try {

                            file = new File(Environment.getExternalStorageDirectory().getPath() + "/log/tags.json");

                            if (file.exists()) {
                                file.delete();
                            }

                            // createNewFile needs the log folder to already exist, because this
                            // code never creates it.
                            file.createNewFile();
                            FileWriter fileWriter = new FileWriter(file.getPath());

                            BufferedWriter fout = new BufferedWriter(fileWriter);

                            fout.write(jsonString);
                            fout.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed whether or not writing succeeded, and the
                        // chooser still opens with the file's URI.
                        mProgressDialog.dismiss();
                        Uri uri = Uri.fromFile(file);
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("vnd.android.cursor.dir/email");
                        send.putExtra(Intent.EXTRA_STREAM, uri);
                        send.putExtra(Intent.EXTRA_SUBJECT, "Tags Report");
                        startActivity(Intent.createChooser(send, "Send email..."));

                    }
                };
                // The reporter gets the application context, not the activity.
                Context context = getActivity().getApplicationContext();
                reporter.getTagsReport(context, listener);


                return false;
            }
        });

        Preference tsLog = findPreference("ts_log");
        tsLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                generateTimestampLog();
                return false;
            }
        });

        Preference gpsLog = findPreference("gps_log");
        gpsLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                generateGpsLog();
                return false;
            }
        });

        Preference pollingStatus = findPreference("polling_status");
        // Reads the poll_complete flag once, when the screen is created. The summary does not
        // update while the screen is open.
        pollingStatus.setSummary(PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("poll_complete", false) ? "Polling Finished" : "Polling");

        Preference sendLog = findPreference("send_log");
        sendLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, "Rediscover Upload Log");
                send.putExtra(Intent.EXTRA_TEXT, "Please find the attached log file");
                File fileToSend = new File(MyLogger.LOG_FILE);
                // A missing or unreadable log file shows a toast instead of opening a chooser with
                // an empty attachment.
                if (!fileToSend.exists() || !fileToSend.canRead()) {
                    Toast.makeText(getActivity(), "Attachment Error", Toast.LENGTH_SHORT).show();
                } else {
                    Uri uri = Uri.fromFile(fileToSend);
                    send.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(send, "Send email..."));
                }
                // Unlike the other handlers, this one returns true, marking the click as handled.
                return true;
            }
        });

    }

}
