/*
 * Issues increasing ids starting at 1 from an atomic counter; getInstance returns one shared
 * instance.
 */
package pt.elsif.mobilassist;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewID {
	private AtomicInteger seq;
	private static ViewID INSTANCE = new ViewID(); 
	

    public ViewID() {
        seq = new AtomicInteger(0);
    }

    public int getUniqueId() {
        return seq.incrementAndGet();
    }

    public static ViewID getInstance() {
        return INSTANCE;
    }
}
