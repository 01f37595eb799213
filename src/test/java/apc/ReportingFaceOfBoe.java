package apc;

/**
 * FaceOfBoe that prints each reversal of its direction of travel, with the round and tick.
 */
public class ReportingFaceOfBoe extends FaceOfBoe {

    private double lastAhead = 0;

    @Override
    public void setAhead(double distance) {
        if (distance * lastAhead < 0) {
            out.println("Reversed in round " + getRoundNum() + " at " + getTime());
        }
        if (distance != 0) {
            lastAhead = distance;
        }
        super.setAhead(distance);
    }
}
