/*
 * Empty class with no fields or behaviour.
 */
package be.evrorio.i3snap_android.models;

public class Change {

}
