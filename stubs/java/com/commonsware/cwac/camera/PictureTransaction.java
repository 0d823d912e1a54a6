// Stand-in for the CWAC-Camera library (com.commonsware.cwac.camera): what one shot should deliver
// to its host.
package com.commonsware.cwac.camera;

public class PictureTransaction {

    final CameraHost host;
    boolean needByteArray = false;

    public PictureTransaction(CameraHost host) {
        this.host = host;
    }

    public PictureTransaction needByteArray(boolean needByteArray) {
        this.needByteArray = needByteArray;
        return this;
    }
}
