package be.evrorio.i3snap_android.models;

import io.realm.RealmObject;

/**
 * One slide: the local file name (url), the uploaded picture (remoteUrl) and its size and the pen shapes found
 * by the shape filter as JSON ("" when none).
 */
public class PresentationImage extends RealmObject {

    private String id;
    private String url;
    private String remoteUrl;
    private String shapes = "";
    private int file_width;
    private int file_height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getShapes() {
        return shapes;
    }

    public void setShapes(String shapes) {
        this.shapes = shapes;
    }

    public int getFile_width() {
        return file_width;
    }

    public void setFile_width(int file_width) {
        this.file_width = file_width;
    }

    public int getFile_height() {
        return file_height;
    }

    public void setFile_height(int file_height) {
        this.file_height = file_height;
    }
}
