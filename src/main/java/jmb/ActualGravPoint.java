/*
 * A fixed gravity point: its position ignores the time argument, it reports itself alive at every
 * time, and it has an empty name. Strength defaults to 2000 with power 2.0 and colour defaults to
 * blue, and the setters change any of these or move the point.
 */
package jmb;

import java.awt.Color;

public class ActualGravPoint implements GravityPoint {
    private double gravity = 2000;
    private double gravityPower = 2.0;
    private double startX;
    private double startY;
    private Color colour;

    public ActualGravPoint(double x,double y)
    {
        startX=x;
        startY=y;
        colour=Color.BLUE;
    }
    public void setGravity(double gravity)
    {
        this.gravity=gravity;
    }
    public void setGravityPower(double gravityPower)
    {
        this.gravityPower=gravityPower;
    }
    public void setX(double startX)
    {
        this.startX=startX;
    }
    public void setY(double startY)
    {
        this.startY=startY;
    }
    /**
     * Time is ignored because the point never moves, so every query returns the last position set.
     */
    public double getXat(double time) {
        return startX;
    }

    public double getYat(double time) {
        return startY;
    }

    public double getGravity() {
        return gravity;
    }

    public double getGravityPower() {
        return gravityPower;
    }

    public boolean isAlive(double time) {
        return true;
    }

    public String getName() {
        return "";
    }

    public void setColor(Color c) {
        colour = c;
    }

    public Color getColor() {
        return colour;
    }

}
