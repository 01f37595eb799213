package apc;

/**
 * FaceOfBoe that stalls once, at tick 20 of each round, long enough for Robocode to skip its turns.
 */
public class SkippingFaceOfBoe extends FaceOfBoe {

    @Override
    public void antiGravMove() {
        if (getTime() == 20) {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
        super.antiGravMove();
    }
}
