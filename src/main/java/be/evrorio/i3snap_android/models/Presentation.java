package be.evrorio.i3snap_android.models;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A presentation (board): its slides, keywords and people, stored in Realm. userId is the e-mail
 * of the user who made it ("" when sign-in was skipped); code is the live sharing session ("" when
 * none).
 */
public class Presentation extends RealmObject {

    private long id;
    private String name;
    private String userId = "";
    private String content;
    private String thumbnail;
    private String code = "";
    private boolean sharing;
    private RealmList<PresentationImage> presentationImages = new RealmList<>();
    private RealmList<Keyword> keywords = new RealmList<>();
    private RealmList<People> people = new RealmList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSharing() {
        return sharing;
    }

    public void setSharing(boolean sharing) {
        this.sharing = sharing;
    }

    public RealmList<PresentationImage> getPresentationImages() {
        return presentationImages;
    }

    // As in Realm, a list field keeps its own list: setting one copies the new content into it,
    // so a list handed out earlier shows the new content.
    public void setPresentationImages(RealmList<PresentationImage> presentationImages) {
        copyInto(this.presentationImages, presentationImages);
    }

    public RealmList<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(RealmList<Keyword> keywords) {
        copyInto(this.keywords, keywords);
    }

    public RealmList<People> getPeople() {
        return people;
    }

    public void setPeople(RealmList<People> people) {
        copyInto(this.people, people);
    }

    private static <E extends RealmObject> void copyInto(RealmList<E> own, RealmList<E> list) {
        if (own != list) {
            own.clear();
            if (list != null) {
                own.addAll(list);
            }
        }
    }
}
