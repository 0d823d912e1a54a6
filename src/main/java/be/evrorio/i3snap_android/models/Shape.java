/*
 * Stores one drawn stroke, meaning its points, colour, stroke size, bounding size and position,
 * and serialises it through fixJson into a Gson object of type shapes:pen. The full constructor
 * sets every field. The three-argument constructor sets only size, area and colorize and leaves
 * curve, center and color null, so setCurve and setColor must be called before fixJson.
 * getHexColor turns the colour's first three channels into the stroke string.
 */
package be.evrorio.i3snap_android.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

public class Shape {
    private List<Point> curve;
    private Point center;
    /**
     * Only v0, v1 and v2 are read, as red, green and blue in that order.
     */
    private Scalar color;
    /**
     * Written as strokeWidth in both attributes and strokeSettings.
     */
    private double size;
    /**
     * Carried only through constructors and accessors; fixJson does not emit it.
     */
    private double area;
    private boolean colorize;
    private double width;
    private double height;
    /**
     * offsetX and offsetY are written as the shape's x and y in the JSON, while the JSON's own
     * offsetX and offsetY are always 0.
     */
    private double offsetX;
    private double offsetY;

    public Shape(List<Point> curve, Point center, Scalar color, double size, double area, boolean colorize, double width, double height, double offsetX, double offsetY) {
        this.curve = curve;
        this.center = center;
        this.color = color;
        this.size = size;
        this.area = area;
        this.colorize = colorize;
        this.width = width;
        this.height = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Stores the line-start flag in colorize; width, height and the offsets stay at 0.
     */
    public Shape(double size, double area, boolean isLineStart) {
        this.size = size;
        this.area = area;
        this.colorize = isLineStart;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public boolean isColorize() {
        return colorize;
    }

    public void setColorize(boolean colorize) {
        this.colorize = colorize;
    }

    public List<Point> getCurve() {
        return curve;
    }

    public void setCurve(List<Point> curve) {
        this.curve = curve;
    }

    public Point getCenter() {
        return center;
    }

    public void setCenter(Point center) {
        this.center = center;
    }

    public Scalar getColor() {
        return color;
    }

    public void setColor(Scalar color) {
        this.color = color;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getArea() {
        return area;
    }

    public void setArea(double area) {
        this.area = area;
    }

    /**
     * Appends each channel's lowercase hex digits after "#", prefixing a 0 to one-digit results,
     * so 10, 255, 0 gives #0aff00. Channels are expected in 0..255.
     */
    public String getHexColor(int red, int green, int blue){
        String hexR = Integer.toHexString(red);
        String hexG = Integer.toHexString(green);
        String hexB = Integer.toHexString(blue);

        String hex = "#";

        if(hexR.length()==2){
            hex+= hexR;
        }else{
            hex+= "0"+hexR;
        }

        if(hexG.length()==2){
            hex+= hexG;
        }else{
            hex+= "0"+hexG;
        }


        if(hexB.length()==2){
            hex+= hexB;
        }else{
            hex+= "0"+hexB;
        }

        return hex;

    }

    /**
     * Builds type and typeId, then a data object whose attributes hold colour, width, dash style,
     * palette and stroke settings, position, size and the point list. The id joins the current
     * milliseconds with numberShape, so shapes serialised in the same millisecond still differ
     * when given distinct numbers. A null color or curve throws NullPointerException.
     */
    public JsonObject fixJson(int numberShape){
        JsonObject mainElement = new JsonObject();

        mainElement.addProperty("type", "shapes:pen");
        mainElement.addProperty("typeId", "shapes:pen");

        JsonObject data = new JsonObject();

        JsonObject attributes = new JsonObject();

        // The int cast truncates fractional channels, so 127.9 becomes 127.
        String hex = getHexColor((int) color.v0, ((int) color.v1),((int) color.v2));

        attributes.addProperty("stroke", hex);
        attributes.addProperty("opacity", 1);
        attributes.addProperty("strokeEnabled", true);
        attributes.addProperty("strokeWidth", size);
        attributes.addProperty("dashStyle", "solid");
        attributes.add("dash", new JsonArray());

        // Repeats stroke, opacity and strokeEnabled from attributes; hex is computed once so both
        // copies match.
        JsonObject palleteSettings = new JsonObject();

        palleteSettings.addProperty("stroke", hex);
        palleteSettings.addProperty("opacity", 1);
        palleteSettings.addProperty("strokeEnabled", true);

        attributes.add("paletteSettings", palleteSettings);

        JsonObject strokeSettings = new JsonObject();

        strokeSettings.addProperty("strokeWidth", size);
        strokeSettings.addProperty("dashStyle", "solid");
        strokeSettings.add("dash", new JsonArray());

        attributes.add("strokeSettings", strokeSettings);

        attributes.addProperty("scaleX", 1);
        attributes.addProperty("scaleY", 1);
        attributes.addProperty("locked", false);
        attributes.addProperty("x", offsetX);
        attributes.addProperty("y", offsetY);
        attributes.addProperty("offsetX", 0);
        attributes.addProperty("offsetY", 0);
        attributes.addProperty("rotation", 0);
        attributes.addProperty("visible", true);
        attributes.addProperty("lineCap", "round");
        attributes.addProperty("lineJoin", "round");
        attributes.addProperty("id", System.currentTimeMillis() + "-" + numberShape);
        attributes.addProperty("width", width);
        attributes.addProperty("height", height);

        JsonArray points = new JsonArray();

        // Emits each point in list order as p, with control points c0 and c1 set to the same
        // coordinates; an empty curve gives an empty allPoints array.
        for(Point point: this.curve){
            JsonObject jsonObject = new JsonObject();

            JsonObject p = new JsonObject();
            p.addProperty("x", point.x);
            p.addProperty("y", point.y);

            JsonObject c0 = new JsonObject();
            c0.addProperty("x", point.x);
            c0.addProperty("y", point.y);

            JsonObject c1 = new JsonObject();
            c1.addProperty("x", point.x);
            c1.addProperty("y", point.y);

            jsonObject.add("p", p);
            jsonObject.add("c0", c0);
            jsonObject.add("c1", c1);

            points.add(jsonObject);
        }


        attributes.add("allPoints", points);

        data.add("attributes", attributes);

        mainElement.add("data", data);

        return mainElement;
    }
}
