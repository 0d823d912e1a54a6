/*
 * Static helpers for an Android app, used as utilities with no instances. They cover the keyboard,
 * text fields, time conversion, connectivity, dialogs, image files kept under filesDir/pictures,
 * assets, reverse geocoding, byte and colour formatting, and building board JSON for
 * presentations. Images saved under random UUID names in that directory are later read, deleted or
 * thumbnailed by that name. generateContent and updateMirroring both build entries through
 * fixImageJson and getGroupJson, placing each image in a 1024x768 board slot at y = 768 × its
 * position. The only shared state is elapsedTimeMap, so setTimeAnchorpoint must run for a key
 * before getElapsedTime can measure it.
 */
package be.evrorio.i3snap_android.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.graphics.Palette;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.orhanobut.logger.Logger;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.joda.time.DateTime;
import org.json.JSONException;

import retrofit.Callback;

/**
 * General Helper class to group all repetitive and frequently used actions in
 * static methods.
 *
 */
public class Helper_General {

    /**
     * Tag passed to the android.util.Log calls and as the first argument of the Logger.d calls in
     * this class.
     */
    private static final String TAG = "Helper_General";

    // KEYBOARD

    /**
     * Hides the keyboard if the current {@link Activity} has a focused field of text
     * @param activity current activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // Sets the window's soft input state flag instead of dismissing the keyboard through the
        // input method service, so it acts on how the window treats the keyboard when it gains
        // focus.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // TEXT_FIELDS

    /**
     * Checks whether or not an EditText field is empty
     * @param editText Edittext to be checked
     * @return the String value of the text field if it is not empty, or null
     */
    public static String checkEditTextEmpty(EditText editText) {
        // The whole text is read untrimmed, so the emptiness test below sees any surrounding
        // whitespace.
        String s = editText.getText().toString();
        // matches("") is true only for a zero-length string, so "   " is not treated as empty: it
        // passes and comes back as "" after the trim below.
        if (s.matches("")) {
            return null;
        }
        return String.valueOf(s).trim();
    }

    // DATES & TIME

    /**
     * Converts Unix Timestamp to a {@link Calendar}
     * @param unix time in milliseconds
     * @return calendar set to the given time
     */
    public static Calendar unixToCalendar(long unix) {
        // Calendar.getInstance uses the default time zone and locale, and only the instant is
        // replaced.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(unix);
        return c;
    }


    /**
     * Converts Unix Timestamp to {@link DateTime}
     * @param unix time in seconds
     * @return the corresponding DateTime
     */
    public static DateTime unixToJoda(long unix) {
        // The input is in seconds, unlike unixToCalendar, so it is scaled to milliseconds; for
        // example 1 becomes 1000 ms after the epoch.
        return new DateTime(unix * 1000);
    }

    public static String unixToDateString(long unix) {
        // DateTime.toString gives ISO-8601 text in the default time zone, including the offset.
        DateTime dt = unixToJoda(unix);
        return dt.toString();
    }

    public static String unixToShortDateString(long unix) {
        // Also takes seconds; for example 0 formats as "01/01/1970" when the default zone is UTC.
        Date d = new Date(unix * 1000);
        // No locale or zone is set, so the format uses the device defaults.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        return format.format(d);
    }

    /**
     * @return Unix Timestamp (in seconds)
     */
    public static long getUnixNow() {
        // Integer division truncates to whole seconds, the unit that unixToJoda and
        // unixToShortDateString expect.
        return System.currentTimeMillis()/1000;
    }

    // NETWORK CONNECTIVITY

    /**
     * Checks whether there is an active Internet connection
     * @param context Application context to retrieve System services
     * @return true if connected, false otherwise
     */
    public static boolean isNetworkConnected(Context context) {

        // The context only supplies the system service, so any context works.
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // The result depends only on whether an active network is reported; its connection state
        // is not examined.
        return !(networkInfo == null);
    }

    // DIALOGS

    /**
     * Shows a new {@link AlertDialog} on top of the given {@link Activity}
     * @param activity activity to show Dialog
     * @param title title of Dialog
     * @param message message of Dialog
     */
    public static void showAlertDialog(Activity activity, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        // Not cancelable, so back presses and outside taps do not close it; only the OK button
        // does.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // IMAGES

    public static File createPictureDirectory(Context appContext){
        // Only builds the File object for filesDir/pictures; nothing is created on disk here.
        File pictureDir = new File(appContext.getFilesDir(), "pictures/");
        return pictureDir;
    }

    public static String saveFileFromGalleryToInternalStorage(Context context, Bitmap bitmap) {

        // The directory is created on first use; mkdir creates only this one level, whose parent
        // filesDir already exists.
        final File path = new File(context.getFilesDir().getAbsolutePath() + File.separator + "pictures");
        if (!path.exists()) {
            path.mkdir();
        }

        // The random UUID, with no extension, is the file name. It is the only handle callers get
        // for later reads and deletes.
        String wallpaperFilename = UUID.randomUUID().toString();
        File file = new File(context.getFilesDir(), "pictures" + File.separator + wallpaperFilename);

        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always written as JPEG at quality 80, whatever format the source had.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (FileNotFoundException e) {
            // On either failure the error is only logged, and the generated name is still returned
            // below even though nothing usable was written.
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return wallpaperFilename;
    }

    public static void deleteImageFileFromInternalStorage(Context context, String imagePath) {
        String directory = "pictures";
        // imagePath is a bare file name inside the pictures directory, as returned by
        // saveFileFromGalleryToInternalStorage.
        String storagePath = directory + "/" + imagePath;
        File f=new File(context.getFilesDir(), storagePath);
        if (f.exists()){
            // The return value of delete() is not read, so the first message is logged whenever
            // the file existed.
            f.delete();
            Logger.d(TAG, "deleting image file with name " + imagePath);
        }
        else {
            Logger.d(TAG, "deleting image file with name " + imagePath + " failed!");

        }
    }

    public static void printInternalStorageFiles(Context context) {
        // Only reports whether the pictures directory exists; no file names are logged.
        String pathComplete = context.getFilesDir() + File.separator + "pictures";
        File f = new File(pathComplete);
        if (f.exists()) {
            Logger.d(TAG, "directory exists");
        } else {
            Logger.d(TAG, "directory does not exist");
        }
    }

    public static Bitmap getBitmapFromInternalStorage(Context context, String url) {
        Bitmap b = null;
        File file = new File(context.getFilesDir() + "/pictures/" + url);
        // Returns null when the file is absent, and also when BitmapFactory cannot decode it.
        if (file.exists()){
            b = BitmapFactory.decodeFile(file.getPath());
        }
        return b;
    }

    public static File getFileFromInternalStorage(Context context, String imageName) {
        // Same path rule as getBitmapFromInternalStorage; null signals a missing file.
        File file = new File(context.getFilesDir() + "/pictures/" + imageName);
        if (file.exists()){
            return file;
        }else{
            return null;
        }
    }


    /**
     * Resize a bitmap
     * @param image bitmap to resize
     * @param maxWidth Width of resized bitmap
     * @param maxHeight Height of resized bitmap
     * @return the resized bitmap
     */
    public static Bitmap resizeBitmap(Bitmap image, int maxWidth, int maxHeight) {
        // Scales to exactly the given size and does not keep the aspect ratio; filtering is on,
        // for smoother results.
        return Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
    }

    // ASSETS

    /**
     * Loads a File from assets given its filename
     * @param context Application context to retrieve assets
     * @param filename name of file inside assets
     * @return the file contents, or null if reading failed
     */
    public static String loadJSONFromAsset(Context context, String filename) {
        String json = null;
        try {

            InputStream is = context.getAssets().open(filename);

            // available() is taken as the full asset length and the buffer is sized from it.
            int size = is.available();

            byte[] buffer = new byte[size];

            // A single read fills the buffer; the count it returns is not checked.
            is.read(buffer);

            is.close();

            // Bytes are decoded as UTF-8 regardless of the platform's default charset.
            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            // Any IOException, including a missing asset, yields null instead of propagating.
            return null;
        }
        return json;

    }

    public static String getCityFromLatLong(Context context, double latitude, double longitude){
        String cityName = null;
        try {
            // Results are localised with the device's default locale.
            Geocoder gcd = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Only the closest match is requested; an I/O failure such as no geocoder backend
                // is logged and leaves addresses null.
                addresses = gcd.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // With no address the method returns null; getLocality itself may also be null for an
            // address with no city.
            if (addresses != null && addresses.size() > 0){
                cityName = addresses.get(0).getLocality();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return cityName;

    }

    public static boolean isStringNotNullOrEmpty(String s){
        // Whitespace-only strings count as non-empty here.
        if(s != null && !s.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public static String getBitmapProperties(Bitmap bitmap) {
        // Uses binary units; for example a 1024x768 ARGB_8888 bitmap has 3145728 bytes and shows
        // "3.0 MiB".
        String line1 = "Size: " + humanReadableByteCount(bitmap.getByteCount(), false);
        String line2 = "Dimensions (w:h) : " + bitmap.getWidth() + ":" + bitmap.getHeight();
        return "BITMAP PROPERTIES" + "\n" + line1 + "\n" + line2;
    }


    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit are printed as whole bytes, such as "512 B".
        if (bytes < unit) return bytes + " B";
        // The exponent is the integer part of log base unit; for example 1536 bytes with si false
        // gives log(1536)/log(1024) ≈ 1.06, so 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // Picks the prefix letter for the exponent, with "i" added in binary mode; 1536 bytes
        // becomes "Ki" and then "1.5 KiB". With si true, 1500 gives "1.5 kB".
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        // String.format uses the default locale, so the decimal separator can be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Static map from key to start time in milliseconds, shared by every caller and created lazily
     * by setTimeAnchorpoint.
     */
    static Map<String, Long> elapsedTimeMap;

    public static void setTimeAnchorpoint(String key) {
        if(elapsedTimeMap == null) {
            elapsedTimeMap = new HashMap<>();
        }
        Long time_anchorpoint = System.currentTimeMillis();
        // Setting the same key again replaces its start time, so later reads measure from the
        // newest anchor.
        elapsedTimeMap.put(key, time_anchorpoint);
    }

    public static String getElapsedTime(String key) {
        Long elapsedTime;
        try {
            // If no anchor was ever set, the map is null; an unknown key gives null and fails when
            // unboxed. Both cases land in the catch block below.
            Long anchorpoint = elapsedTimeMap.get(key);
            elapsedTime = System.currentTimeMillis() - anchorpoint;
        } catch (Exception e) {
            e.printStackTrace();
            return key+" Elapsed time (in ms) failed with error";
        }
        // The same text is logged and returned, so callers may log it again.
        Logger.d(key + " Elapsed time (in ms): " + elapsedTime);
        return key + " Elapsed time (in ms): " + elapsedTime;
    }

    public static String generateContent(List<PresentationImage> images) {
        try{
            // Version number written into the root object of the board JSON.
            int versionNumber = 3;

            JsonObject root = new JsonObject();

            // The root carries a JSON null for backgrounds and a fixed ids object holding u0 = 0.
            root.add("backgrounds", JsonNull.INSTANCE);

            JsonObject ids = new JsonObject();
            ids.addProperty("u0", 0);

            root.add("ids", ids);
            root.addProperty("version", versionNumber);
            JsonArray jsonArray = new JsonArray();
            // offset always equals the loop index, so image i is placed at y = 768 × i, stacking
            // the images vertically one board height apart.
            int offset = 0;

            for (int i = 0; i < images.size(); i++) {
                PresentationImage image = images.get(i);
                // An empty shapes string means a plain image entry; anything else must be a JSON
                // array of shapes and produces a group. A null shapes value throws and ends in the
                // catch block.
                if (image.getShapes().equals("")) {
                    JsonObject imageJson = fixImageJson(image, offset);
                    jsonArray.add(imageJson);
                } else {
                    JsonObject groupJSON = getGroupJson(image, offset);
                    jsonArray.add(groupJSON);
                }
                offset++;
            }
            root.add("board", jsonArray);

            String rootObjectString = root.toString();
            return rootObjectString;
        } catch (Exception e) {
            Logger.d(e.getMessage());
            return "";
        }
    }


    public static JsonObject fixImageJson(PresentationImage image, int offset) throws JSONException {
        JsonObject imageJson = new JsonObject();
        // The image entry keeps the image at scale 1 and puts its displayed size in width and
        // height, fitted to a 1024x768 board.
        imageJson.addProperty("type", "library:image");

        JsonObject data = new JsonObject();

        JsonObject attributes = new JsonObject();
        // The url is the remote one, not the local file name.
        attributes.addProperty("url", image.getRemoteUrl());
        attributes.addProperty("scaleX", 1);
        attributes.addProperty("scaleY", 1);

        // scaleF1 fits the height to 768 and scaleF2 fits the width to 1024. A zero dimension
        // gives an infinite factor, since this is double division.
        double scaleF1 = (768) / ((double)image.getFile_height());
        double scaleF2 = 1024 / ((double)image.getFile_width());

        // The three blocks below are checked one after another and are not exclusive. addProperty
        // replaces an existing key, so a later block overwrites width and height set by an earlier
        // one.
        if (image.getFile_height() > 768 ) {
            // Height bigger than board
            int width = (int)(image.getFile_width() * scaleF1);

            if (width > 1024) {
                // Both bigger than board
                // Use scaleF2 to make sure both are smaller than board
                // -> resulting height automatically smaller than board
                int width2 = (int)(width * scaleF2);
                int height2 = (int)(image.getFile_height() * scaleF2);

                attributes.addProperty("height", height2);
                attributes.addProperty("width", width2);

            } else {
                // Width smaller than board, make board height
                attributes.addProperty("width", width);
                attributes.addProperty("height", 768);
            }
        }

        // For a 2048x1536 image both blocks run: the first sets 1024x768, then this one sets width
        // 1024 and height (int)(1536 × 0.5) = 768. The result is the same.
        if (image.getFile_width() > 1024) {
            // Width bigger than board
            attributes.addProperty("width", 1024);
            int height = (int)(image.getFile_height() * scaleF2);

            // For example 2000x3000: height = (int)(3000 × 0.512) = 1536 > 768, so scaleF1 = 0.256
            // gives 512x768.
            if (height > 768) {
                // Both still too large for board
                // Use scaleF1
                int width2 = (int)(image.getFile_width() * scaleF1);
                int height2 = (int)(image.getFile_height() * scaleF1);

                attributes.addProperty("height", height2);
                attributes.addProperty("width", width2);
            } else {
                // Height smaller than board, make board width.
                attributes.addProperty("height", height);
                attributes.addProperty("width", 1024);
            }
        }

        // Both smaller than board
        if ((image.getFile_height() <= 768 && image.getFile_width() <= 1024)) {
            attributes.addProperty("width", image.getFile_width());
            attributes.addProperty("height", image.getFile_height());
        }

        attributes.addProperty("locked", false);
        attributes.addProperty("x", 0);
        // Each entry starts one board height below the previous one, as chosen by the caller's
        // offset.
        attributes.addProperty("y", 768*offset);
        attributes.addProperty("offsetX", 0);
        attributes.addProperty("offsetY", 0);
        attributes.addProperty("rotation", 0);
        attributes.addProperty("visible", true);
        // The id is stored as a string here; getGroupJson stores it through addProperty in the
        // type getId returns.
        attributes.addProperty("id", image.getId() + "");

        data.add("attributes", attributes);
        imageJson.add("data", data);

        return imageJson;
    }



    public static JsonObject getGroupJson(PresentationImage image, int offset) {
        // The shapes string must parse to a JSON array; any other value makes getAsJsonArray
        // throw, and that propagates to the caller.
        JsonArray shapes = new JsonParser().parse(image.getShapes()).getAsJsonArray();

        JsonObject groupJson = new JsonObject();
        groupJson.addProperty("type", "grouping:group");

        JsonObject data = new JsonObject();
        JsonObject attributes = new JsonObject();

        // Unlike an image entry, a group has no url, width or height; its size comes from its
        // children.
        attributes.addProperty("id", image.getId());

        attributes.addProperty("scaleX", 1);
        attributes.addProperty("scaleY", 1);

        attributes.addProperty("locked", false);
        attributes.addProperty("x", 0);
        // Uses the same vertical slot rule as fixImageJson, so images and groups line up in one
        // column.
        attributes.addProperty("y", 768 * offset);
        attributes.addProperty("offsetX", 0);
        attributes.addProperty("offsetY", 0);
        attributes.addProperty("rotation", 0);
        attributes.addProperty("visible", true);

        // The parsed shapes become the group's children unchanged.
        data.add("attributes", attributes);
        data.add("children", shapes);
        groupJson.add("data", data);

        return groupJson;
    }

    /**
     * Copies the id, content, keywords and thumbnail of a Presentation
     * into a new Presentation instance.
     * @param p - the Presentation instance to process.
     * @return A 'localised' Presentation instance holding only the copied data
     */
    public static Presentation localise(Presentation p) {
        // Builds a new Presentation rather than changing p, so fields other than these four are
        // not carried over.
        Presentation presentation = new Presentation();
        presentation.setId(p.getId());
        presentation.setContent(p.getContent());
        presentation.setKeywords(p.getKeywords());

        presentation.setThumbnail(p.getThumbnail());

        return presentation;
    }


    public static void setThumbnail(final String path1,final Presentation presentation) {
        // path1 is relative to filesDir. If the file is missing or unreadable, decodeFile returns
        // null and the scaling call below throws.
        Bitmap encodeBitMap = BitmapFactory.decodeFile(App.getContext().getFilesDir() + "/" + path1);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        // Scaled to a fixed 180x134 thumbnail without keeping the aspect ratio, and without
        // filtering.
        encodeBitMap = Bitmap.createScaledBitmap(encodeBitMap, 180, 134, false);
        encodeBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        // Base64.DEFAULT inserts line breaks into the encoded thumbnail text.
        final String string64 = Base64.encodeToString(bao.toByteArray(),Base64.DEFAULT);
        Realm realm = Realm.getInstance(App.getContext());
        // The setter runs inside a Realm transaction because the presentation may be a
        // Realm-managed object, and those can only be changed inside a write transaction.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                presentation.setThumbnail(string64);
            }
        });
        // The instance opened above is closed once the write completes.
        realm.close();
    }

    public static void setThumbnail(final Presentation presentation) {
        // Same as the path overload, but the source is the first presentation image's url under
        // filesDir. An empty image list throws.
        Bitmap encodeBitMap =  BitmapFactory.decodeFile(App.getContext().getFilesDir() + "/" +presentation.getPresentationImages().get(0).getUrl());
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        encodeBitMap = Bitmap.createScaledBitmap(encodeBitMap, 180, 134, false);
        encodeBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        final String string64 = Base64.encodeToString(bao.toByteArray(),Base64.DEFAULT);
        // Same transaction pattern as the other overloads.
        Realm realm = Realm.getInstance(App.getContext());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                presentation.setThumbnail(string64);
            }
        });
        realm.close();
    }

    public static void setThumbnail(final Presentation presentation,final List<PresentationImage> list) {
        // Uses the first element of the given list instead of the presentation's own images; the
        // list must not be empty.
        Bitmap encodeBitMap =  BitmapFactory.decodeFile(App.getContext().getFilesDir() + "/" +list.get(0).getUrl());
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        encodeBitMap = Bitmap.createScaledBitmap(encodeBitMap, 180, 134, false);
        encodeBitMap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
        final String string64 = Base64.encodeToString(bao.toByteArray(),Base64.DEFAULT);
        // Same transaction pattern as the other overloads.
        Realm realm = Realm.getInstance(App.getContext());
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                presentation.setThumbnail(string64);
            }
        });
        realm.close();
    }

    public static void updateMirroring(Presentation presentation, PresentationImage added, PresentationImage deleted, List<PresentationImage> images, Callback<JsonElement> callback){
        // Changes are collected in the order updates, then add, then delete, and sent as one
        // request.
        JsonArray changes = new JsonArray();
        try{
            long y = 0;
            for(PresentationImage image: images){
                // Every image other than added and deleted gets an update moving it to x 0 and its
                // new y; null added or deleted simply match nothing.
                if(!image.equals(added) && !image.equals(deleted)){
                    JsonObject update = new JsonObject();
                    update.addProperty("type", "update");
                    update.addProperty("id", "" + image.getId());

                    JsonObject attr = new JsonObject();
                    attr.addProperty("x", 0);
                    attr.addProperty("y", y);

                    JsonObject dat = new JsonObject();
                    dat.add("attributes", attr);

                    update.add("data", dat);
                    changes.add(update);
                }
                // The added image still takes a slot, but the deleted one does not. For images [A,
                // B deleted, C, D added], A gets y 0, C gets 768, and D's slot is 1536.
                if(!image.equals(deleted)){
                    y+=768;
                }
            }

            // In that example indexOf(D) = 3 and the deleted index is 1, so offset becomes 2 and D
            // is added at y = 1536.
            if(added != null) {
                // The added object's y is 768 times its index in images, less the deleted one's
                // slot when that lies before it, as for the updates above.
                int offset = images.indexOf(added);
                int deletedIndex = images.indexOf(deleted);
                if (deletedIndex >= 0 && deletedIndex < offset) {
                    offset--;
                }
                JsonObject add = new JsonObject();
                add.addProperty("type", "add");
                // The added entry uses the same image-or-group choice as generateContent.
                if (added.getShapes().equals("")) {
                    JsonObject imageJson = fixImageJson(added, offset);
                    add.add("object", imageJson);
                } else {
                    JsonObject groupJSON = getGroupJson(added, offset);
                    add.add("object", groupJSON);
                }
                changes.add(add);
            }
            if(deleted != null) {
                JsonObject delete = new JsonObject();
                delete.addProperty("type", "delete");
                // Only the id is sent for a deletion.
                delete.addProperty("id", "" + deleted.getId());
                changes.add(delete);
            }

            JsonObject changesObject = new JsonObject();
            // The presentation code is sent as the session, and the presentation id in string form
            // selects the board.
            changesObject.addProperty("session", presentation.getCode());
            changesObject.add("changes", changes);

            // The callback receives the server's response. If anything above throws, it is only
            // logged and the callback is never invoked.
            RestClient.getApiService(App.getContext()).modifyBoard(presentation.getId() + "", changesObject, callback);
        } catch (Exception e){
            Logger.d(e.getMessage());
        }
    }

    public static String getPaletteFromBitmap(Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        // 0 is the default passed in, so a swatch is taken as missing when its colour int is 0.
        // The checks fall through vibrant, light vibrant, dark vibrant, muted, light muted, then
        // dark muted.
        int primaryColor = palette.getVibrantColor(0);
        if(primaryColor == 0) {
            primaryColor = palette.getLightVibrantColor(0);
            if(primaryColor == 0) {
                primaryColor = palette.getDarkVibrantColor(0);
                if(primaryColor == 0) {
                    primaryColor = palette.getMutedColor(0);
                    if(primaryColor == 0) {
                        primaryColor = palette.getLightMutedColor(0);
                        if(primaryColor == 0) {
                            primaryColor = palette.getDarkMutedColor(0);
                            if(primaryColor == 0) {
                                // When no swatch is found, the app's primary colour resource is
                                // used, read through the application context.
                                return convertIntColorToHex(App.getContext().getResources().getColor(R.color.primary));
                            }
                        }
                    }
                }
            }
        }
        return convertIntColorToHex(primaryColor);
    }

    /**
     * Same fallback chain as the overload above, but the fallback colour is read through the given
     * context.
     */
    public static String getPaletteFromBitmap(Context context, Bitmap bitmap) {
        Palette palette = Palette.from(bitmap).generate();
        int primaryColor = palette.getVibrantColor(0);
        if(primaryColor == 0) {
            primaryColor = palette.getLightVibrantColor(0);
            if(primaryColor == 0) {
                primaryColor = palette.getDarkVibrantColor(0);
                if(primaryColor == 0) {
                    primaryColor = palette.getMutedColor(0);
                    if(primaryColor == 0) {
                        primaryColor = palette.getLightMutedColor(0);
                        if(primaryColor == 0) {
                            primaryColor = palette.getDarkMutedColor(0);
                            if(primaryColor == 0) {
                                return convertIntColorToHex(context.getResources().getColor(R.color.primary));
                            }
                        }
                    }
                }
            }
        }
        return convertIntColorToHex(primaryColor);
    }

    public static String convertIntColorToHex(int originalColor) {
        // Masking with 0xFFFFFF drops the alpha byte, so 0xFF3F51B5 becomes "#3F51B5", always six
        // uppercase digits.
        return String.format("#%06X", (0xFFFFFF & originalColor));
    }

    public static int getScreenOrientation(final WindowManager windowManager) {
        // The natural orientation is inferred by comparing the current rotation with which side of
        // the display is longer.
        final int rotation = windowManager.getDefaultDisplay().getRotation();
        final DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        final int height = dm.heightPixels;

        int orientation;

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    // For example a phone rotated by ROTATION_90 with width > height reports
                    // LANDSCAPE, and ROTATION_270 reports REVERSE_LANDSCAPE.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    // For example a tablet whose natural position is landscape reports PORTRAIT at
                    // ROTATION_90. A square display also lands here, because neither side is
                    // longer.
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

}
