/*
 * Extends an App Center log with properties by one name field, carried through JSON as the "name"
 * key and counted in equals and hashCode; subclasses supply getType and any further fields.
 */
package analytics.event;

import com.microsoft.appcenter.ingestion.models.LogWithProperties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 带名称的事件基类
 */
public abstract class BaseEvent extends LogWithProperties {

    private String name;

    @Override
    public void read(JSONObject json) throws JSONException {
        super.read(json);
        // getString throws JSONException when "name" is absent or null, so reading fails for such
        // input.
        setName(json.getString("name"));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BaseEvent baseEvent = (BaseEvent) o;

        // Two null names count as equal.
        return name != null ? name.equals(baseEvent.name) : baseEvent.name == null;
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        super.write(writer);
        writer.key("name").value(getName());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
