/*
 * Checks RealmManager's presentation queries and ConstantManager.processError under Robolectric.
 * Presentations are written straight to Realm by store, and query results are compared as id
 * arrays, so order matters as much as membership. Error handling is checked by building Retrofit
 * errors by hand and reading the message of the last AlertDialog shown on a bare Activity.
 */
package be.evrorio.i3snap_android;

import android.app.Activity;
import android.app.AlertDialog;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.models.Presentation;
import be.evrorio.i3snap_android.models.PresentationImage;
import io.realm.Realm;
import io.realm.RealmList;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ManagersTest {

    /**
     * Copies an unmanaged presentation named "board <id>" into Realm in a transaction and returns
     * the unmanaged original.
     */
    private static Presentation store(long id, String userId) {
        final Presentation p = new Presentation();
        p.setId(id);
        p.setName("board " + id);
        p.setUserId(userId);
        Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealm(p);
            }
        });
        return p;
    }

    /**
     * Maps the list to its ids in list order, so assertArrayEquals checks order as well as
     * contents.
     */
    private static long[] ids(List<Presentation> list) {
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        return ids;
    }

    @Test
    public void presentationsAreTheCurrentUsersInCreationOrder() {
        // Ids are stored out of numeric order (3, 1, 2, 0) so the expected [3, 0] for ann can only
        // come from storage order, not from sorting by id.
        store(3, "ann@example.com");
        store(1, "");
        store(2, "bob@example.com");
        store(0, "ann@example.com");

        Prefs.putString("useremail", "ann@example.com");
        // Ann's two presentations come back as 3 then 0; the ownerless 1 and bob's 2 are excluded.
        org.junit.Assert.assertArrayEquals(new long[]{3, 0}, ids(RealmManager.getPresentations()));

        // Sign-in skipped: "useremail" is not set, so the local ("") presentations show.
        Prefs.remove("useremail");
        // Without "useremail", only presentation 1 with user "" is returned.
        Prefs.putBoolean("skipped", true);
        org.junit.Assert.assertArrayEquals(new long[]{1}, ids(RealmManager.getPresentations()));

        // An unknown id such as 42 yields null rather than an exception.
        assertEquals("board 2", RealmManager.getPresentationById(2).getName());
        assertNull(RealmManager.getPresentationById(42));
    }

    @Test
    public void newSlideOrderShowsInTheListHandedOutBefore() {
        final Presentation p = store(7, "");
        final PresentationImage a = new PresentationImage();
        final PresentationImage b = new PresentationImage();
        // shown is the list obtained from Realm before the reorder; the assertions below require
        // that setPresentationImages reorders the list instance callers already hold, so this
        // earlier reference sees b before a.
        final List<PresentationImage> shown = RealmManager.getPresentationById(7).getPresentationImages();
        shown.add(a);
        shown.add(b);

        Realm.getInstance(App.getContext()).executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmList<PresentationImage> order = new RealmList<>();
                order.add(b);
                order.add(a);
                p.setPresentationImages(order);
            }
        });

        assertSame(shown, p.getPresentationImages());
        assertSame(b, shown.get(0));
        assertSame(a, shown.get(1));
    }

    /**
     * Builds a plain Activity to host the dialog, hands it the error, and returns the message of
     * the latest AlertDialog.
     */
    private static String dialogAfter(RetrofitError error) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConstantManager.processError(activity, error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void serverErrorShowsTheServersTexts() {
        String url = "http://127.0.0.1:8089/api/boards/9";
        // A 404 whose JSON body carries an errors array of two strings.
        byte[] body = "{\"errors\":[\"Board not found\",\"Try again\"]}".getBytes();
        Response response = new Response(url, 404, "Not Found", Collections.<Header>emptyList(),
                new TypedByteArray("application/json", body));
        // The converter uses the app's own Gson from buildGson, so the error body is decoded the
        // way the app decodes it.
        RetrofitError error = RetrofitError.httpError(url, response,
                new GsonConverter(ConstantManager.buildGson()), null);

        // Both server texts are shown in their given order, joined by a newline.
        assertEquals("Board not found\nTry again", dialogAfter(error));
    }

    @Test
    public void networkFailureSaysSo() {
        RetrofitError error = RetrofitError.networkError("http://127.0.0.1:8089/api/boards",
                new IOException("Connection refused"));

        // A network failure shows the fixed network_error string, not the exception's message.
        assertEquals(App.getContext().getString(R.string.network_error), dialogAfter(error));
    }
}
