package moin;

/** *
 *Collects all status-related callbacks into one interface. */
public interface Listener {
    /** *
     *Seeding reports how much moin has seeded.
     * 
     *@param uploaded the number of bytes uploaded. */
    void seeding(long uploaded);
    
    /** *
     *Reachability
     
     *ReachablePublic is called when moin notices that it is publicly reachable. */
    void reachablePublic();
    
    /**
     * Companion to reachablePublic for the private state.
     */
    void reachablePrivate();
    
    /**
     * Companion to reachablePublic when reachability is unknown.
     */
    void reachableUnknown();
    
    /** *
     *Logging */
    void verbose(String msg);
    
    void info(String msg);
    
    void error(String msg);
}
