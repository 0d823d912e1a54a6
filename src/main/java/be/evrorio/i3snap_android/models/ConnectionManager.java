/*
 * Holds the server URLs for the REST client and invitations, read from string resources.
 */
package be.evrorio.i3snap_android.models;

import android.content.Context;

import be.evrorio.i3snap_android.R;

/**
 * The server's addresses, from the settings api_url and invite_url.
 */
public class ConnectionManager {

    private String apiUrl;
    private String inviteUrl;

    /**
     * The values are read once, at construction; RestClient builds a new instance for each
     * service.
     */
    public ConnectionManager(Context context) {
        apiUrl = context.getString(R.string.api_url);
        inviteUrl = context.getString(R.string.invite_url);
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public String getInviteUrl() {
        return inviteUrl;
    }
}
