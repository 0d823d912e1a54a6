/*
 * Plain data record holding an id, a name, two URLs and file dimensions.
 */
package be.evrorio.i3snap_android.models;

public class Item {

    public int id;
    public String name;
    public String orig_url;
    public String thumb_url;
    public int file_width;
    public int file_height;

}
