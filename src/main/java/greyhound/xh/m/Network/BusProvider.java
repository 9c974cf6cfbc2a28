/*
 * Shares one Otto Bus, created at class load, with every caller.
 */
package greyhound.xh.m.Network;

import com.squareup.otto.Bus;

public class BusProvider {
    private final static Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

}
