/* Stand-in for the host platform (kd.bos): a property of a record, known by name. Not the real platform. */
package kd.bos.dataentity.metadata;

public class DataEntityProperty {

    private final String name;

    public DataEntityProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
