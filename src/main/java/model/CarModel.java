/*
 * A LitePal-stored record with a long id, a name and a long brendId. Each is a plain field with a
 * getter and setter, persisted through DataSupport.
 */
package model;

import org.litepal.crud.DataSupport;

public class CarModel extends DataSupport {

    private long id;
    private String name;
    private long brendId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBrendId() {
        return brendId;
    }

    public void setBrendId(long brendId) {
        this.brendId = brendId;
    }
}
