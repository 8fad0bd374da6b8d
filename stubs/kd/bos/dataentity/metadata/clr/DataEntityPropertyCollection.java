// Stand-in for the host platform: the names of the properties that a data object holds.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashSet;

public class DataEntityPropertyCollection extends LinkedHashSet<String> {
    public boolean containsKey(String name) {
        return contains(name);
    }
}
