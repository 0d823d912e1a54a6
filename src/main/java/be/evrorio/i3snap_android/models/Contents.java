/*
 * Holds a background string, null by default, and a list of board images.
 */
package be.evrorio.i3snap_android.models;

import java.util.List;

public class Contents {

        private String background = null;

        private List<PresentationImage> board;

}
