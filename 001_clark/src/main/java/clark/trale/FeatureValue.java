/*
 * Holds three strings set at construction, an id, a feature name and a node id, and exposes them
 * through getters only; no method changes them after the constructor runs.
 */
package clark.trale;

public class FeatureValue {
    //------------------------------- Fields ----------------------------------
    private String id;
    private String feature;
    private String nodeid;

    //----------------------------- Constructor -------------------------------
    public FeatureValue( String id, String feature, String nodeid ) {
        this.id = id;
        this.feature = feature;
        this.nodeid = nodeid;
    }

    //-------------------------------- Methods --------------------------------
    public String getId() { return id; }

    public String getFeature() { return feature; }

    public String getNodeId() { return nodeid; }
}
