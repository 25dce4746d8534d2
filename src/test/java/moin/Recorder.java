/*
 * Implements Listener by turning each callback into a string in a CopyOnWriteArrayList. Calls
 * added from daemon threads can therefore be read from the test thread while they keep arriving.
 * has checks whether any recorded call starts with a prefix such as error:.
 */
package moin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A Listener that keeps each call as "name" or "name:argument". */
class Recorder implements Listener {
    final List<String> calls = new CopyOnWriteArrayList<>();

    boolean has(String prefix) {
        return calls.stream().anyMatch(c -> c.startsWith(prefix));
    }

    public void seeding(long uploaded) { calls.add("seeding:" + uploaded); }
    public void reachablePublic() { calls.add("reachablePublic"); }
    public void reachablePrivate() { calls.add("reachablePrivate"); }
    public void reachableUnknown() { calls.add("reachableUnknown"); }
    public void verbose(String msg) { calls.add("verbose:" + msg); }
    public void info(String msg) { calls.add("info:" + msg); }
    public void error(String msg) { calls.add("error:" + msg); }
}
