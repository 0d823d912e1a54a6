/*
 * Holds the four corner points of a quadrilateral and maps them between coordinate spaces.
 * convertCoordinates scales and then offsets the corners, and inverseCoordinates undoes that.
 * factoriseX and move adjust the corners in place. Every method assigns new Point objects rather
 * than mutating the old ones, so an array taken earlier from getPoints keeps the previous
 * coordinates.
 */
package be.evrorio.i3snap_android.models;

import org.opencv.core.Point;

import java.io.Serializable;

public class AGKQuad implements Serializable {
    public Point tl;
    public Point tr;
    public Point br;
    public Point bl;


    /**
     * Maps each corner as x' = ratioWidth*x + offsetLeft and y' = ratioHeight*y + offsetTop; the
     * height ratio comes first in the parameter list. For example, ratioWidth 2 and offsetLeft 10
     * send x 5 to 20. All four corners must be non-null, which the no-argument constructor does
     * not ensure.
     */
    public void convertCoordinates(double ratioHeight,double ratioWidth, float offsetLeft,float offsetTop){

        tl = new Point(ratioWidth*tl.x+offsetLeft,
                ratioHeight*tl.y+offsetTop);
        tr = new Point(ratioWidth*tr.x+offsetLeft,
                ratioHeight*tr.y+offsetTop);
        bl = new Point(ratioWidth*bl.x+offsetLeft,
                ratioHeight*bl.y+offsetTop);
        br = new Point(ratioWidth*br.x+offsetLeft,
                ratioHeight*br.y+offsetTop);
    }

    /**
     * Reverses convertCoordinates when given the same arguments: it subtracts the offset, then
     * divides by the ratio, so x 20 with offsetLeft 10 and ratioWidth 2 returns to 5. A zero ratio
     * gives infinite or NaN coordinates rather than an exception, since the division is on
     * doubles.
     */
    public void inverseCoordinates(double ratioHeight,double ratioWidth, float offsetLeft,float offsetTop){

        tl = new Point((tl.x-offsetLeft)/ratioWidth,
                (tl.y-offsetTop)/ratioHeight);
        tr = new Point((tr.x-offsetLeft)/ratioWidth,
                (tr.y-offsetTop)/ratioHeight);
        bl = new Point((bl.x-offsetLeft)/ratioWidth,
                (bl.y-offsetTop)/ratioHeight);
        br = new Point((br.x-offsetLeft)/ratioWidth,
                (br.y-offsetTop)/ratioHeight);
    }

    /**
     * Scales only the horizontal coordinates; factor 0.5 halves every x and leaves y unchanged.
     */
    public void factoriseX(double factor){
        tl = new Point(this.tl.x * factor, this.tl.y);
        tr = new Point(this.tr.x * factor, this.tr.y);
        bl = new Point(this.bl.x * factor, this.bl.y);
        br = new Point(this.br.x * factor, this.br.y);
    }

    public void move(double xAfter, double yAfter){
        tl = new Point(this.tl.x + xAfter, this.tl.y + yAfter);
        tr = new Point(this.tr.x + xAfter, this.tr.y + yAfter);
        bl = new Point(this.bl.x + xAfter, this.bl.y + yAfter);
        br = new Point(this.br.x + xAfter, this.br.y + yAfter);
    }

    public String print(){
        return this.tl+" "+this.tr+" "+this.br+" "+this.bl;
    }

    public AGKQuad(float tlX, float tlY, float trX, float trY, float brX, float brY, float blX, float blY) {

        tl = new Point(tlX, tlY);
        tr = new Point(trX, trY);
        br = new Point(brX, brY);
        bl = new Point(blX, blY);
    }

    /**
     * Leaves all four corners null, so they must be assigned before any transform, print or
     * getPoints call.
     */
    public AGKQuad(){

    }

    /**
     * Returns the corners in the order tl, tr, br, bl, the same order print uses.
     */
    public Point[] getPoints() {
        return new Point[]{tl,tr,br,bl};
    }
}
