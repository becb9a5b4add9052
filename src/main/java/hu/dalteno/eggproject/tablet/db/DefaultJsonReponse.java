/*
 * Plain holder for a JSON-shaped response: a collection of key-value records in DATA plus a
 * runtime string, each exposed through a getter and a setter.
 */
package hu.dalteno.eggproject.tablet.db;

import java.util.Collection;
import java.util.Map;

public class DefaultJsonReponse {
    Collection<Map<String, Object>> DATA;
    String runtime;

    public Collection<Map<String, Object>> getDATA() {
        return DATA;
    }

    public void setDATA(Collection<Map<String, Object>> DATA) {
        this.DATA = DATA;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }
}
