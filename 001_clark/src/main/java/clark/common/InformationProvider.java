/*
 * Contract for an information source: getInfTitle supplies a title and hideInfo asks it to hide.
 */
package clark.common;

public interface InformationProvider {
    public String getInfTitle();
    public void hideInfo();
} // InformationProvider
